package cz.pb.hce.test_tool.emv_commons.model.apdu;

import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class for the APDU.
 *
 */
public abstract class Apdu implements Serializable
{
    // File control information (FCI) constants
    public static final int POSITION_START = 0;

    // Application file locator (AFL) constants
    public static final int AFL_SFI = 0;
    /**
     * AFL_SFI_R is a shift count: the SFI byte of an AFL entry is read by shifting right by 3
     * bits, so 0x10 gives SFI 2. An AFL entry is AFL_LENGTH bytes long.
     */
    public static final int AFL_SFI_R = 3;
    public static final int AFL_START_REC = 1;
    public static final int AFL_END_REC = 2;
    public static final int AFL_DAR = 3;
    public static final int AFL_LENGTH = 4;

    // Define the PPSE file name "2PAY.SYS.DDF01"
    public static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes();

    // Empty byte array
    public static final byte[] EMPTY_BUFFER = new byte[]{};

    // Application Transaction counter (ATC)
    public static final int ATC_START = 1;
    public static final int ATC_LENGTH = 2;

    // Define the standard CVR constants
    public static final int CVR_VISA_LENGTH = 4;
    public static final int CVR_VISA_START = 3;
    public static final int CVR_MASTER_CARD_LENGTH = 6;
    public static final int CVR_MASTER_CARD_START = 2;

    /**
     * Byte constants are zero-based indexes, so BYTE_1 addresses index 0.
     */
    public static final int BYTE_1 = 0;
    public static final int BYTE_2 = 1;

    public static final int BIT_FALSE = 0;
    public static final int BIT_TRUE = 1;

    /**
     * Bit constants are zero-based indexes, so BIT_5 is index 4 and BIT_8 is index 7 (the top bit
     * of a byte).
     */
    public static final byte BIT_5 = 4;
    public static final byte BIT_6 = 5;
    public static final byte BIT_7 = 6;
    public static final byte BIT_8 = 7;

    // Cryptogram information data (CID)
    public static final byte[] CID_AAC = new byte[]{(byte) 0x00};
    public static final byte[] CID_TC_NOT_CDA = new byte[]{(byte) 0x40};
    public static final byte[] CID_ARQC_NOT_CDA = new byte[]{(byte) 0x80};
    /**
     * Byte.SIZE / 2 is 4, so the CDA flag is bit index 4 of the CID byte, where index 0 is the
     * least significant bit.
     */
    public static final int CID_POSITION_CDA = Byte.SIZE / 2;
    public static final int CID_POSITION_TC = 6;
    public static final int CID_POSITION_ARQC = 7;

    // Unpredictable Number (UN) constants.
    public static final int CARD_UNPREDICTABLE_NUMBER_LENGTH = 4;

    // Signed Dynamic Application Data (SDAD) constants.
    public static final int ICC_DYNAMIC_NUMBER_LENGTH = 0x08;
    public static final int PADDING_BYTE_BB_SUB = 25;
    public static final byte[] PADDING_BYTE_BB = new byte[]{(byte) 0xBB};
    public static final byte[] PADDING_BYTE_80 = new byte[]{(byte) 0x80};
    public static final byte[] RECOVERED_DATA_HEADER = new byte[]{(byte) 0x6A};
    public static final byte[] SIGNED_DATA_FORMAT = new byte[]{(byte) 0x05};
    public static final byte[] HASH_ALGORITHM_INDICATOR_SHA1 = new byte[]{(byte) 0x01};
    public static final byte[] RECOVERED_DATA_TRAILER_BC = new byte[]{(byte) 0xBC};

    // Track2 equivalent data (T57) seperator from PAN and expiry date.
    public static final char TRACK2_EQUIVALENT_DATA_SEPARATOR = 'D';

    // List of general BER-TLV / RAPDU objects.
    private List<BerTlv> berTlvList;

    // Default version number of fast dynamic data authentication (fDDA).
    public static final byte[] FDDA_VERSION_NUMBER = new byte[]{(byte) 0x01};

    // Default PSN value
    public static final byte[] PSN_DEFAULT = new byte[]{(byte) 0x00};

    // Default card transaction qualifiers (CTQ) for the VISA application.
    public static final byte[] CTQ_DEFAULT = new byte[]{(byte) 0x10, (byte) 0x00};


    public Apdu()
    {
        // The list starts empty rather than null; setBerTlvList can still replace it with null.
        berTlvList = new ArrayList<>();
    }

    /**
     * @return {@link List<BerTlv>} - The list of BER-TLV objects from the C-APDU or R-APDU
     */
    public List<BerTlv> getBerTlvList()
    {
        return berTlvList;
    }

    /**
     * @param berTlvList - The list of BER-TLV objects from the C-APDU or R-APDU
     */
    public void setBerTlvList(List<BerTlv> berTlvList)
    {
        this.berTlvList = berTlvList;
    }

    /**
     * Function to convert the byte structure to the hex string
     * @return {@link String} - The hex string from the byte structure
     */
    public String getHexString()
    {
        String hexString = null;
        byte[] input = getByteArray();

        if(input != null)
        {
            hexString = Utils.byteArrayToHexString(input);
        }

        return hexString;
    }

    /**
     * Function to get the APDU byte structure
     * @return APDU byte structure
     */
    public abstract byte[] getByteArray();

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        Apdu that = (Apdu) o;

        // Equality is defined by the serialized bytes, so two subclasses with the same bytes are
        // still unequal because of the getClass() check.
        return Arrays.equals(getByteArray(), that.getByteArray());
    }

    @Override
    public int hashCode()
    {
        // The hash rebuilds the byte array on every call. An instance whose fields change after it
        // is placed in a hash set will not be found again.
        return Arrays.hashCode(getByteArray());
    }
}
