/*
 * Maps the FileProperties element of a Collis card image with Simple XML. All four child elements
 * are read as plain strings and none is parsed further.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Properties of the card image file. All elements are optional.
 */
@Namespace(reference = "")
@Root(name = "FileProperties")
public class FileProperties {

    @Element(name = "File", required = false)
    private String file;

    /**
     * The value is kept as raw text and no date parsing happens here, so any format is accepted.
     */
    @Element(name = "DateTime", required = false)
    private String dateTime;

    @Element(name = "CreatedBy", required = false)
    private String createdBy;

    @Element(name = "Author", required = false)
    private String author;

    public String getFile() {
        return file;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getAuthor() {
        return author;
    }
}
