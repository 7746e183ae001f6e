/*
 * Binds the Keys element of an application: 34 optional child elements, each kept as a raw string,
 * plus an optional Recalculate attribute. The fields fall into groups: ICC key material, ICC PIN
 * encipherment material, issuer key material, CA key material, and master, session and unique keys
 * in AC, SMC, SMI, IDN and CVC3 variants. Each field has a getter and setter that pass the value
 * through unchanged, with no decoding, length check or derivation between groups. Elements missing
 * from the input leave their fields null, and null fields are left out when the object is written
 * back.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "")
@Root(name = "Keys")
public class Keys {

    /**
     * The ICC group has five elements; its modulus element is named IccPublicModulus, without the
     * word Key that the issuer group uses, and the annotation name, not the Java field name, is
     * what must match the input.
     */
    @Element(name = "IccPrivateKey", required = false)
    private String iccPrivateKey;

    @Element(name = "IccPublicKeyCertificate", required = false)
    private String iccPublicKeyCertificate;

    @Element(name = "IccPublicKeyExponent", required = false)
    private String iccPublicKeyExponent;

    @Element(name = "IccPublicKeyRemainder", required = false)
    private String iccPublicKeyRemainder;

    @Element(name = "IccPublicModulus", required = false)
    private String iccPublicModulus;

    /**
     * The Java names spell Pin while the XML names spell PIN; binding goes by the annotation name,
     * so renaming a field is harmless, but changing the string stops existing files from being
     * read. This group ends in IccPINEnciphermentModulus, again without PublicKey.
     */
    @Element(name = "IccPINEnciphermentPrivateKey", required = false)
    private String iccPinEnciphermentPrivateKey;

    @Element(name = "IccPINEnciphermentPublicKeyCertificate", required = false)
    private String iccPinEnciphermentPublicKeyCertificate;

    @Element(name = "IccPINEnciphermentPublicKeyExponent", required = false)
    private String iccPinEnciphermentPublicKeyExponent;

    @Element(name = "IccPINEnciphermentPublicKeyRemainder", required = false)
    private String iccPinEnciphermentPublicKeyRemainder;

    @Element(name = "IccPINEnciphermentModulus", required = false)
    private String iccPinEnciphermentModulus;

    /**
     * Issuer material uses the full PublicKey naming for all five elements, including
     * IssuerPublicKeyModulus.
     */
    @Element(name = "IssuerPrivateKey", required = false)
    private String issuerPrivateKey;

    @Element(name = "IssuerPublicKeyCertificate", required = false)
    private String issuerPublicKeyCertificate;

    @Element(name = "IssuerPublicKeyExponent", required = false)
    private String issuerPublicKeyExponent;

    @Element(name = "IssuerPublicKeyRemainder", required = false)
    private String issuerPublicKeyRemainder;

    @Element(name = "IssuerPublicKeyModulus", required = false)
    private String issuerPublicKeyModulus;

    /**
     * The CA group has four elements, with no certificate or remainder, and adds CAPublicKeyIndex,
     * which is stored as a string like every other value rather than as a number.
     */
    @Element(name = "CAPrivateKey", required = false)
    private String caPrivateKey;

    @Element(name = "CAPublicKeyExponent", required = false)
    private String caPublicKeyExponent;

    @Element(name = "CAPublicKeyIndex", required = false)
    private String caPublicKeyIndex;

    @Element(name = "CAPublicKeyModulus", required = false)
    private String caPublicKeyModulus;

    /**
     * The master, session and unique groups each repeat the same five suffixes, AC, SMC, SMI, IDN
     * and CVC3, in the same order; the XML keeps them upper case while the fields use camel case,
     * such as masterKeyAc.
     */
    @Element(name = "MasterKeyAC", required = false)
    private String masterKeyAc;

    @Element(name = "MasterKeySMC", required = false)
    private String masterKeySmc;

    @Element(name = "MasterKeySMI", required = false)
    private String masterKeySmi;

    @Element(name = "MasterKeyIDN", required = false)
    private String masterKeyIdn;

    @Element(name = "MasterKeyCVC3", required = false)
    private String masterKeyCvc3;

    /**
     * Session keys are independent fields: nothing here computes them from the master keys, so any
     * session value comes straight from the input or a setter.
     */
    @Element(name = "SessionKeyAC", required = false)
    private String sessionKeyAc;

    @Element(name = "SessionKeySMC", required = false)
    private String sessionKeySmc;

    @Element(name = "SessionKeySMI", required = false)
    private String sessionKeySmi;

    @Element(name = "SessionKeyIDN", required = false)
    private String sessionKeyIdn;

    @Element(name = "SessionKeyCVC3", required = false)
    private String sessionKeyCvc3;

    /**
     * Unique keys are likewise stored as read; no relation to the master or session values is
     * checked or enforced here.
     */
    @Element(name = "UniqueKeyAC", required = false)
    private String uniqueKeyAc;

    @Element(name = "UniqueKeySMC", required = false)
    private String uniqueKeySmc;

    @Element(name = "UniqueKeySMI", required = false)
    private String uniqueKeySmi;

    @Element(name = "UniqueKeyIDN", required = false)
    private String uniqueKeyIdn;

    @Element(name = "UniqueKeyCVC3", required = false)
    private String uniqueKeyCvc3;

    /**
     * Recalculate is an attribute on the Keys element itself, not a child element, and is kept as
     * an uninterpreted string; this class takes no action on its value.
     */
    @Attribute(name = "Recalculate", required = false)
    private String recalculate;

    /**
     * All accessors below are plain field reads and writes; a getter returns null when its element
     * was absent, and passing null to a setter leaves that element out of the next write.
     */
    public String getIccPrivateKey() {
        return iccPrivateKey;
    }

    public void setIccPrivateKey(String iccPrivateKey) {
        this.iccPrivateKey = iccPrivateKey;
    }

    public String getIccPublicKeyCertificate() {
        return iccPublicKeyCertificate;
    }

    public void setIccPublicKeyCertificate(String iccPublicKeyCertificate) {
        this.iccPublicKeyCertificate = iccPublicKeyCertificate;
    }

    public String getIccPublicKeyExponent() {
        return iccPublicKeyExponent;
    }

    public void setIccPublicKeyExponent(String iccPublicKeyExponent) {
        this.iccPublicKeyExponent = iccPublicKeyExponent;
    }

    public String getIccPublicKeyRemainder() {
        return iccPublicKeyRemainder;
    }

    public void setIccPublicKeyRemainder(String iccPublicKeyRemainder) {
        this.iccPublicKeyRemainder = iccPublicKeyRemainder;
    }

    public String getIccPublicModulus() {
        return iccPublicModulus;
    }

    public void setIccPublicModulus(String iccPublicModulus) {
        this.iccPublicModulus = iccPublicModulus;
    }

    public String getIccPinEnciphermentPrivateKey() {
        return iccPinEnciphermentPrivateKey;
    }

    public void setIccPinEnciphermentPrivateKey(String iccPinEnciphermentPrivateKey) {
        this.iccPinEnciphermentPrivateKey = iccPinEnciphermentPrivateKey;
    }

    public String getIccPinEnciphermentPublicKeyCertificate() {
        return iccPinEnciphermentPublicKeyCertificate;
    }

    public void setIccPinEnciphermentPublicKeyCertificate(String iccPinEnciphermentPublicKeyCertificate) {
        this.iccPinEnciphermentPublicKeyCertificate = iccPinEnciphermentPublicKeyCertificate;
    }

    public String getIccPinEnciphermentPublicKeyExponent() {
        return iccPinEnciphermentPublicKeyExponent;
    }

    public void setIccPinEnciphermentPublicKeyExponent(String iccPinEnciphermentPublicKeyExponent) {
        this.iccPinEnciphermentPublicKeyExponent = iccPinEnciphermentPublicKeyExponent;
    }

    public String getIccPinEnciphermentPublicKeyRemainder() {
        return iccPinEnciphermentPublicKeyRemainder;
    }

    public void setIccPinEnciphermentPublicKeyRemainder(String iccPinEnciphermentPublicKeyRemainder) {
        this.iccPinEnciphermentPublicKeyRemainder = iccPinEnciphermentPublicKeyRemainder;
    }

    public String getIccPinEnciphermentModulus() {
        return iccPinEnciphermentModulus;
    }

    public void setIccPinEnciphermentModulus(String iccPinEnciphermentModulus) {
        this.iccPinEnciphermentModulus = iccPinEnciphermentModulus;
    }

    public String getIssuerPrivateKey() {
        return issuerPrivateKey;
    }

    public void setIssuerPrivateKey(String issuerPrivateKey) {
        this.issuerPrivateKey = issuerPrivateKey;
    }

    public String getIssuerPublicKeyCertificate() {
        return issuerPublicKeyCertificate;
    }

    public void setIssuerPublicKeyCertificate(String issuerPublicKeyCertificate) {
        this.issuerPublicKeyCertificate = issuerPublicKeyCertificate;
    }

    public String getIssuerPublicKeyExponent() {
        return issuerPublicKeyExponent;
    }

    public void setIssuerPublicKeyExponent(String issuerPublicKeyExponent) {
        this.issuerPublicKeyExponent = issuerPublicKeyExponent;
    }

    public String getIssuerPublicKeyRemainder() {
        return issuerPublicKeyRemainder;
    }

    public void setIssuerPublicKeyRemainder(String issuerPublicKeyRemainder) {
        this.issuerPublicKeyRemainder = issuerPublicKeyRemainder;
    }

    public String getIssuerPublicKeyModulus() {
        return issuerPublicKeyModulus;
    }

    public void setIssuerPublicKeyModulus(String issuerPublicKeyModulus) {
        this.issuerPublicKeyModulus = issuerPublicKeyModulus;
    }

    /**
     * The accessors for the CA group cover only its four fields; there is no getter for a CA
     * certificate or remainder because no such element is mapped.
     */
    public String getCaPrivateKey() {
        return caPrivateKey;
    }

    public void setCaPrivateKey(String caPrivateKey) {
        this.caPrivateKey = caPrivateKey;
    }

    public String getCaPublicKeyExponent() {
        return caPublicKeyExponent;
    }

    public void setCaPublicKeyExponent(String caPublicKeyExponent) {
        this.caPublicKeyExponent = caPublicKeyExponent;
    }

    /**
     * Returns the index as the raw text of the element, e.g. "01" stays the two-character string
     * "01"; any numeric use needs parsing by the caller.
     */
    public String getCaPublicKeyIndex() {
        return caPublicKeyIndex;
    }

    public void setCaPublicKeyIndex(String caPublicKeyIndex) {
        this.caPublicKeyIndex = caPublicKeyIndex;
    }

    public String getCaPublicKeyModulus() {
        return caPublicKeyModulus;
    }

    public void setCaPublicKeyModulus(String caPublicKeyModulus) {
        this.caPublicKeyModulus = caPublicKeyModulus;
    }

    /**
     * Master key accessors; the stored strings are not validated, so an empty or malformed value
     * read from the file passes through unchanged.
     */
    public String getMasterKeyAc() {
        return masterKeyAc;
    }

    public void setMasterKeyAc(String masterKeyAc) {
        this.masterKeyAc = masterKeyAc;
    }

    public String getMasterKeySmc() {
        return masterKeySmc;
    }

    public void setMasterKeySmc(String masterKeySmc) {
        this.masterKeySmc = masterKeySmc;
    }

    public String getMasterKeySmi() {
        return masterKeySmi;
    }

    public void setMasterKeySmi(String masterKeySmi) {
        this.masterKeySmi = masterKeySmi;
    }

    public String getMasterKeyIdn() {
        return masterKeyIdn;
    }

    public void setMasterKeyIdn(String masterKeyIdn) {
        this.masterKeyIdn = masterKeyIdn;
    }

    public String getMasterKeyCvc3() {
        return masterKeyCvc3;
    }

    public void setMasterKeyCvc3(String masterKeyCvc3) {
        this.masterKeyCvc3 = masterKeyCvc3;
    }

    public String getSessionKeyAc() {
        return sessionKeyAc;
    }

    public void setSessionKeyAc(String sessionKeyAc) {
        this.sessionKeyAc = sessionKeyAc;
    }

    public String getSessionKeySmc() {
        return sessionKeySmc;
    }

    public void setSessionKeySmc(String sessionKeySmc) {
        this.sessionKeySmc = sessionKeySmc;
    }

    public String getSessionKeySmi() {
        return sessionKeySmi;
    }

    public void setSessionKeySmi(String sessionKeySmi) {
        this.sessionKeySmi = sessionKeySmi;
    }

    public String getSessionKeyIdn() {
        return sessionKeyIdn;
    }

    public void setSessionKeyIdn(String sessionKeyIdn) {
        this.sessionKeyIdn = sessionKeyIdn;
    }

    public String getSessionKeyCvc3() {
        return sessionKeyCvc3;
    }

    public void setSessionKeyCvc3(String sessionKeyCvc3) {
        this.sessionKeyCvc3 = sessionKeyCvc3;
    }

    /**
     * Unique key accessors, with the same pass-through behaviour as the master and session
     * accessors above.
     */
    public String getUniqueKeyAc() {
        return uniqueKeyAc;
    }

    public void setUniqueKeyAc(String uniqueKeyAc) {
        this.uniqueKeyAc = uniqueKeyAc;
    }

    public String getUniqueKeySmc() {
        return uniqueKeySmc;
    }

    public void setUniqueKeySmc(String uniqueKeySmc) {
        this.uniqueKeySmc = uniqueKeySmc;
    }

    public String getUniqueKeySmi() {
        return uniqueKeySmi;
    }

    public void setUniqueKeySmi(String uniqueKeySmi) {
        this.uniqueKeySmi = uniqueKeySmi;
    }

    public String getUniqueKeyIdn() {
        return uniqueKeyIdn;
    }

    public void setUniqueKeyIdn(String uniqueKeyIdn) {
        this.uniqueKeyIdn = uniqueKeyIdn;
    }

    public String getUniqueKeyCvc3() {
        return uniqueKeyCvc3;
    }

    public void setUniqueKeyCvc3(String uniqueKeyCvc3) {
        this.uniqueKeyCvc3 = uniqueKeyCvc3;
    }

    /**
     * Reads back the Recalculate attribute, which is null when the attribute was absent from the
     * Keys element.
     */
    public String getRecalculate() {
        return recalculate;
    }

    public void setRecalculate(String recalculate) {
        this.recalculate = recalculate;
    }

    /**
     * Prints only the Recalculate attribute in brackets, e.g. "[X]" for value "X" or "[null]" when
     * it is absent, so logging a Keys object shows none of the key strings.
     */
    @Override
    public String toString() {
        return '[' + recalculate + ']';
    }
}
