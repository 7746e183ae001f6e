/*
 * Persistent Realm record for one step of a History: a label resource id, a CApduItem, an
 * RApduItem, an error message and a response duration in nanoseconds. The two APDU items are Realm
 * links and may be null. Nothing here requires any particular combination of them and
 * errorMessage.
 */
package cz.pb.hce.test_tool.model;

import io.realm.RealmObject;

public class HistoryItem extends RealmObject {

    public static final String FIELD_NAME_LABEL_RES_ID = "labelResId";
    public static final String FIELD_NAME_C_APDU_ITEM = "cApduItem";
    public static final String FIELD_NAME_R_APDU_ITEM = "rApduItem";
    public static final String FIELD_NAME_ERROR_MESSAGE = "errorMessage";
    public static final String FIELD_NAME_RESPONSE_DURATION_NANOS = "responseDurationNanos";

    private int labelResId;
    private CApduItem cApduItem;
    private RApduItem rApduItem;
    private String errorMessage;
    /**
     * A primitive long, so an unset duration reads as 0 rather than null; a stored 1500000 means
     * 1.5 milliseconds.
     */
    private long responseDurationNanos;

    public int getLabelResId() {
        return labelResId;
    }

    public void setLabelResId(int labelResId) {
        this.labelResId = labelResId;
    }

    public CApduItem getCApduItem() {
        return cApduItem;
    }

    public void setCApduItem(CApduItem cApduItem) {
        this.cApduItem = cApduItem;
    }

    public RApduItem getRApduItem() {
        return rApduItem;
    }

    public void setRApduItem(RApduItem rApduItem) {
        this.rApduItem = rApduItem;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getResponseDurationNanos() {
        return responseDurationNanos;
    }

    public void setResponseDurationNanos(long responseDurationNanos) {
        this.responseDurationNanos = responseDurationNanos;
    }
}
