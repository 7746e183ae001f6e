/*
 * Turns a card image into a Card that holds canned replies for a contactless payment exchange.
 * Those replies are the PPSE select reply and, for each application, the AID select reply, the GPO
 * reply, the read-record replies and the inputs for card authentication. build drives everything:
 * it walks the image's application list once and calls one private builder per reply type. It
 * wraps every non-null BerTlvBuilder into a ResponseApdu with the 9000 status code, keyed by the
 * application's AID with spaces removed. Each builder shapes its TLV tree from the image's
 * templates: a tag is emitted only when the template's tag list names it, and a template's
 * InjectedData text is passed along with the value of the one tag it names. All helper methods are
 * static and read only their arguments, so build's only input is the card image held by the
 * superclass.
 */
package cz.pb.hce.test_tool.nfc_hce.builder.collis;

import android.text.TextUtils;

import cz.pb.hce.test_tool.emv_commons.BerTlvBuilder;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.apdu.Apdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApduCode;
import cz.pb.hce.test_tool.nfc_hce.model.Card;
import cz.pb.hce.test_tool.nfc_hce.model.CardAuthentication;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Afl;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Application;
import cz.pb.hce.test_tool.nfc_hce.model.collis.CardImage;
import cz.pb.hce.test_tool.nfc_hce.model.collis.FciTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.collis.InjectedData;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Keys;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Ppse;
import cz.pb.hce.test_tool.nfc_hce.model.collis.RecordTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.collis.RecordTemplates;
import cz.pb.hce.test_tool.nfc_hce.model.collis.Template;
import cz.pb.hce.test_tool.nfc_hce.model.collis.master_card.MChipApplicationData;
import cz.pb.hce.test_tool.nfc_hce.model.collis.master_card.SignedStaticApplicationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

/**
 * Builds the Card for images whose applications carry MChipApplicationData; tag selection and
 * ordering come from the image's templates rather than from fixed layouts here.
 */
public class CollisMasterCardBuilder extends CollisCardBuilder {
    /**
     * Index of the application paired with the first APPLICATION_TEMPLATE in the PPSE reply; later
     * templates take the following positions in the application list.
     */
    private static final int START_APPLICATION_LIST_ITEM = 0;

    /**
     * The image is kept by the superclass and read back through getCardImage when build runs.
     */
    public CollisMasterCardBuilder(CardImage cardImage) {
        super(cardImage);
    }

    //------------------------------------------------------------------------------

