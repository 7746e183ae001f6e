package cz.pb.hce.test_tool.nfc_hce.model;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the card template data tree shown on the card template data page: a label, an
 * optional label info and value, and the entries under it.
 */
public class CardTemplateData implements Serializable {

    private final int labelResId;
    private final CardTemplateDataType cardTemplateDataType;
    private final String labelInfo;
    private final String value;
    /**
     * This is null for a SIMPLE entry; the list constructors store whatever list they get, null
     * included.
     */
    private final List<CardTemplateData> cardTemplateDataList;

    /**
     * Simple name/value entry.
     *
     * @param labelResId Label resource identifier.
     * @param value      Value, can be {@code null}.
     */
    public CardTemplateData(int labelResId, String value) {
        // The label info is null and the type is always SIMPLE.
        this(labelResId, null, value);
    }

    /**
     * Simple name/value entry whose label is followed by an info text.
     *
     * @param labelResId Label resource identifier.
     * @param labelInfo  Label info, can be {@code null}.
     * @param value      Value, can be {@code null}.
     */
    public CardTemplateData(int labelResId, String labelInfo, String value) {
        this(labelResId, CardTemplateDataType.SIMPLE, labelInfo, value, null);
    }

    /**
     * Entry of the given type with entries under it.
     *
     * @param labelResId           Label resource identifier.
     * @param cardTemplateDataType Type of the entry.
     * @param cardTemplateDataList Entries under this one.
     */
    public CardTemplateData(int labelResId, CardTemplateDataType cardTemplateDataType,
                            List<CardTemplateData> cardTemplateDataList) {
        // Both the value and the label info are null here.
        this(labelResId, cardTemplateDataType, null, cardTemplateDataList);
    }

    /**
     * Entry of the given type with a value and entries under it.
     *
     * @param labelResId           Label resource identifier.
     * @param cardTemplateDataType Type of the entry.
     * @param value                Value, can be {@code null}.
     * @param cardTemplateDataList Entries under this one.
     */
    public CardTemplateData(int labelResId, CardTemplateDataType cardTemplateDataType, String value,
                            List<CardTemplateData> cardTemplateDataList) {
        this(labelResId, cardTemplateDataType, null, value, cardTemplateDataList);
    }

    /**
     * Every public constructor ends here, so the type check covers all entries; the SIMPLE
     * constructors can never trip it.
     */
    private CardTemplateData(int labelResId, CardTemplateDataType cardTemplateDataType, String labelInfo,
                             String value, List<CardTemplateData> cardTemplateDataList) {
        // An entry never holds a null type; the strings and the list may still be null.
        if (cardTemplateDataType == null) {
            throw new IllegalArgumentException("Invalid input card template data type.");
        }

        this.labelResId = labelResId;
        this.cardTemplateDataType = cardTemplateDataType;
        this.labelInfo = labelInfo;
        this.value = value;
        // The list is stored as given, not copied, and must be serializable for the entry to
        // travel in a broadcast.
        this.cardTemplateDataList = cardTemplateDataList;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public CardTemplateDataType getCardTemplateDataType() {
        return cardTemplateDataType;
    }

    public String getLabelInfo() {
        return labelInfo;
    }

    public String getValue() {
        return value;
    }

    public List<CardTemplateData> getCardTemplateDataList() {
        return cardTemplateDataList;
    }
}
