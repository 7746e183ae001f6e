/*
 * Forms the root of a card image document. Simple XML fills the file and card properties, the PSE
 * and PPSE directory blocks and the list of applications from the matching child elements, and
 * this class only exposes them through plain accessors. Each part is optional and stays null when
 * its element is missing.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "")
@Root(name = "CardImage")
public class CardImage {

    @Element(name = "FileProperties", required = false)
    private FileProperties fileProperties;

    @Element(name = "CardProperties", required = false)
    private CardProperties cardProperties;

    @Element(name = "PSE", required = false)
    private Pse pse;

    @Element(name = "PPSE", required = false)
    private Ppse ppse;

    /**
     * Because the list is inline, Application elements sit directly under CardImage with no
     * wrapper element, and each is read into an Application in document order; with none present
     * the list stays null rather than empty, so callers must check before iterating.
     */
    @ElementList(name = "Application", entry = "Application", required = false, inline = true)
    private List<Application> applicationList;

    public FileProperties getFileProperties() {
        return fileProperties;
    }

    public void setFileProperties(FileProperties fileProperties) {
        this.fileProperties = fileProperties;
    }

    public CardProperties getCardProperties() {
        return cardProperties;
    }

    public void setCardProperties(CardProperties cardProperties) {
        this.cardProperties = cardProperties;
    }

    public Pse getPse() {
        return pse;
    }

    public void setPse(Pse pse) {
        this.pse = pse;
    }

    public Ppse getPpse() {
        return ppse;
    }

    public void setPpse(Ppse ppse) {
        this.ppse = ppse;
    }

    public List<Application> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(List<Application> applicationList) {
        this.applicationList = applicationList;
    }
}