    @Override
    public Card build() {
        // A null image or a null application list yields this Card untouched, with none of the
        // reply maps or the PPSE reply set.
        Card card = new Card();

        CardImage cardImage = getCardImage();

        if (cardImage != null) {
            List<Application> applicationList = cardImage.getApplicationList();

            if (applicationList != null) {
                // The PPSE reply lists every application in one response, so it is built once from
                // the whole list rather than inside the per-application loop.
                BerTlvBuilder berTlvBuilder = buildSelectPpseResponse(cardImage.getPpse(), applicationList);

                if (berTlvBuilder != null) {
                    // The reply carries both the encoded bytes, with any injected data applied,
                    // and the TLV list they came from, so later code can inspect the structure
                    // without parsing the bytes again.
                    ResponseApdu responseApdu = new ResponseApdu(berTlvBuilder.buildInjectedByteArray(), ResponseApduCode.CODE_9000);
                    responseApdu.setBerTlvList(berTlvBuilder.getBerTlvList());
                    card.setResponseApduSelectPpse(responseApdu);
                }

                // All four maps share the space-stripped AID as key; two applications with the
                // same AID overwrite each other, and the later one in the list wins in every map.
                Map<String, ResponseApdu> responseApduSelectAidMap = new HashMap<>();
                Map<String, ResponseApdu> responseApduGpoMap = new HashMap<>();
                // Maps AID to a map of record key to reply. The record key is built in
                // buildReadRecordResponseMap.
                Map<String, Map<String, ResponseApdu>> responseApduReadRecordMap = new HashMap<>();
                Map<String, CardAuthentication> cardAuthenticationMap = new HashMap<>();

                for (Application application : applicationList) {
                    // The AID is stripped of spaces only for use as the map key; the builders
                    // still receive the application with its AID text as stored.
                    String aid = Utils.removeSpaces(application.getAid());

                    // buildSelectAidResponse returns null when the FCI template is missing or
                    // tagged wrongly, and then this AID simply has no select reply.
                    berTlvBuilder = buildSelectAidResponse(application);

                    if (berTlvBuilder != null) {
                        ResponseApdu responseApdu = new ResponseApdu(berTlvBuilder.buildInjectedByteArray(), ResponseApduCode.CODE_9000);
                        responseApdu.setBerTlvList(berTlvBuilder.getBerTlvList());
                        responseApduSelectAidMap.put(aid, responseApdu);
                    }

                    // buildGpoResponse returns a builder for every non-null application, so each
                    // such AID gets a GPO entry, possibly an empty template when neither AIP nor
                    // AFL is set.
                    berTlvBuilder = buildGpoResponse(application);

                    if (berTlvBuilder != null) {
                        ResponseApdu responseApdu = new ResponseApdu(berTlvBuilder.buildInjectedByteArray(), ResponseApduCode.CODE_9000);
                        responseApdu.setBerTlvList(berTlvBuilder.getBerTlvList());
                        responseApduGpoMap.put(aid, responseApdu);
                    }

                    // buildReadRecordResponseMap always returns a map, so each application gets a
                    // child map here, which is empty when it has no record templates.
                    Map<String, BerTlvBuilder> berTlvBuilderMap = buildReadRecordResponseMap(application);

                    if (berTlvBuilderMap != null) {
                        Map<String, ResponseApdu> responseApduReadRecordChildMap = new HashMap<>();

                        // Entries are copied one by one so that each record builder becomes its
                        // own ResponseApdu, keyed by the same record key the builder map used.
                        for (Map.Entry<String, BerTlvBuilder> berTlvBuilderEntry : berTlvBuilderMap.entrySet()) {
                            if (berTlvBuilderEntry != null) {
                                BerTlvBuilder recordBerTlvBuilder = berTlvBuilderEntry.getValue();
                                if (recordBerTlvBuilder != null) {
                                    ResponseApdu responseApdu = new ResponseApdu(recordBerTlvBuilder.buildInjectedByteArray(), ResponseApduCode.CODE_9000);
                                    responseApdu.setBerTlvList(recordBerTlvBuilder.getBerTlvList());
                                    responseApduReadRecordChildMap.put(berTlvBuilderEntry.getKey(), responseApdu);
                                }
                            }
                        }

                        responseApduReadRecordMap.put(aid, responseApduReadRecordChildMap);
                    }

                    // Authentication data is built per application because the keys, PAN and ATC
                    // belong to each application separately.
                    CardAuthentication cardAuthentication = buildCardAuthentication(application);

                    if (cardAuthentication != null) {
                        cardAuthenticationMap.put(aid, cardAuthentication);
                    }
                }

                // The maps are set even when they stay empty, so a Card built from a non-null list
                // always has all four of them.
                card.setResponseApduSelectAidMap(responseApduSelectAidMap);
                card.setResponseApduGpoMap(responseApduGpoMap);
                card.setResponseApduReadRecordMap(responseApduReadRecordMap);
                card.setCardAuthenticationMap(cardAuthenticationMap);
            }
        }

        return card;
    }

    //------------------------------------------------------------------------------

