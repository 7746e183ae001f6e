/*
 * Runs the simulated terminal from CardReaderFactory against each configured sample template and
 * checks which commands it sends. The read helper clears earlier broadcasts, starts the read, runs
 * TestDevice.idle, then unpacks the HCE_SERVICE_INFO broadcasts into the labels of the answered
 * commands, so every test must configure a template before calling it. Failures are checked
 * through HCE_SERVICE_ERROR broadcasts, whose category tells a card that failed mid-read apart
 * from a reader that could not be created at all.
 */
package cz.pb.hce.test_tool.nfc_hce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cz.pb.hce.test_tool.TestDevice;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Test card template": the simulated terminal reads the configured card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    private Application application;

    @Before
    public void setUp() {
        application = TestDevice.nfcReady();
    }

    /**
     * Reads the card and returns the labels of the exchanges, checking the CREATE ... DESTROY
     * frame and that every exchange was answered with 9000.
     */
    private List<Integer> read() {
        // Clearing first leaves only this read's CREATE and DESTROY frame, since configure and
        // earlier reads also broadcast.
        shadowOf(application).clearBroadcastIntents();
        CardReaderFactory.INSTANCE.read(application);
        TestDevice.idle();

        List<Intent> intents = TestDevice.broadcasts(CardServiceFactory.HCE_SERVICE_INFO);
        assertEquals(CardServiceState.CREATE, intents.get(0).getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_STATE));
        assertEquals(CardServiceState.DESTROY, intents.get(intents.size() - 1)
                .getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_STATE));
        List<Integer> labels = new ArrayList<>();
        // The first and last broadcasts are the frame, so a read with no answered command gives an
        // empty list; a failing command is broadcast as an error, not here, and so yields no
        // label.
        for (Intent intent : intents.subList(1, intents.size() - 1)) {
            ApduResult apduResult = (ApduResult) intent.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT);
            assertEquals("9000", apduResult.getResponseApdu().getResponseApduCode().getHexString());
            labels.add(apduResult.getLabelResId());
        }
        return labels;
    }

    @Test
    public void terminalReadsEachSampleCard() throws IOException {
        // Lists are compared with equals, so both the order and the number of commands matter; the
        // two READ RECORDs follow the MasterCard AFL of two records.
        List<Integer> masterCard = Arrays.asList(R.string.command_apdu_select_ppse, R.string.command_apdu_select_aid,
                R.string.command_apdu_get_processing_options, R.string.command_apdu_read_record,
                R.string.command_apdu_read_record, R.string.command_apdu_generate_application_cryptogram);

        TestDevice.configure(application, CardServiceType.MASTER_CARD_COLLIS, TestDevice.COLLIS_MASTER_CARD);
        assertEquals(masterCard, read());

        // Both MasterCard formats must lead to the same command sequence.
        TestDevice.configure(application, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);
        assertEquals(masterCard, read());

        // no CDOL1, no GENERATE AC; the AFL names three records
        TestDevice.configure(application, CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);
        assertEquals(Arrays.asList(R.string.command_apdu_select_ppse, R.string.command_apdu_select_aid,
                R.string.command_apdu_get_processing_options, R.string.command_apdu_read_record,
                R.string.command_apdu_read_record, R.string.command_apdu_read_record), read());
    }

    @Test
    public void terminalStopsWhereTheCardFails() throws IOException {
        // a broken template: the card does not answer the SELECT PPSE, the reader stops there
        TestDevice.configure(application, CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);
        // The type is set again with a template file that does not exist, which the template
        // loading tests show fails to parse.
        TestDevice.configure(application, CardServiceType.VISA_HCE_IMAGE.name(), "missing.xml");
        assertEquals(new ArrayList<Integer>(), read());
        assertEquals(CardServiceErrorCategory.APDU, TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_ERROR)
                .getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_ERROR_CATEGORY));

        // no card service type: no reader
        TestDevice.configure(application, "AMEX", TestDevice.HCE_IMAGE_VISA);
        // Cleared so the error checked below comes from this read, not from configure, which
        // reports AMEX as an unknown type.
        shadowOf(application).clearBroadcastIntents();
        CardReaderFactory.INSTANCE.read(application);
        TestDevice.idle();
        Intent error = TestDevice.lastBroadcast(CardServiceFactory.HCE_SERVICE_ERROR);
        assertEquals(CardServiceErrorCategory.CARD_READER, error.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_ERROR_CATEGORY));
        assertEquals(application.getString(R.string.error_message_cannot_instantiate_card_reader),
                error.getStringExtra(CardServiceFactory.EXTRA_ERROR_MESSAGE));
    }
}
