/*
 * Answers the MasterCard commands that follow SELECT, each keyed by the AID that EmvCardService
 * selected last. GET PROCESSING OPTIONS and READ RECORD return responses the card already holds.
 * GENERATE AC is built on each call from the card authentication data of that AID: the CID is
 * chosen, the CVR is marked for a first GENERATE AC and written into the IAD, and a cryptogram is
 * computed over the CDOL1 data with AIP, ATC and CVR. COMPUTE CRYPTOGRAPHIC CHECKSUM gets no
 * response.
 */
package cz.pb.hce.test_tool.nfc_hce.service;

import cz.pb.hce.test_tool.emv_commons.BerTlvBuilder;
import cz.pb.hce.test_tool.emv_commons.CryptoUtils;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApduHeader;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApduCode;
import cz.pb.hce.test_tool.nfc_hce.model.Card;
import cz.pb.hce.test_tool.nfc_hce.model.CardAuthentication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Android Host Card Emulation MasterCard service.
 */
public class MasterCardService extends EmvCardService {

    /**
     * Fixed list of tags that can be looked up in the CDOL1 related data, in the order the card's
     * CDOL1 lists them.
     */
    public static final List<byte[]> CDOL1_SET = Collections.unmodifiableList(new ArrayList<byte[]>() {
        {
            // generateApplicationCryptogram passes this list, the card's CDOL1 and the command
            // data to Utils.getDolData, and that result opens the data the cryptogram covers, so
            // changing the entries or their order changes the cryptogram input.
            add(BerTagType.AMOUNT_AUTHORISED_NUMERIC.getBerTag().getByteArray());
            add(BerTagType.AMOUNT_OTHER_NUMERIC.getBerTag().getByteArray());
            add(BerTagType.TERMINAL_COUNTRY_CODE.getBerTag().getByteArray());
            add(BerTagType.TVR.getBerTag().getByteArray());
            add(BerTagType.TRANSACTION_CURRENCY_CODE.getBerTag().getByteArray());
            add(BerTagType.TRANSACTION_DATE.getBerTag().getByteArray());
            add(BerTagType.TRANSACTION_TYPE.getBerTag().getByteArray());
            add(BerTagType.UN.getBerTag().getByteArray());
            add(BerTagType.TERMINAL_TYPE.getBerTag().getByteArray());
            add(BerTagType.DATA_AUTHENTICATION_CODE.getBerTag().getByteArray());
            add(BerTagType.ICC_DYNAMIC_NUMBER.getBerTag().getByteArray());
            add(BerTagType.CVM_RESULTS.getBerTag().getByteArray());
        }
    });

    /**
     * Requested cryptogram type bits of the GENERATE AC P1.
     */
    private static final int P1_CRYPTOGRAM_TYPE = 0xC0;

    /**
     * Only the AID is used for the lookup and the PDOL data in the command is ignored, so every
     * GPO for one AID gets the same stored response; null comes back when the card has no GPO map
     * or no entry for the AID.
     */
    @Override
    protected ResponseApdu getProcessingOptions(final String aid, final Card card,
            final CommandApdu commandApdu) {
        final Map<String, ResponseApdu> responseApduGpoMap = card.getResponseApduGpoMap();
        return responseApduGpoMap == null ? null : responseApduGpoMap.get(aid);
    }

    @Override
    protected ResponseApdu readRecord(final String aid, final Card card,
            final CommandApdu commandApdu) {
        ResponseApdu responseApdu = null;

        final Map<String, Map<String, ResponseApdu>> responseApduReadRecordMap =
                card.getResponseApduReadRecordMap();

        if (responseApduReadRecordMap != null && responseApduReadRecordMap.get(aid) != null) {
            final CommandApduHeader commandApduHeader = commandApdu.getCommandApduHeader();
            // The key is the hex text of two bytes: P1, the record number, and P2 shifted right
            // three bits, the SFI. For example, 00B2020C00 has P1 02 and P2 0C, and 0C >> 3 is 01,
            // giving bytes 02 01.
            final byte[] record = new byte[] {
                    commandApduHeader.getP1(),
                    (byte) (commandApduHeader.getP2() >> 3)
            };
            // A record missing from the AID's map yields null, which EmvCardService stores as a
            // labelled READ RECORD with no response.
            responseApdu = responseApduReadRecordMap.get(aid).get(Utils.byteArrayToHexString(record));
        }

        return responseApdu;
    }

