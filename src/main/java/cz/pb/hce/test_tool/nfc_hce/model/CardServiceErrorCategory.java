/*
 * Sorts each error broadcast into one of six categories. Each constant holds only the string
 * resource that gives its label.
 */
package cz.pb.hce.test_tool.nfc_hce.model;

import cz.pb.hce.test_tool.nfc_hce.R;

/**
 * Category of an error broadcast, with its label.
 */
public enum CardServiceErrorCategory {

    APDU(R.string.error_category_apdu),
    CARD_READER(R.string.error_category_card_reader),
    CARD_SERVICE(R.string.error_category_card_service),
    CARD_TEMPLATE(R.string.error_category_card_template),
    CARD_TEMPLATE_DATA(R.string.error_category_card_template_data),
    DEVICE(R.string.error_category_device);

    /**
     * This is an Android string resource id, not text. Resolve it through the app's Resources
     * before showing it.
     */
    private final int labelResId;

    CardServiceErrorCategory(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
