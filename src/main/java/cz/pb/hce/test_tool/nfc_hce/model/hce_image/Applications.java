/*
 * Maps the applications element of an HCE image. Each inline application child becomes one list
 * entry, and the list can be null.
 */
package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The applications of an HCE image.
 */
@Root(name = "applications")
public class Applications {

    @ElementList(entry = "application", required = false, inline = true)
    private List<Application> applicationList;

    public List<Application> getApplicationList() {
        return applicationList;
    }
}
