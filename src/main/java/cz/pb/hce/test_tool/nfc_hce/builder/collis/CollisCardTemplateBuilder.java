/*
 * Binds the generic template loading to the Collis format: files are parsed into CardImage, and
 * their data tree comes from CollisCardTemplateDataInterpreter.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.collis;

import cz.pb.hce.test_tool.nfc_hce.builder.CardTemplateBuilder;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;
import cz.pb.hce.test_tool.nfc_hce.model.collis.CardImage;

/**
 * Card template builder of the Collis card image format.
 */
public class CollisCardTemplateBuilder extends CardTemplateBuilder<CardImage> {

    public CollisCardTemplateBuilder() {
        super(CardImage.class);
    }

    @Override
    protected CardTemplateData interpret(CardImage cardImage) {
        return CollisCardTemplateDataInterpreter.build(cardImage);
    }
}