    /**
     * Answers the first GENERATE AC with the cryptogram type of the template (the requested one when
     * the template has none), the ATC, the application cryptogram over the CDOL1 related data, AIP,
     * ATC and CVR, and the issuer application data carrying that CVR.
     */
    @Override
    protected ResponseApdu generateApplicationCryptogram(final String aid, final Card card,
            final CommandApdu commandApdu) {
        final Map<String, CardAuthentication> cardAuthenticationMap = card.getCardAuthenticationMap();
        final CardAuthentication cardAuthentication = cardAuthenticationMap == null ? null : cardAuthenticationMap.get(aid);
        final byte[] cdol1 = cardAuthentication == null ? null : cardAuthentication.getCdol1Value();

        // Without card authentication data or a CDOL1 for the selected AID no cryptogram can be
        // made, so the command gets no response.
        if (cdol1 == null) {
            return null;
        }

        byte[] cid = cardAuthentication.getCidValue();
        // A CID from the template takes precedence; a missing or empty one is taken from the
        // cryptogram type bits of P1. For example, CardReader sends P1 80, and 80 & C0 gives 80.
        if (cid == null || cid.length == 0) {
            cid = new byte[] {(byte) (commandApdu.getCommandApduHeader().getP1() & P1_CRYPTOGRAM_TYPE)};
        }

        // CVR byte 1: AC returned in the first GENERATE AC (bits 6-5), second one not requested (bits 8-7)
        final byte[] cvr = cardAuthentication.getCvr(Apdu.CVR_MASTER_CARD_START, Apdu.CVR_MASTER_CARD_LENGTH);
        cvr[Apdu.BYTE_1] = Utils.setBit(cvr[Apdu.BYTE_1], Apdu.BIT_8, Apdu.BIT_TRUE);
        cvr[Apdu.BYTE_1] = Utils.setBit(cvr[Apdu.BYTE_1], Apdu.BIT_7, Apdu.BIT_FALSE);
        // Bits 6 and 5 follow the CID: bit 6 is set only for the ARQC constant and bit 5 only for
        // the TC constant (both without CDA), so any other CID clears both.
        cvr[Apdu.BYTE_1] = Utils.setBit(cvr[Apdu.BYTE_1], Apdu.BIT_6,
                Arrays.equals(Apdu.CID_ARQC_NOT_CDA, cid) ? Apdu.BIT_TRUE : Apdu.BIT_FALSE);
        cvr[Apdu.BYTE_1] = Utils.setBit(cvr[Apdu.BYTE_1], Apdu.BIT_5,
                Arrays.equals(Apdu.CID_TC_NOT_CDA, cid) ? Apdu.BIT_TRUE : Apdu.BIT_FALSE);

        final byte[] iadValue = cardAuthentication.getIadValue();
        // The CVR goes back into the IAD at the offset it was read from, so the IAD in the
        // response carries the bits just set.
        System.arraycopy(cvr, 0, iadValue, Apdu.CVR_MASTER_CARD_START, cvr.length);

        final byte[] atcValue = cardAuthentication.getAtcValue();
        // createAcDataSelection takes ATC first but concatenates the CDOL1 data, AIP, ATC and CVR
        // in that order; no extra data is added.
        final byte[] acDataSelection = MasterCardService.createAcDataSelection(atcValue,
                Utils.getDolData(MasterCardService.CDOL1_SET, cdol1, commandApdu.getData()),
                cardAuthentication.getAipValue(), cvr, null);
        // CryptoUtils computes the cryptogram from the IMK, PAN, PSN and ATC over the data
        // selected above.
        final byte[] ac = CryptoUtils.createApplicationCryptogramMasterCard(cardAuthentication.getImk(),
                cardAuthentication.getPanValue(), cardAuthentication.getPsnValue(), atcValue, acDataSelection);

        final BerTlvBuilder responseMessageTemplate2BerTlvBuilder =
                new BerTlvBuilder(BerTagType.RESPONSE_MESSAGE_TEMPLATE_2.getBerTag());
        final BerTlvBuilder berTlvBuilder = new BerTlvBuilder();
        berTlvBuilder.addByteArray(BerTagType.CID.getBerTag(), cid, 0, cid.length);
        // The ATC is added as the card authentication's own TLV, whereas CID, AC and IAD are
        // wrapped from byte arrays with their tags.
        berTlvBuilder.add(cardAuthentication.getAtc());
        berTlvBuilder.addByteArray(BerTagType.AC.getBerTag(), ac, 0, ac.length);
        berTlvBuilder.addByteArray(BerTagType.IAD.getBerTag(), iadValue, 0, iadValue.length);
        responseMessageTemplate2BerTlvBuilder.add(berTlvBuilder);

        // The bytes of template 2 are sent with status 9000, and the parsed TLV list is kept
        // alongside them on the response.
        final ResponseApdu responseApdu = new ResponseApdu(responseMessageTemplate2BerTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
        responseApdu.setBerTlvList(responseMessageTemplate2BerTlvBuilder.getBerTlvList());

        return responseApdu;
    }

    /**
     * EmvCardService gives this command no label, so its result stays empty whatever this method
     * returns.
     */
    @Override
    protected ResponseApdu computeCryptographicChecksum(final String aid, final Card card,
            final CommandApdu commandApdu) {
        // No response is produced for this command (no mag stripe mode).
        return null;
    }
}
