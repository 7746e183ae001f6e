package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Description of an HCE image. The category ("", EMV, MC or VISA, a BerTagCategory name) decides
 * which scheme's tags the image's TLVs are.
 */
@Root(name = "metadata")
public class Metadata {

    /**
     * All fields are optional text and stay null when their element is absent.
     */
    @Element(name = "name", required = false)
    private String name;

    @Element(name = "version", required = false)
    private String version;

    @Element(name = "author", required = false)
    private String author;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "workflow", required = false)
    private String workflow;

    /**
     * Kept as text, as written in the image; an absent category element leaves it null.
     */
    @Element(name = "category", required = false)
    private String category;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getWorkflow() {
        return workflow;
    }

    public String getCategory() {
        return category;
    }
}
