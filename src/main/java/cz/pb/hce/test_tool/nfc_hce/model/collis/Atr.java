/*
 * Binds the ATR element of the card properties, keeping its ColdATR and WarmATR children as two
 * optional strings that stay null when absent and pass through the accessors unchanged.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "")
@Root(name = "ATR")
public class Atr {

    @Element(name = "ColdATR", required = false)
    private String coldAtr;

    @Element(name = "WarmATR", required = false)
    private String warmAtr;

    public String getColdAtr() {
        return coldAtr;
    }

    public void setColdAtr(String coldAtr) {
        this.coldAtr = coldAtr;
    }

    public String getWarmAtr() {
        return warmAtr;
    }

    public void setWarmAtr(String warmAtr) {
        this.warmAtr = warmAtr;
    }
}
