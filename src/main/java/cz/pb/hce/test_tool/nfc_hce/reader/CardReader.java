package cz.pb.hce.test_tool.nfc_hce.reader;

import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApduHeader;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApduCode;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A simulated payment terminal. It sends the command APDUs of an EMV contactless transaction
 * through the listener: SELECT PPSE, SELECT of the AID found in it, GET PROCESSING OPTIONS with the
 * data its PDOL asks for, READ RECORD of every record its AFL names and, for a card with a CDOL1, a
 * GENERATE AC (ARQC) with that data. It stops at the first failed or empty response.
 */
public class CardReader {

    /**
     * Passes a command APDU to the card and returns its response APDU.
     */
    public interface OnProcessListener {
        byte[] onApdu(byte[] commandApdu);
    }

    private static final String PATTERN_TRANSACTION_DATE = "yyMMdd";
    /**
     * GENERATE AC P1 with bits 8-7 set to 10 requests an ARQC.
     */
    private static final byte P1_ARQC = (byte) 0x80;
    /**
     * READ RECORD P2 low bits 100: P1 is a record number and the SFI sits in the top five bits.
     */
    private static final int P2_SFI = 4;

    private final OnProcessListener onProcessListener;

    /**
     * The terminal's own values of the data objects a DOL can ask for, by tag hex string; a tag
     * not known here is sent as zeros.
     */
    private final Map<String, byte[]> terminalData = new HashMap<>();

    public CardReader(OnProcessListener onProcessListener) {
        if (onProcessListener == null) {
            throw new IllegalArgumentException("Invalid input process listener.");
        }

        this.onProcessListener = onProcessListener;

        // Drawn once per reader, so every DOL of one transaction sends the same unpredictable
        // number.
        byte[] unpredictableNumber = new byte[Apdu.CARD_UNPREDICTABLE_NUMBER_LENGTH];
        new SecureRandom().nextBytes(unpredictableNumber);

        terminalData.put(BerTagType.VISA_TTQ.getBerTag().getHexString(), Utils.hexStringToByteArray("36000000"));
        terminalData.put(BerTagType.AMOUNT_AUTHORISED_NUMERIC.getBerTag().getHexString(), Utils.hexStringToByteArray("000000000100"));
        terminalData.put(BerTagType.AMOUNT_OTHER_NUMERIC.getBerTag().getHexString(), Utils.hexStringToByteArray("000000000000"));
        terminalData.put(BerTagType.TERMINAL_COUNTRY_CODE.getBerTag().getHexString(), Utils.hexStringToByteArray("0203"));
        terminalData.put(BerTagType.TRANSACTION_CURRENCY_CODE.getBerTag().getHexString(), Utils.hexStringToByteArray("0203"));
        // The yyMMdd digits read as hex give numeric date bytes, e.g. "261212" becomes 26 12 12;
        // Locale.US keeps the digits ASCII.
        terminalData.put(BerTagType.TRANSACTION_DATE.getBerTag().getHexString(), Utils.hexStringToByteArray(
                new SimpleDateFormat(PATTERN_TRANSACTION_DATE, Locale.US).format(new Date())));
        terminalData.put(BerTagType.TRANSACTION_TYPE.getBerTag().getHexString(), Utils.hexStringToByteArray("00"));
        terminalData.put(BerTagType.UN.getBerTag().getHexString(), unpredictableNumber);
        terminalData.put(BerTagType.TERMINAL_TYPE.getBerTag().getHexString(), Utils.hexStringToByteArray("22"));
    }

