package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The value of a TLV: hex data for a primitive TLV, the child TLVs for a constructed one.
 */
@Root(name = "value")
public class Value {

    @Element(name = "data", required = false)
    private String data;

    /**
     * Inline child tlv elements, used by a constructed TLV; a primitive one carries data instead.
     */
    @ElementList(entry = "tlv", required = false, inline = true)
    private List<Tlv> tlvList;

    public String getData() {
        return data;
    }

    public List<Tlv> getTlvList() {
        return tlvList;
    }
}
