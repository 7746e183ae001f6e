/*
 * Emulates the Visa side of a contactless EMV card for host card emulation. GET PROCESSING OPTIONS
 * builds a Response Message Template 2 from per-AID card data and the terminal's PDOL data. That
 * template holds the CID, ATC, issuer application data with a patched CVR, a freshly computed
 * application cryptogram and, for a TC, a signed SDAD. READ RECORD returns records prepared per
 * AID. When record 02 02 is read right after a TC response, its card authentication related data
 * is swapped for the value that was signed, through a static field. Because that field is static,
 * the GPO-then-read order matters across all instances.
 */
package cz.pb.hce.test_tool.nfc_hce.service;

import cz.pb.hce.test_tool.emv_commons.BerTlvBuilder;
import cz.pb.hce.test_tool.emv_commons.CryptoUtils;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;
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
 * Android Host Card Emulation Visa service.
 */
public class VisaService extends EmvCardService {

    /**
     * Tag set handed to Utils.findDolDataValue and Utils.getDolData together with the card's PDOL
     * value to pick values out of the terminal's PDOL data. createGpoResponse treats the first
     * ttq.length bytes of the getDolData result as TTQ and drops them, so TTQ is listed first. The
     * double-brace initializer fills an anonymous ArrayList, which is then wrapped read-only.
     */
    public static final List<byte[]> PDOL_SET = Collections.unmodifiableList(new ArrayList<byte[]>() {
        {
            add(BerTagType.VISA_TTQ.getBerTag().getByteArray());
            add(BerTagType.AMOUNT_AUTHORISED_NUMERIC.getBerTag().getByteArray());
            add(BerTagType.AMOUNT_OTHER_NUMERIC.getBerTag().getByteArray());
            add(BerTagType.TERMINAL_COUNTRY_CODE.getBerTag().getByteArray());
            add(BerTagType.TVR.getBerTag().getByteArray());
            add(BerTagType.TRANSACTION_CURRENCY_CODE.getBerTag().getByteArray());
            add(BerTagType.TRANSACTION_DATE.getBerTag().getByteArray());
            add(BerTagType.TRANSACTION_TYPE.getBerTag().getByteArray());
            add(BerTagType.UN.getBerTag().getByteArray());
        }
    });

    /**
     * Read record number and SFI of the record carrying the card authentication related data.
     */
    private static final byte[] READ_RECORD = new byte[] {0x02, 0x02};

    /**
     * Card authentication related data used in the last SDAD. Only the TC branch of
     * createGpoResponse sets it, and readRecord clears it after patching record 02 02. It is
     * static, so every instance and thread shares it, and null means no record is rewritten.
     */
    private static byte[] visaCardAuthenticationRelatedDataValue = null;

    @Override
    protected ResponseApdu getProcessingOptions(final String aid, final Card card,
            final CommandApdu commandApdu) {
        // Stays null unless the card has both maps, the command carries a command template and
        // both maps hold an entry for this AID.
        ResponseApdu responseApdu = null;

        final Map<String, CardAuthentication> cardAuthenticationMap = card.getCardAuthenticationMap();
        final Map<String, ResponseApdu> responseApduGpoMap = card.getResponseApduGpoMap();
        // The PDOL related data is the value of the first command template TLV found in the
        // command data.
        final byte[] pdolRelatedData = Utils.findFirstTypedValue(BerTagType.COMMAND_TEMPLATE.getBerTag().getByteArray(),
                commandApdu.getData());

        if (cardAuthenticationMap != null && responseApduGpoMap != null && pdolRelatedData != null) {

            final CardAuthentication cardAuthentication = cardAuthenticationMap.get(aid);
            final ResponseApdu preparedResponseApdu = responseApduGpoMap.get(aid);

            if (cardAuthentication != null && preparedResponseApdu != null) {
                // The prepared GPO response supplies only extra TLVs, which are appended after the
                // ones computed for this transaction.
                responseApdu = VisaService.createGpoResponse(cardAuthentication, preparedResponseApdu.getBerTlvList(),
                        pdolRelatedData);
            }
        }

        return responseApdu;
    }

