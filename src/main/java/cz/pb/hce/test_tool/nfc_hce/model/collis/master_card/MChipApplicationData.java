/*
 * Maps one MCHIPApplicationData XML element onto a flat Java object using the Simple XML
 * framework. On a read, Simple fills the annotated fields directly by reflection. Every element is
 * declared optional, so a missing tag leaves its field null, and a null field is left out on a
 * write. All values are raw String text except SignedStaticApplicationData, which is bound to a
 * nested object through that class's own mapping. No field is derived from or checked against
 * another: each setter stores only its own value, so keeping related values consistent is left to
 * the calling code.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis.master_card;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The root tag must be spelled MCHIPApplicationData, which differs from the class name. No strict
 * attribute is given, so Simple's default strict reading applies. In a strict read, a child
 * element that matches none of the annotated fields below makes the read fail instead of being
 * ignored, so a new element in the input needs a matching field here first.
 */
@Root(name = "MCHIPApplicationData")
@Namespace(reference = "")
public class MChipApplicationData {

    /**
     * Each element below is matched by its explicit name string, not by the Java field name. A
     * field can be renamed freely, but the name attribute must equal the XML tag exactly,
     * including case and underscores such as the _MCHIP suffix here. required = false lets the
     * element be absent: the field then keeps its default null after a read.
     */
    @Element(name = "AdditionalCheckTable_MCHIP", required = false)
    private String additionalCheckTableMChip;
    /**
     * The value is kept as the raw element text. Nothing in this class parses, trims or validates
     * it, so any format check belongs to the code that consumes the getter.
     */
    @Element(name = "AIP", required = false)
    private String aip;
    /**
     * ApplicationControl and ApplicationControl_PayPassMChip further down are separate elements
     * bound to separate fields. Neither falls back to the other, so a document carrying only one
     * of them leaves the other null.
     */
    @Element(name = "ApplicationControl", required = false)
    private String applicationControl;
    /**
     * The currency code and the exponent that follows arrive as two independent strings. Nothing
     * here pairs them, so code that combines them must handle one being present while the other is
     * null.
     */
    @Element(name = "ApplicationCurrencyCode", required = false)
    private String applicationCurrencyCode;
    @Element(name = "ApplicationCurrencyExponent", required = false)
    private String applicationCurrencyExponent;
    /**
     * Both dates are stored as unparsed text. No ordering between effective and expiration date is
     * checked, and a malformed value passes through a read unchanged.
     */
    @Element(name = "ApplicationEffectiveDate", required = false)
    private String applicationEffectiveDate;
    @Element(name = "ApplicationExpirationDate", required = false)
    private String applicationExpirationDate;
    @Element(name = "ApplicationLabel", required = false)
    private String applicationLabel;
    /**
     * Life-cycle data is an opaque string here. No state transitions are modelled, and the setter
     * accepts any value.
     */
    @Element(name = "ApplicationLifeCycleData", required = false)
    private String applicationLifeCycleData;
    @Element(name = "AUC", required = false)
    private String auc;
    /**
     * The PAN, its sequence number, the cardholder names and the track elements further down are
     * all plain String copies of the XML text. None is built from another, so changing the PAN
     * through its setter leaves every track string untouched.
     */
    @Element(name = "ApplicationPAN", required = false)
    private String applicationPan;
    /**
     * The XML tag is spelled ApplicationPANSeqno, with lower-case n and o. The field and accessor
     * casing differ from it, which has no effect as long as the name attribute is left as is.
     */
    @Element(name = "ApplicationPANSeqno", required = false)
    private String applicationPanSeqNo;
    @Element(name = "ApplicationPreferredName", required = false)
    private String applicationPreferredName;
    @Element(name = "ApplicationPriorityIndicator", required = false)
    private String applicationPriorityIndicator;
    @Element(name = "ApplicationReferenceCurrency", required = false)
    private String applicationReferenceCurrency;
    @Element(name = "ApplicationReferenceCurrencyExponent", required = false)
    private String applicationReferenceCurrencyExponent;
    @Element(name = "ApplicationVersionNumber", required = false)
    private String applicationVersionNumber;
    /**
     * ATC, ATC_Limit and LastOnlineATC are three independent strings. Because they are text, any
     * numeric comparison needs parsing by the caller, and no limit is enforced when the counter is
     * set.
     */
    @Element(name = "ATC", required = false)
    private String atc;
    @Element(name = "ATC_Limit", required = false)
    private String atcLimit;
    @Element(name = "BankIdentifierCode", required = false)
    private String bankIdentifierCode;
    @Element(name = "CardHolderName", required = false)
    private String cardHolderName;
    @Element(name = "CardHolderNameExtended", required = false)
    private String cardHolderNameExtended;
    /**
     * CDOL1RelatedDataLength is read from its own element rather than computed from CDOL1.
     * Changing one through a setter does not update the other, so code that edits the list must
     * keep the length in step itself.
     */
    @Element(name = "CDOL1", required = false)
    private String cdol1;
    @Element(name = "CDOL1RelatedDataLength", required = false)
    private String cdol1RelatedDataLength;
    @Element(name = "CDOL2", required = false)
    private String cdol2;
    /**
     * CIAC_Default, CIAC_Online and CIAC_Decline have two further families below, with the
     * _PayPassMChip and _On_PPMS suffixes. All nine are distinct optional elements, and no field
     * is filled from a sibling when its own tag is missing.
     */
    @Element(name = "CIAC_Default", required = false)
    private String ciacDefault;
    @Element(name = "CIAC_Online", required = false)
    private String ciacOnline;
    @Element(name = "CIAC_Decline", required = false)
    private String ciacDecline;
    @Element(name = "CRMCountryCode", required = false)
    private String crmCountryCode;
    @Element(name = "CRMCurrencyCode", required = false)
    private String crmCurrencyCode;
    @Element(name = "CryptogramVersionNumber", required = false)
    private String cryptogramVersionNumber;
    @Element(name = "CurrencyConversionTable_MCHIP", required = false)
    private String currencyConversionTableMChip;
    /**
     * CVMList and MagStripeCVMList further down are bound to different tags and fields. Setting
     * one never affects the other.
     */
    @Element(name = "CVMList", required = false)
    private String cvmList;
    @Element(name = "DDOL", required = false)
    private String ddol;
    @Element(name = "DefaultARPCResponseCode", required = false)
    private String defaultArpcResponseCode;
    /**
     * DFName is stored as the element text only. Nothing here relates it to the FCI discretionary
     * data that follows.
     */
    @Element(name = "DFName", required = false)
    private String dfName;
    @Element(name = "FCIIssuerDiscretionaryData", required = false)
    private String fciIssuerDiscretionaryData;
    /**
     * IACDefault, IACDenial and IACOnline are matched by their exact tags. The middle one uses
     * Denial, not Decline as in the CIAC group, so copying a tag name from one group to the other
     * would stop it matching the input.
     */
    @Element(name = "IACDefault", required = false)
    private String iacDefault;
    @Element(name = "IACDenial", required = false)
    private String iacDenial;
    @Element(name = "IACOnline", required = false)
    private String iacOnline;
    @Element(name = "ICCDynamicNumber", required = false)
    private String iccDynamicNumber;
    @Element(name = "IssuerApplicationData", required = false)
    private String issuerApplicationData;
    @Element(name = "IssuerCodeTableIndex", required = false)
    private String issuerCodeTableIndex;
    /**
     * IssuerCountryCode and its _Alpha2 and _Alpha3 variants are kept apart and never
     * cross-checked. They can disagree whenever the source XML does.
     */
    @Element(name = "IssuerCountryCode", required = false)
    private String issuerCountryCode;
    @Element(name = "IssuerCountryCode_Alpha2", required = false)
    private String issuerCountryCodeAlpha2;
    @Element(name = "IssuerCountryCode_Alpha3", required = false)
    private String issuerCountryCodeAlpha3;
    @Element(name = "IssuerIdentificationNumber", required = false)
    private String issuerIdentificationNumber;
    @Element(name = "IssuerProprietaryBitmap", required = false)
    private String issuerProprietaryBitmap;
    /**
     * The URL text is stored as given. No URL parsing takes place, so an invalid value does not
     * make deserialization fail.
     */
    @Element(name = "IssuerURL", required = false)
    private String issuerUrl;
    @Element(name = "KeyDerivationIndex", required = false)
    private String keyDerivationIndex;
    @Element(name = "LanguagePreference", required = false)
    private String languagePreference;
    @Element(name = "LastOnlineATC", required = false)
    private String lastOnlineAtc;
    /**
     * LogEntry and LogFormat are separate strings. No log records are decoded from them here.
     */
    @Element(name = "LogEntry", required = false)
    private String logEntry;
    @Element(name = "LogFormat", required = false)
    private String logFormat;
    /**
     * The lower offline limits here and the upper limits further down are independent strings.
     * There is no check that a lower limit does not exceed its upper counterpart, so a document
     * with reversed limits loads unchanged.
     */
    @Element(name = "LowerConsecutiveOfflineLimit", required = false)
    private String lowerConsecutiveOfflineLimit;
    @Element(name = "LowerCumulativeOfflineTransactionAmount", required = false)
    private String lowerCumulativeOfflineTransactionAmount;
    /**
     * The tag begins with the literal MCHIP4_, which the XML must contain exactly. Only the field
     * name differs in case.
     */
    @Element(name = "MCHIP4_CVRInLogRecord", required = false)
    private String mchip4CvrInLogRecord;
    @Element(name = "PDOL", required = false)
    private String pdol;
    @Element(name = "PinTryCounter", required = false)
    private String pinTryCounter;
    @Element(name = "PinTryLimit", required = false)
    private String pinTryLimit;
    @Element(name = "PreviousTransactionHistory", required = false)
    private String previousTransactionHistory;
    @Element(name = "IssuerAuthenticationFlags", required = false)
    private String issuerAuthenticationFlags;
    /**
     * ReferencePIN is held verbatim as a String, like every other element. Setting it to null
     * drops it from the next serialized output, because null optional elements are skipped on
     * write.
     */
    @Element(name = "ReferencePIN", required = false)
    private String referencePin;
    @Element(name = "ScriptCounter", required = false)
    private String scriptCounter;
    /**
     * The tag list is one opaque string. It is not split into individual tags or used to select
     * other fields.
     */
    @Element(name = "SDATagList", required = false)
    private String sdaTagList;
    @Element(name = "SecurityLimitsStatus", required = false)
    private String securityLimitsStatus;
    @Element(name = "ServiceCode", required = false)
    private String serviceCode;
    /**
     * The signed dynamic data is a plain String, while the signed static data just below is a
     * nested object. Code that treats both the same way must account for the different types.
     */
    @Element(name = "SignedDynamicApplicationData", required = false)
    private String signedDynamicApplicationData;
    /**
     * This is the only element mapped to a composite type instead of String. Simple builds a
     * SignedStaticApplicationData instance from the nested element using that class's own
     * annotations. An absent element leaves this reference null, not an empty object.
     */
    @Element(name = "SignedStaticApplicationData", required = false)
    private SignedStaticApplicationData signedStaticApplicationData;
    @Element(name = "TDOL", required = false)
    private String tdol;
    @Element(name = "Track1DiscretionaryData", required = false)
    private String track1DiscretionaryData;
    @Element(name = "Track2DiscretionaryData", required = false)
    private String track2DiscretionaryData;
    @Element(name = "Track2EquivalentData", required = false)
    private String track2EquivalentData;
    @Element(name = "UDOL", required = false)
    private String udol;
    @Element(name = "UpperConsecutiveOfflineLimit", required = false)
    private String upperConsecutiveOfflineLimit;
    @Element(name = "UpperCumulativeOfflineTransactionAmount", required = false)
    private String upperCumulativeOfflineTransactionAmount;
    /**
     * Discretionary data is kept as raw text, like the FCI and track discretionary strings
     * elsewhere in the class. No content is shared between them.
     */
    @Element(name = "ApplicationDiscretionaryData", required = false)
    private String applicationDiscretionaryData;
    /**
     * CID, the cumulative amount and the consecutive-transactions number are stored as text.
     * Nothing here increments them or relates them to the offline limits above.
     */
    @Element(name = "CID", required = false)
    private String cid;
    @Element(name = "CumulativeOfflineTransactionAmount", required = false)
    private String cumulativeOfflineTransactionAmount;
    @Element(name = "ConsecutiveOfflineTransactionsNumber", required = false)
    private String consecutiveOfflineTransactionsNumber;
    /**
     * CTRAC and CTRSMI are bound by these literal tag names. The field names are simply their
     * lower-case forms.
     */
    @Element(name = "CTRAC", required = false)
    private String ctrac;
    @Element(name = "CTRSMI", required = false)
    private String ctrsmi;
    /**
     * The bad-cryptogram counter is a string value only. No arithmetic or limit check is applied
     * when it is read or set.
     */
    @Element(name = "BadCryptogramCounter", required = false)
    private String badCryptogramCounter;
    /**
     * SecurityLimits and SecurityLimitsStatus are two distinct elements. Neither is derived from
     * the other.
     */
    @Element(name = "SecurityLimits", required = false)
    private String securityLimits;
    /**
     * The elements from here on carry suffixes such as _PayPassMChip and _On_PPMS. Simple matches
     * elements by name rather than by position, so their place in the field order does not affect
     * reading.
     */
    @Element(name = "ApplicationControl_PayPassMChip", required = false)
    private String applicationControlPayPassMChip;
    @Element(name = "CIAC_Default_PayPassMChip", required = false)
    private String ciacDefaultPayPassMChip;
    @Element(name = "CIAC_Online_PayPassMChip", required = false)
    private String ciacOnlinePayPassMChip;
    @Element(name = "CIAC_Decline_PayPassMChip", required = false)
    private String ciacDeclinePayPassMChip;
    @Element(name = "CIAC_Default_On_PPMS", required = false)
    private String ciacDefaultOnPpms;
    @Element(name = "CIAC_Online_On_PPMS", required = false)
    private String ciacOnlineOnPpms;
    @Element(name = "CIAC_Decline_On_PPMS", required = false)
    private String ciacDeclineOnPpms;
    /**
     * CVC3, IVCVC3, PCVC3, Static_CVC3, NATC and PUNATC each come as a Track1 and Track2 pair.
     * Each member is a separate optional field, so one track's value can be present while its
     * sibling is null.
     */
    @Element(name = "CVC3Track1", required = false)
    private String cvc3Track1;
    @Element(name = "CVC3Track2", required = false)
    private String cvc3Track2;
    @Element(name = "IVCVC3Track1", required = false)
    private String ivcvc3Track1;
    @Element(name = "IVCVC3Track2", required = false)
    private String ivcvc3Track2;
    @Element(name = "MagStripeApplicationVersionNumber", required = false)
    private String magStripeApplicationVersionNumber;
    @Element(name = "MagStripeCVMList", required = false)
    private String magStripeCvmList;
    @Element(name = "NATCTrack1", required = false)
    private String natcTrack1;
    @Element(name = "NATCTrack2", required = false)
    private String natcTrack2;
    /**
     * The PayPass_ tags keep an underscore that the Java field names drop, so this mapping depends
     * entirely on the name attributes.
     */
    @Element(name = "PayPass_ThirdPartyData", required = false)
    private String payPassThirdPartyData;
    @Element(name = "PayPass_AppCapabilitiesInfo", required = false)
    private String payPassAppCapabilitiesInfo;
    /**
     * The tag PayPass_DSID maps to a field spelled payPassDsId. Accessor names follow the field
     * spelling, not the tag.
     */
    @Element(name = "PayPass_DSID", required = false)
    private String payPassDsId;
    @Element(name = "PayPass_DSDOL", required = false)
    private String payPassDsdol;
    @Element(name = "PayPass_UN", required = false)
    private String payPassUn;
    @Element(name = "PCVC3Track1", required = false)
    private String pcvc3Track1;
    @Element(name = "PCVC3Track2", required = false)
    private String pcvc3Track2;
    @Element(name = "Static_CVC3Track1", required = false)
    private String staticCvc3Track1;
    @Element(name = "Static_CVC3Track2", required = false)
    private String staticCvc3Track2;
    @Element(name = "PUNATCTrack1", required = false)
    private String punatcTrack1;
    @Element(name = "PUNATCTrack2", required = false)
    private String punatcTrack2;
    /**
     * Track1 and Track1Data, like Track2, Track2Data and Track2EquivalentData, are bound to
     * separate tags. None is assembled from the discretionary-data fields or from the PAN, so each
     * must be supplied or edited on its own.
     */
    @Element(name = "Track1", required = false)
    private String track1;
    @Element(name = "Track1Data", required = false)
    private String track1Data;
    @Element(name = "Track2", required = false)
    private String track2;
    @Element(name = "Track2Data", required = false)
    private String track2Data;
    /**
     * Terminal_ApplicationVersionNumber is a separate tag from ApplicationVersionNumber and
     * MagStripeApplicationVersionNumber. All three are read without being compared.
     */
    @Element(name = "Terminal_ApplicationVersionNumber", required = false)
    private String terminalApplicationVersionNumber;

