/*
 * Persistent Realm record of six transaction values, each kept as a raw byte array rather than as
 * a decoded number, date or code. The class does no parsing, formatting or validation, so reading
 * the bytes is left to the caller. The setters accept any length, including empty or null. The
 * FIELD_NAME constants repeat the field names exactly and must change together with them.
 */
package cz.pb.hce.test_tool.model;

import io.realm.RealmObject;

public class HistoryExtractedData extends RealmObject {

    public static final String FIELD_NAME_TRANSACTION_DATE = "transactionDate";
    public static final String FIELD_NAME_TRANSACTION_TYPE = "transactionType";
    public static final String FIELD_NAME_TERMINAL_COUNTRY_CODE = "terminalCountryCode";
    public static final String FIELD_NAME_TRANSACTION_CURRENCY_CODE = "transactionCurrencyCode";
    public static final String FIELD_NAME_AMOUNT_AUTHORISED_NUMERIC = "amountAuthorisedNumeric";
    public static final String FIELD_NAME_AMOUNT_OTHER_NUMERIC = "amountOtherNumeric";

    /**
     * Values stay in their encoded byte form, so comparing two dates or two amounts needs
     * Arrays.equals; == only compares array references.
     */
    private byte[] transactionDate;
    private byte[] transactionType;
    private byte[] terminalCountryCode;
    private byte[] transactionCurrencyCode;
    private byte[] amountAuthorisedNumeric;
    private byte[] amountOtherNumeric;

    public byte[] getAmountAuthorisedNumeric() {
        return amountAuthorisedNumeric;
    }

    public void setAmountAuthorisedNumeric(byte[] amountAuthorisedNumeric) {
        this.amountAuthorisedNumeric = amountAuthorisedNumeric;
    }

    public byte[] getAmountOtherNumeric() {
        return amountOtherNumeric;
    }

    public void setAmountOtherNumeric(byte[] amountOtherNumeric) {
        this.amountOtherNumeric = amountOtherNumeric;
    }

    public byte[] getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(byte[] terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public byte[] getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public void setTransactionCurrencyCode(byte[] transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public byte[] getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(byte[] transactionDate) {
        this.transactionDate = transactionDate;
    }

    public byte[] getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(byte[] transactionType) {
        this.transactionType = transactionType;
    }
}
