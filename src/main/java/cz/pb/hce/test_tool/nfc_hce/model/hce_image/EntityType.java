package cz.pb.hce.test_tool.nfc_hce.model.hce_image;

/**
 * Entity of a TLV that has one: a constructed TLV holds child TLVs.
 */
public enum EntityType {
    /**
     * The only entity; a TLV without one is primitive and holds data.
     */
    CONSTRUCTED
}
