package cz.pb.hce.test_tool.emv_commons.model.apdu;

import android.os.Build;

import cz.pb.hce.test_tool.emv_commons.Utils;

import java.util.Arrays;
import java.util.Objects;

/**
 * The response structure for the APDU status access code (SW1SW2).
 *
 */
public class ResponseApduCode extends Apdu
{
    public static final int CODE_LENGTH = 2;

    // Define code indexes
    public static final int POSITION_SW1 = 0;
    public static final int POSITION_SW2 = 1;

    // Define the R-APDU code '9000'
    public static final ResponseApduCode CODE_9000 = new ResponseApduCode("9000");

    private final byte sw1;
    private final byte sw2;

    /**
     * The constructor for the response APDU code.
     * @param sw1 - The response APDU SW1 byte
     * @param sw2 - The response APDU SW2 byte
     */
    public ResponseApduCode(byte sw1, byte sw2)
    {
        super();

        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /**
     * The constructor for the response APDU code.
     * @param code - The response APDU code
     */
    public ResponseApduCode(byte[] code)
    {
        super();

        // Check the input data
        if(code == null || ResponseApduCode.CODE_LENGTH != code.length)
        {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        this.sw1 = code[POSITION_SW1];
        this.sw2 = code[POSITION_SW2];
    }

    /**
     * The constructor for the response APDU code.
     * @param apduCode - The {@link String} with response APDU code
     */
    public ResponseApduCode(String apduCode)
    {
        // The string must decode to exactly 2 bytes, such as "9000"; otherwise the byte-array
        // constructor throws.
        this(Utils.hexStringToByteArray(apduCode));
    }

    /**
     * @return {@link byte} - The SW1 value
     */
    public byte getSw1()
    {
        return sw1;
    }

    /**
     * @return {@link byte} - The SW2 value
     */
    public byte getSw2()
    {
        return sw2;
    }

    /**
     * Function to get the response APDU code structure
     * @return R-APDU code byte structure
     */
    @Override
    public byte[] getByteArray()
    {
        return new byte[]{sw1, sw2};
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof ResponseApduCode))
        {
            return false;
        }

        ResponseApduCode that = (ResponseApduCode) o;

        // Equality uses the status bytes only, consistent with hashCode below. It is accepted
        // across subclasses via instanceof.
        return this.getSw1() == that.getSw1() &&
               this.getSw2() == that.getSw2();
    }

    @Override
    public int hashCode()
    {
        Object[] values = new Object[]{getSw1(),
                                       getSw2()};

        // Objects.hash needs API 19. Both paths produce the same value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return Objects.hash(values);
        }
        else
        {
            return Arrays.hashCode(values);
        }
    }

    @Override
    public String toString()
    {
        return getHexString();
    }
}
