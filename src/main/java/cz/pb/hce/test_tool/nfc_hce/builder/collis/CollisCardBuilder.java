/*
 * Base for card builders of the Collis format: keeps the parsed card image given to its
 * constructor and hands it to subclasses through getCardImage.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.collis;

import cz.pb.hce.test_tool.nfc_hce.builder.CardBuilder;
import cz.pb.hce.test_tool.nfc_hce.model.collis.CardImage;

/**
 * Card builder of a Collis card image.
 */
public abstract class CollisCardBuilder extends CardBuilder {

    private final CardImage cardImage;

    protected CollisCardBuilder(CardImage cardImage) {
        this.cardImage = cardImage;
    }

    protected CardImage getCardImage() {
        return cardImage;
    }
}
