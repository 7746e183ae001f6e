package cz.pb.hce.test_tool.emv_commons.model.apdu;

import cz.pb.hce.test_tool.emv_commons.Utils;

/**
 * The response structure for the APDU.
 *
 */
public class ResponseApdu extends Apdu
{
    // Additional APDU data
    private final byte[] data;

    // Response APDU code
    private final ResponseApduCode responseApduCode;

    /**
     * The constructor for the response APDU.
     * @param data - The byte array with response APDU
     * @param responseApduCode - The {@link ResponseApduCode} object reference to be used
     */
    public ResponseApdu(byte[] data, ResponseApduCode responseApduCode)
    {
        super();

        if(responseApduCode == null)
        {
            throw new IllegalArgumentException("Invalid input response APDU code.");
        }

        // data is not null-checked or copied. A null value makes getByteArray throw
        // NullPointerException, and later changes to the caller's array show through.
        this.data = data;
        this.responseApduCode = responseApduCode;
    }

    /**
     * @return {@link byte[]} - The response APDU data.
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Function to get the response APDU data structure as hex string
     * @return {@link String} - The R-APDU data hex string from the byte structure
     */
    public String getDataHexString()
    {
        // Converts only the data part, without the status word.
        return Utils.byteArrayToHexString(data);
    }

    /**
     * @return {@link ResponseApduCode} - The response APDU code byte.
     */
    public ResponseApduCode getResponseApduCode()
    {
        return responseApduCode;
    }

    /**
     * Function to get the R-APDU structure
     * @return R-APDU byte structure
     */
    @Override
    public byte[] getByteArray()
    {
        byte[] responseApduArray = EMPTY_BUFFER;

        byte[] responseCode = responseApduCode.getByteArray();

        if(responseCode != null)
        {
            // The result is data followed by SW1 SW2. For example, 3 data bytes give a 5-byte
            // R-APDU ending in the status word.
            responseApduArray = new byte[data.length + responseCode.length];

            System.arraycopy(data, 0, responseApduArray, 0, data.length);
            System.arraycopy(responseCode, 0, responseApduArray, data.length, responseCode.length);
        }

        return responseApduArray;
    }

    @Override
    public String toString()
    {
        return getHexString();
    }
}
