/*
 * Binds the record entries found directly inside a records element to a list of Record objects
 * through Simple XML.
 */
package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The records of an application.
 */
@Root(name = "records")
public class Records {

    @ElementList(entry = "record", required = false, inline = true)
    private List<Record> recordList;

    public List<Record> getRecordList() {
        return recordList;
    }
}
