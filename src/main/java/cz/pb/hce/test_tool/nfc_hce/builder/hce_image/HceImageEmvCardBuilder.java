/*
 * Turns an Hce image into a Card whose canned responses answer a reader's EMV exchange: the PPSE
 * select, and for each application the select-AID, GPO and read-record responses plus the data
 * used for card authentication. Every response body comes from buildTlv, which walks the image's
 * TLV tree into a BerTlvBuilder. While it walks, buildTlv also records values in static fields:
 * AIDs offered by the PPSE, and tags such as AFL, PDOL, CID or ATC. build() therefore has to call
 * the helpers in a fixed order, so that each step reads lists and tag values that an earlier step
 * has filled.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.hce_image;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.BerTlvBuilder;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTagCategory;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApduCode;
import cz.pb.hce.test_tool.nfc_hce.model.Card;
import cz.pb.hce.test_tool.nfc_hce.model.CardAuthentication;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Application;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Applications;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Authentication;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.EntityType;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Gac;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Gpo;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Hce;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Metadata;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Ppse;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Record;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Records;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Tlv;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Value;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps its working state in static fields, so every instance shares it, and build() resets or
 * refills that state before reading it.
 */
public class HceImageEmvCardBuilder extends HceImageCardBuilder {

    /**
     * The value List.indexOf returns when an element is absent, so a test against it means
     * "found".
     */
    private static final int NO_INDEX = -1;

    public HceImageEmvCardBuilder(final Hce hce) {
        super(hce);
    }

    /**
     * AIDs of every application in the image. buildTlv checks it to decide which AID_CARD tags
     * inside the PPSE count as offered applications.
     */
    private static List<String> applicationAidList = new ArrayList<>();
    /**
     * AIDs that appear both in the PPSE and among the applications. build() only builds responses
     * for an application whose AID is in this list.
     */
    private static List<String> ppseAidList = new ArrayList<>();
    /**
     * Record locators built from the current application's AFL, as hex strings of record number
     * followed by SFI. Only records whose locator is listed get a read-record response.
     */
    private static List<String> gpoLocatorList = new ArrayList<>();

    /**
     * Card category from the image metadata. buildTlv uses it to accept or pick a tag definition,
     * and buildCardAuthentication uses it to decide whether Visa-specific data is added.
     */
    private static BerTagCategory berTagCategory;

    /**
     * Values of the recognised primitive tags met while walking the current application's TLVs.
     * build() clears them before each application, and the last occurrence of a tag wins.
     */
    private static String pdol;
    private static String aip;
    private static String afl;
    private static String track2equivalentData;
    private static String visaCtq;

    private static String pan;
    private static String psn;
    private static String cdol1;
    private static String cid;
    private static String atc;
    private static String iad;
    private static String iccDynamicNumber;

