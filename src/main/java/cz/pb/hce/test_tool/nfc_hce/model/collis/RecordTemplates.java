/*
 * Maps a RecordTemplates element with Simple XML. It yields an optional FCI template and the
 * record templates listed directly inside the element.
 */
package cz.pb.hce.test_tool.nfc_hce.model.collis;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The FCI template and the record templates of the PPSE or of an application.
 */
@Namespace(reference = "")
@Root(name = "RecordTemplates")
public class RecordTemplates {

    @Element(name = "FCITemplate", required = false)
    private FciTemplate fciTemplate;

    /**
     * Because the list is inline, RecordTemplate entries sit directly in this element with no
     * wrapping list element. When none are present, the list can be null.
     */
    @ElementList(entry = "RecordTemplate", required = false, inline = true)
    private List<RecordTemplate> recordTemplateList;

    public FciTemplate getFciTemplate() {
        return fciTemplate;
    }

    public List<RecordTemplate> getRecordTemplateList() {
        return recordTemplateList;
    }
}