    private static BerTlvBuilder buildSelectPpseResponse(Ppse ppse, List<Application> applicationList) {
        // Stays null unless the PPSE carries an FCI template whose own tag matches FCI_TEMPLATE; a
        // null result leaves the Card without a PPSE reply.
        BerTlvBuilder fciTemplateBerTlvBuilder = null;

        if (ppse != null) {
            RecordTemplates recordTemplates = ppse.getRecordTemplates();

            if (recordTemplates != null) {
                FciTemplate fciTemplate = recordTemplates.getFciTemplate();

                if (fciTemplate != null) {
                    Template fciTemplateTemplate = fciTemplate.getTemplate();

                    // buildTemplate returns null for a null template, and the null check on the
                    // next condition keeps fciTemplateTemplate from being used in that case.
                    fciTemplateBerTlvBuilder = buildTemplate(BerTagType.FCI_TEMPLATE, fciTemplateTemplate);

                    String directoryIdentifierText = ppse.getDirectoryIdentifier();

                    // With an empty directory identifier the bare FCI template is returned, with
                    // no DF name and no proprietary part.
                    if ((fciTemplateBerTlvBuilder != null) && (!TextUtils.isEmpty(directoryIdentifierText))) {
                        List<String> fciTemplateTemplateTagList = fciTemplateTemplate.getTagList();
                        // The DF name is added only when the FCI template's tag list names it;
                        // otherwise the bare FCI template is returned.
                        BerTag dfNameBerTag = getTag(BerTagType.DF_NAME, fciTemplateTemplateTagList);

                        if (dfNameBerTag != null) {
                            fciTemplateBerTlvBuilder.addHexString(dfNameBerTag, directoryIdentifierText);

                            List<Template> fciTemplateTemplateTemplateList = fciTemplateTemplate.getTemplateList();
                            // Only the first template whose tag matches FCI_PROPRIETARY_TEMPLATE
                            // is used; further matches are ignored.
                            Template fciProprietaryTemplate = getTemplate(BerTagType.FCI_PROPRIETARY_TEMPLATE, fciTemplateTemplateTemplateList);

                            if (fciProprietaryTemplate != null) {
                                BerTlvBuilder fciProprietaryTemplateBerTlvBuilder = new BerTlvBuilder(BerTagType.FCI_PROPRIETARY_TEMPLATE.getBerTag());

                                Template fciIssuerDiscretionaryData = getTemplate(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA, fciProprietaryTemplate.getTemplateList());

                                if (fciIssuerDiscretionaryData != null) {
                                    BerTlvBuilder fciIssuerDiscretionaryDataBerTlvBuilder = new BerTlvBuilder(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA.getBerTag());

                                    // Unlike getTemplate, this collects every APPLICATION_TEMPLATE
                                    // in the order the image lists them, one per directory entry.
                                    List<Template> applicationTemplateList = getTemplateList(BerTagType.APPLICATION_TEMPLATE, fciIssuerDiscretionaryData.getTemplateList());

                                    // Null only when the issuer discretionary data has no template
                                    // list; an empty list still adds an empty discretionary data
                                    // container.
                                    if (applicationTemplateList != null) {
                                        int applicationListItemIndex = START_APPLICATION_LIST_ITEM;

                                        for (Template applicationTemplate : applicationTemplateList) {
                                            BerTlvBuilder applicationTemplateBerTlvBuilder = new BerTlvBuilder(BerTagType.APPLICATION_TEMPLATE.getBerTag());

                                            // Templates and applications are paired by position.
                                            // For example, with three templates and two
                                            // applications, the third template gets a null
                                            // application; with one template and two applications,
                                            // the second application never appears in the PPSE
                                            // reply.
                                            Application application = applicationListItemIndex < applicationList.size()
                                                    ? applicationList.get(applicationListItemIndex) : null;

                                            // A null or missing application still yields an
                                            // APPLICATION_TEMPLATE, left empty, so the entry count
                                            // always matches the template count.
                                            if (application != null) {
                                                // Tags are added in this call order, AID, priority
                                                // indicator, label, kernel identifier, and each
                                                // appears only if this application template's tag
                                                // list names it.
                                                addBuildTag(applicationTemplateBerTlvBuilder, BerTagType.AID_CARD, applicationTemplate.getTagList(), application.getAid(), applicationTemplate.getInjectedData());
                                                MChipApplicationData mChipApplicationData = application.getMChipApplicationData();

                                                if (mChipApplicationData != null) {
                                                    addBuildTag(applicationTemplateBerTlvBuilder, BerTagType.APPLICATION_PRIORITY_INDICATOR, applicationTemplate.getTagList(), mChipApplicationData.getApplicationPriorityIndicator(), applicationTemplate.getInjectedData());
                                                    addBuildTag(applicationTemplateBerTlvBuilder, BerTagType.APPLICATION_LABEL, applicationTemplate.getTagList(), mChipApplicationData.getApplicationLabel(), applicationTemplate.getInjectedData());
                                                }

                                                addBuildTag(applicationTemplateBerTlvBuilder, BerTagType.KERNEL_IDENTIFIER, applicationTemplate.getTagList(), application.getKernelIdentifier(), applicationTemplate.getInjectedData());
                                            }

                                            // The entry is added even when it is empty.
                                            fciIssuerDiscretionaryDataBerTlvBuilder.add(applicationTemplateBerTlvBuilder);

                                            // The index advances for every template, including
                                            // those left empty, so pairing stays positional.
                                            applicationListItemIndex++;
                                        }
                                    }

                                    // Each container is attached to its parent only after its
                                    // children are filled, building the tree from the inside out.
                                    fciProprietaryTemplateBerTlvBuilder.add(fciIssuerDiscretionaryDataBerTlvBuilder);
                                }

                                fciTemplateBerTlvBuilder.add(fciProprietaryTemplateBerTlvBuilder);
                            }
                        }
                    }
                }
            }
        }

        return fciTemplateBerTlvBuilder;
    }

