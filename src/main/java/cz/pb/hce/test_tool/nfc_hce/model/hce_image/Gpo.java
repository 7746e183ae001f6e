package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The GET PROCESSING OPTIONS response of an application, one TLV (response message template).
 */
@Root(name = "gpo")
public class Gpo {

    /**
     * Optional; stays null when the gpo element has no tlv.
     */
    @Element(name = "tlv", required = false)
    private Tlv tlv;

    public Tlv getTlv() {
        return tlv;
    }
}
