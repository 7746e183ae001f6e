/*
 * Turns a parsed HCE image into the CardTemplateData tree shown for a template: a HEADER root
 * whose children are a metadata section, a PPSE section and one section for each application.
 * transformApplication nests each application's own TLVs and its GPO, records, GAC and
 * authentication sections, and addTlv walks TLVs recursively, labelling each tag from BerTagType.
 * The tag category read from the metadata is passed down to every addTlv call, so tags that
 * several types share get the label of that category. Missing parts give empty sections rather
 * than failures; an unknown category name is the one exception.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.hce_image;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.model.BerTagCategory;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.nfc_hce.R;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateDataType;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Application;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Authentication;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Hce;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Metadata;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Record;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Tlv;
import cz.pb.hce.test_tool.nfc_hce.model.hce_image.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * HceImageCardTemplateDataInterpreter which builds CardTemplateData structure
 * from HCE image data.
 */
public final class HceImageCardTemplateDataInterpreter {

    /**
     * Constructor for static class.
     */
    private HceImageCardTemplateDataInterpreter() {
        // Thrown so that even reflective instantiation fails; the class offers only static
        // methods.
        throw new AssertionError();
    }

    /**
     * Builds CardTemplateData structure from HCE image data: the metadata, the PPSE and one primary
     * section a application.
     * @param hce HCE image data
     */
    public static CardTemplateData build(final Hce hce) {

        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();

        // A null image gives the HEADER root with no children.
        if (hce != null) {
            Metadata metadata = hce.getMetadata();
            // EMV applies when there is no metadata or its category is empty.
            BerTagCategory berTagCategory = BerTagCategory.EMV;
            List<CardTemplateData> cardTemplateDataListMetadata = new ArrayList<CardTemplateData>();
            if (metadata != null) {
                if (!TextUtils.isEmpty(metadata.getCategory())) {
                    // The category text must equal an enum constant name exactly; any other text
                    // throws IllegalArgumentException, which CardTemplateBuilder.build catches and
                    // reports as a card template data error.
                    berTagCategory = BerTagCategory.valueOf(metadata.getCategory());
                }
                // Each field becomes an entry even when its value is null, so present metadata
                // always lists all six fields.
                cardTemplateDataListMetadata.add(new CardTemplateData(
                        R.string.hce_image_template_metadata_name, metadata.getName()));
                cardTemplateDataListMetadata.add(new CardTemplateData(
                        R.string.hce_image_template_metadata_version, metadata.getVersion()));
                cardTemplateDataListMetadata.add(new CardTemplateData(
                        R.string.hce_image_template_metadata_author, metadata.getAuthor()));
                cardTemplateDataListMetadata.add(new CardTemplateData(
                        R.string.hce_image_template_metadata_description, metadata.getDescription()));
                cardTemplateDataListMetadata.add(new CardTemplateData(
                        R.string.hce_image_template_metadata_workflow, metadata.getWorkflow()));
                cardTemplateDataListMetadata.add(new CardTemplateData(
                        R.string.hce_image_template_metadata_category, metadata.getCategory()));
            }
            // Added even when metadata is null, then with no children, so the metadata section is
            // always the root's first child.
            cardTemplateDataList.add(new CardTemplateData(R.string.hce_image_template_metadata,
                    CardTemplateDataType.LIST_PRIMARY, cardTemplateDataListMetadata));

            List<CardTemplateData> cardTemplateDataListPpse = new ArrayList<CardTemplateData>();
            if (hce.getPpse() != null) {
                // A null PPSE TLV leaves the section empty, since addTlv skips null.
                addTlv(cardTemplateDataListPpse, hce.getPpse().getTlv(), berTagCategory);
            }
            // Added whether or not a PPSE exists, so it is always the root's second child.
            cardTemplateDataList.add(new CardTemplateData(R.string.hce_image_template_ppse,
                    CardTemplateDataType.LIST_PRIMARY, cardTemplateDataListPpse));

            // Applications follow in file order after the two fixed sections, each labelled with
            // the category read above.
            if (hce.getApplications() != null && hce.getApplications().getApplicationList() != null) {
                for (Application application : hce.getApplications().getApplicationList()) {
                    cardTemplateDataList.add(transformApplication(application, berTagCategory));
                }
            }
        }

        return new CardTemplateData(
                R.string.hce_image_template_hce,
                CardTemplateDataType.HEADER,
                cardTemplateDataList);
    }

