package cz.pb.hce.test_tool.emv_commons.model.apdu;

import android.os.Build;

import cz.pb.hce.test_tool.emv_commons.Utils;

import java.util.Arrays;
import java.util.Objects;

/**
 * The command structure for the APDU header.
 *
 */
public class CommandApduHeader extends Apdu
{
    // ---------------------------------------------------------------------------------------------
    // Define the C-APDU constants

    // Define header size
    public static final int HEADER_LENGTH_MIN = 2;

    /**
     * Only 2 or 4 byte headers are accepted. A 2-byte header leaves P1 and P2 at 0 until set.
     */
    public static final int HEADER_LENGTH = 4;

    // Define header indexes
    public static final int POSITION_CLA = 0;
    public static final int POSITION_INS = 1;
    public static final int POSITION_P1 = 2;
    public static final int POSITION_P2 = 3;

    /**
     *  Define the command APDU select header constant "00A40400"
     *  CLA = '00'
     *  INS = 'A4'
     *  P1 = '04'
     *  P2 = '00'
     */
    public static final CommandApduHeader HEADER_SELECT = new CommandApduHeader("00A40400");

    /**
     *  Define the command APDU GPO header constant "80A80000"
     *  CLA = '80'
     *  INS = 'A8'
     *  P1 = '00'
     *  P2 = '00'
     */
    public static final CommandApduHeader HEADER_GET_PROCESSING_OPTIONS = new CommandApduHeader("80A80000");

    /**
     * Define the command APDU read record header constant "00B2"
     */
    public static final CommandApduHeader HEADER_READ_RECORD = new CommandApduHeader("00B2");

    /**
     * Define the command APDU generate application cryptogram (GenAC) header constant "80AE".
     */
    public static final CommandApduHeader HEADER_GENERATE_APPLICATION_CRYPTOGRAM = new CommandApduHeader("80AE");


    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;

    /**
     * The constructor for the command APDU header.
     * @param cla - The command APDU CLA byte
     * @param ins - The command APDU INS byte
     * @param p1 - The command APDU P1 byte
     * @param p2 - The command APDU P2 byte
     */
    public CommandApduHeader(byte cla,
                             byte ins,
                             byte p1,
                             byte p2)
    {
        super();

        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
    }

    /**
     * The constructor for the command APDU header.
     * @param commandApduHeader - The command APDU header byte
     * @param p1 - The command APDU P1 byte
     * @param p2 - The command APDU P2 byte
     */
    public CommandApduHeader(CommandApduHeader commandApduHeader,
                             byte p1,
                             byte p2)
    {
        super();

        // Check the input data
        if(commandApduHeader == null ||
                CommandApduHeader.HEADER_LENGTH != commandApduHeader.getByteArray().length)
        {
            throw new IllegalArgumentException("Invalid input command APDU header.");
        }

        this.cla = commandApduHeader.getCla();
        this.ins = commandApduHeader.getIns();
        this.p1 = p1;
        this.p2 = p2;
    }

    /**
     * The constructor for the command APDU header.
     * @param header - The command APDU header
     */
    public CommandApduHeader(byte[] header)
    {
        super();

        // Check the input data
        if(header == null ||
                (CommandApduHeader.HEADER_LENGTH_MIN != header.length &&
                        CommandApduHeader.HEADER_LENGTH != header.length))
        {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        this.cla = header[POSITION_CLA];
        this.ins = header[POSITION_INS];
        // With a 2-byte input, the P1 and P2 fields stay at their default of 0.
        if(CommandApduHeader.HEADER_LENGTH == header.length)
        {
            this.p1 = header[POSITION_P1];
            this.p2 = header[POSITION_P2];
        }
    }

    /**
     * The constructor for the command APDU header.
     * @param commandApduHeader - The {@link String} with command APDU header
     */
    public CommandApduHeader(String commandApduHeader)
    {
        // The string must decode to exactly 2 or 4 bytes, for example "00B2" or "00A40400".
        this(Utils.hexStringToByteArray(commandApduHeader));
    }

    /**
     * @return {@link byte} - The CLA value
     */
    public byte getCla()
    {
        return cla;
    }

    /**
     * @return {@link byte} - The INS value
     */
    public byte getIns()
    {
        return ins;
    }

    /**
     * @return {@link byte} - The P1 value
     */
    public byte getP1()
    {
        return p1;
    }

    /**
     * @param p1 - The P1 value
     */
    public void setP1(byte p1)
    {
        this.p1 = p1;
    }

    /**
     * @return {@link byte} - The P2 value
     */
    public byte getP2()
    {
        return p2;
    }

    /**
     * @param p2 - The P2 value
     */
    public void setP2(byte p2)
    {
        this.p2 = p2;
    }

    /**
     * Function to get the command APDU header structure
     * @return C-APDU header byte structure
     */
    @Override
    public byte[] getByteArray()
    {
        return new byte[]{cla, ins, p1, p2};
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof CommandApduHeader))
        {
            return false;
        }

        CommandApduHeader that = (CommandApduHeader) o;

        // Only CLA and INS are compared, so a command matches a header constant whatever its P1
        // and P2; hashCode uses the same two bytes.
        return this.getCla() == that.getCla() &&
               this.getIns() == that.getIns();
    }

    @Override
    public int hashCode()
    {
        // The bytes are autoboxed to Byte, so element hashes are the byte values themselves.
        Object[] values = new Object[]{getCla(),
                                       getIns()};

        // Objects.hash needs API 19. Both branches give the same result, because Objects.hash
        // delegates to Arrays.hashCode.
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