    @Override
    protected ResponseApdu readRecord(final String aid, final Card card,
            final CommandApdu commandApdu) {
        // Stays null when the card has no read record map, the AID has no entry or no record
        // matches the key.
        ResponseApdu responseApdu = null;

        final Map<String, Map<String, ResponseApdu>> responseApduReadRecordMap =
                card.getResponseApduReadRecordMap();

        if (responseApduReadRecordMap != null) {
            final Map<String, ResponseApdu> responseApduReadRecordChildMap = responseApduReadRecordMap.get(aid);

            if (responseApduReadRecordChildMap != null) {
                final CommandApduHeader commandApduHeader = commandApdu.getCommandApduHeader();
                // The lookup key is the record number from P1 followed by the SFI from the top
                // five bits of P2. For example, P1 = 0x02 and P2 = 0x14 give 0x14 >> 3 = 0x02, so
                // the key is the hex string of bytes 02 02, the same pair READ_RECORD holds.
                final byte[] record = new byte[] {
                        commandApduHeader.getP1(),
                        (byte) (commandApduHeader.getP2() >> 3)
                };
                responseApdu = responseApduReadRecordChildMap.get(Utils.byteArrayToHexString(record));

                // Replace the card authentication related data in the record by the value used for the last SDAD
                if (visaCardAuthenticationRelatedDataValue != null && responseApdu != null
                        && Arrays.equals(READ_RECORD, record)) {
                    // The record is rebuilt as a new EMV proprietary template. Every TLV except
                    // the old card authentication related data is copied in order, with TLVs that
                    // have a null value dropped. The stored value is then appended as the last
                    // element.
                    final BerTlvBuilder emvProprietaryTemplateBerTlvBuilder = new BerTlvBuilder(BerTagType.EMV_PROPRIETARY_TEMPLATE.getBerTag());

                    for (final BerTlv berTlv : responseApdu.getBerTlvList()) {
                        final BerTag berTlvBerTag = berTlv.getBerTag();
                        final byte[] berTlvValue = berTlv.getValue();

                        if (berTlvValue != null && !BerTagType.VISA_CARD_AUTHENTICATION_RELATED_DATA.getBerTag().equals(berTlvBerTag)) {
                            final BerTlvBuilder berTlvBuilder = new BerTlvBuilder();
                            berTlvBuilder.addByteArray(berTlv.getBerTag(), berTlvValue, 0, berTlvValue.length);
                            emvProprietaryTemplateBerTlvBuilder.add(berTlvBuilder);
                        }
                    }

                    final BerTlvBuilder berTlvBuilder = new BerTlvBuilder();
                    berTlvBuilder.addByteArray(BerTagType.VISA_CARD_AUTHENTICATION_RELATED_DATA.getBerTag(),
                            VisaService.visaCardAuthenticationRelatedDataValue, 0,
                            VisaService.visaCardAuthenticationRelatedDataValue.length);
                    emvProprietaryTemplateBerTlvBuilder.add(berTlvBuilder);

                    // The rebuilt response always gets status 9000 and carries both the encoded
                    // bytes and the new TLV list.
                    responseApdu = new ResponseApdu(emvProprietaryTemplateBerTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
                    responseApdu.setBerTlvList(emvProprietaryTemplateBerTlvBuilder.getBerTlvList());

                    // Clearing the field makes later reads of this record return the stored
                    // version until another TC response sets it again.
                    VisaService.visaCardAuthenticationRelatedDataValue = null;
                }
            }
        }

        return responseApdu;
    }

    @Override
    protected ResponseApdu generateApplicationCryptogram(final String aid, final Card card,
            final CommandApdu commandApdu) {
        return null;
    }

    @Override
    protected ResponseApdu computeCryptographicChecksum(final String aid, final Card card,
            final CommandApdu commandApdu) {
        return null;
    }

    /**
     * Creates GPO response.
     *
     * @param cardAuthentication Card authentication.
     * @param berTlvList Card BER TLV list.
     * @param pdolRelatedData PDOL related data.
     * @return Response APDU.
     */
    private static ResponseApdu createGpoResponse(final CardAuthentication cardAuthentication,
            final List<BerTlv> berTlvList, final byte[] pdolRelatedData) {

        // All three inputs are required, and a null input throws instead of producing a partial
        // response.
        if (cardAuthentication == null) {
            throw new IllegalArgumentException("Invalid input card authentication data.");
        }

        if (berTlvList == null) {
            throw new IllegalArgumentException("Invalid input GPO data.");
        }

        if (pdolRelatedData == null) {
            throw new IllegalArgumentException("Invalid input PDOL related data.");
        }

        final BerTlvBuilder responseMessageTemplate2BerTlvBuilder =
                new BerTlvBuilder(BerTagType.RESPONSE_MESSAGE_TEMPLATE_2.getBerTag());

        final byte[] cidValue = cardAuthentication.getCidValue();
        final byte cvr[] = cardAuthentication.getCvr(Apdu.CVR_VISA_START, Apdu.CVR_VISA_LENGTH);
        // The CID starts as the prepared value and is replaced only when that value is missing,
        // empty or an AAC.
        byte[] cid = cidValue;

        // A missing, empty or AAC CID is forced to ARQC, and both ARQC cases set CVR byte 2 bit 6
        // and clear bit 5. A TC clears bit 6 and sets bit 5. Any other CID keeps the card's CID
        // and leaves bits 6 and 5 as they are.
        if (cidValue != null && !Arrays.equals(Apdu.EMPTY_BUFFER, cidValue) && !Arrays.equals(Apdu.CID_AAC, cidValue)) {
            if (Arrays.equals(Apdu.CID_ARQC_NOT_CDA, cidValue)) {
                cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_6, Apdu.BIT_TRUE);
                cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_5, Apdu.BIT_FALSE);
            } else if (Arrays.equals(Apdu.CID_TC_NOT_CDA, cidValue)) {
                cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_6, Apdu.BIT_FALSE);
                cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_5, Apdu.BIT_TRUE);
            }
        } else {
            cid = Apdu.CID_ARQC_NOT_CDA;
            cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_6, Apdu.BIT_TRUE);
            cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_5, Apdu.BIT_FALSE);
        }

        // Whatever CID was chosen, CVR byte 2 always ends with bit 8 set and bit 7 cleared.
        cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_8, Apdu.BIT_TRUE);
        cvr[Apdu.BYTE_2] = Utils.setBit(cvr[Apdu.BYTE_2], Apdu.BIT_7, Apdu.BIT_FALSE);

        // CID
        final BerTlvBuilder cidBerTlvBuilder = new BerTlvBuilder();
        cidBerTlvBuilder.addByteArray(BerTagType.CID.getBerTag(), cid, 0, cid.length);
        responseMessageTemplate2BerTlvBuilder.add(cidBerTlvBuilder);

        // ATC
        final BerTlvBuilder atcBerTlvBuilder = cardAuthentication.getAtc();
        // The ATC TLV builder comes ready-made from the card authentication data, and its raw
        // value is used again below for the cryptogram and the ICC dynamic data.
        responseMessageTemplate2BerTlvBuilder.add(atcBerTlvBuilder);

        // Issuer Application Data
        final BerTlvBuilder iadBerTlvBuilder = new BerTlvBuilder();
        // The CVR must fit inside the issuer application data from CVR_VISA_START onward, or
        // System.arraycopy throws IndexOutOfBoundsException.
        final byte[] iadValue = cardAuthentication.getIadValue();
        // The CVR overwrites the issuer application data at its Visa position.
        System.arraycopy(cvr, 0, iadValue, Apdu.CVR_VISA_START, cvr.length);
        iadBerTlvBuilder.addByteArray(BerTagType.IAD.getBerTag(), iadValue, 0, iadValue.length);
        responseMessageTemplate2BerTlvBuilder.add(iadBerTlvBuilder);

        final byte[] pdolValue = cardAuthentication.getPdolValue();
        // The TTQ value is found only so its length is known. For example, with 4 TTQ bytes and 33
        // selected bytes, the cryptogram input keeps the last 29 bytes.
        final byte[] ttq = Utils.findDolDataValue(BerTagType.VISA_TTQ.getBerTag().getByteArray(), VisaService.PDOL_SET, pdolValue, pdolRelatedData);
        final byte[] pdolRelatedDataSelectionTtq = Utils.getDolData(VisaService.PDOL_SET, pdolValue, pdolRelatedData);
        final byte[] pdolRelatedDataSelection = new byte[pdolRelatedDataSelectionTtq.length - ttq.length];
        System.arraycopy(pdolRelatedDataSelectionTtq, ttq.length, pdolRelatedDataSelection, 0, pdolRelatedDataSelection.length);

        final byte[] atcValue = cardAuthentication.getAtcValue();
        // The cryptogram input joins the ATC, the PDOL selection without TTQ, the AIP and the
        // patched CVR, with the last argument passed as null. The cryptogram therefore depends on
        // the CVR bits set above.
        final byte[] acDataSelection = VisaService.createAcDataSelection(atcValue, pdolRelatedDataSelection, cardAuthentication.getAipValue(),
                cvr, null);

        // AC generation
        final byte[] ac = CryptoUtils.createApplicationCryptogramVisa10(cardAuthentication.getImk(), cardAuthentication.getPanValue(),
                cardAuthentication.getPsnValue(), acDataSelection);

        // AC
        final BerTlvBuilder acBerTlvBuilder = new BerTlvBuilder();
        acBerTlvBuilder.addByteArray(BerTagType.AC.getBerTag(), ac, 0, ac.length);
        responseMessageTemplate2BerTlvBuilder.add(acBerTlvBuilder);

        // SDAD
        if (Arrays.equals(Apdu.CID_TC_NOT_CDA, cid)) {

            // The pad pattern is sized from the ICC public key modulus, so the deciphered SDAD
            // matches the modulus length that sign works with.
            final byte[] iccDynamicData = VisaService.createIccDynamicData(atcValue);
            final byte[] iccPkModulus = cardAuthentication.getIccPkModulus();
            final byte[] padPattern = VisaService.createPadPatternBb(iccPkModulus, iccDynamicData);

            final byte[] un = Utils.findDolDataValue(BerTagType.UN.getBerTag().getByteArray(), VisaService.PDOL_SET, pdolValue, pdolRelatedData);
            final byte[] amountAuthorisedNumeric =
                    Utils.findDolDataValue(BerTagType.AMOUNT_AUTHORISED_NUMERIC.getBerTag().getByteArray(), VisaService.PDOL_SET, pdolValue,
                            pdolRelatedData);
            final byte[] transactionCurrencyCode =
                    Utils.findDolDataValue(BerTagType.TRANSACTION_CURRENCY_CODE.getBerTag().getByteArray(), VisaService.PDOL_SET, pdolValue,
                            pdolRelatedData);

            // Kept so that the following read record response carries the same card authentication related data
            VisaService.visaCardAuthenticationRelatedDataValue = cardAuthentication.getVisaCardAuthenticationRelatedDataValue();

            // The terminal dynamic data binds the signature to this transaction's unpredictable
            // number, amount and currency code, plus the same card authentication related data
            // that readRecord later returns.
            final byte[] terminalDynamicData = VisaService.createTerminalDynamicData(un, amountAuthorisedNumeric,
                    transactionCurrencyCode, VisaService.visaCardAuthenticationRelatedDataValue);

            final byte[] decipheredSdad = VisaService.createDecipheredSdad(iccDynamicData, padPattern, terminalDynamicData);

            // Signed with the ICC private key over the assembled deciphered SDAD.
            final byte[] sdad = CryptoUtils.sign(iccPkModulus, cardAuthentication.getIccSk(), decipheredSdad);

            final BerTlvBuilder sdadBerTlvBuilder = new BerTlvBuilder();
            sdadBerTlvBuilder.addByteArray(BerTagType.SDAD.getBerTag(), sdad, 0, sdad.length);
            responseMessageTemplate2BerTlvBuilder.add(sdadBerTlvBuilder);
        }

        // Prepared TLVs follow the computed ones, and any copy of the CID, ATC, AC, SDAD or IAD
        // tag is skipped so that none appears twice. TLVs with a null value are dropped.
        for (final BerTlv berTlv : berTlvList) {
            final BerTag berTlvBerTag = berTlv.getBerTag();
            final byte[] berTlvValue = berTlv.getValue();

            if (berTlvValue != null && !BerTagType.CID.getBerTag().equals(berTlvBerTag)
                    && !BerTagType.ATC.getBerTag().equals(berTlvBerTag)
                    && !BerTagType.AC.getBerTag().equals(berTlvBerTag)
                    && !BerTagType.SDAD.getBerTag().equals(berTlvBerTag) && !BerTagType.IAD.getBerTag().equals(berTlvBerTag)) {
                final BerTlvBuilder berTlvBuilder = new BerTlvBuilder();
                berTlvBuilder.addByteArray(berTlv.getBerTag(), berTlvValue, 0, berTlvValue.length);
                responseMessageTemplate2BerTlvBuilder.add(berTlvBuilder);
            }
        }

        // Status 9000, and the built TLV list is kept on the response next to its encoded bytes.
        final ResponseApdu responseApdu = new ResponseApdu(responseMessageTemplate2BerTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
        responseApdu.setBerTlvList(responseMessageTemplate2BerTlvBuilder.getBerTlvList());

        return responseApdu;
    }
}
