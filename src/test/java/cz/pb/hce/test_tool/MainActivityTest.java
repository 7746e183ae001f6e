/*
 * Drives the launcher activity under Robolectric the way a user would. Each test readies an NFC
 * device through TestDevice, places a sample card template and picks it through the activity's
 * menu, then reads the texts of the page fragments it finds by the PageType name. Page actions go
 * through each page's own toolbar menu, and the main looper is idled afterwards so posted work
 * finishes before anything is checked. A sent report is caught as the chooser intent the activity
 * started. One test swaps the background executor to hold template loading back across a
 * recreation.
 */
package cz.pb.hce.test_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import cz.pb.hce.test_tool.fragment.dialog.ProgressFragment;
import cz.pb.hce.test_tool.model.PageType;
import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The jobs of the pages, run as a user runs them through the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set before each test by setUp and used for preferences and the NFC adapter.
     */
    private Application application;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with NFC present and enabled, this app's HCE
        // service as the default payment service, and AsyncTasks running at once on the calling
        // thread.
        application = TestDevice.nfcReady();
    }

    /**
     * Places the template before the activity exists, because chooseCardTemplate clicks only a
     * list entry whose name equals the file name; with no file there, nothing would be chosen.
     */
    private MainActivity start(CardServiceType cardServiceType, String sample) throws IOException {
        TestDevice.placeTemplate(application, cardServiceType, sample);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work the activity posted while starting run before its menu is opened.
        TestDevice.idle();
        TestDevice.chooseCardTemplate(activity, cardServiceType, sample);
        return activity;
    }

    /**
     * Throws NullPointerException when no fragment carries the PageType's name as its tag.
     */
    static View page(MainActivity activity, PageType pageType) {
        return activity.getSupportFragmentManager().findFragmentByTag(pageType.name()).getView();
    }

    static ViewGroup dataContainer(MainActivity activity, PageType pageType) {
        return (ViewGroup) page(activity, pageType).findViewById(R.id.data_container);
    }

    /**
     * Uses the page toolbar's menu, not the activity's options menu, and idles afterwards so the
     * action's results are on screen before the caller asserts.
     */
    static void clickPageMenu(MainActivity activity, PageType pageType, int itemId) {
        ((Toolbar) page(activity, pageType).findViewById(R.id.page_header_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        TestDevice.idle();
    }

    /**
     * @return The e-mail of the chooser the page opened.
     */
    private static Intent sentEmail(MainActivity activity) {
        // getNextStartedActivity consumes the intent, so each call checks the next activity
        // started; if no activity was started, the call fails with a NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        return email;
    }

    @Test
    public void chosenTemplateIsShownAndSent() throws IOException {
        MainActivity activity = start(CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);

        // Choosing a template stores its file name under KEY_CARD_TEMPLATE in the default
        // preferences.
        assertEquals(TestDevice.HCE_IMAGE_VISA, PreferenceManager.getDefaultSharedPreferences(application)
                .getString(CardServiceFactory.KEY_CARD_TEMPLATE, null));
        List<String> texts = TestDevice.texts(dataContainer(activity, PageType.CARD_TEMPLATE_DATA_PAGE));
        assertEquals(Arrays.asList("HCE", "Metadata", "Name", "Visa sample"), texts.subList(0, 4));
        assertTrue(texts.contains("Application A0000000031010"));
        assertTrue(texts.contains("PDOL 9F38"));

        clickPageMenu(activity, PageType.CARD_TEMPLATE_DATA_PAGE, R.id.action_send_card_template);
        Intent email = sentEmail(activity);
        // The subject joins the page title, the card service label and the template file name in
        // brackets.
        assertEquals("HCE Test Tool - Card template data : HCE [hce_image_visa.xml]", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Visa sample"));
    }

    @Test
    public void testedTemplateFillsTheReportWithItsDetailsAndIsSentAndCleared() throws IOException {
        MainActivity activity = start(CardServiceType.MASTER_CARD_COLLIS, TestDevice.COLLIS_MASTER_CARD);
        ViewGroup report = dataContainer(activity, PageType.REPORT_PAGE);

        // Testing the template runs a command exchange against the card and fills the report
        // container with rows.
        clickPageMenu(activity, PageType.REPORT_PAGE, R.id.action_test_card_template);

        // START, one group a exchange (command, response, duration), STOP
        assertEquals(8, report.getChildCount());
        assertEquals("Start", TestDevice.texts(report.getChildAt(0)).get(0));
        List<String> selectAid = TestDevice.texts(report.getChildAt(2));
        // The command is the ISO 7816 SELECT by name: 00 A4 04 00, length 07, the AID
        // A0000000041010, then Le 00.
        assertEquals(Arrays.asList("Select AID", "00A4040007A000000004101000", "9000"), selectAid.subList(0, 3));
        assertTrue(selectAid.get(4).startsWith("Duration: "));
        assertEquals("Generate Application Cryptogram", TestDevice.texts(report.getChildAt(6)).get(0));
        assertEquals("Stop", TestDevice.texts(report.getChildAt(7)).get(0));

        // Clicking an exchange row opens a detail dialog; idling lets it show before ShadowDialog
        // is asked for it.
        report.getChildAt(2).performClick();
        TestDevice.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        List<String> detailTexts = TestDevice.texts(detail.getWindow().getDecorView());
        // The detail splits the command into its header fields and data, and names the response's
        // TLV tags.
        assertTrue(detailTexts.containsAll(Arrays.asList("Select AID", "CLA", "INS", "A4", "Data", "A0000000041010",
                "FCI Template", "6F", "DF Name", "84")));
        detail.dismiss();
        TestDevice.idle();

        clickPageMenu(activity, PageType.REPORT_PAGE, R.id.action_send_report);
        Intent email = sentEmail(activity);
        assertEquals("HCE Test Tool - Report : Card Image [collis_master_card.xml]", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("00A4040007A000000004101000"));

        // Clearing empties the container and shows the NFC image again in its place.
        clickPageMenu(activity, PageType.REPORT_PAGE, R.id.action_clear_report);
        assertEquals(0, report.getChildCount());
        assertEquals(View.VISIBLE, page(activity, PageType.REPORT_PAGE).findViewById(R.id.report_nfc_image).getVisibility());
    }

    @Test
    public void progressStaysThroughARotationUntilTheTemplateIsLoaded() throws IOException {
        // Places the template and stores the choice before the activity is built, so the activity
        // loads it while starting rather than through the menu.
        TestDevice.configure(application, CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);
        List<Runnable> loading = new ArrayList<>();
        // Replaces nfcReady's run-at-once executor: tasks are only queued, so loading stays
        // unfinished and the progress dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String tag = ProgressFragment.class.getSimpleName();
        DialogFragment progress = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);

        // Recreating stands for a rotation; assertSame then checks that the very same progress
        // fragment instance survived.
        controller.recreate();
        TestDevice.idle();
        FragmentManager fragmentManager = controller.get().getSupportFragmentManager();
        assertSame(progress, fragmentManager.findFragmentByTag(tag));
        assertTrue(progress.getDialog().isShowing());
        // Iterates a copy, so a task that queues further work cannot change the list while it is
        // being walked.
        for (Runnable task : new ArrayList<>(loading)) {
            task.run();
        }
        // Idling delivers the result the finished tasks posted to the main thread, which removes
        // the progress fragment.
        TestDevice.idle();
        assertNull(fragmentManager.findFragmentByTag(tag));
        assertTrue(TestDevice.texts(dataContainer(controller.get(), PageType.CARD_TEMPLATE_DATA_PAGE)).contains("Visa sample"));
    }

    @Test
    public void nfcErrorsShowOnThePages() {
        // With NFC disabled, every page shows the same device error instead of its data.
        shadowOf(NfcAdapter.getDefaultAdapter(application)).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.idle();
        for (PageType pageType : PageType.values()) {
            assertEquals(Arrays.asList("Device", "NFC disabled."), TestDevice.texts(dataContainer(activity, pageType)));
        }

        // This flag is static, so the second activity sees NFC hardware as absent.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.idle();
        assertEquals(Arrays.asList("Device", "NFC not supported."),
                TestDevice.texts(dataContainer(activity, PageType.CARD_TEMPLATE_DATA_PAGE)));
    }
}
