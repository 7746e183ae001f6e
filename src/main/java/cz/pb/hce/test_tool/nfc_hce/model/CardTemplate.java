package cz.pb.hce.test_tool.nfc_hce.model;

import java.io.File;
import java.io.Serializable;

/**
 * A loaded card template: its file, the card the card services answer from and the data tree
 * shown to the user. It travels in the card service configuration broadcast.
 */
public class CardTemplate implements Serializable {

    /**
     * The fields are final, but the Card and its maps stay mutable. The broadcast serializes the
     * whole object, so Card and CardTemplateData must stay serializable.
     */
    private final File cardTemplateFile;
    private final Card card;
    private final CardTemplateData cardTemplateData;

    public CardTemplate(File cardTemplateFile, Card card, CardTemplateData cardTemplateData) {
        this.cardTemplateFile = cardTemplateFile;
        this.card = card;
        this.cardTemplateData = cardTemplateData;
    }

    public File getCardTemplateFile() {
        return cardTemplateFile;
    }

    public Card getCard() {
        return card;
    }

    public CardTemplateData getCardTemplateData() {
        return cardTemplateData;
    }
}
