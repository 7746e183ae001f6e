package cz.pb.hce.test_tool.nfc_hce.model.collis.master_card;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Signed static application data (tag 93), the hex text of the element.
 */
@Namespace(reference = "")
@Root(name = "SignedStaticApplicationData")
public class SignedStaticApplicationData {

    /**
     * The text is optional, so an empty element leaves it null, and toString then returns null.
     */
    @Text(required = false)
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
