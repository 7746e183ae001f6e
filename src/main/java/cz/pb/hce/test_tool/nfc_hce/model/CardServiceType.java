/*
 * Lists the three card service configurations the user can choose. For each one it holds the label
 * and icon resources, the string resource that names the card template directory, and the classes
 * of the card service, template builder, card builder and card reader. Picking a constant
 * therefore fixes together how templates are read and built into a card and which service and
 * reader use that card. Every entry uses the same reader class.
 */
package cz.pb.hce.test_tool.nfc_hce.model;

import cz.pb.hce.test_tool.nfc_hce.R;
import cz.pb.hce.test_tool.nfc_hce.builder.CardBuilder;
import cz.pb.hce.test_tool.nfc_hce.builder.CardTemplateBuilder;
import cz.pb.hce.test_tool.nfc_hce.builder.collis.CollisCardTemplateBuilder;
import cz.pb.hce.test_tool.nfc_hce.builder.collis.CollisMasterCardBuilder;
import cz.pb.hce.test_tool.nfc_hce.builder.hce_image.HceImageCardTemplateBuilder;
import cz.pb.hce.test_tool.nfc_hce.builder.hce_image.HceImageEmvCardBuilder;
import cz.pb.hce.test_tool.nfc_hce.reader.CardReader;
import cz.pb.hce.test_tool.nfc_hce.service.CardService;
import cz.pb.hce.test_tool.nfc_hce.service.MasterCardService;
import cz.pb.hce.test_tool.nfc_hce.service.VisaService;

/**
 * The card service types the user can choose. The constant name is what the preferences store.
 * Arguments are: label, icon, card template directory path, card service, card template builder,
 * card builder and card reader classes (created by reflection).
 */
public enum CardServiceType {

    /**
     * This is the only entry that uses the Collis builders, and it pairs them with the MasterCard
     * service.
     */
    MASTER_CARD_COLLIS(R.string.service_master_card_collis, R.drawable.ic_master_card,
            R.string.card_template_path_collis_master_card, MasterCardService.class,
            CollisCardTemplateBuilder.class, CollisMasterCardBuilder.class, CardReader.class),

    /**
     * Uses the same service as the entry above but the HCE image builders and a different template
     * path. Template format and service are therefore chosen separately.
     */
    MASTER_CARD_HCE_IMAGE(R.string.service_master_card_hce_image, R.drawable.ic_master_card,
            R.string.card_template_path_hce_image_master_card, MasterCardService.class,
            HceImageCardTemplateBuilder.class, HceImageEmvCardBuilder.class, CardReader.class),

    /**
     * Shares the HCE image builders with MASTER_CARD_HCE_IMAGE. Only the service, label, icon and
     * template path differ.
     */
    VISA_HCE_IMAGE(R.string.service_visa_hce_image, R.drawable.ic_visa,
            R.string.card_template_path_hce_image_visa, VisaService.class,
            HceImageCardTemplateBuilder.class, HceImageEmvCardBuilder.class, CardReader.class);

    private final int labelResId;
    private final int iconResId;
    private final int cardTemplatePathResId;
    /**
     * The service, builder and reader are stored as classes, not instances, so the enum holds no
     * per-session objects. The bounded wildcards make a class of the wrong kind a compile error.
     */
    private final Class<? extends CardService> cardService;
    private final Class<? extends CardTemplateBuilder> cardTemplateBuilder;
    private final Class<? extends CardBuilder> cardBuilder;
    private final Class<? extends CardReader> cardReader;

    /**
     * The first three parameters are all int resource ids, so swapping two of them still compiles.
     * Any change to the order must be made in all three constants.
     */
    CardServiceType(int labelResId, int iconResId, int cardTemplatePathResId,
                    Class<? extends CardService> cardService,
                    Class<? extends CardTemplateBuilder> cardTemplateBuilder,
                    Class<? extends CardBuilder> cardBuilder, Class<? extends CardReader> cardReader) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
        this.cardTemplatePathResId = cardTemplatePathResId;
        this.cardService = cardService;
        this.cardTemplateBuilder = cardTemplateBuilder;
        this.cardBuilder = cardBuilder;
        this.cardReader = cardReader;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the resource id of the path string, not the path itself.
     */
    public int getCardTemplatePathResId() {
        return cardTemplatePathResId;
    }

    public Class<? extends CardService> getCardService() {
        return cardService;
    }

    public Class<? extends CardTemplateBuilder> getCardTemplateBuilder() {
        return cardTemplateBuilder;
    }

    public Class<? extends CardBuilder> getCardBuilder() {
        return cardBuilder;
    }

    public Class<? extends CardReader> getCardReader() {
        return cardReader;
    }
}
