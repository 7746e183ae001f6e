/*
 * Binds a LogRecord element: its ShortFileIdentifier, RecordNumber and Data attributes and its
 * text content are each kept as optional strings. The accessors pass them through, and toString
 * joins whichever are present.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Namespace(reference = "")
@Root(name = "LogRecord")
public class LogRecord {

    @Attribute(name = "ShortFileIdentifier", required = false)
    private String shortFileIdentifier;

    @Attribute(name = "RecordNumber", required = false)
    private String recordNumber;

    @Attribute(name = "Data", required = false)
    private String data;

    /**
     * Takes the element's text content, so the same element can carry both attribute data and a
     * body; absent text leaves it null.
     */
    @Text(required = false)
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    public String getShortFileIdentifier() {
        return shortFileIdentifier;
    }

    public void setShortFileIdentifier(String shortFileIdentifier) {
        this.shortFileIdentifier = shortFileIdentifier;
    }

    /**
     * Appends each non-null part followed by " | ", in the order data, record number, file
     * identifier, value. For example, with only Data "A" and RecordNumber "1" set it gives "A | 1
     * | " with a trailing separator, and with all parts null it gives an empty string.
     */
    @Override
    public String toString() {
        return (data == null ? "" : data + " | ") +
                (recordNumber == null ? "" : recordNumber + " | ") +
                (shortFileIdentifier == null ? "" : shortFileIdentifier + " | ") +
                (value == null ? "" : value + " | ");
    }
}