    /**
     * Simple does not call these accessors, because the annotations sit on the fields and the
     * framework reads and writes those fields by reflection. Adding logic to a getter or setter
     * therefore changes nothing in what is parsed or serialized.
     */
    public String getAdditionalCheckTableMChip() {
        return additionalCheckTableMChip;
    }

    /**
     * Setters store the argument as is, including null or an empty string, with no format or
     * length check. A null clears the value, so the element is absent from later output.
     */
    public void setAdditionalCheckTableMChip(String additionalCheckTableMChip) {
        this.additionalCheckTableMChip = additionalCheckTableMChip;
    }

    /**
     * Returns null when the AIP element was missing from the parsed XML or was never set, so
     * callers should check before using the string.
     */
    public String getAip() {
        return aip;
    }

    public void setAip(String aip) {
        this.aip = aip;
    }

    public String getApplicationControl() {
        return applicationControl;
    }

    public void setApplicationControl(String applicationControl) {
        this.applicationControl = applicationControl;
    }

    public String getApplicationCurrencyCode() {
        return applicationCurrencyCode;
    }

    public void setApplicationCurrencyCode(String applicationCurrencyCode) {
        this.applicationCurrencyCode = applicationCurrencyCode;
    }

    public String getApplicationCurrencyExponent() {
        return applicationCurrencyExponent;
    }

