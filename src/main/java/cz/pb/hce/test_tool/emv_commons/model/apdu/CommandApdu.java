package cz.pb.hce.test_tool.emv_commons.model.apdu;

import cz.pb.hce.test_tool.emv_commons.Utils;

/**
 * The command structure for the APDU.
 *
 */
public class CommandApdu extends Apdu
{
    public static final int LC_LENGTH_1 = 1;
    public static final byte[] LC_00 = new byte[]{0x00};
    public static final byte[] LE_00 = new byte[]{(byte) 0x00};

    // Command APDU header
    private final CommandApduHeader commandApduHeader;
    private byte[] lc;
    private byte[] data;
    private byte[] le;

    /**
     * The constructor for the command APDU.
     * @param commandApduHeader - The {@link CommandApduHeader} object reference to be used
     * @param lc - The byte array with length of the data field
     * @param data - The byte array with the data field
     * @param le - The byte array with length of the expected data in the R-APDU
     */
    public CommandApdu(CommandApduHeader commandApduHeader,
                       byte[] lc,
                       byte[] data,
                       byte[] le)
    {
        super();

        if(commandApduHeader == null)
        {
            throw new IllegalArgumentException("Invalid input command APDU header");
        }

        this.commandApduHeader = commandApduHeader;

        // Adjust the data
        if(data == null)
        {
            // Null is normalised to EMPTY_BUFFER so getByteArray can read .length without null
            // checks. The shared array is not copied.
            this.data = EMPTY_BUFFER;
        }
        else
        {
            this.data = data;
        }

        // Adjust the lc
        if(lc == null)
        {
            // This checks the original parameter, not this.data. An Lc is derived only when data
            // was actually given, so empty data with null lc yields an Lc from Utils.getLength of
            // an empty array.
            if(data == null)
            {
                this.lc = EMPTY_BUFFER;
            }
            else
            {
                this.lc = Utils.getLength(data);
            }
        }
        else
        {
            // An explicit lc is kept as is, even if it disagrees with data's length.
            this.lc = lc;
        }

        // Adjust the le
        if(le == null)
        {
            this.le = EMPTY_BUFFER;
        }
        else
        {
            this.le = le;
        }
    }

    /**
     * @return {@link CommandApduHeader} - The command APDU header
     */
    public CommandApduHeader getCommandApduHeader()
    {
        return commandApduHeader;
    }

    /**
     * @return {@link byte[]} - The length of the data field
     */
    public byte[] getLc()
    {
        return lc;
    }

    /**
     * @param lc - the byte array with length of the data field
     */
    public void setLc(byte[] lc)
    {
        this.lc = lc;
    }

    /**
     * @return {@link byte[]} - The data field
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * @param data - The byte array with the data field
     */
    public void setData(byte[] data)
    {
        // The setters skip the null normalisation the constructor does. Setting null makes
        // getByteArray throw NullPointerException.
        this.data = data;
    }

    /**
     * @return {@link byte[]} - The length of the expected data in the R-APDU
     */
    public byte[] getLe()
    {
        return le;
    }

    /**
     * @param le - The byte array with length of the expected data
     */
    public void setLe(byte[] le)
    {
        this.le = le;
    }

    /**
     * Function to get the command APDU structure
     * @return C-APDU byte structure
     */
    @Override
    public byte[] getByteArray()
    {
        byte[] commandApduArray = EMPTY_BUFFER;

        // The header always returns 4 bytes, so this null check never fails for CommandApduHeader.
        byte[] header = commandApduHeader.getByteArray();

        if(header != null)
        {
            // Layout is header | Lc | data | Le. For example, a 4-byte header, 1-byte Lc, 7 data
            // bytes and 1-byte Le give 13 bytes.
            commandApduArray = new byte[header.length + lc.length + data.length + le.length];

            // Compose the C-APDU
            System.arraycopy(header, 0, commandApduArray, 0, header.length);
            System.arraycopy(lc, 0, commandApduArray, header.length, lc.length);
            System.arraycopy(data, 0, commandApduArray, header.length + lc.length, data.length);
            System.arraycopy(le, 0, commandApduArray, header.length + lc.length + data.length, le.length);
        }

        return commandApduArray;
    }

    @Override
    public String toString()
    {
        return getHexString();
    }
}
