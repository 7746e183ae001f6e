package cz.pb.hce.test_tool.nfc_hce.service;

import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApduHeader;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.nfc_hce.R;
import cz.pb.hce.test_tool.nfc_hce.model.Card;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * EMV card service: parses the command APDU and answers SELECT PPSE and SELECT AID from the card;
 * the scheme's service answers GET PROCESSING OPTIONS, READ RECORD, GENERATE AC and COMPUTE
 * CRYPTOGRAPHIC CHECKSUM.
 */
public abstract class EmvCardService implements CardService {

    /**
     * This header has no label string, so its exchange never reaches the result, even when
     * answered.
     */
    private static final CommandApduHeader HEADER_COMPUTE_CRYPTOGRAPHIC_CHECKSUM = new CommandApduHeader("802A");

    /**
     * Lc, when present, is the first byte after the header.
     */
    private static final int POSITION_LC = CommandApduHeader.HEADER_LENGTH;

    /**
     * The AID selected last. Static, as every command APDU gets a new service instance.
     */
    private static String aid;

    @Override
    public ApduResult process(final CardTemplate cardTemplate, final byte[] commandApduByteArray) {
        final ApduResult apduResult = new ApduResult();
        final CommandApdu commandApdu = createCommandApdu(commandApduByteArray);

        if (commandApdu != null) {
            final Card card = cardTemplate.getCard();
            final CommandApduHeader commandApduHeader = commandApdu.getCommandApduHeader();
            ResponseApdu responseApdu = null;
            int labelResId = 0;

            if (CommandApduHeader.HEADER_SELECT.equals(commandApduHeader)) {
                // Only data equal to the PPSE name as a whole counts as SELECT PPSE; any other
                // SELECT is taken as an AID.
                if (Arrays.equals(Apdu.PPSE, commandApdu.getData())) {
                    labelResId = R.string.command_apdu_select_ppse;
                    responseApdu = card.getResponseApduSelectPpse();
                } else {
                    labelResId = R.string.command_apdu_select_aid;
                    aid = Utils.byteArrayToNullHexString(commandApdu.getData());
                    if (card.getResponseApduSelectAidMap() != null) {
                        responseApdu = card.getResponseApduSelectAidMap().get(aid);
                    }
                }
            } else if (CommandApduHeader.HEADER_GET_PROCESSING_OPTIONS.equals(commandApduHeader)) {
                labelResId = R.string.command_apdu_get_processing_options;
                // GPO, READ RECORD and GENERATE AC use the AID of the last SELECT AID, which may
                // be from an earlier session or null.
                responseApdu = getProcessingOptions(aid, card, commandApdu);
            } else if (CommandApduHeader.HEADER_READ_RECORD.equals(commandApduHeader)) {
                labelResId = R.string.command_apdu_read_record;
                responseApdu = readRecord(aid, card, commandApdu);
            } else if (CommandApduHeader.HEADER_GENERATE_APPLICATION_CRYPTOGRAM.equals(commandApduHeader)) {
                labelResId = R.string.command_apdu_generate_application_cryptogram;
                responseApdu = generateApplicationCryptogram(aid, card, commandApdu);
            } else if (HEADER_COMPUTE_CRYPTOGRAPHIC_CHECKSUM.equals(commandApduHeader)) {
                responseApdu = computeCryptographicChecksum(aid, card, commandApdu);
            }

            // The pages name each exchange by its label, so a command without one (unknown, or
            // without a label string) is left out of the result and reported as not answered.
            if (labelResId != 0) {
                apduResult.setLabelResId(labelResId);
                apduResult.setCommandApdu(commandApdu);
                apduResult.setResponseApdu(responseApdu);
            }
        }

        // Null, too short or malformed commands give an empty result with no label.
        return apduResult;
    }

    /**
     * Parses a command APDU: header, then Lc and data when more than one byte follows the header,
     * then Le.
     *
     * @param commandApdu Command APDU bytes.
     * @return Command APDU or <code>null</code> for bytes too short or not matching their Lc.
     */
    private static CommandApdu createCommandApdu(final byte[] commandApdu) {
        if (commandApdu == null || commandApdu.length < CommandApduHeader.HEADER_LENGTH) {
            return null;
        }

        final CommandApduHeader commandApduHeader =
                new CommandApduHeader(Arrays.copyOf(commandApdu, CommandApduHeader.HEADER_LENGTH));
        byte[] lc = null;
        byte[] data = null;
        int lePosition = POSITION_LC;

        // At least two bytes after the header means Lc and data follow. A single byte is Le only,
        // e.g. 00B2010C00 has no data and Le 00.
        if (commandApdu.length > POSITION_LC + 1) {
            final int dataLength = commandApdu[POSITION_LC] & 0xFF;
            lePosition = POSITION_LC + 1 + dataLength;
            // Fewer bytes than Lc announces make the command invalid.
            if (commandApdu.length < lePosition) {
                return null;
            }
            lc = new byte[] {commandApdu[POSITION_LC]};
            data = Arrays.copyOfRange(commandApdu, POSITION_LC + 1, lePosition);
        }

        // Everything after the data is Le: 80A8000002830000 gives Lc 02, data 8300, Le 00. With
        // nothing left, Le is empty.
        return new CommandApdu(commandApduHeader, lc, data, Arrays.copyOfRange(commandApdu, lePosition, commandApdu.length));
    }