    private static BerTlvBuilder buildSelectAidResponse(Application application) {
        // Same shape as the PPSE reply, but the DF name is the application's own AID and the
        // proprietary part is filled from the application's MChipApplicationData.
        BerTlvBuilder fciTemplateBerTlvBuilder = null;

        if (application != null) {
            RecordTemplates recordTemplates = application.getRecordTemplates();

            if (recordTemplates != null) {
                FciTemplate fciTemplate = recordTemplates.getFciTemplate();

                if (fciTemplate != null) {
                    Template fciTemplateTemplate = fciTemplate.getTemplate();

                    fciTemplateBerTlvBuilder = buildTemplate(BerTagType.FCI_TEMPLATE, fciTemplateTemplate);
                    String aidText = application.getAid();

                    // An empty AID returns the bare FCI template, as does a DF_NAME tag missing
                    // from the FCI template's tag list.
                    if ((fciTemplateBerTlvBuilder != null) && (!TextUtils.isEmpty(aidText))) {
                        List<String> fciTemplateTemplateTagList = fciTemplateTemplate.getTagList();
                        BerTag dfNameBerTag = getTag(BerTagType.DF_NAME, fciTemplateTemplateTagList);

                        if (dfNameBerTag != null) {
                            // The AID text is passed as stored, spaces included, unlike the map
                            // key built in build.
                            fciTemplateBerTlvBuilder.addHexString(dfNameBerTag, aidText);

                            List<Template> fciTemplateTemplateTemplateList = fciTemplateTemplate.getTemplateList();
                            Template fciProprietaryTemplate = getTemplate(BerTagType.FCI_PROPRIETARY_TEMPLATE, fciTemplateTemplateTemplateList);

                            if (fciProprietaryTemplate != null) {
                                BerTlvBuilder fciProprietaryTemplateBerTlvBuilder = new BerTlvBuilder(BerTagType.FCI_PROPRIETARY_TEMPLATE.getBerTag());

                                MChipApplicationData mChipApplicationData = application.getMChipApplicationData();

                                // Without MChipApplicationData the proprietary template is never
                                // attached, so the reply holds only the DF name.
                                if (mChipApplicationData != null) {
                                    // Each field is emitted only when the proprietary template's
                                    // tag list names its tag; the image's templates choose which
                                    // fields appear, and these calls fix their order.
                                    addBuildTag(fciProprietaryTemplateBerTlvBuilder, BerTagType.APPLICATION_LABEL, fciProprietaryTemplate.getTagList(), mChipApplicationData.getApplicationLabel(), fciProprietaryTemplate.getInjectedData());
                                    addBuildTag(fciProprietaryTemplateBerTlvBuilder, BerTagType.APPLICATION_PRIORITY_INDICATOR, fciProprietaryTemplate.getTagList(), mChipApplicationData.getApplicationPriorityIndicator(), fciProprietaryTemplate.getInjectedData());
                                    addBuildTag(fciProprietaryTemplateBerTlvBuilder, BerTagType.LANGUAGE_PREFERENCE, fciProprietaryTemplate.getTagList(), mChipApplicationData.getLanguagePreference(), fciProprietaryTemplate.getInjectedData());
                                    addBuildTag(fciProprietaryTemplateBerTlvBuilder, BerTagType.PDOL, fciProprietaryTemplate.getTagList(), mChipApplicationData.getPdol(), fciProprietaryTemplate.getInjectedData());
                                    addBuildTag(fciProprietaryTemplateBerTlvBuilder, BerTagType.ISSUER_CODE_TABLE_INDEX, fciProprietaryTemplate.getTagList(), mChipApplicationData.getIssuerCodeTableIndex(), fciProprietaryTemplate.getInjectedData());
                                    addBuildTag(fciProprietaryTemplateBerTlvBuilder, BerTagType.APPLICATION_PREFERRED_NAME, fciProprietaryTemplate.getTagList(), mChipApplicationData.getApplicationPreferredName(), fciProprietaryTemplate.getInjectedData());

                                    // The discretionary data reads the same MChipApplicationData
                                    // but checks its own template's tag list and InjectedData, not
                                    // the proprietary template's.
                                    Template fciIssuerDiscretionaryData = getTemplate(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA, fciProprietaryTemplate.getTemplateList());

                                    if (fciIssuerDiscretionaryData != null) {
                                        BerTlvBuilder fciIssuerDiscretionaryDataBerTlvBuilder = new BerTlvBuilder(BerTagType.FCI_ISSUER_DISCRETIONARY_DATA.getBerTag());
                                        addBuildTag(fciIssuerDiscretionaryDataBerTlvBuilder, BerTagType.MASTER_CARD_THIRD_PARTY_DATA, fciIssuerDiscretionaryData.getTagList(), mChipApplicationData.getPayPassThirdPartyData(), fciIssuerDiscretionaryData.getInjectedData());
                                        addBuildTag(fciIssuerDiscretionaryDataBerTlvBuilder, BerTagType.MASTER_CARD_ACI, fciIssuerDiscretionaryData.getTagList(), mChipApplicationData.getPayPassAppCapabilitiesInfo(), fciIssuerDiscretionaryData.getInjectedData());
                                        addBuildTag(fciIssuerDiscretionaryDataBerTlvBuilder, BerTagType.MASTER_CARD_DS_ID, fciIssuerDiscretionaryData.getTagList(), mChipApplicationData.getPayPassDsId(), fciIssuerDiscretionaryData.getInjectedData());
                                        addBuildTag(fciIssuerDiscretionaryDataBerTlvBuilder, BerTagType.ISSUER_URL, fciIssuerDiscretionaryData.getTagList(), mChipApplicationData.getIssuerUrl(), fciIssuerDiscretionaryData.getInjectedData());
                                        addBuildTag(fciIssuerDiscretionaryDataBerTlvBuilder, BerTagType.LOG_ENTRY, fciIssuerDiscretionaryData.getTagList(), mChipApplicationData.getLogEntry(), fciIssuerDiscretionaryData.getInjectedData());

                                        fciProprietaryTemplateBerTlvBuilder.add(fciIssuerDiscretionaryDataBerTlvBuilder);
                                    }

                                    fciTemplateBerTlvBuilder.add(fciProprietaryTemplateBerTlvBuilder);
                                }
                            }
                        }
                    }
                }
            }
        }

        return fciTemplateBerTlvBuilder;
    }