    @Override
    public Card build() {
        Card card = new Card();

        Hce hce = getHce();
        if (hce != null) {

            Metadata metadata = hce.getMetadata();
            String category = metadata.getCategory();
            // An empty category means plain EMV. Any other text must be an exact BerTagCategory
            // constant name, or valueOf throws IllegalArgumentException.
            berTagCategory = TextUtils.isEmpty(category) ? BerTagCategory.EMV : BerTagCategory.valueOf(category);

            // The AID list must be collected before the PPSE is built, because building the PPSE
            // fills ppseAidList by matching against applicationAidList.
            ppseAidList.clear();
            collectApplicationsAidList(hce.getApplications());

            BerTlvBuilder ppseTlvBuilder = buildSelectPpseResponse(hce.getPpse());
            if (ppseTlvBuilder != null) {
                ResponseApdu ppseResponseApdu = new ResponseApdu(ppseTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
                ppseResponseApdu.setBerTlvList(ppseTlvBuilder.getBerTlvList());
                card.setResponseApduSelectPpse(ppseResponseApdu);
            }

            Applications applications = hce.getApplications();
            if (applications != null) {
                List<Application> applicationList = applications.getApplicationList();
                if (applicationList != null) {

                    Map<String, ResponseApdu> responseApduSelectAidMap = new HashMap<>();
                    Map<String, ResponseApdu> responseApduGpoMap = new HashMap<>();
                    Map<String, Map<String, ResponseApdu>> responseApduReadRecordMap = new HashMap<>();
                    Map<String, CardAuthentication> cardAuthenticationMap = new HashMap<>();

                    for (Application application : applicationList) {

                        ResponseApdu responseApdu;

                        // Clearing the captured tag values keeps one application's PDOL, AFL, CID
                        // and so on from leaking into the next application's authentication data.
                        pdol = null;
                        aip = null;
                        afl = null;
                        track2equivalentData = null;
                        visaCtq = null;
                        pan = null;
                        psn = null;
                        cdol1 = null;
                        cid = null;
                        atc = null;
                        iad = null;
                        iccDynamicNumber = null;

                        String applicationAid = application.getAid();
                        if (!TextUtils.isEmpty(applicationAid)) {

                            // An application that the PPSE does not offer gets no responses at
                            // all, even when its own TLVs are present.
                            int ppseAidListIndex = ppseAidList.indexOf(applicationAid);
                            if (NO_INDEX < ppseAidListIndex) { //Application AID is present in PPSE

                                // This yields the same string as applicationAid. It becomes the
                                // key in all four maps that are handed to the Card.
                                String ppseAid = ppseAidList.get(ppseAidListIndex);

                                // Building the select-AID response can also capture tags such as
                                // PDOL into the static fields.
                                BerTlvBuilder aidTlvBuilder = buildSelectAidResponse(application);
                                if (aidTlvBuilder != null) {

                                    responseApdu = new ResponseApdu(aidTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
                                    responseApdu.setBerTlvList(aidTlvBuilder.getBerTlvList());

                                    responseApduSelectAidMap.put(ppseAid, responseApdu);

                                    BerTlvBuilder gpoTlvBuilder = buildGpoResponse(application.getGpo());
                                    if (gpoTlvBuilder != null) {

                                        // Must run after buildGpoResponse, because the AFL it
                                        // parses is captured while the GPO TLVs are walked.
                                        collectGpoAflList();

                                        responseApdu = new ResponseApdu(gpoTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
                                        responseApdu.setBerTlvList(gpoTlvBuilder.getBerTlvList());

                                        responseApduGpoMap.put(ppseAid, responseApdu);

                                        Records records = application.getRecords();
                                        if (records != null) {
                                            List<Record> recordList = records.getRecordList();
                                            if (recordList != null) {

                                                Map<String, ResponseApdu> responseApduReadRecordChildMap = new HashMap<>();

                                                for (Record record : recordList) {

                                                    // The number and SFI strings are joined as they
                                                    // stand. A record with number "01" and SFI "02"
                                                    // gives "0102", which matches a locator only if both
                                                    // are written as two hex digits in the same letter
                                                    // case that byteArrayToHexString produces.
                                                    String recordLocator = Utils.removeSpaces(record.getNumber() + record.getSfi());

                                                    if (!TextUtils.isEmpty(recordLocator)) {

                                                        int gpoLocatorListIndex = gpoLocatorList.indexOf(recordLocator);
                                                        // Records that the AFL does not mention are skipped
                                                        // silently.
                                                        if (NO_INDEX < gpoLocatorListIndex) { //Record is referenced by the AFL

                                                            String gpoLocator = gpoLocatorList.get(gpoLocatorListIndex);

                                                            BerTlvBuilder readRecordTlvBuilder = buildReadRecordResponse(record);
                                                            if (readRecordTlvBuilder != null) {
                                                                responseApdu = new ResponseApdu(readRecordTlvBuilder.buildByteArray(), ResponseApduCode.CODE_9000);
                                                                responseApdu.setBerTlvList(readRecordTlvBuilder.getBerTlvList());
                                                                responseApduReadRecordChildMap.put(gpoLocator, responseApdu);
                                                            }
                                                        }
                                                    }
                                                }
                                                // The child map is stored even when no record
                                                // matched, so the AID is then mapped to an empty
                                                // map.
                                                responseApduReadRecordMap.put(ppseAid, responseApduReadRecordChildMap);
                                            }
                                        }

                                        // The GAC TLVs are built only for their side effect of
                                        // capturing CID, ATC, IAD, CDOL1 and similar values. The
                                        // builder itself is discarded.
                                        collectGac(application.getGac());

                                        // Must come last for an application, because it reads
                                        // every tag value captured from the select-AID, GPO,
                                        // record and GAC TLVs.
                                        CardAuthentication cardAuthentication = buildCardAuthentication(application.getAuthentication());
                                        if (cardAuthentication != null) {
                                            cardAuthenticationMap.put(ppseAid, cardAuthentication);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    card.setResponseApduSelectAidMap(responseApduSelectAidMap);
                    card.setResponseApduGpoMap(responseApduGpoMap);
                    card.setResponseApduReadRecordMap(responseApduReadRecordMap);
                    card.setCardAuthenticationMap(cardAuthenticationMap);
                }
            }
        }
        return card;
    }

    /**
     * The list is cleared only when the image has an application list. Without one, AIDs from an
     * earlier build stay in it.
     */
    private static void collectApplicationsAidList(Applications applications) {
        if (applications != null) {
            List<Application> applicationList = applications.getApplicationList();
            if (applicationList != null) {
                applicationAidList.clear();
                for (Application application : applicationList) {
                    String aid = application.getAid();
                    if (!TextUtils.isEmpty(aid)) {
                        applicationAidList.add(aid);
                    }
                }
            }
        }
    }

    /**
     * Splits the captured AFL into entries of Apdu.AFL_LENGTH bytes. Each entry contributes one
     * locator per record from its start record to its end record, inclusive. For example, an entry
     * whose SFI field gives 1 and whose records run from 1 to 3 adds the locators for {1,1}, {2,1}
     * and {3,1}.
     */
    private static void collectGpoAflList() {
        // The locator list is cleared for each application, so one without an AFL has none.
        gpoLocatorList.clear();
        if (!TextUtils.isEmpty(afl)) {
            byte[] aflByteArray = Utils.hexStringToByteArray(afl);
            while (0 < aflByteArray.length) {
                // The SFI sits in the high bits of its byte, so it is shifted down by
                // Apdu.AFL_SFI_R to get the plain file number.
                byte sfi = (byte) (aflByteArray[Apdu.AFL_SFI] >> Apdu.AFL_SFI_R);
                byte startRec = aflByteArray[Apdu.AFL_START_REC];
                byte endRec = aflByteArray[Apdu.AFL_END_REC];
                for (byte i = startRec; i <= endRec; i++) {
                    byte[] fileLocatorByteArray = {i, sfi};
                    gpoLocatorList.add(Utils.byteArrayToHexString(fileLocatorByteArray));
                }
                // Drops the entry just handled, so the loop ends once the whole AFL has been used.
                aflByteArray = Arrays.copyOfRange(aflByteArray, Apdu.AFL_LENGTH, aflByteArray.length);
            }
        }
    }

    private static void collectGac(final Gac gac) {
        if (gac != null) {
            buildTlv(gac.getTlv());
        }
    }

    private static BerTlvBuilder buildSelectPpseResponse(final Ppse ppse) {
        BerTlvBuilder ppseTlvBuilder = null;
        if (ppse != null) {
            ppseTlvBuilder = buildTlv(ppse.getTlv());
        }
        return ppseTlvBuilder;
    }

    private static BerTlvBuilder buildSelectAidResponse(final Application application) {
        BerTlvBuilder aidTlvBuilder = null;
        if (application != null) {
            aidTlvBuilder = buildTlv(application.getTlv());
        }
        return aidTlvBuilder;
    }

    private static BerTlvBuilder buildGpoResponse(final Gpo gpo) {
        BerTlvBuilder gpoTlvBuilder = null;
        if (gpo != null) {
            gpoTlvBuilder = buildTlv(gpo.getTlv());
        }
        return gpoTlvBuilder;
    }

    private static BerTlvBuilder buildReadRecordResponse(final Record record) {
        BerTlvBuilder readRecordTlvBuilder = null;
        if (record != null) {
            readRecordTlvBuilder = buildTlv(record.getTlv());
        }
        return readRecordTlvBuilder;
    }

    /**
     * Always returns a CardAuthentication, even without an Authentication block. Missing PAN, PSN,
     * ATC and ICC dynamic number are filled with derived or default values, and those values are
     * written back into the static fields.
     */
    private static CardAuthentication buildCardAuthentication(final Authentication authentication) {
        CardAuthentication cardAuthentication = new CardAuthentication();

        if (authentication != null) {
            String imk = authentication.getImk();
            if (!TextUtils.isEmpty(imk)) {
                cardAuthentication.setImk(imk);
            }
            String iccPkModulus = authentication.getIccPkModulus();
            if (!TextUtils.isEmpty(iccPkModulus)) {
                cardAuthentication.setIccPkModulus(iccPkModulus);
            }
            String iccSk = authentication.getIccSk();
            if (!TextUtils.isEmpty(iccSk)) {
                cardAuthentication.setIccSk(iccSk);
            }
        }
        // Without a PAN tag, the PAN is the part of Track 2 Equivalent Data before the separator.
        // For example, if the separator sits at index 16, the first 16 characters become the PAN.
        if (TextUtils.isEmpty(pan) && !TextUtils.isEmpty(track2equivalentData)) {
            pan = track2equivalentData.substring(0, track2equivalentData.indexOf(Apdu.TRACK2_EQUIVALENT_DATA_SEPARATOR));
        }
        cardAuthentication.setPan(pan);

        if (TextUtils.isEmpty(psn)) {
            psn = Utils.byteArrayToHexString(Apdu.PSN_DEFAULT);
        }
        cardAuthentication.setPsn(psn);

        if (TextUtils.isEmpty(atc)) {
            // The default ATC is the counter value 1, widened by addLeftBytes to Apdu.ATC_LENGTH
            // bytes.
            atc = Utils.byteArrayToHexString(Utils.addLeftBytes(Utils.intToByteArray(1), Apdu.ATC_LENGTH));
        }
        cardAuthentication.setAtc(atc);

        cardAuthentication.setPdol(pdol);
        cardAuthentication.setCdol1(cdol1);
        cardAuthentication.setAip(aip);
        cardAuthentication.setIad(iad);
        cardAuthentication.setCid(cid);

        // A fresh random ICC dynamic number is drawn on every build, unless the image supplies
        // one.
        if (TextUtils.isEmpty(iccDynamicNumber)) {
            byte[] iccDynamicNumberByteArray = new byte[Apdu.ICC_DYNAMIC_NUMBER_LENGTH];
            new SecureRandom().nextBytes(iccDynamicNumberByteArray);
            iccDynamicNumber = Utils.byteArrayToHexString(iccDynamicNumberByteArray);
        }

        cardAuthentication.setIccDynamicNumber(iccDynamicNumber);

        // Visa-specific data is added only when the image's metadata category is VISA, whatever
        // the tag categories are.
        if (BerTagCategory.VISA == berTagCategory) { //Metadata category

            // Only a CID equal to Apdu.CID_TC_NOT_CDA triggers the Visa card authentication
            // related data.
            if (Arrays.equals(Apdu.CID_TC_NOT_CDA, Utils.hexStringToByteArray(cid))) {

                byte[] cardUnpredictableNumberByteArray = new byte[Apdu.CARD_UNPREDICTABLE_NUMBER_LENGTH];
                new SecureRandom().nextBytes(cardUnpredictableNumberByteArray);

                byte[] ctqByteArray;
                if (TextUtils.isEmpty(visaCtq)) {
                    ctqByteArray = Apdu.CTQ_DEFAULT;
                } else {
                    ctqByteArray = Utils.hexStringToByteArray(visaCtq);
                }

                // The Visa data is laid out as the fDDA version number, then a new random card
                // unpredictable number, then the CTQ. The CTQ comes from the image if present,
                // otherwise from Apdu.CTQ_DEFAULT.
                ByteBuffer visaCardAuthenticationRelatedDataBuffer = ByteBuffer.allocate(Apdu.FDDA_VERSION_NUMBER.length
                        + cardUnpredictableNumberByteArray.length
                        + ctqByteArray.length);
                visaCardAuthenticationRelatedDataBuffer.put(Apdu.FDDA_VERSION_NUMBER);
                visaCardAuthenticationRelatedDataBuffer.put(cardUnpredictableNumberByteArray);
                visaCardAuthenticationRelatedDataBuffer.put(ctqByteArray);

                cardAuthentication.setVisaCardAuthenticationRelatedData(visaCardAuthenticationRelatedDataBuffer.array());
            }
        }

        return cardAuthentication;
    }

    /**
     * Returns null when the tag cannot be resolved, the value is missing, or the entity is neither
     * primitive nor constructed. Callers then omit that TLV, and a constructed parent skips that
     * child.
     */
    private static BerTlvBuilder buildTlv(final Tlv tlv) {
        BerTlvBuilder berTlvBuilder = null;
        if (tlv != null) {

            BerTagType berTagType = null;
            String type = tlv.getType();
            // A hex tag can match several tag definitions, so every candidate is fetched first.
            List<BerTagType> berTagTypeList = BerTagType.findByHexString(type);
            if (berTagTypeList != null && !berTagTypeList.isEmpty()) {
                if (1 == berTagTypeList.size()) {
                    berTagType = berTagTypeList.get(0);
                    BerTag berTag = berTagType.getBerTag();
                    BerTagCategory tagCategory = berTag.getBerTagCategory();
                    // A single candidate is kept only if it is generic EMV or belongs to the
                    // card's own category. A tag from another scheme is dropped, so it is neither
                    // emitted nor captured.
                    if (BerTagCategory.EMV != tagCategory && berTagCategory != tagCategory) {
                        berTagType = null;
                    }
                } else {
                    // With several candidates, the choice is delegated to BerTagType.valueOf,
                    // which is given all candidates and a tag stamped with the card's category.
                    BerTagType[] berTagTypeArray = new BerTagType[berTagTypeList.size()];
                    BerTag berTag = new BerTag(type, berTagCategory);
                    berTagType = BerTagType.valueOf(berTagTypeList.toArray(berTagTypeArray), berTag);
                }
            }

            Value value = tlv.getValue();

            if (berTagType != null && value != null) {

                BerTag berTag = berTagType.getBerTag();

                String entityString = tlv.getEntity();
                // A missing or empty entity marks a primitive TLV, whose hex data is emitted as
                // is.
                if (TextUtils.isEmpty(entityString)) { //PRIMITIVE

                    berTlvBuilder = new BerTlvBuilder();
                    berTlvBuilder.addHexString(berTag, value.getData());

                    // An AID_CARD tag whose AID belongs to one of the image's applications is
                    // recorded in ppseAidList. This is how the PPSE decides which applications
                    // build() serves.
                    if (BerTagType.AID_CARD == berTagType) {

                        String aid = value.getData();
                        if (applicationAidList.contains(aid)) {
                            berTlvBuilder = new BerTlvBuilder();
                            berTlvBuilder.addHexString(berTag, aid);
                            ppseAidList.add(aid);
                        }
                    }

                    // Each recognised tag's value is captured for buildCardAuthentication and
                    // collectGpoAflList. Tags met in any response of the current application land
                    // here.
                    if (BerTagType.PDOL == berTagType) {
                        pdol = value.getData();
                    }
                    if (BerTagType.AIP == berTagType) {
                        aip = value.getData();
                    }
                    if (BerTagType.AFL == berTagType) {
                        afl = value.getData();
                    }
                    if (BerTagType.TRACK2_EQUIVALENT_DATA == berTagType) {
                        track2equivalentData = value.getData();
                    }
                    if (BerTagType.VISA_CTQ == berTagType) {
                        visaCtq = value.getData();
                    }
                    if (BerTagType.PAN == berTagType) {
                        pan = value.getData();
                    }
                    if (BerTagType.PSN == berTagType) {
                        psn = value.getData();
                    }
                    if (BerTagType.CDOL1 == berTagType) {
                        cdol1 = value.getData();
                    }
                    if (BerTagType.CID == berTagType) {
                        cid = value.getData();
                    }
                    if (BerTagType.ATC == berTagType) {
                        atc = value.getData();
                    }
                    if (BerTagType.IAD == berTagType) {
                        iad = value.getData();
                    }
                    if (BerTagType.ICC_DYNAMIC_NUMBER == berTagType) {
                        iccDynamicNumber = value.getData();
                    }

                } else {

                    // The entity text is upper-cased and matched against EntityType names. Enum
                    // valueOf throws IllegalArgumentException for an unknown name and never
                    // returns null.
                    EntityType entityType = EntityType.valueOf(entityString.toUpperCase(Locale.getDefault()));
                    if (entityType != null) {

                        switch (entityType) {
                            case CONSTRUCTED: {
                                List<Tlv> tlvList = value.getTlvList();
                                // A constructed TLV wraps its children, built recursively in list
                                // order. An empty or missing child list gives a template that
                                // holds nothing.
                                berTlvBuilder = new BerTlvBuilder(berTag);
                                if (tlvList != null) {
                                    for (Tlv childTlv : tlvList) {
                                        BerTlvBuilder childBerTlvBuilder = buildTlv(childTlv);
                                        if (childBerTlvBuilder != null) {
                                            berTlvBuilder.add(childBerTlvBuilder);
                                        }
                                    }
                                }
                                break;
                            }
                            // Other entity types leave berTlvBuilder null, so the TLV is left out
                            // of the response.
                            default:
                                break;
                        }
                    }
                }
            }
        }

        return berTlvBuilder;
    }
}
