/*
 * Binds the CardProperties element, holding card-wide settings as optional strings plus two nested
 * parts: the ATR block mapped to Atr and a Contactless block mapped to its own type. Absent
 * elements leave their fields null, and the accessors pass values through unchanged.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "")
@Root(name = "CardProperties")
public class CardProperties {

    /**
     * Uses the same Blocked element name as Application, but the two are separate fields, so
     * setting one has no effect on the other.
     */
    @Element(name = "Blocked", required = false)
    private String blocked;

    @Element(name = "GuardTime", required = false)
    private String guardTime;

    @Element(name = "Protocol", required = false)
    private String protocol;

    @Element(name = "ATR", required = false)
    private Atr atr;

    @Element(name = "Contactless", required = false)
    private Contactless contactless;

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getGuardTime() {
        return guardTime;
    }

    public void setGuardTime(String guardTime) {
        this.guardTime = guardTime;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Atr getAtr() {
        return atr;
    }

    public void setAtr(Atr atr) {
        this.atr = atr;
    }

    public Contactless getContactless() {
        return contactless;
    }

    public void setContactless(Contactless contactless) {
        this.contactless = contactless;
    }
}