    private static BerTlvBuilder buildGpoResponse(Application application) {
        // For a null application this stays null and build adds no GPO entry.
        BerTlvBuilder berTlvBuilder = null;

        if (application != null) {
            // The AIP and AFL go inside RESPONSE_MESSAGE_TEMPLATE_2. They are not filtered by any
            // template tag list: each is added whenever its text is non-empty.
            berTlvBuilder = new BerTlvBuilder(BerTagType.RESPONSE_MESSAGE_TEMPLATE_2.getBerTag());

            MChipApplicationData mChipApplicationData = application.getMChipApplicationData();

            if (mChipApplicationData != null) {
                String aipText = mChipApplicationData.getAip();

                if (!TextUtils.isEmpty(aipText)) {
                    // Each value gets its own untagged builder holding one TLV, which is then
                    // nested into the response template, the same way buildTag wraps single tags.
                    BerTlvBuilder aipBerTlvBuilder = new BerTlvBuilder();
                    aipBerTlvBuilder.addHexString(BerTagType.AIP.getBerTag(), aipText);
                    berTlvBuilder.add(aipBerTlvBuilder);
                }
            }

            // The AFL is read from the application, not from MChipApplicationData, so it can be
            // present even when the AIP source is missing.
            Afl afl = application.getAfl();

            if (afl != null) {
                String aflText = afl.getValue();

                if (!TextUtils.isEmpty(aflText)) {
                    BerTlvBuilder aflBerTlvBuilder = new BerTlvBuilder();
                    aflBerTlvBuilder.addHexString(BerTagType.AFL.getBerTag(), aflText);
                    berTlvBuilder.add(aflBerTlvBuilder);
                }
            }
        }

        return berTlvBuilder;
    }

