package cz.pb.hce.test_tool.nfc_hce.model.collis.visa;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Visa application data of a card image. No Visa card is built from a Collis card image, so none
 * of its elements is mapped.
 */
@Namespace(reference = "")
@Root(name = "VISApplicationData")
public class VisaApplicationData {
}