    /**
     * Builds CardTemplateData structure from application data: its SELECT response, GPO, records,
     * GAC and authentication, each section present even when empty.
     * @param application application data
     * @param berTagCategory category of the image's tags
     */
    private static CardTemplateData transformApplication(final Application application,
                                                         final BerTagCategory berTagCategory) {

        List<CardTemplateData> cardTemplateDataList = new ArrayList<CardTemplateData>();
        // The application's own TLVs come first in its list, ahead of the four sections; a null
        // TLV adds nothing.
        addTlv(cardTemplateDataList, application.getTlv(), berTagCategory);

        List<CardTemplateData> cardTemplateDataListGpo = new ArrayList<CardTemplateData>();
        if (application.getGpo() != null) {
            addTlv(cardTemplateDataListGpo, application.getGpo().getTlv(), berTagCategory);
        }
        cardTemplateDataList.add(new CardTemplateData(R.string.hce_image_template_application_gpo,
                CardTemplateDataType.LIST_SECONDARY, cardTemplateDataListGpo));

        List<CardTemplateData> cardTemplateDataListRecords = new ArrayList<CardTemplateData>();
        if (application.getRecords() != null && application.getRecords().getRecordList() != null) {
            for (Record record : application.getRecords().getRecordList()) {
                List<CardTemplateData> cardTemplateDataListRecord = new ArrayList<CardTemplateData>();
                addTlv(cardTemplateDataListRecord, record.getTlv(), berTagCategory);
                // The label info joins number and SFI; for example record number 1 in SFI 2 gives
                // "1 | 2".
                cardTemplateDataListRecords.add(new CardTemplateData(
                        R.string.hce_image_template_application_records_record,
                        CardTemplateDataType.LIST_SECONDARY,
                        record.getNumber() + " | " + record.getSfi(),
                        cardTemplateDataListRecord));
            }
        }
        // Added even with no records, then as an empty section.
        cardTemplateDataList.add(new CardTemplateData(R.string.hce_image_template_application_records,
                CardTemplateDataType.LIST_SECONDARY, cardTemplateDataListRecords));

        List<CardTemplateData> cardTemplateDataListGac = new ArrayList<CardTemplateData>();
        if (application.getGac() != null) {
            addTlv(cardTemplateDataListGac, application.getGac().getTlv(), berTagCategory);
        }
        cardTemplateDataList.add(new CardTemplateData(R.string.hce_image_template_application_gac,
                CardTemplateDataType.LIST_SECONDARY, cardTemplateDataListGac));

        Authentication authentication = application.getAuthentication();
        List<CardTemplateData> cardTemplateDataListAuthentication = new ArrayList<CardTemplateData>();
        if (authentication != null) {
            // Authentication values are listed as plain text entries, like the metadata fields,
            // without being decoded.
            cardTemplateDataListAuthentication.add(new CardTemplateData(
                    R.string.hce_image_template_application_authentication_imk, authentication.getImk()));
            cardTemplateDataListAuthentication.add(new CardTemplateData(
                    R.string.hce_image_template_application_authentication_icc_pk_modulus,
                    authentication.getIccPkModulus()));
            cardTemplateDataListAuthentication.add(new CardTemplateData(
                    R.string.hce_image_template_application_authentication_icc_sk, authentication.getIccSk()));
        }
        cardTemplateDataList.add(new CardTemplateData(R.string.hce_image_template_application_authentication,
                CardTemplateDataType.LIST_SECONDARY, cardTemplateDataListAuthentication));

        // The AID is the label info of the application entry.
        return new CardTemplateData(
                R.string.hce_image_template_application,
                CardTemplateDataType.LIST_PRIMARY,
                application.getAid(),
                cardTemplateDataList);
    }

    /**
     * Adds the CardTemplateData of a TLV, labelled with its BER TAG type and the tag as label info:
     * a primitive TLV as a simple entry with its data, a constructed one as a labeled list of its
     * children. A null TLV adds nothing.
     * @param cardTemplateDataList list to add to
     * @param tlv TLV data
     * @param berTagCategory category of the image's tags
     */
    private static void addTlv(final List<CardTemplateData> cardTemplateDataList, final Tlv tlv,
                               final BerTagCategory berTagCategory) {
        if (tlv == null) {
            return;
        }

        // A tag that several types share is labelled by the type of the image's category.
        int labelResId = R.string.unknown_field;
        // Looked up by the tag's hex text; a null or empty result keeps the unknown field label.
        List<BerTagType> berTagTypeList = BerTagType.findByHexString(tlv.getType());
        if (berTagTypeList != null && !berTagTypeList.isEmpty()) {
            // The first match is the fallback; a later match whose tag category equals the image's
            // category replaces it, and with several such matches the last one wins. For example,
            // matches [A in category C1, B in category C2] under C2 give B's label, and under any
            // other category A's.
            labelResId = berTagTypeList.get(0).getLabelResId();
            for (BerTagType berTagType : berTagTypeList) {
                if (berTagType.getBerTag().getBerTagCategory() == berTagCategory) {
                    labelResId = berTagType.getLabelResId();
                }
            }
        }

        Value value = tlv.getValue();
        // Only the presence of entity text marks a TLV as constructed; the text itself is not
        // otherwise read.
        if (TextUtils.isEmpty(tlv.getEntity())) {
            // The tag is the label info and the raw data text is the value; a null value gives
            // null data.
            cardTemplateDataList.add(new CardTemplateData(labelResId, tlv.getType(),
                    value == null ? null : value.getData()));
        } else {
            List<CardTemplateData> cardTemplateDataListTlv = new ArrayList<CardTemplateData>();
            // Children are added recursively into this TLV's own list, so the nesting depth
            // follows the XML; a constructed TLV without children still appears, with an empty
            // list.
            if (value != null && value.getTlvList() != null) {
                for (Tlv childTlv : value.getTlvList()) {
                    addTlv(cardTemplateDataListTlv, childTlv, berTagCategory);
                }
            }
            // LIST_SECONDARY_LABELED with the tag as label info, so each constructed TLV shows its
            // tag above its children.
            cardTemplateDataList.add(new CardTemplateData(labelResId,
                    CardTemplateDataType.LIST_SECONDARY_LABELED, tlv.getType(), cardTemplateDataListTlv));
        }
    }
}
