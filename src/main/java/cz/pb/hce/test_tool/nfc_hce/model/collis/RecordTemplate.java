package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The template of one record, addressed like LogRecord by its short file identifier and record
 * number attributes (hex text, e.g. "01").
 */
@Namespace(reference = "")
@Root(name = "RecordTemplate")
public class RecordTemplate {

    /**
     * Both attributes are optional hex text; a null one must be checked before building a
     * "0101"-style key.
     */
    @Attribute(name = "ShortFileIdentifier", required = false)
    private String shortFileIdentifier;

    @Attribute(name = "RecordNumber", required = false)
    private String recordNumber;

    @Element(name = "Template", required = false)
    private Template template;

    public String getShortFileIdentifier() {
        return shortFileIdentifier;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public Template getTemplate() {
        return template;
    }

    /**
     * Joins the non-null parts, record number then SFI, each followed by " | ", as LogRecord does.
     */
    @Override
    public String toString() {
        // Record "01" of SFI "02" gives "01 | 02 | ". The record number comes first, as in the
        // Card read record key.
        return (recordNumber == null ? "" : recordNumber + " | ") +
                (shortFileIdentifier == null ? "" : shortFileIdentifier + " | ");
    }
}
