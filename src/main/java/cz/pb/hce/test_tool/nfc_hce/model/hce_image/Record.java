package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One record, addressed by its number and SFI (hex text, e.g. "01"), and its TLV.
 */
@Root(name = "record")
public class Record {

    /**
     * Number and SFI are kept as hex text, as written; absent attributes stay null.
     */
    @Attribute(name = "number", required = false)
    private String number;

    @Attribute(name = "sfi", required = false)
    private String sfi;

    @Element(name = "tlv", required = false)
    private Tlv tlv;

    public String getNumber() {
        return number;
    }

    public String getSfi() {
        return sfi;
    }

    public Tlv getTlv() {
        return tlv;
    }
}
