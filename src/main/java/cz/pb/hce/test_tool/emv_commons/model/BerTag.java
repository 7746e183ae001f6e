package cz.pb.hce.test_tool.emv_commons.model;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.Utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The BER TAG object model.
 */
public class BerTag implements Serializable {

	private static final byte ASCII_SPACE = 0x20;
	
	private static final int POSITION_START = 0;
	
	private final byte[] byteArray;

	private final BerTagCategory berTagCategory;

	/**
	 * BER TAG constructor.
	 * 
	 * @param byteArray The input byte array.
	 * @param category The BER TAG category.
	 * @throws IllegalArgumentException If invalid byte array or BER TAG category is provided.
	 */
	public BerTag(byte[] byteArray, BerTagCategory category) {
		super();
		// The array is kept by reference, so later changes to the caller's array change this tag.
		if (byteArray == null) throw new IllegalArgumentException("Invalid input byte array.");
		if (category == null) throw new IllegalArgumentException("Invalid input BER TAG category.");
		this.byteArray = byteArray;
		this.berTagCategory = category;
	}

	/**
	 * BER TAG constructor.
	 * 
	 * @param byteArray The input byte array.
	 * @param offset The source array offset.
	 * @param length The source array length.
	 * @param category The BER TAG category.
	 * @throws IllegalArgumentException If invalid byte array or BER TAG category is provided.
	 */
	public BerTag(byte[] byteArray, int offset, int length, BerTagCategory category) {
		super();
		if (byteArray == null) throw new IllegalArgumentException("Invalid input byte array.");
		if (category == null) throw new IllegalArgumentException("Invalid input BER TAG category.");
		// Unlike the array-only constructor this one copies, so the tag does not share the
		// caller's buffer; arraycopy throws if offset and length overrun the source.
		this.byteArray = new byte[length];
		System.arraycopy(byteArray, offset, this.byteArray, POSITION_START, length);
		this.berTagCategory = category;
	}

	/**
	 * BER TAG constructor.
	 * 
	 * @param hexString The input hex string.
	 * @param category The BER TAG category.
	 * @throws IllegalArgumentException If invalid hex string or BER TAG category is provided.
	 */
	public BerTag(String hexString, BerTagCategory category) {
		super();
		// Rejects null and "" before conversion; what a malformed or odd-length string yields
		// depends on Utils.hexStringToByteArray.
		if (TextUtils.isEmpty(hexString)) throw new IllegalArgumentException("Invalid input string.");
		if (category == null) throw new IllegalArgumentException("Invalid input BER TAG category.");
		this.byteArray = Utils.hexStringToByteArray(hexString);
		this.berTagCategory = category;
	}
	
	/**
	 * Get BER TAG byte array.
	 * 
	 * @return BER TAG byte array.
	 */
	public byte[] getByteArray() {
		// Returns the internal array itself, so a caller that writes to it changes this tag's
		// equality and hash code.
		return byteArray;
	}

	/**
	 * Get BER TAG hex string.
	 * 
	 * @return BER TAG hex string.
	 */
	public String getHexString() {		
		return Utils.byteArrayToHexString(byteArray);
	}

	/**
	 * Check whether the BER TAG is constructed or not.
	 * 
	 * @return true If the BER TAG is constructed.
	 */
	public boolean isConstructed() {
		// bit b6 (0x20) of the first byte marks a constructed tag
		return (byteArray[POSITION_START] & 0x20) != 0;
	}

	/**
	 * Get the BER TAG category.
	 * 
	 * @return BER TAG category.
	 */
	public BerTagCategory getBerTagCategory() {
		return berTagCategory;
	}

	@Override
	public boolean equals(Object object) {
		// Two tags are equal only when both the bytes and the category match, so "9F66" under MC
		// and under VISA are different tags.
		boolean result = false;
		if (this == object) {
			result = true;
		} else if (object != null && getClass() == object.getClass()) {
			BerTag that = (BerTag) object;
			result = Arrays.equals(byteArray, that.byteArray) &&
					berTagCategory == that.getBerTagCategory();
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The hash uses only the bytes, which stays consistent with equals: equal tags always
		// share bytes, while same-byte tags of different categories simply collide.
		return Arrays.hashCode(byteArray);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// isConstructed reads the first byte, so an empty tag byte array makes toString throw.
		sb.append(isConstructed() ? "constructed: " : "primitive: ");
		sb.append(getHexString());
		sb.append(", category: ").append(berTagCategory.toString());
		return sb.toString();
	}

}
