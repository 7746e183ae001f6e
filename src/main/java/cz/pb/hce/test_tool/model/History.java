/*
 * Persistent Realm record for one history entry: a creation time, the path of the card template
 * file, an ordered list of HistoryItem entries and one HistoryExtractedData summary. The list and
 * the summary are Realm links, so the items and the extracted data are stored as separate objects
 * that this record references.
 */
package cz.pb.hce.test_tool.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class History extends RealmObject {

    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_CREATED = "created";
    public static final String FIELD_NAME_CARD_TEMPLATE_FILE_PATH = "cardTemplateFilePath";
    public static final String FIELD_NAME_HISTORY_ITEM_LIST = "historyItemList";
    public static final String FIELD_NAME_HISTORY_EXTRACTED_DATA = "historyExtractedData";

    /**
     * Primary key, so two stored History objects cannot share the same id.
     */
    @PrimaryKey
    private String id;
    private Date created;
    private String cardTemplateFilePath;
    /**
     * A RealmList keeps its order, so items read back in the order they were added.
     */
    private RealmList<HistoryItem> historyItemList;
    private HistoryExtractedData historyExtractedData;

    public String getId() {
        return id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCardTemplateFilePath() {
        return cardTemplateFilePath;
    }

    public void setCardTemplateFilePath(String cardTemplateFilePath) {
        this.cardTemplateFilePath = cardTemplateFilePath;
    }

    public RealmList<HistoryItem> getHistoryItemList() {
        return historyItemList;
    }

    public void setHistoryItemList(RealmList<HistoryItem> historyItemList) {
        this.historyItemList = historyItemList;
    }

    public HistoryExtractedData getHistoryExtractedData() {
        return historyExtractedData;
    }

    public void setHistoryExtractedData(HistoryExtractedData historyExtractedData) {
        this.historyExtractedData = historyExtractedData;
    }
}
