/*
 * Binds the PSE block with the same three optional parts as Ppse: a DirectoryIdentifier string, a
 * RecordTemplates block and an FCI string. Values read from the file pass through the accessors
 * unchanged, and absent ones stay null.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "")
@Root(name = "PSE")
public class Pse {

    @Element(name = "DirectoryIdentifier", required = false)
    private String directoryIdentifier;

    @Element(name = "RecordTemplates", required = false)
    private RecordTemplates recordTemplates;

    @Element(name = "FCI", required = false)
    private String fci;

    public String getDirectoryIdentifier() {
        return directoryIdentifier;
    }

    public void setDirectoryIdentifier(String directoryIdentifier) {
        this.directoryIdentifier = directoryIdentifier;
    }

    public RecordTemplates getRecordTemplates() {
        return recordTemplates;
    }

    public void setRecordTemplates(RecordTemplates recordTemplates) {
        this.recordTemplates = recordTemplates;
    }

    public String getFci() {
        return fci;
    }

    public void setFci(String fci) {
        this.fci = fci;
    }
}
