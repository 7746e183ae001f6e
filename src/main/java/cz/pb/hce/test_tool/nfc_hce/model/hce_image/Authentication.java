package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Keys of an application (hex text): the issuer master key for the application cryptogram, and the
 * ICC public key modulus and ICC private exponent for the signed dynamic application data.
 */
@Root(name = "authentication")
public class Authentication {

    /**
     * These are hex text and stay null when missing. CardAuthentication turns null or empty hex
     * into a null key.
     */
    @Element(name = "imk", required = false)
    private String imk;

    @Element(name = "icc_pk_modulus", required = false)
    private String iccPkModulus;

    @Element(name = "icc_sk", required = false)
    private String iccSk;

    public String getImk() {
        return imk;
    }

    public String getIccPkModulus() {
        return iccPkModulus;
    }

    public String getIccSk() {
        return iccSk;
    }
}
