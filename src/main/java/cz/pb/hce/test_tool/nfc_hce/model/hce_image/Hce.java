package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of an HCE image: the metadata, the PPSE and the applications of the emulated card.
 */
@Root(name = "hce")
public class Hce {

    /**
     * Every part is optional, so each getter can return null for an image that lacks it.
     */
    @Element(name = "metadata", required = false)
    private Metadata metadata;

    @Element(name = "ppse", required = false)
    private Ppse ppse;

    @Element(name = "applications", required = false)
    private Applications applications;

    public Metadata getMetadata() {
        return metadata;
    }

    public Ppse getPpse() {
        return ppse;
    }

    public Applications getApplications() {
        return applications;
    }
}
