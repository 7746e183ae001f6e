package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The GENERATE AC response of an application, one TLV; its card data (CID, ATC, IAD, CDOL1) goes to the card authentication.
 */
@Root(name = "gac")
public class Gac {

    /**
     * Optional; stays null when the gac element has no tlv.
     */
    @Element(name = "tlv", required = false)
    private Tlv tlv;

    public Tlv getTlv() {
        return tlv;
    }
}
