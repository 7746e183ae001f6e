/*
 * Binds the generic template loading to the HCE image format: files are parsed into Hce, and their
 * data tree comes from HceImageCardTemplateDataInterpreter.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.hce_image;

import cz.pb.hce.test_tool.nfc_hce.builder.CardTemplateBuilder;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Hce;

/**
 * Card template builder of the HCE image format.
 */
public class HceImageCardTemplateBuilder extends CardTemplateBuilder<Hce> {

    public HceImageCardTemplateBuilder() {
        super(Hce.class);
    }

    @Override
    protected CardTemplateData interpret(Hce hce) {
        return HceImageCardTemplateDataInterpreter.build(hce);
    }
}
