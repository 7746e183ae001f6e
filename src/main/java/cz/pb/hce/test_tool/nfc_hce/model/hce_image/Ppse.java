package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The SELECT PPSE response of an HCE image, one TLV (the FCI template).
 */
@Root(name = "ppse")
public class Ppse {

    /**
     * Optional; null when the ppse element has no tlv.
     */
    @Element(name = "tlv", required = false)
    private Tlv tlv;

    public Tlv getTlv() {
        return tlv;
    }
}
