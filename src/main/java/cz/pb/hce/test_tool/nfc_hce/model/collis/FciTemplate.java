package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Wraps the template of the file control information (the SELECT response).
 */
@Namespace(reference = "")
@Root(name = "FCITemplate")
public class FciTemplate {

    /**
     * The element is optional, so callers must handle a null template.
     */
    @Element(name = "Template", required = false)
    private Template template;

    public Template getTemplate() {
        return template;
    }
}