    public void setApplicationCurrencyExponent(String applicationCurrencyExponent) {
        this.applicationCurrencyExponent = applicationCurrencyExponent;
    }

    public String getApplicationEffectiveDate() {
        return applicationEffectiveDate;
    }

    public void setApplicationEffectiveDate(String applicationEffectiveDate) {
        this.applicationEffectiveDate = applicationEffectiveDate;
    }

    public String getApplicationExpirationDate() {
        return applicationExpirationDate;
    }

    public void setApplicationExpirationDate(String applicationExpirationDate) {
        this.applicationExpirationDate = applicationExpirationDate;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getApplicationLifeCycleData() {
        return applicationLifeCycleData;
    }

    public void setApplicationLifeCycleData(String applicationLifeCycleData) {
        this.applicationLifeCycleData = applicationLifeCycleData;
    }

    public String getAuc() {
        return auc;
    }

    public void setAuc(String auc) {
        this.auc = auc;
    }

    public String getApplicationPan() {
        return applicationPan;
    }

    /**
     * Only this field changes. The track strings and Track2EquivalentData keep whatever PAN text
     * they were loaded with.
     */
    public void setApplicationPan(String applicationPan) {
        this.applicationPan = applicationPan;
    }

    public String getApplicationPanSeqNo() {
        return applicationPanSeqNo;
    }

    public void setApplicationPanSeqNo(String applicationPanSeqNo) {
        this.applicationPanSeqNo = applicationPanSeqNo;
    }

    public String getApplicationPreferredName() {
        return applicationPreferredName;
    }

    public void setApplicationPreferredName(String applicationPreferredName) {
        this.applicationPreferredName = applicationPreferredName;
    }

    public String getApplicationPriorityIndicator() {
        return applicationPriorityIndicator;
    }

    public void setApplicationPriorityIndicator(String applicationPriorityIndicator) {
        this.applicationPriorityIndicator = applicationPriorityIndicator;
    }

    public String getApplicationReferenceCurrency() {
        return applicationReferenceCurrency;
    }

    public void setApplicationReferenceCurrency(String applicationReferenceCurrency) {
        this.applicationReferenceCurrency = applicationReferenceCurrency;
    }

    public String getApplicationReferenceCurrencyExponent() {
        return applicationReferenceCurrencyExponent;
    }

    public void setApplicationReferenceCurrencyExponent(String applicationReferenceCurrencyExponent) {
        this.applicationReferenceCurrencyExponent = applicationReferenceCurrencyExponent;
    }

    public String getApplicationVersionNumber() {
        return applicationVersionNumber;
    }

    public void setApplicationVersionNumber(String applicationVersionNumber) {
        this.applicationVersionNumber = applicationVersionNumber;
    }

    public String getAtc() {
        return atc;
    }

    /**
     * No comparison with the ATC limit is made, so any string, numeric or not, is accepted as the
     * counter.
     */
    public void setAtc(String atc) {
        this.atc = atc;
    }

    public String getAtcLimit() {
        return atcLimit;
    }

    /**
     * Storing a new limit does not re-check the current counter against it.
     */
    public void setAtcLimit(String atcLimit) {
        this.atcLimit = atcLimit;
    }

    public String getBankIdentifierCode() {
        return bankIdentifierCode;
    }

    public void setBankIdentifierCode(String bankIdentifierCode) {
        this.bankIdentifierCode = bankIdentifierCode;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardHolderNameExtended() {
        return cardHolderNameExtended;
    }

    public void setCardHolderNameExtended(String cardHolderNameExtended) {
        this.cardHolderNameExtended = cardHolderNameExtended;
    }

    public String getCdol1() {
        return cdol1;
    }

    /**
     * The related data length is not recomputed here. A caller that changes CDOL1 must also call
     * setCdol1RelatedDataLength if the length matters downstream.
     */
    public void setCdol1(String cdol1) {
        this.cdol1 = cdol1;
    }

    public String getCdol1RelatedDataLength() {
        return cdol1RelatedDataLength;
    }

    /**
     * Accepts any string, even one that disagrees with the stored CDOL1 content.
     */
    public void setCdol1RelatedDataLength(String cdol1RelatedDataLength) {
        this.cdol1RelatedDataLength = cdol1RelatedDataLength;
    }

    public String getCdol2() {
        return cdol2;
    }

    public void setCdol2(String cdol2) {
        this.cdol2 = cdol2;
    }

    public String getCiacDefault() {
        return ciacDefault;
    }

    public void setCiacDefault(String ciacDefault) {
        this.ciacDefault = ciacDefault;
    }

    public String getCiacOnline() {
        return ciacOnline;
    }

    public void setCiacOnline(String ciacOnline) {
        this.ciacOnline = ciacOnline;
    }

    public String getCiacDecline() {
        return ciacDecline;
    }

    public void setCiacDecline(String ciacDecline) {
        this.ciacDecline = ciacDecline;
    }

    public String getCrmCountryCode() {
        return crmCountryCode;
    }

    public void setCrmCountryCode(String crmCountryCode) {
        this.crmCountryCode = crmCountryCode;
    }

    public String getCrmCurrencyCode() {
        return crmCurrencyCode;
    }

    public void setCrmCurrencyCode(String crmCurrencyCode) {
        this.crmCurrencyCode = crmCurrencyCode;
    }

    public String getCryptogramVersionNumber() {
        return cryptogramVersionNumber;
    }

    public void setCryptogramVersionNumber(String cryptogramVersionNumber) {
        this.cryptogramVersionNumber = cryptogramVersionNumber;
    }

    public String getCurrencyConversionTableMChip() {
        return currencyConversionTableMChip;
    }

    public void setCurrencyConversionTableMChip(String currencyConversionTableMChip) {
        this.currencyConversionTableMChip = currencyConversionTableMChip;
    }

    public String getCvmList() {
        return cvmList;
    }

    public void setCvmList(String cvmList) {
        this.cvmList = cvmList;
    }

    public String getDdol() {
        return ddol;
    }

    public void setDdol(String ddol) {
        this.ddol = ddol;
    }

    public String getDefaultArpcResponseCode() {
        return defaultArpcResponseCode;
    }

    public void setDefaultArpcResponseCode(String defaultArpcResponseCode) {
        this.defaultArpcResponseCode = defaultArpcResponseCode;
    }

    public String getDfName() {
        return dfName;
    }

    public void setDfName(String dfName) {
        this.dfName = dfName;
    }

    public String getFciIssuerDiscretionaryData() {
        return fciIssuerDiscretionaryData;
    }

    public void setFciIssuerDiscretionaryData(String fciIssuerDiscretionaryData) {
        this.fciIssuerDiscretionaryData = fciIssuerDiscretionaryData;
    }

    public String getIacDefault() {
        return iacDefault;
    }

    public void setIacDefault(String iacDefault) {
        this.iacDefault = iacDefault;
    }

    public String getIacDenial() {
        return iacDenial;
    }

    public void setIacDenial(String iacDenial) {
        this.iacDenial = iacDenial;
    }

    public String getIacOnline() {
        return iacOnline;
    }

    public void setIacOnline(String iacOnline) {
        this.iacOnline = iacOnline;
    }

    public String getIccDynamicNumber() {
        return iccDynamicNumber;
    }

    public void setIccDynamicNumber(String iccDynamicNumber) {
        this.iccDynamicNumber = iccDynamicNumber;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getIssuerCodeTableIndex() {
        return issuerCodeTableIndex;
    }

    public void setIssuerCodeTableIndex(String issuerCodeTableIndex) {
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }

    public String getIssuerCountryCode() {
        return issuerCountryCode;
    }

    public void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    public String getIssuerCountryCodeAlpha2() {
        return issuerCountryCodeAlpha2;
    }

    public void setIssuerCountryCodeAlpha2(String issuerCountryCodeAlpha2) {
        this.issuerCountryCodeAlpha2 = issuerCountryCodeAlpha2;
    }

    public String getIssuerCountryCodeAlpha3() {
        return issuerCountryCodeAlpha3;
    }

    public void setIssuerCountryCodeAlpha3(String issuerCountryCodeAlpha3) {
        this.issuerCountryCodeAlpha3 = issuerCountryCodeAlpha3;
    }

    public String getIssuerIdentificationNumber() {
        return issuerIdentificationNumber;
    }

    public void setIssuerIdentificationNumber(String issuerIdentificationNumber) {
        this.issuerIdentificationNumber = issuerIdentificationNumber;
    }

    public String getIssuerProprietaryBitmap() {
        return issuerProprietaryBitmap;
    }

    public void setIssuerProprietaryBitmap(String issuerProprietaryBitmap) {
        this.issuerProprietaryBitmap = issuerProprietaryBitmap;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public void setIssuerUrl(String issuerUrl) {
        this.issuerUrl = issuerUrl;
    }

    public String getKeyDerivationIndex() {
        return keyDerivationIndex;
    }

    public void setKeyDerivationIndex(String keyDerivationIndex) {
        this.keyDerivationIndex = keyDerivationIndex;
    }

    public String getLanguagePreference() {
        return languagePreference;
    }

    public void setLanguagePreference(String languagePreference) {
        this.languagePreference = languagePreference;
    }

    public String getLastOnlineAtc() {
        return lastOnlineAtc;
    }

    public void setLastOnlineAtc(String lastOnlineAtc) {
        this.lastOnlineAtc = lastOnlineAtc;
    }

    public String getLogEntry() {
        return logEntry;
    }

    public void setLogEntry(String logEntry) {
        this.logEntry = logEntry;
    }

    public String getLogFormat() {
        return logFormat;
    }

    public void setLogFormat(String logFormat) {
        this.logFormat = logFormat;
    }

    public String getLowerConsecutiveOfflineLimit() {
        return lowerConsecutiveOfflineLimit;
    }

    public void setLowerConsecutiveOfflineLimit(String lowerConsecutiveOfflineLimit) {
        this.lowerConsecutiveOfflineLimit = lowerConsecutiveOfflineLimit;
    }

    public String getLowerCumulativeOfflineTransactionAmount() {
        return lowerCumulativeOfflineTransactionAmount;
    }

    public void setLowerCumulativeOfflineTransactionAmount(String lowerCumulativeOfflineTransactionAmount) {
        this.lowerCumulativeOfflineTransactionAmount = lowerCumulativeOfflineTransactionAmount;
    }

    public String getMchip4CvrInLogRecord() {
        return mchip4CvrInLogRecord;
    }

    public void setMchip4CvrInLogRecord(String mchip4CvrInLogRecord) {
        this.mchip4CvrInLogRecord = mchip4CvrInLogRecord;
    }

    public String getPdol() {
        return pdol;
    }

    public void setPdol(String pdol) {
        this.pdol = pdol;
    }

    public String getPinTryCounter() {
        return pinTryCounter;
    }

    public void setPinTryCounter(String pinTryCounter) {
        this.pinTryCounter = pinTryCounter;
    }

    public String getPinTryLimit() {
        return pinTryLimit;
    }

    public void setPinTryLimit(String pinTryLimit) {
        this.pinTryLimit = pinTryLimit;
    }

    public String getPreviousTransactionHistory() {
        return previousTransactionHistory;
    }

    public void setPreviousTransactionHistory(String previousTransactionHistory) {
        this.previousTransactionHistory = previousTransactionHistory;
    }

    public String getIssuerAuthenticationFlags() {
        return issuerAuthenticationFlags;
    }

    public void setIssuerAuthenticationFlags(String issuerAuthenticationFlags) {
        this.issuerAuthenticationFlags = issuerAuthenticationFlags;
    }

    public String getReferencePin() {
        return referencePin;
    }

    /**
     * The value is kept exactly as passed, with no transformation. A later write emits it verbatim
     * unless it is null.
     */
    public void setReferencePin(String referencePin) {
        this.referencePin = referencePin;
    }

    public String getScriptCounter() {
        return scriptCounter;
    }

    public void setScriptCounter(String scriptCounter) {
        this.scriptCounter = scriptCounter;
    }

    public String getSdaTagList() {
        return sdaTagList;
    }

    public void setSdaTagList(String sdaTagList) {
        this.sdaTagList = sdaTagList;
    }

    public String getSecurityLimitsStatus() {
        return securityLimitsStatus;
    }

    public void setSecurityLimitsStatus(String securityLimitsStatus) {
        this.securityLimitsStatus = securityLimitsStatus;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getSignedDynamicApplicationData() {
        return signedDynamicApplicationData;
    }

    public void setSignedDynamicApplicationData(String signedDynamicApplicationData) {
        this.signedDynamicApplicationData = signedDynamicApplicationData;
    }

    /**
     * Returns the held object reference, not a copy. Changes made through it are visible in this
     * instance and in any later serialization.
     */
    public SignedStaticApplicationData getSignedStaticApplicationData() {
        return signedStaticApplicationData;
    }

    /**
     * Stores the caller's object itself, so the caller and this instance share it. Passing null
     * removes the nested element from later output.
     */
    public void setSignedStaticApplicationData(SignedStaticApplicationData signedStaticApplicationData) {
        this.signedStaticApplicationData = signedStaticApplicationData;
    }

    public String getTdol() {
        return tdol;
    }

    public void setTdol(String tdol) {
        this.tdol = tdol;
    }

    public String getTrack1DiscretionaryData() {
        return track1DiscretionaryData;
    }

    public void setTrack1DiscretionaryData(String track1DiscretionaryData) {
        this.track1DiscretionaryData = track1DiscretionaryData;
    }

    public String getTrack2DiscretionaryData() {
        return track2DiscretionaryData;
    }

    public void setTrack2DiscretionaryData(String track2DiscretionaryData) {
        this.track2DiscretionaryData = track2DiscretionaryData;
    }

    public String getTrack2EquivalentData() {
        return track2EquivalentData;
    }

    /**
     * Independent of Track2Data, Track2 and the PAN. Setting it does not rebuild or validate any
     * of them.
     */
    public void setTrack2EquivalentData(String track2EquivalentData) {
        this.track2EquivalentData = track2EquivalentData;
    }

    public String getUdol() {
        return udol;
    }

    public void setUdol(String udol) {
        this.udol = udol;
    }

    public String getUpperConsecutiveOfflineLimit() {
        return upperConsecutiveOfflineLimit;
    }

    public void setUpperConsecutiveOfflineLimit(String upperConsecutiveOfflineLimit) {
        this.upperConsecutiveOfflineLimit = upperConsecutiveOfflineLimit;
    }

    public String getUpperCumulativeOfflineTransactionAmount() {
        return upperCumulativeOfflineTransactionAmount;
    }

    public void setUpperCumulativeOfflineTransactionAmount(String upperCumulativeOfflineTransactionAmount) {
        this.upperCumulativeOfflineTransactionAmount = upperCumulativeOfflineTransactionAmount;
    }

    public String getApplicationDiscretionaryData() {
        return applicationDiscretionaryData;
    }

    public void setApplicationDiscretionaryData(String applicationDiscretionaryData) {
        this.applicationDiscretionaryData = applicationDiscretionaryData;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCumulativeOfflineTransactionAmount() {
        return cumulativeOfflineTransactionAmount;
    }

    public void setCumulativeOfflineTransactionAmount(String cumulativeOfflineTransactionAmount) {
        this.cumulativeOfflineTransactionAmount = cumulativeOfflineTransactionAmount;
    }

    public String getConsecutiveOfflineTransactionsNumber() {
        return consecutiveOfflineTransactionsNumber;
    }

    public void setConsecutiveOfflineTransactionsNumber(String consecutiveOfflineTransactionsNumber) {
        this.consecutiveOfflineTransactionsNumber = consecutiveOfflineTransactionsNumber;
    }

    public String getCtrac() {
        return ctrac;
    }

    public void setCtrac(String ctrac) {
        this.ctrac = ctrac;
    }

    public String getCtrsmi() {
        return ctrsmi;
    }

    public void setCtrsmi(String ctrsmi) {
        this.ctrsmi = ctrsmi;
    }

    public String getBadCryptogramCounter() {
        return badCryptogramCounter;
    }

    public void setBadCryptogramCounter(String badCryptogramCounter) {
        this.badCryptogramCounter = badCryptogramCounter;
    }

    public String getSecurityLimits() {
        return securityLimits;
    }

    public void setSecurityLimits(String securityLimits) {
        this.securityLimits = securityLimits;
    }

    public String getApplicationControlPayPassMChip() {
        return applicationControlPayPassMChip;
    }

    public void setApplicationControlPayPassMChip(String applicationControlPayPassMChip) {
        this.applicationControlPayPassMChip = applicationControlPayPassMChip;
    }

    public String getCiacDefaultPayPassMChip() {
        return ciacDefaultPayPassMChip;
    }

    public void setCiacDefaultPayPassMChip(String ciacDefaultPayPassMChip) {
        this.ciacDefaultPayPassMChip = ciacDefaultPayPassMChip;
    }

    public String getCiacOnlinePayPassMChip() {
        return ciacOnlinePayPassMChip;
    }

    public void setCiacOnlinePayPassMChip(String ciacOnlinePayPassMChip) {
        this.ciacOnlinePayPassMChip = ciacOnlinePayPassMChip;
    }

    public String getCiacDeclinePayPassMChip() {
        return ciacDeclinePayPassMChip;
    }

    public void setCiacDeclinePayPassMChip(String ciacDeclinePayPassMChip) {
        this.ciacDeclinePayPassMChip = ciacDeclinePayPassMChip;
    }

    public String getCiacDefaultOnPpms() {
        return ciacDefaultOnPpms;
    }

    public void setCiacDefaultOnPpms(String ciacDefaultOnPpms) {
        this.ciacDefaultOnPpms = ciacDefaultOnPpms;
    }

    public String getCiacOnlineOnPpms() {
        return ciacOnlineOnPpms;
    }

    public void setCiacOnlineOnPpms(String ciacOnlineOnPpms) {
        this.ciacOnlineOnPpms = ciacOnlineOnPpms;
    }

    public String getCiacDeclineOnPpms() {
        return ciacDeclineOnPpms;
    }

    public void setCiacDeclineOnPpms(String ciacDeclineOnPpms) {
        this.ciacDeclineOnPpms = ciacDeclineOnPpms;
    }

    public String getCvc3Track1() {
        return cvc3Track1;
    }

    public void setCvc3Track1(String cvc3Track1) {
        this.cvc3Track1 = cvc3Track1;
    }

    public String getCvc3Track2() {
        return cvc3Track2;
    }

    public void setCvc3Track2(String cvc3Track2) {
        this.cvc3Track2 = cvc3Track2;
    }

    public String getIvcvc3Track1() {
        return ivcvc3Track1;
    }

    public void setIvcvc3Track1(String ivcvc3Track1) {
        this.ivcvc3Track1 = ivcvc3Track1;
    }

    public String getIvcvc3Track2() {
        return ivcvc3Track2;
    }

    public void setIvcvc3Track2(String ivcvc3Track2) {
        this.ivcvc3Track2 = ivcvc3Track2;
    }

    public String getMagStripeApplicationVersionNumber() {
        return magStripeApplicationVersionNumber;
    }

    public void setMagStripeApplicationVersionNumber(String magStripeApplicationVersionNumber) {
        this.magStripeApplicationVersionNumber = magStripeApplicationVersionNumber;
    }

    public String getMagStripeCvmList() {
        return magStripeCvmList;
    }

    public void setMagStripeCvmList(String magStripeCvmList) {
        this.magStripeCvmList = magStripeCvmList;
    }

    public String getNatcTrack1() {
        return natcTrack1;
    }

    public void setNatcTrack1(String natcTrack1) {
        this.natcTrack1 = natcTrack1;
    }

    public String getNatcTrack2() {
        return natcTrack2;
    }

    public void setNatcTrack2(String natcTrack2) {
        this.natcTrack2 = natcTrack2;
    }

    public String getPayPassThirdPartyData() {
        return payPassThirdPartyData;
    }

    public void setPayPassThirdPartyData(String payPassThirdPartyData) {
        this.payPassThirdPartyData = payPassThirdPartyData;
    }

    public String getPayPassAppCapabilitiesInfo() {
        return payPassAppCapabilitiesInfo;
    }

    public void setPayPassAppCapabilitiesInfo(String payPassAppCapabilitiesInfo) {
        this.payPassAppCapabilitiesInfo = payPassAppCapabilitiesInfo;
    }

    public String getPayPassDsId() {
        return payPassDsId;
    }

    public void setPayPassDsId(String payPassDsId) {
        this.payPassDsId = payPassDsId;
    }

    public String getPayPassDsdol() {
        return payPassDsdol;
    }

    public void setPayPassDsdol(String payPassDsdol) {
        this.payPassDsdol = payPassDsdol;
    }

    public String getPayPassUn() {
        return payPassUn;
    }

    public void setPayPassUn(String payPassUn) {
        this.payPassUn = payPassUn;
    }

    public String getPcvc3Track1() {
        return pcvc3Track1;
    }

    public void setPcvc3Track1(String pcvc3Track1) {
        this.pcvc3Track1 = pcvc3Track1;
    }

    public String getPcvc3Track2() {
        return pcvc3Track2;
    }

    public void setPcvc3Track2(String pcvc3Track2) {
        this.pcvc3Track2 = pcvc3Track2;
    }

    public String getStaticCvc3Track1() {
        return staticCvc3Track1;
    }

    public void setStaticCvc3Track1(String staticCvc3Track1) {
        this.staticCvc3Track1 = staticCvc3Track1;
    }

    public String getStaticCvc3Track2() {
        return staticCvc3Track2;
    }

    public void setStaticCvc3Track2(String staticCvc3Track2) {
        this.staticCvc3Track2 = staticCvc3Track2;
    }

    public String getPunatcTrack1() {
        return punatcTrack1;
    }

    public void setPunatcTrack1(String punatcTrack1) {
        this.punatcTrack1 = punatcTrack1;
    }

    public String getPunatcTrack2() {
        return punatcTrack2;
    }

    public void setPunatcTrack2(String punatcTrack2) {
        this.punatcTrack2 = punatcTrack2;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public void setTrack1Data(String track1Data) {
        this.track1Data = track1Data;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    /**
     * The last accessor pair. Like the others, it reads or writes a single field with no side
     * effects on the rest of the object.
     */
    public String getTerminalApplicationVersionNumber() {
        return terminalApplicationVersionNumber;
    }

    public void setTerminalApplicationVersionNumber(String terminalApplicationVersionNumber) {
        this.terminalApplicationVersionNumber = terminalApplicationVersionNumber;
    }
}
