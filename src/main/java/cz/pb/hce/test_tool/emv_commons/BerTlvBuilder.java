package cz.pb.hce.test_tool.emv_commons;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder of BER TLV data: a sequence of sibling TLVs, or a constructed template with children.
 */
public class BerTlvBuilder {

    // null for a sequence of siblings
    private final BerTag berTag;

    // null for a sequence or a constructed template
    private final byte[] value;

    // replaces value in the injected encoding when not null
    private final byte[] injectedValue;

    /**
     * A primitive TLV never has children. The constructor that makes primitive builders is
     * private, and this class never adds children to them.
     */
    private final List<BerTlvBuilder> children = new ArrayList<BerTlvBuilder>();

    /**
     * Creates a builder of a sequence of sibling TLVs.
     */
    public BerTlvBuilder() {
        this(null, null, null);
    }

    /**
     * Creates a builder of a constructed template.
     *
     * @param berTag The template BER TAG.
     */
    public BerTlvBuilder(BerTag berTag) {
        this(berTag, null, null);

        // Checked after this(...), which Java requires to come first.
        if (null == berTag) {
            throw new IllegalArgumentException("Invalid input BER TAG.");
        }
    }

    private BerTlvBuilder(BerTag berTag, byte[] value, byte[] injectedValue) {
        this.berTag = berTag;
        this.value = value;
        this.injectedValue = injectedValue;
    }

    /**
     * Adds the content of the builder: its template, or all its sibling TLVs.
     *
     * @param berTlvBuilder Builder to add.
     */
    public void add(BerTlvBuilder berTlvBuilder) {
        if (null == berTlvBuilder) {
            throw new IllegalArgumentException("Invalid input BER TLV builder.");
        }

        // A sequence's children are copied now, so TLVs added to it later are not seen here. A
        // template is added by reference, so later additions to it are seen.
        if (null == berTlvBuilder.berTag) {
            children.addAll(berTlvBuilder.children);
        } else {
            children.add(berTlvBuilder);
        }
    }

    /**
     * Adds a primitive TLV.
     *
     * @param berTag The BER TAG.
     * @param src Source byte array of the value.
     * @param offset Start index of the value in the source.
     * @param length Length of the value.
     */
    public void addByteArray(BerTag berTag, byte[] src, int offset, int length) {
        if (null == berTag) {
            throw new IllegalArgumentException("Invalid input BER TAG.");
        }

        if (null == src) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        // The value is copied, so later changes to src do not show. A range running past the end
        // of src is padded with zeros.
        children.add(new BerTlvBuilder(berTag, Arrays.copyOfRange(src, offset, offset + length), null));
    }

    /**
     * Adds a primitive TLV; a null or empty hex string adds nothing.
     *
     * @param berTag The BER TAG.
     * @param hexString Hex string of the value.
     */
    public void addHexString(BerTag berTag, String hexString) {
        addHexString(berTag, hexString, null);
    }

    /**
     * Adds a primitive TLV whose value is replaced by the injected data in the injected encoding;
     * a null or empty hex string adds nothing, a null or empty injected hex string injects nothing.
     *
     * @param berTag The BER TAG.
     * @param hexString Hex string of the value.
     * @param injectedHexString Hex string of the injected data.
     */
    public void addHexString(BerTag berTag, String hexString, String injectedHexString) {
        if (null == berTag) {
            throw new IllegalArgumentException("Invalid input BER TAG.");
        }

        // An empty hex value adds no TLV at all, not a zero-length one.
        if (!TextUtils.isEmpty(hexString)) {
            children.add(new BerTlvBuilder(berTag, Utils.hexStringToByteArray(hexString),
                    TextUtils.isEmpty(injectedHexString) ? null : Utils.hexStringToByteArray(injectedHexString)));
        }
    }

    /**
     * Builds the BER encoding.
     *
     * @return Encoded data.
     */
    public byte[] buildByteArray() {
        return build(false);
    }

    /**
     * Builds the BER encoding with the injected data in place of the values they replace.
     *
     * @return Encoded data.
     */
    public byte[] buildInjectedByteArray() {
        return build(true);
    }

    /**
     * Returns the TLVs in encoding order; a constructed template has a null value and is followed
     * by its children, injected TLVs carry the injected data.
     *
     * @return List of BER TLVs.
     */
    public List<BerTlv> getBerTlvList() {
        List<BerTlv> berTlvList = new ArrayList<BerTlv>();

        addBerTlvs(berTlvList);

        return berTlvList;
    }

    private void addBerTlvs(List<BerTlv> berTlvList) {
        if (null != berTag) {
            // Pre-order: template A holding B and C gives A, B, C.
            berTlvList.add(null == value ? new BerTlv(berTag)
                    : new BerTlv(berTag, null == injectedValue ? value : injectedValue));
        }

        for (BerTlvBuilder child : children) {
            child.addBerTlvs(berTlvList);
        }
    }

    private byte[] build(boolean injected) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        if (null != value) {
            // The injected data may differ in length from the value. The length field below is
            // computed from the bytes actually written.
            byte[] data = (injected && null != injectedValue) ? injectedValue : value;
            content.write(data, 0, data.length);
        }

        for (BerTlvBuilder child : children) {
            byte[] data = child.build(injected);
            content.write(data, 0, data.length);
        }

        // A sequence has no tag, so its children are concatenated without a header.
        if (null == berTag) {
            return content.toByteArray();
        }

        byte[] data = content.toByteArray();
        // The template length covers all nested TLVs, each already encoded with its own tag and
        // length.
        byte[] length = Utils.getLength(data);

        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.write(berTag.getByteArray(), 0, berTag.getByteArray().length);
        tlv.write(length, 0, length.length);
        tlv.write(data, 0, data.length);

        return tlv.toByteArray();
    }
}
