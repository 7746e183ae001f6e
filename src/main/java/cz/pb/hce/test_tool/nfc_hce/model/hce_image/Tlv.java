package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A BER-TLV: its tag (type, uppercase hex), its entity ("constructed", or none for a primitive)
 * and its value.
 */
@Root(name = "tlv")
public class Tlv {

    /**
     * Tag as uppercase hex text, used as written; null when the attribute is absent.
     */
    @Attribute(name = "type", required = false)
    private String type;

    @Attribute(name = "entity", required = false)
    private String entity;

    /**
     * Null when the tlv has no value element.
     */
    @Element(name = "value", required = false)
    private Value value;

    public String getType() {
        return type;
    }

    public String getEntity() {
        return entity;
    }

    public Value getValue() {
        return value;
    }
}
