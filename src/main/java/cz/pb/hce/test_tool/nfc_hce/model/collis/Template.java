package cz.pb.hce.test_tool.nfc_hce.model.collis;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A BER-TLV template of a record or FCI: its own tag, the tags of the card data it holds (in the
 * inline Tag elements), the templates nested in it and optional injected data.
 */
@Namespace(reference = "")
@Root(name = "Template")
public class Template {

    @Attribute(name = "TemplateTag", required = false)
    private String templateTag;

    /**
     * Tag and nested Template entries share the parent element inline, with no wrapper; each list
     * stays null when its entries are absent.
     */
    @ElementList(entry = "Tag", required = false, inline = true)
    private List<String> tagList;

    /**
     * Templates may nest to any depth, so walking them needs recursion or a stack.
     */
    @ElementList(entry = "Template", required = false, inline = true)
    private List<Template> templateList;

    @Element(name = "InjectedData", required = false)
    private InjectedData injectedData;

    public String getTemplateTag() {
        return templateTag;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public List<Template> getTemplateList() {
        return templateList;
    }

    public InjectedData getInjectedData() {
        return injectedData;
    }

    /**
     * Shows only the template tag, for example "[70]".
     */
    @Override
    public String toString() {
        // A char plus a String concatenates, so a missing TemplateTag yields "[null]".
        return '[' + templateTag + ']';
    }
}
