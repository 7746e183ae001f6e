/*
 * Checks BerTagType lookups. valueOf matches a BerTag by both its hex bytes and its category, so
 * 9F66 resolves to a Visa type or a MasterCard type, and to nothing under EMV. findByHexString
 * matches the bytes alone and returns every type that shares them.
 */
package cz.pb.hce.test_tool.emv_commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTagCategory;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BerTagTypeTest {

    @Test
    public void sharedTagBytesAreTakenApartByCategory() {
        assertEquals(BerTagType.VISA_TTQ, BerTagType.valueOf(new BerTag("9F66", BerTagCategory.VISA)));
        assertEquals(BerTagType.MASTER_CARD_PUNATC_TRACK2, BerTagType.valueOf(new BerTag("9F66", BerTagCategory.MC)));
        assertNull(BerTagType.valueOf(new BerTag("9F66", BerTagCategory.EMV)));
        assertEquals(new HashSet<>(Arrays.asList(BerTagType.VISA_TTQ, BerTagType.MASTER_CARD_PUNATC_TRACK2)),
                new HashSet<>(BerTagType.findByHexString("9F66")));
    }

    @Test
    public void hexLookupIsExactAndEmptyGivesNull() {
        assertEquals(Arrays.asList(BerTagType.PDOL), BerTagType.findByHexString("9F38"));
        // The match is case-sensitive, so lowercase hex gives an empty list, while an empty string
        // gives null; callers must handle both.
        assertTrue(BerTagType.findByHexString("9f38").isEmpty());
        assertNull(BerTagType.findByHexString(""));
    }

    @Test
    public void constructedTagsAreTheTemplates() {
        // The BER constructed flag is bit 0x20 of the first tag byte: 0x77 and 0xBF (of BF0C) have
        // it, 0x82 does not.
        assertTrue(BerTagType.RESPONSE_MESSAGE_TEMPLATE_2.getBerTag().isConstructed());
        assertTrue(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA.getBerTag().isConstructed());
        assertFalse(BerTagType.AIP.getBerTag().isConstructed());
    }
}
