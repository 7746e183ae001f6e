/*
 * Lists named BER tags in the EMV, MC and VISA categories, pairing each with a BerTag built from a
 * hex string and a string resource id for its label. Every BerTag is created once, when the enum
 * class is initialized, so a hex string that BerTag rejects makes initialization of the whole enum
 * fail. Lookups work in two ways: valueOf(BerTag) matches on both tag bytes and category, while
 * findByHexString matches on hex text alone. Because some hex values are declared under more than
 * one category, only the first kind of lookup can tell those constants apart.
 */
package cz.pb.hce.test_tool.emv_commons.model;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The BER TAG type.
 */
public enum BerTagType {
	// EMV
	FCI_TEMPLATE(new BerTag("6F", BerTagCategory.EMV),
			R.string.ber_tag_fci_template),
	DF_NAME(new BerTag("84", BerTagCategory.EMV),
			R.string.ber_tag_df_name),
	FCI_PROPRIETARY_TEMPLATE(new BerTag("A5", BerTagCategory.EMV),
			R.string.ber_tag_fci_proprietary_template),
	FCI_ISSUER_DISCRETIONARY_DATA(new BerTag("BF0C", BerTagCategory.EMV),
			R.string.ber_tag_fci_issuer_discretionary_data),
	APPLICATION_TEMPLATE(new BerTag("61", BerTagCategory.EMV),
			R.string.ber_tag_application_template),
	AID_CARD(new BerTag("4F", BerTagCategory.EMV),
			R.string.ber_tag_aid_card),
	KERNEL_IDENTIFIER(new BerTag("9F2A", BerTagCategory.EMV),
			R.string.ber_tag_kernel_identifier),
	APPLICATION_PRIORITY_INDICATOR(new BerTag("87", BerTagCategory.EMV),
			R.string.ber_tag_application_priority_indicator),
	APPLICATION_LABEL(new BerTag("50", BerTagCategory.EMV),
			R.string.ber_tag_application_label),
	LANGUAGE_PREFERENCE(new BerTag("5F2D", BerTagCategory.EMV),
			R.string.ber_tag_language_preference),
	PDOL(new BerTag("9F38", BerTagCategory.EMV),
			R.string.ber_tag_pdol),
	ISSUER_CODE_TABLE_INDEX(new BerTag("9F11", BerTagCategory.EMV),
			R.string.ber_tag_issuer_code_table_index),
	APPLICATION_PREFERRED_NAME(new BerTag("9F12", BerTagCategory.EMV),
			R.string.ber_tag_application_preferred_name),
	ISSUER_URL(new BerTag("5F50", BerTagCategory.EMV),
			R.string.ber_tag_issuer_url),
	LOG_ENTRY(new BerTag("9F4D", BerTagCategory.EMV),
			R.string.ber_tag_log_entry),
	COMMAND_TEMPLATE(new BerTag("83", BerTagCategory.EMV),
			R.string.ber_tag_command_template),
	RESPONSE_MESSAGE_TEMPLATE_2(new BerTag("77", BerTagCategory.EMV),
			R.string.ber_tag_response_message_template_2),
	AIP(new BerTag("82", BerTagCategory.EMV),
			R.string.ber_tag_aip),
	AFL(new BerTag("94", BerTagCategory.EMV),
			R.string.ber_tag_afl),
	EMV_PROPRIETARY_TEMPLATE(new BerTag("70", BerTagCategory.EMV),
			R.string.ber_tag_emv_proprietary_template),
	TRACK2_EQUIVALENT_DATA(new BerTag("57", BerTagCategory.EMV),
			R.string.ber_tag_track2_equivalent_data),
	PAN(new BerTag("5A", BerTagCategory.EMV),
			R.string.ber_tag_pan),
	CARDHOLDER_NAME(new BerTag("5F20", BerTagCategory.EMV),
			R.string.ber_tag_cardholder_name),
	APPLICATION_EXPIRATION_DATE(new BerTag("5F24", BerTagCategory.EMV),
			R.string.ber_tag_application_expiration_date),
	APPLICATION_EFFECTIVE_DATE(new BerTag("5F25", BerTagCategory.EMV),
			R.string.ber_tag_application_effective_date),
	ISSUER_COUNTRY_CODE(new BerTag("5F28", BerTagCategory.EMV),
			R.string.ber_tag_issuer_country_code),
	PSN(new BerTag("5F34", BerTagCategory.EMV),
			R.string.ber_tag_psn),
	CDOL1(new BerTag("8C", BerTagCategory.EMV),
			R.string.ber_tag_cdol1),
	CDOL2(new BerTag("8D", BerTagCategory.EMV),
			R.string.ber_tag_cdol2),
	CVM_LIST(new BerTag("8E", BerTagCategory.EMV),
			R.string.ber_tag_cvm_list),
	AUC(new BerTag("9F07", BerTagCategory.EMV),
			R.string.ber_tag_auc),
	APPLICATION_VERSION_NUMBER(new BerTag("9F08", BerTagCategory.EMV),
			R.string.ber_tag_application_version_number),
	ISSUER_ACTION_CODE_DEFAULT(new BerTag("9F0D", BerTagCategory.EMV),
			R.string.ber_tag_issuer_action_code_default),
	ISSUER_ACTION_CODE_DENIAL(new BerTag("9F0E", BerTagCategory.EMV),
			R.string.ber_tag_issuer_action_code_denial),
	ISSUER_ACTION_CODE_ONLINE(new BerTag("9F0F", BerTagCategory.EMV),
			R.string.ber_tag_issuer_action_code_online),
	APPLICATION_CURRENCY_CODE(new BerTag("9F42", BerTagCategory.EMV),
			R.string.ber_tag_application_currency_code),
	APPLICATION_CURRENCY_EXPONENT(new BerTag("9F44", BerTagCategory.EMV),
			R.string.ber_tag_application_currency_exponent),
	SDA_TAG_LIST(new BerTag("9F4A", BerTagCategory.EMV),
			R.string.ber_tag_sda_tag_list),
	SAD(new BerTag("93", BerTagCategory.EMV),
			R.string.ber_tag_sad),
	TRACK1_DISCRETIONARY_DATA(new BerTag("9F1F", BerTagCategory.EMV),
			R.string.ber_tag_track1_discretionary_data),
	PKI(new BerTag("8F", BerTagCategory.EMV),
			R.string.ber_tag_pki),
	ISSUER_PUBLIC_KEY_CERTIFICATE(new BerTag("90", BerTagCategory.EMV),
			R.string.ber_tag_issuer_public_key_certificate),
	ISSUER_PUBLIC_KEY_EXPONENT(new BerTag("9F32", BerTagCategory.EMV),
			R.string.ber_tag_issuer_public_key_exponent),
	ISSUER_PUBLIC_KEY_REMAINDER(new BerTag("92", BerTagCategory.EMV),
			R.string.ber_tag_issuer_public_key_remainder),
	ICC_PUBLIC_KEY_CERTIFICATE(new BerTag("9F46", BerTagCategory.EMV),
			R.string.ber_tag_icc_public_key_certificate),
	ICC_PUBLIC_KEY_EXPONENT(new BerTag("9F47", BerTagCategory.EMV),
			R.string.ber_tag_icc_public_key_exponent),
	ICC_PUBLIC_KEY_REMAINDER(new BerTag("9F48", BerTagCategory.EMV),
			R.string.ber_tag_icc_public_key_remainder),
	AMOUNT_AUTHORISED_NUMERIC(new BerTag("9F02", BerTagCategory.EMV),
			R.string.ber_tag_amount_authorised_numeric),
	AMOUNT_OTHER_NUMERIC(new BerTag("9F03", BerTagCategory.EMV),
			R.string.ber_tag_amount_other_numeric),
	TERMINAL_COUNTRY_CODE(new BerTag("9F1A", BerTagCategory.EMV),
			R.string.ber_tag_terminal_country_code),
	TVR(new BerTag("95", BerTagCategory.EMV),
			R.string.ber_tag_tvr),
	TRANSACTION_CURRENCY_CODE(new BerTag("5F2A", BerTagCategory.EMV),
			R.string.ber_tag_transaction_currency_code),
	TRANSACTION_DATE(new BerTag("9A", BerTagCategory.EMV),
			R.string.ber_tag_transaction_date),
	TRANSACTION_TYPE(new BerTag("9C", BerTagCategory.EMV),
			R.string.ber_tag_transaction_type),
	UN(new BerTag("9F37", BerTagCategory.EMV),
			R.string.ber_tag_un),
	TERMINAL_TYPE(new BerTag("9F35", BerTagCategory.EMV),
			R.string.ber_tag_terminal_type),
	DATA_AUTHENTICATION_CODE(new BerTag("9F45", BerTagCategory.EMV),
			R.string.ber_tag_data_authentication_code),
	ICC_DYNAMIC_NUMBER(new BerTag("9F4C", BerTagCategory.EMV),
			R.string.ber_tag_icc_dynamic_number),
	CVM_RESULTS(new BerTag("9F34", BerTagCategory.EMV),
			R.string.ber_tag_cvm_results),
	ATC(new BerTag("9F36", BerTagCategory.EMV),
			R.string.ber_tag_atc),
	IAD(new BerTag("9F10", BerTagCategory.EMV),
			R.string.ber_tag_iad),
	CID(new BerTag("9F27", BerTagCategory.EMV),
			R.string.ber_tag_cid),
	SDAD(new BerTag("9F4B", BerTagCategory.EMV),
			R.string.ber_tag_sdad),
	AC(new BerTag("9F26", BerTagCategory.EMV),
			R.string.ber_tag_ac),
	// Master Card
	MASTER_CARD_THIRD_PARTY_DATA(new BerTag("9F6E", BerTagCategory.MC),
			R.string.ber_tag_master_card_third_party_data),
	MASTER_CARD_ACI(new BerTag("9F5D", BerTagCategory.MC),
			R.string.ber_tag_master_card_aci),
	MASTER_CARD_DS_ID(new BerTag("9F5E", BerTagCategory.MC),
			R.string.ber_tag_master_card_ds_id),
	/**
	 * 9F6C is also declared as VISA_CTQ, so findByHexString on this tag's hex string returns both
	 * constants, this one first because it is declared earlier.
	 */
	MASTER_CARD_MAGSTRIPE_APPLICATION_VERSION(new BerTag("9F6C", BerTagCategory.MC),
			R.string.ber_tag_master_card_magstripe_application_version),
	MASTER_CARD_PCVC3_TRACK1(new BerTag("9F62", BerTagCategory.MC),
			R.string.ber_tag_master_card_pcvc3_track1),
	MASTER_CARD_PUNATC_TRACK1(new BerTag("9F63", BerTagCategory.MC),
			R.string.ber_tag_master_card_punatc_track1),
	MASTER_CARD_TRACK1_EQUIVALENT_DATA(new BerTag("56", BerTagCategory.MC),
			R.string.ber_tag_master_card_track1_equivalent_data),
	MASTER_CARD_NATC_TRACK1(new BerTag("9F64", BerTagCategory.MC),
			R.string.ber_tag_master_card_natc_track1),
	MASTER_CARD_PCVC3_TRACK2(new BerTag("9F65", BerTagCategory.MC),
			R.string.ber_tag_master_card_pcvc3_track2),
	/**
	 * 9F66 is shared with VISA_TTQ. valueOf(BerTag) still picks one of the two, because
	 * BerTag.equals also compares the category.
	 */
	MASTER_CARD_PUNATC_TRACK2(new BerTag("9F66", BerTagCategory.MC),
			R.string.ber_tag_master_card_punatc_track2),
	MASTER_CARD_TRACK2_EQUIVALENT_DATA(new BerTag("9F6B", BerTagCategory.MC),
			R.string.ber_tag_master_card_track2_equivalent_data),
	MASTER_CARD_NATC_TRACK2(new BerTag("9F67", BerTagCategory.MC),
			R.string.ber_tag_master_card_natc_track2),
	// VISA
	VISA_TTQ(new BerTag("9F66", BerTagCategory.VISA),
			R.string.ber_tag_visa_ttq),
	VISA_CTQ(new BerTag("9F6C", BerTagCategory.VISA),
			R.string.ber_tag_visa_ctq),
	/**
	 * Shares 9F5D with MASTER_CARD_ACI. A BerTag for 9F5D with category VISA resolves here, one
	 * with category MC resolves to MASTER_CARD_ACI, and one with category EMV resolves to neither.
	 */
	VISA_AOSA(new BerTag("9F5D", BerTagCategory.VISA),
			R.string.ber_tag_visa_aosa),
	VISA_CARD_AUTHENTICATION_RELATED_DATA(new BerTag("9F69", BerTagCategory.VISA),
			R.string.ber_tag_visa_card_authentication_related_data),
	;

