/*
 * Base for card builders of the HCE image format, keeping the parsed Hce root from its constructor
 * for subclasses through getHce.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.hce_image;

import cz.pb.hce.test_tool.nfc_hce.builder.CardBuilder;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Hce;

/**
 * Card builder of an HCE image.
 */
public abstract class HceImageCardBuilder extends CardBuilder {

    private final Hce hce;

    protected HceImageCardBuilder(Hce hce) {
        this.hce = hce;
    }

    protected Hce getHce() {
        return hce;
    }
}
