package cz.pb.hce.test_tool.emv_commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Each entry is a tag and one length byte: 9F66 takes 4 bytes, 9F02 6, 9F1A 2 and 9F37 4, so
     * the data is 16 bytes.
     */
    private static final byte[] PDOL = Utils.hexStringToByteArray("9F6604 9F0206 9F1A02 9F3704");
    private static final byte[] PDOL_DATA = Utils.hexStringToByteArray("36000000 000000001000 0203 A1B2C3D4");
    /**
     * The order names 9F03, which the DOL lacks, so lookups and getDolData must cope with a tag
     * that is ordered but not declared.
     */
    private static final List<byte[]> ORDER = Arrays.asList(Utils.hexStringToByteArray("9F66"),
            Utils.hexStringToByteArray("9F02"), Utils.hexStringToByteArray("9F03"),
            Utils.hexStringToByteArray("9F1A"), Utils.hexStringToByteArray("9F37"));

    private static byte[] hex(String hex) {
        return Utils.hexStringToByteArray(hex);
    }

    @Test
    public void dolValuesAreFoundByTheLengthsTheDolDeclares() {
        assertArrayEquals(hex("000000001000"), Utils.findDolDataValue(hex("9F02"), ORDER, PDOL, PDOL_DATA));
        assertArrayEquals(hex("A1B2C3D4"), Utils.findDolDataValue(hex("9F37"), ORDER, PDOL, PDOL_DATA));
        // a tag of the DOL that the order does not name is not found
        assertNull(Utils.findDolDataValue(hex("9F37"), ORDER.subList(0, 3), PDOL, PDOL_DATA));
        // A tag the order names but the DOL does not throws, whereas a DOL tag outside the order
        // gives null.
        try {
            Utils.findDolDataValue(hex("9F03"), ORDER, PDOL, PDOL_DATA);
            fail("9F03 is not in the DOL");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void dolDataKeepsTheDolFieldsInOrderAndSkipsTheOthers() {
        // The 9F03 of the order is skipped, so the output equals the input data.
        assertArrayEquals(PDOL_DATA, Utils.getDolData(ORDER, PDOL, PDOL_DATA));
        assertArrayEquals(hex("36000000 0203"), Utils.getDolData(
                Arrays.asList(hex("9F66"), hex("9F1A")), hex("9F6604 9F1A02"), hex("36000000 0203")));
    }

    @Test
    public void typedValuesReadShortAndLongLengths() {
        // Length 81 90 is the long form: one length byte follows, giving 0x90 = 144 value bytes.
        StringBuilder tlv = new StringBuilder("5A0112 9F468190");
        for (int i = 0; i < 0x90; i++) {
            tlv.append("11");
        }
        byte[] value = Utils.findFirstTypedValue(hex("9F46"), hex(tlv.toString()));

        assertEquals(0x90, value.length);
        assertEquals(0x11, value[0x8F]);
        assertArrayEquals(hex("12"), Utils.findFirstTypedValue(hex("5A"), hex(tlv.toString())));
        assertNull(Utils.findFirstTypedValue(hex("5F20"), hex(tlv.toString())));
        // the tag's byte inside an earlier value is not taken for the tag
        assertArrayEquals(hex("AA"), Utils.findFirstTypedValue(hex("8C"), hex("7008 9003018C02 8C01AA")));
        assertEquals(2, Utils.findTypedValues((byte) 0x83, hex("8301AA 8302BBCC")).size());
        // a value holding the tag byte is not searched for the tag
        List<byte[]> values = Utils.findTypedValues((byte) 0x83, hex("830283AA 8301BB"));
        assertEquals(2, values.size());
        assertArrayEquals(hex("BB"), values.get(1));
    }

    @Test
    public void lengthsUseTheShortFormBelow128() {
        // Up to 0x7F the length is one byte; 0x80 takes 81 and one byte, and 0x100 takes 82 and
        // two bytes.
        assertArrayEquals(hex("7F"), Utils.getLength(new byte[0x7F]));
        assertArrayEquals(hex("8180"), Utils.getLength(new byte[0x80]));
        assertArrayEquals(hex("820100"), Utils.getLength(new byte[0x100]));
    }

    @Test
    public void leftBytesKeepTheInputOrder() {
        // Input already as long as the target comes back unchanged; shorter input is padded with
        // zeros on the left.
        assertArrayEquals(hex("0100"), Utils.addLeftBytes(hex("0100"), 2));
        assertArrayEquals(hex("00000102"), Utils.addLeftBytes(hex("0102"), 4));
    }

    @Test
    public void intBytesKeepEveryByteFromTheFirstNonZeroOne() {
        assertArrayEquals(hex("8000"), Utils.intToByteArray(0x8000));
        assertArrayEquals(hex("80"), Utils.intToByteArray(0x80));
        assertArrayEquals(hex("800000"), Utils.intToByteArray(0x800000));
        // 0x80000000 is negative as an int yet keeps all four bytes; zero still gives one byte.
        assertArrayEquals(hex("80000000"), Utils.intToByteArray(0x80000000));
        assertArrayEquals(hex("0102"), Utils.intToByteArray(258));
        assertArrayEquals(hex("00"), Utils.intToByteArray(0));
    }
}
