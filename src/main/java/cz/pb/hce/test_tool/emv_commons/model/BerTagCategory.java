package cz.pb.hce.test_tool.emv_commons.model;

/**
 * Holds the BER TAG category.
 */
public enum BerTagCategory {
	/**
	 * The category keeps scheme-specific tags apart where the schemes reuse the same tag bytes.
	 */
	EMV,
	MC, // MasterCard
	VISA, // VISA
	;
	
	private BerTagCategory() {}
	
	/**
	 * Index of the first BER TAG type.
	 */
	public static final int FIRST_BER_TAG_TYPE = 0;
	
	/**
	 * Index of the simple BER TAG type.
	 */
	public static final int SIMPLE_BER_TAG_TYPE = FIRST_BER_TAG_TYPE + 1;
}
