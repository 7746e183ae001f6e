package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Contactless properties of the card, kept as the raw text of the element.
 */
@Namespace(reference = "")
@Root(name = "Contactless")
public class Contactless {

    @Text(required = false)
    private String value;

    /**
     * Returns null for an empty element; no getter exists, so this is the only way to read the
     * text.
     */
    @Override
    public String toString() {
        return value;
    }
}
