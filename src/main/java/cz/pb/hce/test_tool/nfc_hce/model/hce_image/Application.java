package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One application of an HCE image: its AID, the SELECT AID response (tlv), the GPO, READ RECORD and
 * GENERATE AC responses and the authentication keys.
 */
@Root(name = "application")
public class Application {

    /**
     * The AID is the hex string that keys the Card maps for this application.
     */
    @Attribute(name = "aid", required = false)
    private String aid;

    @Element(name = "tlv", required = false)
    private Tlv tlv;

    @Element(name = "gpo", required = false)
    private Gpo gpo;

    @Element(name = "records", required = false)
    private Records records;

    @Element(name = "gac", required = false)
    private Gac gac;

    @Element(name = "authentication", required = false)
    private Authentication authentication;

    public String getAid() {
        return aid;
    }

    public Tlv getTlv() {
        return tlv;
    }

    public Gpo getGpo() {
        return gpo;
    }

    public Records getRecords() {
        return records;
    }

    public Gac getGac() {
        return gac;
    }

    public Authentication getAuthentication() {
        return authentication;
    }
}
