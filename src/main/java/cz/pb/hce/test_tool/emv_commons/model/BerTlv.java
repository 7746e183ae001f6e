package cz.pb.hce.test_tool.emv_commons.model;

import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;

import java.io.Serializable;

/**
 * The BER TLV object model.
 */
public class BerTlv implements Serializable {

	private final BerTag berTag;

	/**
	 * The length is stored in encoded form next to the value and is kept in sync only through the
	 * constructors and setValue.
	 */
	private byte[] byteArrayLength;
	
	private byte[] byteArrayValue;

	/**
	 * BER TLV constructor.
	 * 
	 * @param berTag The BER TAG (can not be {@code null}).
	 * @throws IllegalArgumentException If invalid BER TAG is provided.
	 */
	public BerTlv(BerTag berTag) {
		super();
		if (berTag == null) throw new IllegalArgumentException("Invalid input BER TLV type.");
		this.berTag = berTag;
		// A tag-only TLV starts with the LC_00 length and a null value until setValue is called.
		this.byteArrayLength = CommandApdu.LC_00;
	}

	/**
	 * BER TLV constructor.
	 * 
	 * @param berTag The BER TAG (can not be {@code null}).
	 * @param value The BER VALUE (can not be {@code null}).
	 * @throws IllegalArgumentException If invalid BER TAG or VALUE is provided.
	 */
	public BerTlv(BerTag berTag, byte[] value) {
		super();
		if (berTag == null) throw new IllegalArgumentException("Invalid input BER TLV type.");
		if (value == null) throw new IllegalArgumentException("Invalid input BER TLV value.");
		this.berTag = berTag;
		// The value array is kept by reference; changing its contents afterwards leaves the stored
		// length stale.
		this.byteArrayLength = Utils.getLength(value);
		this.byteArrayValue = value;
	}

	/**
	 * Get the BER TAG.
	 * 
	 * @return The BER TAG.
	 */
	public BerTag getBerTag() {
		return berTag;
	}

	/**
	 * Get BER LENGTH byte array.
	 * 
	 * @return BER LENGTH byte array
	 */
	public byte[] getLength() {
		return byteArrayLength;
	}

	/**
	 * Get BER VALUE byte array.
	 * 
	 * @return BER VALUE byte array
	 */
	public byte[] getValue() {
		return byteArrayValue;
	}
	
	/**
	 * Set BER VALUE byte array.
	 * 
	 * @param value The BER VALUE.
	 */
	public void setValue(byte[] value) {
		// The length is recomputed on every set, so Utils.getLength decides what a null value
		// produces.
		this.byteArrayValue = value;
		this.byteArrayLength = Utils.getLength(value);
	}

}
