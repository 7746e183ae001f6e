/*
 * Persistent Realm record of one type, length and value triple as raw bytes, plus a BerTagCategory
 * kept through its enum name.
 */
package cz.pb.hce.test_tool.model;

import cz.pb.hce.test_tool.emv_commons.model.BerTagCategory;

import io.realm.RealmObject;

public class TlvItem extends RealmObject {

    private byte[] type;
    private byte[] length;
    private byte[] value;
    // BerTagCategory name, stored as a string
    private String category;

    public byte[] getType() {
        return type;
    }

    public void setType(byte[] type) {
        this.type = type;
    }

    public byte[] getLength() {
        return length;
    }

    public void setLength(byte[] length) {
        this.length = length;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public BerTagCategory getBerTagCategory() {
        // valueOf throws IllegalArgumentException if the stored string is not a constant name, and
        // NullPointerException if category was never set.
        return BerTagCategory.valueOf(category);
    }

    public void setBerTagCategory(BerTagCategory berTagCategory) {
        // Passing null throws NullPointerException before anything is stored.
        this.category = berTagCategory.name();
    }
}
