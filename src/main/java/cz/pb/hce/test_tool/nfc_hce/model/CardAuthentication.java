package cz.pb.hce.test_tool.nfc_hce.model;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.BerTlvBuilder;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Card data and keys of one application that the card services need to authenticate a
 * transaction (application cryptogram, signed dynamic application data). The template gives the
 * values as hex strings; they are kept as bytes, {@code null} when not given.
 */
public class CardAuthentication implements Serializable {

    /**
     * Every key and data field holds bytes decoded from template hex, or null when the value was
     * missing or empty.
     */
    private byte[] imk;
    private byte[] iccPkModulus;
    private byte[] iccSk;
    private byte[] pan;
    private byte[] psn;
    private byte[] atc;
    private byte[] pdol;
    private byte[] cdol1;
    private byte[] aip;
    private byte[] iad;
    private byte[] cid;
    private byte[] iccDynamicNumber;
    private byte[] visaCardAuthenticationRelatedData;

    /**
     * Hex string to bytes, {@code null} for a missing value.
     */
    private static byte[] toByteArray(String hexString) {
        // TextUtils.isEmpty treats null and "" alike, so an empty element gives null rather than
        // an empty array.
        return TextUtils.isEmpty(hexString) ? null : Utils.hexStringToByteArray(hexString);
    }

    public byte[] getImk() {
        return imk;
    }

    public void setImk(String imk) {
        this.imk = toByteArray(imk);
    }

    public byte[] getIccPkModulus() {
        return iccPkModulus;
    }

    public void setIccPkModulus(String iccPkModulus) {
        this.iccPkModulus = toByteArray(iccPkModulus);
    }

    public byte[] getIccSk() {
        return iccSk;
    }

    public void setIccSk(String iccSk) {
        this.iccSk = toByteArray(iccSk);
    }

    public byte[] getPanValue() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = toByteArray(pan);
    }

    public byte[] getPsnValue() {
        return psn;
    }

    public void setPsn(String psn) {
        this.psn = toByteArray(psn);
    }

    /**
     * @return The ATC as a BER TLV (9F36).
     */
    public BerTlvBuilder getAtc() {
        // A new builder on each call, so the TLV always carries the ATC stored at that moment.
        BerTlvBuilder berTlvBuilder = new BerTlvBuilder();
        // Throws NullPointerException when no ATC was set; the whole array becomes the value of
        // tag 9F36.
        berTlvBuilder.addByteArray(BerTagType.ATC.getBerTag(), atc, 0, atc.length);
        return berTlvBuilder;
    }

    public byte[] getAtcValue() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = toByteArray(atc);
    }

    /**
     * Stores the given array itself, not a copy, so the caller must not change it afterwards.
     */
    public void setAtc(byte[] atc) {
        this.atc = atc;
    }

    public byte[] getPdolValue() {
        return pdol;
    }

    public void setPdol(String pdol) {
        this.pdol = toByteArray(pdol);
    }

    public byte[] getCdol1Value() {
        return cdol1;
    }

    public void setCdol1(String cdol1) {
        this.cdol1 = toByteArray(cdol1);
    }

    public byte[] getAipValue() {
        return aip;
    }

    public void setAip(String aip) {
        this.aip = toByteArray(aip);
    }

    /**
     * @return A copy of the issuer application data, which the card services fill with the CVR
     * of the transaction.
     */
    public byte[] getIadValue() {
        // Cloned so the CVR written into the result never reaches the stored value; each call
        // starts again from the template IAD.
        return iad == null ? null : iad.clone();
    }

    /**
     * Card verification results, a part of the issuer application data.
     *
     * @param start  Position of the CVR in the issuer application data.
     * @param length Length of the CVR.
     * @return A copy of the CVR bytes.
     */
    public byte[] getCvr(int start, int length) {
        // Throws NullPointerException without an IAD. Start 3 and length 4 copy bytes 3 to 6. An
        // end past the IAD pads with zeros, and a negative length throws.
        return Arrays.copyOfRange(iad, start, start + length);
    }

    public void setIad(String iad) {
        this.iad = toByteArray(iad);
    }

    public byte[] getCidValue() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = toByteArray(cid);
    }

    public void setIccDynamicNumber(String iccDynamicNumber) {
        this.iccDynamicNumber = toByteArray(iccDynamicNumber);
    }

    public void setIccDynamicNumber(byte[] iccDynamicNumber) {
        this.iccDynamicNumber = iccDynamicNumber;
    }

    public byte[] getVisaCardAuthenticationRelatedDataValue() {
        return visaCardAuthenticationRelatedData;
    }

    public void setVisaCardAuthenticationRelatedData(byte[] visaCardAuthenticationRelatedData) {
        this.visaCardAuthenticationRelatedData = visaCardAuthenticationRelatedData;
    }
}
