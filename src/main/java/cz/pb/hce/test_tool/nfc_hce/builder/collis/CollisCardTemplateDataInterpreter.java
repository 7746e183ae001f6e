/*
 * Converts a parsed card image into a labelled tree of CardTemplateData nodes: one HEADER root
 * whose children are sections for file properties, card properties, PSE, PPSE and each
 * application, each holding label/value leaves or nested groups. The public build method calls one
 * private transform method per section. Those methods delegate further down for ATR, keys, record
 * templates, recursively nested templates and MChip application data. Labels are Android string
 * resource ids. Leaf values come straight from model getters or are turned to text with toString,
 * either inline or through transformStringStructure. No state is shared between calls: each method
 * allocates its own child list and returns a new node, so only the order of add calls matters,
 * because it fixes the order of children in the tree.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.collis;

import cz.pb.hce.test_tool.nfc_hce.R;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateDataType;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Application;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Atr;
import cz.pb.hce.test_tool.nfc_hce.model.collis.CardImage;
import cz.pb.hce.test_tool.nfc_hce.model.collis.CardProperties;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Contactless;
import cz.pb.hce.test_tool.nfc_hce.model.collis.FciTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.collis.FileProperties;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Keys;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Ppse;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Pse;
import cz.pb.hce.test_tool.nfc_hce.model.collis.RecordTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.collis.RecordTemplates;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Template;
import cz.pb.hce.test_tool.nfc_hce.model.collis.master_card.MChipApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * CollisCardTemplateDataInterpreter which builds CardTemplateData structure
 * from CardImage data.
 */
public final class CollisCardTemplateDataInterpreter {

    /** Empty list value. */
    private static final String EMPTY_LIST_VALUE = "[]";

    /**
     * Constructor for static class.
     */
    private CollisCardTemplateDataInterpreter() {
        // Throwing here, and not only keeping the constructor private, means no instance can be
        // obtained even through reflection. Every method is static, so nothing ever needs an
        // instance.
        throw new AssertionError();
    }