	/**
	 * The lookups below rely on this tag's equals: equal byte arrays and the same category. Its
	 * hashCode uses only the bytes, so tags that share bytes across categories collide in hashed
	 * collections but are not equal.
	 */
	private final BerTag berTag;
	/**
	 * An Android string resource id from the generated R class, stored as a plain int and not
	 * resolved here. Callers need a Context or Resources to turn it into display text.
	 */
	private final int labelResId;

	/**
	 * Runs once per constant, in declaration order, during class initialization. Each BerTag
	 * argument is constructed and validated before it is stored here.
	 */
	private BerTagType(BerTag berTag, int labelResId) {
		this.berTag = berTag;
		this.labelResId = labelResId;
	}

	public BerTag getBerTag() {
		return berTag;
	}

	public int getLabelResId() {
		return labelResId;
	}

	/**
	 * Get a BER TAG type for the given BER TAG out of supplied BER TAG type array.
	 * 
	 * @param berTagTypeArray The BER TAG type array ({@code null} gives {@code null}).
	 * @param berTag The BER TAG.
	 * @return A BER TAG type, otherwise {@code null}.
	 */
	public static BerTagType valueOf(BerTagType[] berTagTypeArray, BerTag berTag) {
		// Stays null when the array is null or nothing in it matches, so callers must check the
		// result for null.
		BerTagType result = null;
		if (berTagTypeArray != null) {
			// Scans in array order and stops at the first match. If the array held two constants
			// with equal tags, the later one could never be returned.
			for (BerTagType berTagType : berTagTypeArray) {
				// The call is made on the stored tag, so a null berTag argument throws no
				// exception here. BerTag.equals returns false for null, and the method then
				// returns null.
				if (berTagType.getBerTag().equals(berTag)) {
					result = berTagType;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Get a BER TAG type for the given BER TAG.
	 * 
	 * @param berTag The BER TAG.
	 * @return A BER TAG type, otherwise {@code null}.
	 */
	public static BerTagType valueOf(BerTag berTag) {
		// values() returns the constants in declaration order, so this overload searches all
		// categories in the order EMV, MC, VISA.
		return valueOf(BerTagType.values(), berTag);
	}

	/**
	 * Find a list of EMV tags for the given hex string.
	 * 
	 * @param hexString The hex string.
	 * @return A list of BER TAG types, otherwise {@code null}.
	 */
	public static List<BerTagType> findByHexString(String hexString) {
		// Null or empty input yields null. Any other input that matches nothing yields an empty
		// list, so callers can tell "no query" apart from "no match".
		List<BerTagType> result = null;
		if (!TextUtils.isEmpty(hexString)) {
			result = new ArrayList<BerTagType>();
			for (BerTagType berTagType : BerTagType.values()) {
				// Compares the text produced by getHexString for each stored tag, ignoring
				// category. The input must be written in the same letter case and format that
				// Utils.byteArrayToHexString produces, or nothing matches. For example, the hex
				// string of MASTER_CARD_NATC_TRACK1 matches that constant alone, while the hex
				// string of VISA_TTQ matches MASTER_CARD_PUNATC_TRACK2 and VISA_TTQ.
				if (berTagType.getBerTag().getHexString().equals(hexString)) {
					result.add(berTagType);
				}
			}
		}
		// The list is newly created on each call and holds the matches in declaration order, so
		// callers may change it without affecting later lookups.
		return result;
	}
}
