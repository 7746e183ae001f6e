/*
 * Checks that RidType.findByAid maps an AID's leading bytes to a provider and country, given as
 * string resource ids resolved through the Robolectric application context, and that it returns
 * null for an AID too short to hold a RID, an unrecognised one, and null.
 */
package cz.pb.hce.test_tool.emv_commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cz.pb.hce.test_tool.emv_commons.model.RidType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RidTypeTest {

    @Test
    public void aidResolvesToProviderAndCountryThroughTheLibraryIds() {
        Context context = RuntimeEnvironment.getApplication();

        RidType visa = RidType.findByAid(Utils.hexStringToByteArray("A0000000031010"));
        assertEquals("Visa International", context.getString(visa.getProviderLabelResId()));
        assertEquals("USA", context.getString(visa.getCountryLabelResId()));

        RidType masterCard = RidType.findByAid(Utils.hexStringToByteArray("A0000000041010"));
        assertEquals("Master Card International", context.getString(masterCard.getProviderLabelResId()));
    }

    @Test
    public void shortOrUnknownAidHasNoProvider() {
        // Four bytes are fewer than the five a RID takes, so no entry can match; the null case
        // shows the lookup returns null rather than throwing.
        assertNull(RidType.findByAid(Utils.hexStringToByteArray("A0000000")));
        assertNull(RidType.findByAid(Utils.hexStringToByteArray("FFFFFFFFFF01")));
        assertNull(RidType.findByAid(null));
    }
}