    protected abstract ResponseApdu getProcessingOptions(final String aid, final Card card,
            final CommandApdu commandApdu);

    protected abstract ResponseApdu readRecord(final String aid, final Card card,
            final CommandApdu commandApdu);

    protected abstract ResponseApdu generateApplicationCryptogram(final String aid, final Card card,
            final CommandApdu commandApdu);

    protected abstract ResponseApdu computeCryptographicChecksum(final String aid, final Card card,
            final CommandApdu commandApdu);

    /**
     * Concatenates byte arrays, skipping <code>null</code> ones.
     */
    private static byte[] concat(final byte[]... byteArrays) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (final byte[] byteArray : byteArrays) {
            if (byteArray != null) {
                byteArrayOutputStream.write(byteArray, 0, byteArray.length);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Creates the data of the application cryptogram: the terminal's DOL data, AIP, ATC, CVR and
     * optional extra data.
     *
     * @param atc              ATC.
     * @param dolDataSelection Terminal data selected from the DOL related data.
     * @param aip              AIP.
     * @param cvr              Card verification results.
     * @param extra            Extra data, can be <code>null</code>.
     * @return AC data.
     */
    protected static byte[] createAcDataSelection(final byte[] atc, final byte[] dolDataSelection,
            final byte[] aip, final byte[] cvr, final byte[] extra) {
        // The output order differs from the parameter order: DOL data, AIP, ATC, CVR, extra.
        return concat(dolDataSelection, aip, atc, cvr, extra);
    }

    /**
     * Creates the ICC dynamic data of fDDA: the length of the ICC dynamic number, which is the ATC,
     * and the ATC.
     *
     * @param atc ATC.
     * @return ICC dynamic data.
     */
    protected static byte[] createIccDynamicData(final byte[] atc) {
        // One length byte, then the ATC, e.g. a two-byte ATC 00 01 gives 02 00 01.
        return concat(new byte[] {(byte) atc.length}, atc);
    }

    /**
     * Creates the pad pattern (BB bytes) that fills the signed dynamic application data up to the
     * ICC public key modulus length.
     *
     * @param modulus        ICC public key modulus.
     * @param iccDynamicData ICC dynamic data.
     * @return Pad pattern.
     */
    protected static byte[] createPadPatternBb(final byte[] modulus, final byte[] iccDynamicData) {
        // Modulus length minus the ICC dynamic data and the fixed bytes around it. ICC dynamic
        // data too long for the modulus makes the size negative, and the allocation throws.
        final byte[] padPattern = new byte[modulus.length - iccDynamicData.length - Apdu.PADDING_BYTE_BB_SUB];
        Arrays.fill(padPattern, Apdu.PADDING_BYTE_BB[0]);
        return padPattern;
    }

    /**
     * Creates the terminal dynamic data of fDDA: unpredictable number, amount authorised,
     * transaction currency code and card authentication related data.
     */
    protected static byte[] createTerminalDynamicData(final byte[] un, final byte[] amountAuthorisedNumeric,
            final byte[] transactionCurrencyCode, final byte[] cardAuthenticationRelatedData) {
        return concat(un, amountAuthorisedNumeric, transactionCurrencyCode, cardAuthenticationRelatedData);
    }

    /**
     * Creates the signed dynamic application data before it is signed (EMV Book 2, 6.5.2): header,
     * signed data format, hash algorithm indicator, ICC dynamic data length and data, pad pattern,
     * SHA-1 hash of those (from the format on) and of the terminal dynamic data, trailer.
     *
     * @param iccDynamicData      ICC dynamic data.
     * @param padPattern          Pad pattern.
     * @param terminalDynamicData Terminal dynamic data.
     * @return Signed dynamic application data to sign.
     */
    protected static byte[] createDecipheredSdad(final byte[] iccDynamicData, final byte[] padPattern,
            final byte[] terminalDynamicData) {
        // Header and trailer are outside the hash; the terminal dynamic data is hashed but not put
        // in the output.
        final byte[] signedData = concat(Apdu.SIGNED_DATA_FORMAT, Apdu.HASH_ALGORITHM_INDICATOR_SHA1,
                new byte[] {(byte) iccDynamicData.length}, iccDynamicData, padPattern);
        final byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-1").digest(concat(signedData, terminalDynamicData));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this only wraps a checked exception.
            throw new IllegalStateException(e);
        }
        return concat(Apdu.RECOVERED_DATA_HEADER, signedData, hash, Apdu.RECOVERED_DATA_TRAILER_BC);
    }
}
