package cz.pb.hce.test_tool.nfc_hce.builder;

import cz.pb.hce.test_tool.nfc_hce.model.Card;

/**
 * Builds the prepared answers of the emulated card from a parsed card template. A card builder
 * class has a public constructor taking the parsed template (see {@link CardTemplateBuilder}).
 */
public abstract class CardBuilder {

    /**
     * @return The card built from the template.
     */
    public abstract Card build();
}
