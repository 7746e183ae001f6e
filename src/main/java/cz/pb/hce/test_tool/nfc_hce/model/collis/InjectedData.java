package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Data injected into a template: the hex text of the element body takes the place of the card
 * data value of the tag given by the Tag attribute.
 */
@Namespace(reference = "")
@Root(name = "InjectedData")
public class InjectedData {

    /**
     * Both the attribute and the text are optional, so either may be null.
     */
    @Attribute(name = "Tag", required = false)
    private String tag;

    @Text(required = false)
    private String text;

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    /**
     * Tag and text, each followed by " | " when present, as LogRecord does.
     */
    @Override
    public String toString() {
        // Tag "9F4B" and text "01" give "9F4B | 01 | "; when both are missing the result is "".
        return (tag == null ? "" : tag + " | ") +
                (text == null ? "" : text + " | ");
    }
}