    /**
     * Builds CardTemplateData structure from CardImage data.
     * @param cardImage card image data
     */
    public static CardTemplateData build(
            final CardImage cardImage) {

        // Collects the top-level sections in a fixed order: file properties, card properties, PSE,
        // PPSE, then applications. The list is created before the null check so that a null card
        // image still yields a valid root node with zero children.
        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        // With a null card image nothing below runs, and the result is a HEADER node labelled with
        // the card image resource and an empty child list. It is never null.
        if (cardImage != null) {

            // Each section helper is called even when its getter returns null. The four helpers
            // used here handle null themselves and return an empty section, so the four leading
            // sections are always present whenever the card image exists.
            cardTemplateDataList.add(
                    transformFileProperties(
                            cardImage.getFileProperties()));

            cardTemplateDataList.add(
                    transformCardProperties(
                            cardImage.getCardProperties()));

            cardTemplateDataList.add(
                    transformPse(
                            cardImage.getPse()));

            // Because the four fixed sections are added first, application nodes always start at
            // index 4 of the root's child list. For example, the second application sits at index
            // 5.
            cardTemplateDataList.add(
                    transformPpse(
                            cardImage.getPpse()));

            List<Application> applicationList = cardImage.getApplicationList();
            // A null application list is treated differently from an empty one. Null adds one
            // placeholder application node with no children, while an empty list adds no
            // application node at all. For example, null gives the root 5 children, an empty list
            // gives 4, and a list of three applications gives 7.
            if (applicationList == null) {
                // The placeholder uses the three-argument constructor with no summary text.
                // transformApplication, even for a null element, passes the EMPTY_LIST_VALUE text
                // as a summary, so the two empty cases differ in their summary.
                cardTemplateDataList.add(
                        new CardTemplateData(
                                R.string.collis_template_application,
                                CardTemplateDataType.LIST_PRIMARY,
                                new ArrayList<CardTemplateData>()));
            } else {
                // Each element becomes its own primary section, in list order. A null element is
                // accepted: transformApplication returns an empty node for it, with
                // EMPTY_LIST_VALUE as its summary, and does not throw.
                for (Application application : applicationList) {
                    cardTemplateDataList.add(
                            transformApplication(
                                    application));
                }
            }
        }

        // This is the only HEADER node built anywhere in this class. Application and the other
        // section nodes are LIST_PRIMARY, and every deeper grouping (ATR, keys, record templates,
        // templates, MChip data) is LIST_SECONDARY.
        return new CardTemplateData(
                R.string.collis_template_card_image,
                CardTemplateDataType.HEADER,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from file properties data.
     * @param fileProperties file properties data
     */
    private static CardTemplateData transformFileProperties(
            final FileProperties fileProperties) {

        // Receives four entries when file properties are present, in the order file, date/time,
        // created-by, author. Otherwise it stays empty, and the section is still returned with no
        // children.
        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        if (fileProperties != null) {
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_file_properties_file,
                            fileProperties.getFile()));
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_file_properties_date_time,
                            fileProperties.getDateTime()));
            // Created-by goes through transformStringStructure, not straight into the constructor.
            // It is stored as its toString form, and a null value stays null without toString
            // being called on it.
            cardTemplateDataList.add(
                    transformStringStructure(
                            fileProperties.getCreatedBy(),
                            R.string.collis_template_file_properties_created_by));
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_file_properties_author,
                            fileProperties.getAuthor()));
        }

        // Returned even when fileProperties is null, which is what lets build add it without its
        // own null check.
        return new CardTemplateData(
                R.string.collis_template_file_properties,
                CardTemplateDataType.LIST_PRIMARY,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from card properties data.
     * @param cardProperties card properties data
     */
    private static CardTemplateData transformCardProperties(
            final CardProperties cardProperties) {

        // Receives five children when card properties exist: blocked, guard time, protocol, an ATR
        // group and contactless. With null card properties it stays empty.
        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        if (cardProperties != null) {
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_card_properties_blocked,
                            cardProperties.getBlocked()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_card_properties_guard_time,
                            cardProperties.getGuardTime()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_card_properties_protocol,
                            cardProperties.getProtocol()));

            Atr atr = cardProperties.getAtr();
            List<CardTemplateData> cardTemplateDataListAtr =
                    new ArrayList<CardTemplateData>();
            // The sub-list gets its two entries, cold ATR then warm ATR, only when an ATR exists.
            // Otherwise the ATR group added below is still present but has no children.
            if (atr != null) {
                cardTemplateDataListAtr.add(
                        new CardTemplateData(
                                R.string.collis_template_card_properties_atr_cold_atr,
                                atr.getColdAtr()));
                cardTemplateDataListAtr.add(
                        new CardTemplateData(
                                R.string.collis_template_card_properties_atr_warm_atr,
                                atr.getWarmAtr()));
            }
            // The ATR group is added whenever card properties exist. It uses the three-argument
            // constructor, so unlike the keys group in transformApplication it carries no summary
            // text.
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_card_properties_atr,
                            CardTemplateDataType.LIST_SECONDARY,
                            cardTemplateDataListAtr));

            // Contactless is turned to text inline with the same rule as transformStringStructure:
            // toString for a non-null object, null otherwise. The entry is added in both cases, so
            // a missing contactless block still shows up as an entry with a null value.
            String contactlessValue = null;
            Contactless contactless = cardProperties.getContactless();
            if (contactless != null) {
                contactlessValue = contactless.toString();
            }
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_card_properties_contactless,
                            contactlessValue));
        }

        return new CardTemplateData(
                R.string.collis_template_card_properties,
                CardTemplateDataType.LIST_PRIMARY,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from pse data.
     * @param pse pse data
     */
    private static CardTemplateData transformPse(
            final Pse pse) {

        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        return new CardTemplateData(
                R.string.collis_template_pse,
                CardTemplateDataType.LIST_PRIMARY,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from ppse data.
     * @param ppse ppse data
     */
    private static CardTemplateData transformPpse(
            final Ppse ppse) {

        // Receives three children when PPSE data exists: directory identifier, FCI, and a
        // record-templates group. That group is built by the same transformRecordTemplates helper
        // the application section uses.
        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        if (ppse != null) {
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_ppse_directory_identifier,
                            ppse.getDirectoryIdentifier()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_ppse_fci,
                            ppse.getFci()));

            // transformRecordTemplates returns a node even for null input, so this child is never
            // null. It is an empty group when the PPSE has no record templates.
            cardTemplateDataList.add(
                    transformRecordTemplates(
                            ppse.getRecordTemplates()));
        }

        return new CardTemplateData(
                R.string.collis_template_ppse,
                CardTemplateDataType.LIST_PRIMARY,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from application data.
     * @param application application data
     */
    private static CardTemplateData transformApplication(
            final Application application) {

        // A non-null application gets ten children in this order: blocked, AID, kernel identifier,
        // AFL, AFLVLP, FCI, log record, the keys group, the record-templates group and the MChip
        // data entry. Of these, only the MChip entry can be null.
        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        // Summary text for the returned node. It keeps the EMPTY_LIST_VALUE text only when the
        // application is null; otherwise it is replaced by the application's toString form before
        // any child is built.
        String applicationString = EMPTY_LIST_VALUE;

        if (application != null) {
            applicationString = application.toString();

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_blocked,
                            application.getBlocked()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_aid,
                            application.getAid()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_kernel_identifier,
                            application.getKernelIdentifier()));

            // AFL here, and the log record further down, pass through transformStringStructure.
            // toString is called only on non-null values, and a null value is kept as null.
            cardTemplateDataList.add(
                    transformStringStructure(
                            application.getAfl(),
                            R.string.collis_template_application_afl));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_aflvlp,
                            application.getAflvlp()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_fci,
                            application.getFci()));

            cardTemplateDataList.add(
                    transformStringStructure(
                            application.getLogRecord(),
                            R.string.collis_template_application_log_record));

            Keys keys = application.getKeys();
            // The keys group follows the same pattern as the application node itself: its summary
            // defaults to EMPTY_LIST_VALUE, and its child list is filled only when keys are
            // present.
            List<CardTemplateData> cardTemplateDataListKeys = new ArrayList<CardTemplateData>();

            String keysString = EMPTY_LIST_VALUE;

            // With keys present the group gets 34 entries in a fixed order. These are five ICC key
            // parts, five ICC PIN encipherment parts, five issuer parts and four CA parts, then
            // five each of master, session and unique keys. With null keys it gets none.
            if (keys != null) {
                keysString = keys.toString();

                // Each key value goes to the two-argument constructor exactly as its getter
                // returns it; no conversion or formatting is done here.
                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_private_key,
                                keys.getIccPrivateKey()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_public_key_certificate,
                                keys.getIccPublicKeyCertificate()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_public_key_exponent,
                                keys.getIccPublicKeyExponent()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_public_key_remainder,
                                keys.getIccPublicKeyRemainder()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_public_modulus,
                                keys.getIccPublicModulus()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_pin_encipherment_private_key,
                                keys.getIccPinEnciphermentPrivateKey()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_pin_encipherment_public_key_certificate,
                                keys.getIccPinEnciphermentPublicKeyCertificate()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_pin_encipherment_public_key_exponent,
                                keys.getIccPinEnciphermentPublicKeyExponent()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_pin_encipherment_public_key_remainder,
                                keys.getIccPinEnciphermentPublicKeyRemainder()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_icc_pin_encipherment_modulus,
                                keys.getIccPinEnciphermentModulus()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_issuer_private_key,
                                keys.getIssuerPrivateKey()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_issuer_public_key_certificate,
                                keys.getIssuerPublicKeyCertificate()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_issuer_public_key_exponent,
                                keys.getIssuerPublicKeyExponent()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_issuer_public_key_remainder,
                                keys.getIssuerPublicKeyRemainder()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_issuer_public_key_modulus,
                                keys.getIssuerPublicKeyModulus()));

                // The CA block has four entries rather than five: private key, exponent, index and
                // modulus. It has an index entry and no certificate or remainder entry, unlike the
                // ICC and issuer blocks above.
                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_ca_private_key,
                                keys.getCaPrivateKey()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_ca_public_key_exponent,
                                keys.getCaPublicKeyExponent()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_ca_public_key_index,
                                keys.getCaPublicKeyIndex()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_ca_public_key_modulus,
                                keys.getCaPublicKeyModulus()));

                // The master, session and unique blocks each use the same five suffixes in the
                // same order, AC, SMC, SMI, IDN, CVC3, so the three blocks line up entry for
                // entry.
                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_master_key_ac,
                                keys.getMasterKeyAc()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_master_key_smc,
                                keys.getMasterKeySmc()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_master_key_smi,
                                keys.getMasterKeySmi()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_master_key_idn,
                                keys.getMasterKeyIdn()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_master_key_cvc3,
                                keys.getMasterKeyCvc3()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_session_key_ac,
                                keys.getSessionKeyAc()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_session_key_smc,
                                keys.getSessionKeySmc()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_session_key_smi,
                                keys.getSessionKeySmi()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_session_key_idn,
                                keys.getSessionKeyIdn()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_session_key_cvc3,
                                keys.getSessionKeyCvc3()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_unique_key_ac,
                                keys.getUniqueKeyAc()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_unique_key_smc,
                                keys.getUniqueKeySmc()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_unique_key_smi,
                                keys.getUniqueKeySmi()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_unique_key_idn,
                                keys.getUniqueKeyIdn()));

                cardTemplateDataListKeys.add(
                        new CardTemplateData(
                                R.string.collis_template_application_keys_unique_key_cvc3,
                                keys.getUniqueKeyCvc3()));
            }

            // Added for every non-null application, even when keys are null, so the keys group is
            // always present. It is LIST_SECONDARY and, unlike the ATR group, passes a summary
            // string through the four-argument constructor.
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_keys,
                            CardTemplateDataType.LIST_SECONDARY,
                            keysString,
                            cardTemplateDataListKeys));

            // Always a node, never null, since transformRecordTemplates builds an empty group for
            // null input.
            cardTemplateDataList.add(
                    transformRecordTemplates(
                            application.getRecordTemplates()));

            // transformMasterCardApplication returns null when the application has no MChip data.
            // In that case the last slot of this child list holds a null element, and code walking
            // the children will meet it.
            cardTemplateDataList.add(
                    transformMasterCardApplication(
                            application.getMChipApplicationData()));
        }

        // The summary is either the application's toString form or EMPTY_LIST_VALUE, so every
        // application node carries text even when its child list is empty.
        return new CardTemplateData(
                R.string.collis_template_application,
                CardTemplateDataType.LIST_PRIMARY,
                applicationString,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from master card application data.
     * @param mChipApplicationData master card application data
     */
    private static CardTemplateData transformMasterCardApplication(
            final MChipApplicationData mChipApplicationData) {

        // Starts as null and is replaced only when MChip data exists. Unlike the section builders
        // that return empty groups, this method returns null for null input.
        CardTemplateData cardTemplateData = null;

        if (mChipApplicationData != null) {

            // Receives 115 entries in a fixed order. All but one pass the getter's value directly
            // to the two-argument constructor; the signed static application data alone goes
            // through transformStringStructure.
            List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

            // The children follow insertion order because ArrayList keeps it. The sequence is not
            // alphabetical, so a new field lands wherever its add call is placed.
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_additional_check_table_mchip,
                            mChipApplicationData.getAdditionalCheckTableMChip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_aip,
                            mChipApplicationData.getAip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_control,
                            mChipApplicationData.getApplicationControl()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_currency_code,
                            mChipApplicationData.getApplicationCurrencyCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_currency_exponent,
                            mChipApplicationData.getApplicationCurrencyExponent()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_effective_date,
                            mChipApplicationData.getApplicationEffectiveDate()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_expiration_date,
                            mChipApplicationData.getApplicationExpirationDate()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_label,
                            mChipApplicationData.getApplicationLabel()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_life_cycle_data,
                            mChipApplicationData.getApplicationLifeCycleData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_auc,
                            mChipApplicationData.getAuc()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_pan,
                            mChipApplicationData.getApplicationPan()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_pan_seq_no,
                            mChipApplicationData.getApplicationPanSeqNo()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_preferred_name,
                            mChipApplicationData.getApplicationPreferredName()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_priority_indicator,
                            mChipApplicationData.getApplicationPriorityIndicator()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_reference_currency,
                            mChipApplicationData.getApplicationReferenceCurrency()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_reference_currency_exponent,
                            mChipApplicationData.getApplicationReferenceCurrencyExponent()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_version_number,
                            mChipApplicationData.getApplicationVersionNumber()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_atc,
                            mChipApplicationData.getAtc()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_atc_limit,
                            mChipApplicationData.getAtcLimit()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_bank_identifier_code,
                            mChipApplicationData.getBankIdentifierCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_card_holder_name,
                            mChipApplicationData.getCardHolderName()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_card_holder_name_extended,
                            mChipApplicationData.getCardHolderNameExtended()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cdol1,
                            mChipApplicationData.getCdol1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cdol1_related_data_length,
                            mChipApplicationData.getCdol1RelatedDataLength()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cdol2,
                            mChipApplicationData.getCdol2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_default,
                            mChipApplicationData.getCiacDefault()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_online,
                            mChipApplicationData.getCiacOnline()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_decline,
                            mChipApplicationData.getCiacDecline()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_crm_country_code,
                            mChipApplicationData.getCrmCountryCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_crm_currency_code,
                            mChipApplicationData.getCrmCurrencyCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cryptogram_version_number,
                            mChipApplicationData.getCryptogramVersionNumber()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_currency_conversion_table_mchip,
                            mChipApplicationData.getCurrencyConversionTableMChip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cvm_list,
                            mChipApplicationData.getCvmList()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ddol,
                            mChipApplicationData.getDdol()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_default_arpc_response_code,
                            mChipApplicationData.getDefaultArpcResponseCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_df_name,
                            mChipApplicationData.getDfName()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_fci_issuer_discretionary_data,
                            mChipApplicationData.getFciIssuerDiscretionaryData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_iac_default,
                            mChipApplicationData.getIacDefault()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_iac_denial,
                            mChipApplicationData.getIacDenial()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_iac_online,
                            mChipApplicationData.getIacOnline()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_icc_dynamic_number,
                            mChipApplicationData.getIccDynamicNumber()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_application_data,
                            mChipApplicationData.getIssuerApplicationData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_code_table_index,
                            mChipApplicationData.getIssuerCodeTableIndex()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_country_code,
                            mChipApplicationData.getIssuerCountryCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_country_code_alpha2,
                            mChipApplicationData.getIssuerCountryCodeAlpha2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_country_code_alpha3,
                            mChipApplicationData.getIssuerCountryCodeAlpha3()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_identification_number,
                            mChipApplicationData.getIssuerIdentificationNumber()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_proprietary_bitmap,
                            mChipApplicationData.getIssuerProprietaryBitmap()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_url,
                            mChipApplicationData.getIssuerUrl()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_key_derivation_index,
                            mChipApplicationData.getKeyDerivationIndex()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_language_preference,
                            mChipApplicationData.getLanguagePreference()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_last_online_atc,
                            mChipApplicationData.getLastOnlineAtc()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_log_entry,
                            mChipApplicationData.getLogEntry()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_log_format,
                            mChipApplicationData.getLogFormat()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_lower_consecutive_offline_limit,
                            mChipApplicationData.getLowerConsecutiveOfflineLimit()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_lower_cumulative_offline_transaction_amount,
                            mChipApplicationData.getLowerCumulativeOfflineTransactionAmount()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_mchip_4_cvr_in_log_record,
                            mChipApplicationData.getMchip4CvrInLogRecord()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_pdol,
                            mChipApplicationData.getPdol()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_pin_try_counter,
                            mChipApplicationData.getPinTryCounter()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_pin_try_limit,
                            mChipApplicationData.getPinTryLimit()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_previous_transaction_history,
                            mChipApplicationData.getPreviousTransactionHistory()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_issuer_authentication_flags,
                            mChipApplicationData.getIssuerAuthenticationFlags()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_reference_pin,
                            mChipApplicationData.getReferencePin()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_script_counter,
                            mChipApplicationData.getScriptCounter()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_sda_tag_list,
                            mChipApplicationData.getSdaTagList()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_security_limits_status,
                            mChipApplicationData.getSecurityLimitsStatus()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_service_code,
                            mChipApplicationData.getServiceCode()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_signed_dynamic_application_data,
                            mChipApplicationData.getSignedDynamicApplicationData()));

            // The only field in this group converted through toString: a non-null value is stored
            // as its string form, and a null value stays null.
            cardTemplateDataList.add(
                    transformStringStructure(
                            mChipApplicationData.getSignedStaticApplicationData(),
                            R.string.collis_template_application_mchip_application_data_signed_static_application_data));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_tdol,
                            mChipApplicationData.getTdol()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track1_discretionary_data,
                            mChipApplicationData.getTrack1DiscretionaryData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track2_discretionary_data,
                            mChipApplicationData.getTrack2DiscretionaryData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track2_equivalent_data,
                            mChipApplicationData.getTrack2EquivalentData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_udol,
                            mChipApplicationData.getUdol()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_upper_consecutive_offline_limit,
                            mChipApplicationData.getUpperConsecutiveOfflineLimit()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_upper_cumulative_offline_transaction_amount,
                            mChipApplicationData.getUpperCumulativeOfflineTransactionAmount()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_discretionary_data,
                            mChipApplicationData.getApplicationDiscretionaryData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cid,
                            mChipApplicationData.getCid()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cumulative_offline_transaction_amount,
                            mChipApplicationData.getCumulativeOfflineTransactionAmount()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_consecutive_offline_transactions_number,
                            mChipApplicationData.getConsecutiveOfflineTransactionsNumber()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ctrac,
                            mChipApplicationData.getCtrac()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ctrsmi,
                            mChipApplicationData.getCtrsmi()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_bad_cryptogram_counter,
                            mChipApplicationData.getBadCryptogramCounter()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_security_limits,
                            mChipApplicationData.getSecurityLimits()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_application_control_paypass_mchip,
                            mChipApplicationData.getApplicationControlPayPassMChip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_default_paypass_mchip,
                            mChipApplicationData.getCiacDefaultPayPassMChip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_online_paypass_mchip,
                            mChipApplicationData.getCiacOnlinePayPassMChip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_decline_paypass_mchip,
                            mChipApplicationData.getCiacDeclinePayPassMChip()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_default_on_ppms,
                            mChipApplicationData.getCiacDefaultOnPpms()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_online_on_ppms,
                            mChipApplicationData.getCiacOnlineOnPpms()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ciac_decline_on_ppms,
                            mChipApplicationData.getCiacDeclineOnPpms()));

            // From here, the track 1 and track 2 variants of CVC3, IVCVC3, NATC, PCVC3, static
            // CVC3 and PUNATC are added as adjacent pairs, track 1 first.
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cvc3_track1,
                            mChipApplicationData.getCvc3Track1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_cvc3_track2,
                            mChipApplicationData.getCvc3Track2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ivcvc3_track1,
                            mChipApplicationData.getIvcvc3Track1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_ivcvc3_track2,
                            mChipApplicationData.getIvcvc3Track2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_magstripe_application_version_number,
                            mChipApplicationData.getMagStripeApplicationVersionNumber()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_magstripe_cvm_list,
                            mChipApplicationData.getMagStripeCvmList()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_natc_track1,
                            mChipApplicationData.getNatcTrack1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_natc_track2,
                            mChipApplicationData.getNatcTrack2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_paypass_third_party_data,
                            mChipApplicationData.getPayPassThirdPartyData()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_paypass_app_capabilities_info,
                            mChipApplicationData.getPayPassAppCapabilitiesInfo()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_paypass_ds_id,
                            mChipApplicationData.getPayPassDsId()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_paypass_dsdol,
                            mChipApplicationData.getPayPassDsdol()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_paypass_un,
                            mChipApplicationData.getPayPassUn()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_pcvc3_track1,
                            mChipApplicationData.getPcvc3Track1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_pcvc3_track2,
                            mChipApplicationData.getPcvc3Track2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_static_cvc3_track1,
                            mChipApplicationData.getStaticCvc3Track1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_static_cvc3_track2,
                            mChipApplicationData.getStaticCvc3Track2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_punatc_track1,
                            mChipApplicationData.getPunatcTrack1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_punatc_track2,
                            mChipApplicationData.getPunatcTrack2()));

            // The four track entries run track 1, track 1 data, track 2, track 2 data, so both
            // track 1 entries come before either track 2 entry.
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track1,
                            mChipApplicationData.getTrack1()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track1_data,
                            mChipApplicationData.getTrack1Data()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track2,
                            mChipApplicationData.getTrack2()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_track2_data,
                            mChipApplicationData.getTrack2Data()));

            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_application_mchip_application_data_terminal_application_version_number,
                            mChipApplicationData.getTerminalApplicationVersionNumber()));

            // Wrapped as LIST_SECONDARY with no summary string, so the MChip group sits one level
            // under its application node.
            cardTemplateData = new CardTemplateData(
                    R.string.collis_template_application_mchip_application_data,
                    CardTemplateDataType.LIST_SECONDARY,
                    cardTemplateDataList);
        }

        // Either the filled group or null. transformApplication adds whichever comes back without
        // checking it.
        return cardTemplateData;
    }

    /**
     * Builds CardTemplateData structure from record templates data.
     * @param recordTemplates record templates data
     */
    private static CardTemplateData transformRecordTemplates(
            final RecordTemplates recordTemplates) {

        // Children are the FCI-template group first, then one group per record template in list
        // order. For example, two record templates give three children, and a null record-template
        // list gives one.
        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        // For a null argument the result is still a LIST_SECONDARY node with no children, which is
        // why transformPpse and transformApplication can add it without checks.
        if (recordTemplates != null) {
            FciTemplate fciTemplate = recordTemplates.getFciTemplate();
            List<CardTemplateData> cardTemplateDataListFciTemplate =
                    new ArrayList<CardTemplateData>();

            // The FCI-template group holds at most one child, the converted inner template. That
            // child is null when the FCI template exists but its inner template is null, because
            // transformTemplate returns null then.
            if (fciTemplate != null) {
                cardTemplateDataListFciTemplate.add(
                        transformTemplate(
                                fciTemplate.getTemplate()));
            }

            // Added whenever recordTemplates is non-null, so this group is present, though empty,
            // even when there is no FCI template.
            cardTemplateDataList.add(
                    new CardTemplateData(
                            R.string.collis_template_record_templates_fci_template,
                            CardTemplateDataType.LIST_SECONDARY,
                            cardTemplateDataListFciTemplate));

            List<RecordTemplate> recordTemplateList =
                    recordTemplates.getRecordTemplateList();
            if (recordTemplateList != null) {
                // Each element must be non-null, because getTemplate and toString are called on it
                // unguarded. A null element throws NullPointerException, which nothing here
                // catches, so it propagates out of build.
                for (RecordTemplate recordTemplate : recordTemplateList) {
                    List<CardTemplateData> cardTemplateDataListRecordTemplate =
                            new ArrayList<CardTemplateData>();

                    // Each record-template group always has exactly one child. That child is null
                    // when the record template has no template.
                    cardTemplateDataListRecordTemplate.add(
                            transformTemplate(
                                    recordTemplate.getTemplate()));

                    // All record-template groups share one label resource, so only the summary
                    // from recordTemplate.toString() and the position tell them apart.
                    cardTemplateDataList.add(
                            new CardTemplateData(
                                    R.string.collis_template_record_templates_record_template,
                                    CardTemplateDataType.LIST_SECONDARY,
                                    recordTemplate.toString(),
                                    cardTemplateDataListRecordTemplate));
                }

            }
        }

        return new CardTemplateData(
                R.string.collis_template_record_templates,
                CardTemplateDataType.LIST_SECONDARY,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from template data.
     * @param template template data
     */
    private static CardTemplateData transformTemplate(
            final Template template) {

        // Remains null for a null template. Callers add the result directly, so null children can
        // appear in the FCI and record-template groups and among sub-templates.
        CardTemplateData cardTemplateData = null;

        if (template != null) {

            // Children are ordered as tags first, one leaf per tag in list order, then exactly one
            // injected-data entry, then one nested node per sub-template. For example, two tags
            // plus one sub-template holding one tag give this node four children and the
            // sub-template node two.
            List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

            List<String> tagList = template.getTagList();
            if (tagList != null) {
                // Every tag leaf shares the same label resource, so only order and value
                // distinguish them. A null tag list adds no tag leaves but does not stop the
                // injected-data entry.
                for (String tag : tagList) {
                    cardTemplateDataList.add(
                            new CardTemplateData(
                                    R.string.collis_template_record_templates_template_tag,
                                    tag));
                }
            }

            // The injected-data entry is added even when getInjectedData returns null, because
            // transformStringStructure maps null to a null value and does not skip the entry.
            cardTemplateDataList.add(
                    transformStringStructure(
                            template.getInjectedData(),
                            R.string.collis_template_record_templates_template_injected_data));

            List<Template> templateList = template.getTemplateList();
            if (templateList != null) {
                // The recursion goes as deep as templates are nested, one stack frame per level. A
                // null sub-template adds a null child, since the recursive call returns null for
                // it.
                for (Template subTemplate : templateList) {
                    cardTemplateDataList.add(
                            transformTemplate(
                                    subTemplate));
                }
            }

            // The summary is template.toString(), so the template appears both as a single summary
            // string and broken down into the children above.
            cardTemplateData = new CardTemplateData(
                    R.string.collis_template_record_templates_template,
                    CardTemplateDataType.LIST_SECONDARY,
                    template.toString(),
                    cardTemplateDataList);
        }

        return cardTemplateData;
    }

    /**
     * Builds CardTemplateData for given data with given nameResId
     *  and returns received object.
     * @param data Any object to get string value from by toString() method.
     * @param nameResId Name resource id
     * @param <T> Any data type
     * @return Transformed CardTemplateData
     */
    private static <T> CardTemplateData transformStringStructure(T data, int nameResId) {
        // Null input gives a null value, not the text "null" that String.valueOf would produce.
        // Any non-null value, whatever its type, is stored in its toString form; for example, an
        // Integer 5 becomes "5".
        String dataValue = null;

        if (data != null) {
            dataValue = data.toString();
        }

        // Uses the two-argument constructor, so the node gets only the label resource and the
        // text; no type or children are passed here.
        return new CardTemplateData(nameResId, dataValue);
    }

}
