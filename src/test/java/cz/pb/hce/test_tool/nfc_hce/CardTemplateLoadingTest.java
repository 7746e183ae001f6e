/*
 * Checks that configuring a card service type and a template file through TestDevice makes the
 * service build a CardTemplate and broadcast it on HCE_SERVICE_CONFIG, or broadcast an
 * HCE_SERVICE_ERROR with a category and message when the choice is empty, unknown, absent or
 * unparsable. configure asserts that no error was broadcast and returns the template from the
 * latest CONFIG broadcast. assertTemplate then compares the file name, the stored SELECT PPSE
 * response and the root node of the template's data tree. Both the Collis and HCE image formats
 * are covered, as is loading while another payment service is the default.
 */
package cz.pb.hce.test_tool.nfc_hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.nfc.cardemulation.CardEmulation;

import cz.pb.hce.test_tool.TestDevice;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateDataType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCardEmulation;

@RunWith(RobolectricTestRunner.class)
public class CardTemplateLoadingTest {

    private Application application;

    @Before
    public void setUp() {
        application = TestDevice.nfcReady();
    }

    private CardTemplate configure(CardServiceType cardServiceType, String sample) throws IOException {
        TestDevice.configure(application, cardServiceType, sample);
        // A successful load must not broadcast any error alongside the CONFIG broadcast.
        assertNull(TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_ERROR));
        return (CardTemplate) TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_CONFIG)
                .getSerializableExtra(CardServiceFactory.EXTRA_CARD_TEMPLATE);
    }

    private static void assertTemplate(CardTemplate cardTemplate, String fileName, String selectPpseResponse,
                                       int rootLabelResId) {
        assertEquals(fileName, cardTemplate.getCardTemplateFile().getName());
        // getHexString includes the status word, so the expected data gets 9000 appended.
        assertEquals(selectPpseResponse + "9000", cardTemplate.getCard().getResponseApduSelectPpse().getHexString());
        CardTemplateData root = cardTemplate.getCardTemplateData();
        assertEquals(rootLabelResId, root.getLabelResId());
        // The root of the data tree is a header node whose label depends on the format: Collis and
        // HCE image templates use different label resources.
        assertEquals(CardTemplateDataType.HEADER, root.getCardTemplateDataType());
    }

    @Test
    public void collisMasterCardTemplateIsLoaded() throws IOException {
        CardTemplate cardTemplate = configure(CardServiceType.MASTER_CARD_COLLIS, TestDevice.COLLIS_MASTER_CARD);

        // the application template lists the AID, priority and label in the builder's order
        assertTemplate(cardTemplate, TestDevice.COLLIS_MASTER_CARD,
                "6F2F840E325041592E5359532E4444463031A51DBF0C1A61184F07A0000000041010870101500A4D415354455243415244",
                R.string.collis_template_card_image);
        // the injected expiry date takes the place of the card's one; the ATC 00FF is served as 0100
        assertEquals("702B5A0854133300890104345F24033112315F3401008C159F02069F03069F1A0295055F2A029A039C019F37049000",
                cardTemplate.getCard().getResponseApduReadRecordMap().get("A0000000041010").get("0201").getHexString());
        // The stored ATC already holds 0100, the value the emulation test expects in the first
        // GENERATE AC of this template.
        assertEquals("0100", Utils.byteArrayToHexString(
                cardTemplate.getCard().getCardAuthenticationMap().get("A0000000041010").getAtcValue()));
    }

    @Test
    public void hceImageTemplatesAreLoaded() throws IOException {
        // The MasterCard HCE image response has the same bytes as the Collis one except that its
        // last two elements come in the other order.
        assertTemplate(configure(CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD),
                TestDevice.HCE_IMAGE_MASTER_CARD,
                "6F2F840E325041592E5359532E4444463031A51DBF0C1A61184F07A0000000041010500A4D415354455243415244870101",
                R.string.hce_image_template_hce);

        CardTemplate visa = configure(CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);
        assertTemplate(visa, TestDevice.HCE_IMAGE_VISA,
                "6F30840E325041592E5359532E4444463031A51EBF0C1B61194F07A0000000031010500B5649534120435245444954870101",
                R.string.hce_image_template_hce);
        // records are kept only where the AFL (SFI 1 record 1, SFI 2 records 1-2) names them
        assertEquals(3, visa.getCard().getResponseApduReadRecordMap().get("A0000000031010").size());
    }

    @Test
    public void templateIsLoadedWhileThisServiceIsOfferedAsTheDefault() throws IOException {
        // Another wallet becomes the default payment service, so this app is not the default while
        // the template loads.
        ShadowCardEmulation.setDefaultServiceForCategory(new ComponentName("other.wallet", "other.wallet.PaymentService"),
                CardEmulation.CATEGORY_PAYMENT);

        // configured from the application's context, as from the HCE service's
        assertTemplate(configure(CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA), TestDevice.HCE_IMAGE_VISA,
                "6F30840E325041592E5359532E4444463031A51EBF0C1B61194F07A0000000031010500B5649534120435245444954870101",
                R.string.hce_image_template_hce);
        // Configuring starts CardEmulation.ACTION_CHANGE_DEFAULT to ask for the default; Android
        // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context
        // such as the application, hence the flag check.
        Intent changeDefault = shadowOf(application).getNextStartedActivity();
        assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, changeDefault.getAction());
        assertTrue((changeDefault.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Takes the type as a String so that the empty string and names that are not CardServiceType
     * constants can be passed.
     */
    private void assertConfigurationError(String cardServiceType, String cardTemplate,
                                          CardServiceErrorCategory category, int errorMessageResId) {
        TestDevice.configure(application, cardServiceType, cardTemplate);
        Intent error = TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_ERROR);
        assertEquals(category, error.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_ERROR_CATEGORY));
        assertEquals(application.getString(errorMessageResId), error.getStringExtra(CardServiceFactory.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void aMissingOrBrokenChoiceIsReported() throws IOException {
        // An empty type and an unknown name both give CARD_SERVICE errors with separate messages;
        // a valid type with a null template gives CARD_TEMPLATE.
        assertConfigurationError("", TestDevice.HCE_IMAGE_VISA,
                CardServiceErrorCategory.CARD_SERVICE, R.string.error_message_empty_card_service_type);
        assertConfigurationError("AMEX", TestDevice.HCE_IMAGE_VISA,
                CardServiceErrorCategory.CARD_SERVICE, R.string.error_message_unknown_card_service_type);
        assertConfigurationError(CardServiceType.VISA_HCE_IMAGE.name(), null,
                CardServiceErrorCategory.CARD_TEMPLATE, R.string.error_message_no_card_template);

        // Placed in the directory named by the Visa type's template path resource; mkdirs creates
        // it when absent.
        File broken = new File(application.getString(CardServiceType.VISA_HCE_IMAGE.getCardTemplatePathResId()), "broken.xml");
        broken.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(broken)) {
            // The elements are left unclosed, so the XML is malformed and parsing fails.
            writer.write("<hce><metadata>");
        }
        assertConfigurationError(CardServiceType.VISA_HCE_IMAGE.name(), broken.getName(),
                CardServiceErrorCategory.CARD_TEMPLATE_DATA, R.string.error_message_parsing_building_card_template);
        // A missing file gives the same category and message as a malformed one.
        assertConfigurationError(CardServiceType.VISA_HCE_IMAGE.name(), "missing.xml",
                CardServiceErrorCategory.CARD_TEMPLATE_DATA, R.string.error_message_parsing_building_card_template);
    }
}
