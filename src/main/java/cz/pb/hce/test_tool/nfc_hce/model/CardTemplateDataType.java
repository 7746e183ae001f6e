package cz.pb.hce.test_tool.nfc_hce.model;

/**
 * How a card template data entry is shown: the tree's root header, a name/value row, or a list
 * heading (primary, secondary, secondary labeled) followed by its entries.
 */
public enum CardTemplateDataType {
    /**
     * Only SIMPLE entries are guaranteed to carry no list of entries.
     */
    HEADER,
    SIMPLE,
    LIST_PRIMARY,
    LIST_SECONDARY,
    LIST_SECONDARY_LABELED
}
