package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Application file locator: hex text of 4-byte entries (SFI, first record, last record, records
 * of offline data authentication).
 */
@Namespace(reference = "")
@Root(name = "AFL")
public class Afl {

    /**
     * The text is optional: an empty AFL element leaves the value null. Two entries make 8 bytes,
     * which is 16 hex characters.
     */
    @Text(required = false)
    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