    private static Map<String, BerTlvBuilder> buildReadRecordResponseMap(Application application) {
        // Always a new map, empty for a null application or null record templates, so build never
        // receives null from here.
        Map<String, BerTlvBuilder> berTlvBuilderMap = new HashMap<>();

        if (application != null) {
            RecordTemplates recordTemplates = application.getRecordTemplates();

            if (recordTemplates != null) {
                // The record template list, and each record's template, must be non-null once
                // RecordTemplates is present; this method checks neither.
                List<RecordTemplate> recordTemplateList = recordTemplates.getRecordTemplateList();

                for (RecordTemplate recordTemplate : recordTemplateList) {
                    // The key is the record number text followed by the short file identifier text
                    // with all spaces removed. For example, record number "01" and identifier "0
                    // 2" give "0102". Two record templates that produce the same key leave only
                    // the later one in the map.
                    String recordTemplateKey = Utils.removeSpaces(recordTemplate.getRecordNumber() + recordTemplate.getShortFileIdentifier());
                    Template template = recordTemplate.getTemplate();
                    // Every record offers the same full set of candidate fields, and each record's
                    // own tag list decides which of them it holds. The image's templates thus
                    // split one application's data across its records.
                    BerTlvBuilder recordTemplateBerTlvBuilder = new BerTlvBuilder(BerTagType.EMV_PROPRIETARY_TEMPLATE.getBerTag());
                    // Looked up again for each record; with no MChipApplicationData, a record can
                    // hold only the key tags added below.
                    MChipApplicationData mChipApplicationData = application.getMChipApplicationData();

                    if (mChipApplicationData != null) {
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_MAGSTRIPE_APPLICATION_VERSION, template.getTagList(), mChipApplicationData.getMagStripeApplicationVersionNumber(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_PCVC3_TRACK1, template.getTagList(), mChipApplicationData.getPcvc3Track1(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_PUNATC_TRACK1, template.getTagList(), mChipApplicationData.getPunatcTrack1(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_TRACK1_EQUIVALENT_DATA, template.getTagList(), mChipApplicationData.getTrack1(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_NATC_TRACK1, template.getTagList(), mChipApplicationData.getNatcTrack1(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_PCVC3_TRACK2, template.getTagList(), mChipApplicationData.getPcvc3Track2(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_PUNATC_TRACK2, template.getTagList(), mChipApplicationData.getPunatcTrack2(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_TRACK2_EQUIVALENT_DATA, template.getTagList(), mChipApplicationData.getTrack2(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.MASTER_CARD_NATC_TRACK2, template.getTagList(), mChipApplicationData.getNatcTrack2(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.TRACK2_EQUIVALENT_DATA, template.getTagList(), mChipApplicationData.getTrack2EquivalentData(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.PAN, template.getTagList(), mChipApplicationData.getApplicationPan(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.CARDHOLDER_NAME, template.getTagList(), mChipApplicationData.getCardHolderName(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.APPLICATION_EXPIRATION_DATE, template.getTagList(), mChipApplicationData.getApplicationExpirationDate(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.APPLICATION_EFFECTIVE_DATE, template.getTagList(), mChipApplicationData.getApplicationEffectiveDate(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_COUNTRY_CODE, template.getTagList(), mChipApplicationData.getIssuerCountryCode(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.PSN, template.getTagList(), mChipApplicationData.getApplicationPanSeqNo(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.CDOL1, template.getTagList(), mChipApplicationData.getCdol1(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.CDOL2, template.getTagList(), mChipApplicationData.getCdol2(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.CVM_LIST, template.getTagList(), mChipApplicationData.getCvmList(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.AUC, template.getTagList(), mChipApplicationData.getAuc(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.APPLICATION_VERSION_NUMBER, template.getTagList(), mChipApplicationData.getApplicationVersionNumber(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_ACTION_CODE_DEFAULT, template.getTagList(), mChipApplicationData.getIacDefault(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_ACTION_CODE_DENIAL, template.getTagList(), mChipApplicationData.getIacDenial(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_ACTION_CODE_ONLINE, template.getTagList(), mChipApplicationData.getIacOnline(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.APPLICATION_CURRENCY_CODE, template.getTagList(), mChipApplicationData.getApplicationCurrencyCode(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.APPLICATION_CURRENCY_EXPONENT, template.getTagList(), mChipApplicationData.getApplicationCurrencyExponent(), template.getInjectedData());
                        // The position of each call sets where its tag sits in the record, for
                        // records whose tag list names several of these tags.
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.SDA_TAG_LIST, template.getTagList(), mChipApplicationData.getSdaTagList(), template.getInjectedData());

                        SignedStaticApplicationData signedStaticApplicationData = mChipApplicationData.getSignedStaticApplicationData();

                        if (signedStaticApplicationData != null) {
                            // The signed static data is added only when the object exists, and
                            // then only if the record's tag list names SAD.
                            addBuildTag(recordTemplateBerTlvBuilder, BerTagType.SAD, template.getTagList(), signedStaticApplicationData.getText(), template.getInjectedData());
                        }

                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.TRACK1_DISCRETIONARY_DATA, template.getTagList(), mChipApplicationData.getTrack1DiscretionaryData(), template.getInjectedData());
                    }

                    // Key material is offered to every record just like the application data, so
                    // whether it appears depends only on the record's tag list.
                    Keys keys = application.getKeys();

                    if (keys != null) {
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.PKI, template.getTagList(), keys.getCaPublicKeyIndex(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_PUBLIC_KEY_CERTIFICATE, template.getTagList(), keys.getIssuerPublicKeyCertificate(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_PUBLIC_KEY_EXPONENT, template.getTagList(), keys.getIssuerPublicKeyExponent(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ISSUER_PUBLIC_KEY_REMAINDER, template.getTagList(), keys.getIssuerPublicKeyRemainder(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ICC_PUBLIC_KEY_CERTIFICATE, template.getTagList(), keys.getIccPublicKeyCertificate(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ICC_PUBLIC_KEY_EXPONENT, template.getTagList(), keys.getIccPublicKeyExponent(), template.getInjectedData());
                        addBuildTag(recordTemplateBerTlvBuilder, BerTagType.ICC_PUBLIC_KEY_REMAINDER, template.getTagList(), keys.getIccPublicKeyRemainder(), template.getInjectedData());
                    }

                    // A record whose tag list names none of these tags still gets an entry holding
                    // an empty EMV_PROPRIETARY_TEMPLATE.
                    berTlvBuilderMap.put(recordTemplateKey, recordTemplateBerTlvBuilder);
                }
            }
        }

        return berTlvBuilderMap;
    }

    private static CardAuthentication buildCardAuthentication(Application application) {
        // For a non-null application this always returns an object, possibly with only some fields
        // set, depending on whether keys and MChipApplicationData exist.
        CardAuthentication cardAuthentication = null;

        if (application != null) {
            cardAuthentication = new CardAuthentication();

            Keys keys = application.getKeys();

            if (keys != null) {
                // Only the master key, the public modulus and the private key are copied here; the
                // certificate and exponent fields of Keys are used only in the read-record
                // replies.
                cardAuthentication.setImk(keys.getMasterKeyAc());
                cardAuthentication.setIccPkModulus(keys.getIccPublicModulus());
                cardAuthentication.setIccSk(keys.getIccPrivateKey());
            }

            MChipApplicationData mChipApplicationData = application.getMChipApplicationData();

            if (mChipApplicationData != null) {
                cardAuthentication.setPan(mChipApplicationData.getApplicationPan());

                String psnText = mChipApplicationData.getApplicationPanSeqNo();

                // An empty or null PSN falls back to the hex form of Apdu.PSN_DEFAULT, so the PSN
                // is set whenever MChipApplicationData is present.
                if (TextUtils.isEmpty(psnText)) {
                    psnText = Utils.byteArrayToHexString(Apdu.PSN_DEFAULT);
                }

                cardAuthentication.setPsn(psnText);

                // Both the ATC and its limit are read as hex text and turned into ints, so both
                // must hold valid hex for this to work.
                int atc = Utils.byteArrayToInt(Utils.hexStringToByteArray(mChipApplicationData.getAtc()));
                int atcLimit = Utils.byteArrayToInt(Utils.hexStringToByteArray(mChipApplicationData.getAtcLimit()));

                // The ATC handed out is one past the stored value. This method does not write it
                // back, so building twice from the same stored value gives the same ATC both
                // times.
                atc++;

                // For example, stored ATC 4 with limit 5 gives 5, which is kept; stored ATC 5 with
                // limit 5 gives 6, which is above the limit and becomes 1.
                if (atc > atcLimit) {
                    // ATC wraps around once the limit is passed
                    atc = 1;
                }

                // The int is turned into bytes and passed through Utils.addLeftBytes with
                // Apdu.ATC_LENGTH to fix the byte length handed out.
                cardAuthentication.setAtc(Utils.addLeftBytes(Utils.intToByteArray(atc), Apdu.ATC_LENGTH));

                cardAuthentication.setCdol1(mChipApplicationData.getCdol1());
                cardAuthentication.setAip(mChipApplicationData.getAip());
                cardAuthentication.setIad(mChipApplicationData.getIssuerApplicationData());
                cardAuthentication.setCid(mChipApplicationData.getCid());

                byte[] iccDynamicNumber;
                String iccDynamicNumberText = mChipApplicationData.getIccDynamicNumber();

                if (TextUtils.isEmpty(iccDynamicNumberText)) {
                    // Without a configured value, each build draws fresh random bytes of
                    // Apdu.ICC_DYNAMIC_NUMBER_LENGTH, so the dynamic number differs from one build
                    // to the next.
                    iccDynamicNumber = new byte[Apdu.ICC_DYNAMIC_NUMBER_LENGTH];
                    new SecureRandom().nextBytes(iccDynamicNumber);
                } else {
                    // A configured value is used exactly as given on every build, which makes the
                    // resulting authentication data repeatable.
                    iccDynamicNumber = Utils.hexStringToByteArray(iccDynamicNumberText);
                }

                cardAuthentication.setIccDynamicNumber(iccDynamicNumber);
            }
        }

        return cardAuthentication;
    }

    //------------------------------------------------------------------------------

    private static void addBuildTag(BerTlvBuilder berTlvBuilder, BerTagType berTagType, List<String> tagList, String hexValue, InjectedData injectedData) {
        // A null parent is ignored. A null result from buildTag means the tag is not in the
        // template's list, so nothing is added and the parent keeps its earlier children.
        if (berTlvBuilder != null) {
            BerTlvBuilder tagBuilder = buildTag(berTagType, tagList, hexValue, injectedData);

            if (tagBuilder != null) {
                berTlvBuilder.add(tagBuilder);
            }
        }
    }

    /**
     * Returns null when the type, the list or a matching list entry is missing. Otherwise it
     * returns a builder holding this single tag with its value, even when the value is empty.
     */
    private static BerTlvBuilder buildTag(BerTagType berTagType, List<String> tagList, String hexValue, InjectedData injectedData) {
        BerTlvBuilder tagBerTlvBuilder = null;

        if ((berTagType != null) && (tagList != null)) {
            BerTag berTag = getTag(berTagType, tagList);

            if (berTag != null) {
                tagBerTlvBuilder = new BerTlvBuilder();

                // Each template carries at most one InjectedData, so at most one tag per template
                // receives injected text. The match compares the tag's bytes with the injected tag
                // parsed from hex.
                if ((injectedData != null) && (Arrays.equals(berTag.getByteArray(), Utils.hexStringToByteArray(injectedData.getTag())))) {
                    tagBerTlvBuilder.addHexString(berTag, hexValue, injectedData.getText());
                } else {
                    tagBerTlvBuilder.addHexString(berTag, hexValue);
                }
            }
        }

        return tagBerTlvBuilder;
    }

    /**
     * Parses each list string as a BerTag in the expected type's category and returns the type's
     * own BerTag on the first match, not the parsed copy; null when none match or either argument
     * is null.
     */
    private static BerTag getTag(BerTagType berTagType, List<String> tagList) {
        BerTag tag = null;

        if ((berTagType != null) && (tagList != null)) {
            for (String tagListItem : tagList) {
                BerTag berTag = berTagType.getBerTag();
                // Parsing with the expected tag's category makes the comparison depend only on the
                // tag bytes in the string.
                BerTag berTagListItem = new BerTag(tagListItem, berTag.getBerTagCategory());

                if (berTag.equals(berTagListItem)) {
                    tag = berTag;
                    break;
                }
            }
        }

        return tag;
    }

    /**
     * A template whose own tag differs from the expected type yields null, which makes the select
     * builders drop the whole reply.
     */
    private static BerTlvBuilder buildTemplate(BerTagType berTagType, Template template) {
        BerTlvBuilder berTlvBuilder = null;

        if ((berTagType != null) && (template != null)) {
            BerTag berTag = berTagType.getBerTag();
            BerTag templateBerTag = new BerTag(template.getTemplateTag(), berTag.getBerTagCategory());

            if (berTag.equals(templateBerTag)) {
                berTlvBuilder = new BerTlvBuilder(berTag);
            }
        }

        return berTlvBuilder;
    }

    /**
     * Returns the first template in list order whose tag matches; later duplicates are never seen,
     * and null means none matched.
     */
    private static Template getTemplate(BerTagType berTagType, List<Template> templateList) {
        Template template = null;

        if ((berTagType != null) && (templateList != null)) {
            for (Template templateListItem : templateList) {
                BerTag berTag = berTagType.getBerTag();
                BerTag templateBerTag = new BerTag(templateListItem.getTemplateTag(), berTag.getBerTagCategory());

                if (berTag.equals(templateBerTag)) {
                    template = templateListItem;
                    break;
                }
            }
        }

        return template;
    }

    /**
     * Returns every match in list order and an empty list when none match; null only when the type
     * or the input list is null.
     */
    private static List<Template> getTemplateList(BerTagType berTagType, List<Template> templateList) {
        List<Template> matchingTemplateList = null;

        if ((berTagType != null) && (templateList != null)) {
            matchingTemplateList = new ArrayList<>();

            for (Template templateListItem : templateList) {
                BerTag berTag = berTagType.getBerTag();
                BerTag templateBerTag = new BerTag(templateListItem.getTemplateTag(), berTag.getBerTagCategory());

                if (berTag.equals(templateBerTag)) {
                    matchingTemplateList.add(templateListItem);
                }
            }
        }

        return matchingTemplateList;
    }

    //------------------------------------------------------------------------------
}
