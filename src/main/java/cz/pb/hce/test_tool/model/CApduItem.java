/*
 * Persistent Realm record that holds one command as four separate byte arrays: header, lc, data
 * and le. Nothing here checks lengths or content, so the setters store any array as given,
 * including empty or null.
 */
package cz.pb.hce.test_tool.model;

import io.realm.RealmObject;

public class CApduItem extends RealmObject {

    /**
     * Each constant must match its field's name exactly, so renaming a field means updating its
     * constant too.
     */
    public static final String FIELD_NAME_HEADER = "header";
    public static final String FIELD_NAME_LC = "lc";
    public static final String FIELD_NAME_DATA = "data";
    public static final String FIELD_NAME_LE = "le";

    private byte[] header;
    private byte[] lc;
    private byte[] data;
    private byte[] le;

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getLc() {
        return lc;
    }

    public void setLc(byte[] lc) {
        this.lc = lc;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getLe() {
        return le;
    }

    public void setLe(byte[] le) {
        this.le = le;
    }
}
