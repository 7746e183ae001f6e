/*
 * Persistent Realm record for a response: data bytes, code bytes and a list of TlvItem entries
 * linked as separate Realm objects. Each part is set on its own, and nothing checks that the list
 * matches the data bytes.
 */
package cz.pb.hce.test_tool.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class RApduItem extends RealmObject {

    public static final String FIELD_NAME_DATA = "data";
    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_TLV_ITEM_LIST = "tlvItemList";

    private byte[] data;
    private byte[] code;
    private RealmList<TlvItem> tlvItemList;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getCode() {
        return code;
    }

    public void setCode(byte[] code) {
        this.code = code;
    }

    public RealmList<TlvItem> getTlvItemList() {
        return tlvItemList;
    }

    public void setTlvItemList(RealmList<TlvItem> tlvItemList) {
        this.tlvItemList = tlvItemList;
    }
}