    /**
     * Runs the transaction.
     */
    public void process() {
        // Each step needs the previous response, so the first null ends the run; only the first
        // AID in the PPSE is selected.
        byte[] data = transceive(CommandApduHeader.HEADER_SELECT, Apdu.PPSE);
        byte[] aid = data == null ? null : findValue(BerTagType.AID_CARD, data);
        data = aid == null ? null : transceive(CommandApduHeader.HEADER_SELECT, aid);
        if (data == null) {
            return;
        }

        // With no PDOL the related data is empty and the GPO data is just 83 00.
        byte[] pdol = findValue(BerTagType.PDOL, data);
        byte[] pdolRelatedData = createDolRelatedData(pdol);
        ByteArrayOutputStream gpoData = new ByteArrayOutputStream();
        // The command template tag is one byte, so only its first byte is written; the length
        // follows as a single byte.
        gpoData.write(BerTagType.COMMAND_TEMPLATE.getBerTag().getByteArray()[0]);
        gpoData.write(pdolRelatedData.length);
        gpoData.write(pdolRelatedData, 0, pdolRelatedData.length);
        data = transceive(CommandApduHeader.HEADER_GET_PROCESSING_OPTIONS, gpoData.toByteArray());
        byte[] afl = data == null ? null : findValue(BerTagType.AFL, data);
        if (afl == null) {
            return;
        }

        byte[] cdol1 = null;
        // AFL entries are read in fixed-size steps; a trailing partial entry is skipped.
        for (int i = 0; i + Apdu.AFL_LENGTH <= afl.length; i += Apdu.AFL_LENGTH) {
            // Keeps the SFI bits of the AFL byte and marks P1 as a record number, e.g. AFL byte 08
            // gives P2 0C.
            byte sfiP2 = (byte) ((afl[i + Apdu.AFL_SFI] & 0xF8) | P2_SFI);
            // An entry whose start record is above its end reads nothing.
            for (int recordNumber = afl[i + Apdu.AFL_START_REC]; recordNumber <= afl[i + Apdu.AFL_END_REC]; recordNumber++) {
                data = transceive(new CommandApduHeader(CommandApduHeader.HEADER_READ_RECORD, (byte) recordNumber, sfiP2), null);
                if (data == null) {
                    return;
                }
                // The first record holding a CDOL1 wins; later ones are not looked at.
                if (cdol1 == null) {
                    cdol1 = findValue(BerTagType.CDOL1, data);
                }
            }
        }

        // Without a CDOL1 in any record the transaction ends after the reads, with no GENERATE AC.
        if (cdol1 != null) {
            transceive(new CommandApduHeader(CommandApduHeader.HEADER_GENERATE_APPLICATION_CRYPTOGRAM, P1_ARQC, (byte) 0),
                    createDolRelatedData(cdol1));
        }
    }

    /**
     * Sends a command APDU with its data (none when <code>null</code>) and Le 00.
     *
     * @return Response data, or <code>null</code> when the response is empty or not 9000.
     */
    private byte[] transceive(CommandApduHeader commandApduHeader, byte[] data) {
        CommandApdu commandApdu = new CommandApdu(commandApduHeader, null, data, CommandApdu.LE_00);
        byte[] responseApdu = onProcessListener.onApdu(commandApdu.getByteArray());

        // A response shorter than the status word, or with any status other than 9000, counts as
        // failed.
        if (responseApdu == null || responseApdu.length < ResponseApduCode.CODE_LENGTH
                || !ResponseApduCode.CODE_9000.equals(new ResponseApduCode(Arrays.copyOfRange(responseApdu,
                responseApdu.length - ResponseApduCode.CODE_LENGTH, responseApdu.length)))) {
            return null;
        }

        // Strips the status word; a bare 9000 gives an empty array, not null.
        return Arrays.copyOf(responseApdu, responseApdu.length - ResponseApduCode.CODE_LENGTH);
    }

    /**
     * @return The value of the tag in BER-TLV data, or <code>null</code> when the tag is not there.
     */
    private static byte[] findValue(BerTagType berTagType, byte[] data) {
        return Utils.findFirstTypedValue(berTagType.getBerTag().getByteArray(), data);
    }

    /**
     * The terminal's data for a DOL: for each tag and length of the DOL, in its order, the
     * terminal's value of that length (zeros for a value it does not know).
     */
    private byte[] createDolRelatedData(byte[] dol) {
        ByteArrayOutputStream dolRelatedData = new ByteArrayOutputStream();
        int position = 0;
        // A null DOL gives empty data. Each entry is a tag, whose length comes from its first
        // byte, then one length byte.
        while (dol != null && position < dol.length) {
            int tagLength = Utils.getTagLength(dol[position]);
            byte[] value = terminalData.get(Utils.byteArrayToHexString(dol, position, tagLength));
            int length = dol[position + tagLength] & 0xFF;
            byte[] field = new byte[length];
            // A longer terminal value keeps its leading bytes; a shorter one is padded with
            // trailing zeros; an unknown tag stays all zeros.
            if (value != null) {
                System.arraycopy(value, 0, field, 0, Math.min(length, value.length));
            }
            dolRelatedData.write(field, 0, length);
            position += tagLength + 1;
        }
        return dolRelatedData.toByteArray();
    }
}
