/*
 * Builds BER-TLV trees with BerTlvBuilder and checks them against Utils' readers, the flat tag
 * list, injected values and empty input. A builder given a tag is a template, and its children
 * encode in the order they were added. A builder without a tag is a bare group, whose items go
 * straight into the parent. buildByteArray encodes the real values, while buildInjectedByteArray
 * uses the injected values where any were given.
 */
package cz.pb.hce.test_tool.emv_commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BerTlvBuilderTest {

    private static byte[] hex(String hex) {
        return Utils.hexStringToByteArray(hex);
    }

    private static BerTag tag(BerTagType berTagType) {
        return berTagType.getBerTag();
    }

    // 77 { 82, 94 (0x90 bytes), 70 { 5A, 5F34 }, 9F36 }
    private static BerTlvBuilder buildGpoResponse(byte[] afl) {
        // Tag 70 template; spaces inside the hex strings are ignored, as the decoded record shows.
        BerTlvBuilder record = new BerTlvBuilder(tag(BerTagType.EMV_PROPRIETARY_TEMPLATE));
        record.addHexString(tag(BerTagType.PAN), "54133300 89010434");
        record.addHexString(tag(BerTagType.PSN), "01");

        BerTlvBuilder siblings = new BerTlvBuilder();
        siblings.addHexString(tag(BerTagType.AIP), "1980");
        siblings.addByteArray(tag(BerTagType.AFL), afl, 0, afl.length);

        BerTlvBuilder atc = new BerTlvBuilder();
        // Offset 1 and length 2 take only the bytes 00 01 out of AA0001BB.
        atc.addByteArray(tag(BerTagType.ATC), hex("AA0001BB"), 1, 2);

        BerTlvBuilder template = new BerTlvBuilder(tag(BerTagType.RESPONSE_MESSAGE_TEMPLATE_2));
        // Encoding follows the order of add calls, not the order of building: the untagged group's
        // 82 and 94 come first, directly under 77, with no wrapper.
        template.add(siblings);
        template.add(record);
        template.add(atc);

        return template;
    }

    @Test
    public void encodedTreeIsReadBackByUtils() {
        // At 0x90 = 144 bytes, the AFL is longer than 127, so its length needs the long form 81
        // 90; the template's own length 0xAC needs 81 AC too.
        byte[] afl = new byte[0x90];
        Arrays.fill(afl, (byte) 0x11);

        byte[] encoded = buildGpoResponse(afl).buildByteArray();

        // 82 02 .. (4) + 94 81 90 .. (147) + 70 0E .. (16) + 9F36 02 .. (5) = 0xAC
        assertArrayEquals(hex("7781AC 82021980 948190"), Arrays.copyOf(encoded, 10));
        // The extra 3 bytes are the header 77 81 AC.
        assertEquals(3 + 0xAC, encoded.length);
        byte[] template = Utils.findFirstTypedValue(hex("77"), encoded);
        assertEquals(0xAC, template.length);
        assertArrayEquals(hex("1980"), Utils.findFirstTypedValue(hex("82"), template));
        assertArrayEquals(afl, Utils.getTypedValue(hex("94"), template, 4));
        byte[] record = Utils.findFirstTypedValue(hex("70"), template);
        // 5A 08 plus eight PAN bytes makes 10 bytes, and 5F34 01 01 makes 4, so the record value
        // is 14 = 0x0E bytes.
        assertArrayEquals(hex("5A085413330089010434 5F340101"), record);
        assertArrayEquals(hex("01"), Utils.findFirstTypedValue(hex("5F34"), record));
        assertArrayEquals(hex("0001"), Utils.findFirstTypedValue(hex("9F36"), template));
    }

    @Test
    public void tlvListIsInEncodingOrderWithNullValuesForTemplates() {
        List<BerTlv> berTlvList = buildGpoResponse(new byte[] {0x08, 0x01, 0x01, 0x00}).getBerTlvList();

        BerTagType[] order = {BerTagType.RESPONSE_MESSAGE_TEMPLATE_2, BerTagType.AIP, BerTagType.AFL,
                BerTagType.EMV_PROPRIETARY_TEMPLATE, BerTagType.PAN, BerTagType.PSN, BerTagType.ATC};
        assertEquals(order.length, berTlvList.size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(tag(order[i]), berTlvList.get(i).getBerTag());
        }
        // The list is depth-first in encoding order; templates (index 0 for 77, index 3 for 70)
        // carry null values, and only the leaves hold bytes.
        assertNull(berTlvList.get(0).getValue());
        assertNull(berTlvList.get(3).getValue());
        assertArrayEquals(hex("08010100"), berTlvList.get(2).getValue());
        assertArrayEquals(hex("0001"), berTlvList.get(6).getValue());
    }

    @Test
    public void injectedDataReplacesTheValueOnlyInTheInjectedEncoding() {
        BerTlvBuilder template = new BerTlvBuilder(tag(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA));
        template.addHexString(tag(BerTagType.LOG_ENTRY), "0B0A");
        // The third argument is the injected value, used only by buildInjectedByteArray and by the
        // list.
        template.addHexString(tag(BerTagType.MASTER_CARD_THIRD_PARTY_DATA), "11223344", "AA BB");

        // Real encoding: 9F4D020B0A is 5 bytes and 9F6E0411223344 is 7, so the length is 0x0C;
        // injected, the second item shrinks to 5 bytes, so the template length becomes 0x0A.
        assertArrayEquals(hex("BF0C0C 9F4D020B0A 9F6E0411223344"), template.buildByteArray());
        assertArrayEquals(hex("BF0C0A 9F4D020B0A 9F6E02AABB"), template.buildInjectedByteArray());
        assertArrayEquals(hex("AABB"), template.getBerTlvList().get(2).getValue());

        template = new BerTlvBuilder(tag(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA));
        template.addHexString(tag(BerTagType.LOG_ENTRY), "0B0A");
        // With no injected value on any item, both encodings are identical.
        assertArrayEquals(template.buildByteArray(), template.buildInjectedByteArray());
    }

    @Test
    public void emptyHexAddsNothing() {
        BerTlvBuilder template = new BerTlvBuilder(tag(BerTagType.EMV_PROPRIETARY_TEMPLATE));
        // Empty and null hex add no item at all, so the template encodes as 70 with length 00, and
        // the list holds only the template.
        template.addHexString(tag(BerTagType.PAN), "");
        template.addHexString(tag(BerTagType.PSN), null);

        assertArrayEquals(hex("7000"), template.buildByteArray());
        assertEquals(1, template.getBerTlvList().size());
    }
}
