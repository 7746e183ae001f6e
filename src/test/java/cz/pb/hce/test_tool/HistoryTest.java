/*
 * Robolectric tests of card session history. Each test starts with no stored History rows and the
 * MasterCard HCE image template chosen, plays terminal commands into HceService and ends each
 * session with a link-loss deactivation. The tests then check the History page list, the stored
 * rows, what a replay puts on the Report page and what clearing leaves. sessions() plays two
 * sessions that differ in amount; the second ends with a command the card does not answer.
 */
package cz.pb.hce.test_tool;

import static cz.pb.hce.test_tool.nfc_hce.CardEmulationTest.SELECT_PPSE;
import static cz.pb.hce.test_tool.nfc_hce.CardEmulationTest.TERMINAL_DATA;
import static cz.pb.hce.test_tool.nfc_hce.CardEmulationTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.nfc.cardemulation.HostApduService;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import cz.pb.hce.test_tool.model.History;
import cz.pb.hce.test_tool.model.PageType;
import cz.pb.hce.test_tool.nfc_hce.HceService;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;

import io.realm.Realm;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Card sessions stored when they end, listed on the History page, replayed into the Report page
 * and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The amounts authorised sent in each session's GENERATE AC, so the two sessions can be told
     * apart on the History page.
     */
    private static final String AMOUNT_1 = "000000000100";
    private static final String AMOUNT_2 = "000000002500";
    /**
     * READ RECORD with P1 03 and P2 0C (0C >> 3 is SFI 1), a record the card lacks, so it gets no
     * response and marks its session as failed.
     */
    private static final String READ_MISSING_RECORD = "00B2030C00";

    private Application application;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // History rows are deleted inside a Realm transaction, so the "History items" count and
        // the list order start from this test's sessions only.
        application = TestDevice.nfcReady();
        Realm realm = DbInitializer.INSTANCE.getRealm(application);
        realm.beginTransaction();
        realm.where(History.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();

        // The template file is placed before the activity is built and chosen only after pending
        // work has run.
        TestDevice.placeTemplate(application, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestDevice.idle();
        TestDevice.chooseCardTemplate(activity, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);
    }

    /**
     * A terminal's session through the HCE service, the GENERATE AC with the amount; a second one
     * later ends with a command the card does not answer, a READ RECORD of a record it lacks.
     */
    private void sessions() throws InterruptedException {
        // One service instance serves both sessions, as each session is ended by a deactivation
        // rather than a new service.
        HceService hceService = Robolectric.setupService(HceService.class);
        for (String amount : new String[] {AMOUNT_1, AMOUNT_2}) {
            // SELECT PPSE, SELECT AID, GPO with empty PDOL data (83 00), READ RECORD 1 and 2 of
            // SFI 1, then GENERATE AC with P1 80. Lc 1D is 29 bytes: the 6-byte amount plus
            // TERMINAL_DATA after its first 12 hex digits, so TERMINAL_DATA must hold 29 bytes for
            // the command to parse.
            for (String command : Arrays.asList(SELECT_PPSE, "00A4040007A000000004101000", "80A8000002830000",
                    "00B2010C00", "00B2020C00", "80AE80001D" + amount + TERMINAL_DATA.substring(12) + "00")) {
                // No extras bundle is needed to process a command.
                hceService.processCommandApdu(hex(command), null);
            }
            // Only the second session gets the unanswered READ RECORD.
            if (AMOUNT_2.equals(amount)) {
                hceService.processCommandApdu(hex(READ_MISSING_RECORD), null);
            }
            end(hceService);
        }
    }

    private static void end(HceService hceService) throws InterruptedException {
        // A link loss ends the session, which is when it is stored; idling lets the queued storage
        // and page update run.
        hceService.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        TestDevice.idle();
        // sessions are ordered by their creation time
        Thread.sleep(5);
    }

    private ViewGroup history() {
        return MainActivityTest.dataContainer(activity, PageType.HISTORY_PAGE);
    }

    @Test
    public void sessionsAreStoredAndListedNewestFirst() throws InterruptedException {
        // the user left the screen and came back before the sessions
        controller.pause().resume();
        // Both sessions are played after the pause and resume, so the History page must still
        // receive them.
        sessions();
        // listed again from the store, as after a restart
        TestDevice.chooseCardTemplate(activity, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);

        ViewGroup history = history();
        // Child 0 is the header with the count; the sessions follow, newest first.
        assertEquals("History items: 2", TestDevice.texts(history.getChildAt(0)).get(0));
        List<String> newest = TestDevice.texts(history.getChildAt(1));
        List<String> oldest = TestDevice.texts(history.getChildAt(2));
        // Entries 1 to 12 of an item are the label and value pairs of the terminal data in its
        // GENERATE AC, amount first.
        assertEquals(Arrays.asList("Amount:", AMOUNT_2, "Other amount:", "000000000000", "Country:", "0203",
                "Currency:", "0203", "Date:", "261212", "Type:", "00"), newest.subList(1, 13));
        // Entry 2 is the amount value that follows its "Amount:" label at entry 1.
        assertEquals(AMOUNT_1, oldest.get(2));
        // The session ending with an unanswered command is red; the fully answered one is green.
        assertEquals(ContextCompat.getColor(application, R.color.color_red),
                ((ColorDrawable) history.getChildAt(1).findViewById(R.id.status_container).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(application, R.color.color_green),
                ((ColorDrawable) history.getChildAt(2).findViewById(R.id.status_container).getBackground()).getColor());
    }

    @Test
    public void sessionWithoutAmountsShowsNone() throws InterruptedException {
        // A third session with only SELECT PPSE sends no GENERATE AC, so it has no amount and
        // shows "Unknown"; being newest, it is child 1.
        sessions();
        HceService hceService = Robolectric.setupService(HceService.class);
        hceService.processCommandApdu(hex(SELECT_PPSE), null);
        end(hceService);

        List<String> newest = TestDevice.texts(history().getChildAt(1));
        assertEquals(Arrays.asList("Amount:", "Unknown"), newest.subList(1, 3));
    }

    @Test
    public void sessionAfterATemplateErrorIsNotStored() throws InterruptedException {
        // the chosen template is gone
        TestDevice.configure(application, CardServiceType.MASTER_CARD_HCE_IMAGE.name(), "missing.xml");
        HceService hceService = Robolectric.setupService(HceService.class);
        // With the template file gone, processing fails and the session is neither listed nor
        // stored; the page shows the parsing error instead.
        hceService.processCommandApdu(hex(SELECT_PPSE), null);
        end(hceService);

        assertEquals(Arrays.asList("Card Template Data", "Parsing building card template."), TestDevice.texts(history()));
        assertEquals(0, DbInitializer.INSTANCE.getRealm(application).where(History.class).count());
    }

    @Test
    public void sessionIsReplayedIntoTheReport() throws InterruptedException {
        sessions();
        activity.findViewById(R.id.page_tabs).findViewWithTag(PageType.HISTORY_PAGE).performClick();
        TestDevice.idle();

        // Child 1 is the newest session; its toolbar opens a confirmation dialog whose positive
        // button starts the replay.
        history().getChildAt(1).findViewById(R.id.history_toolbar).performClick();
        TestDevice.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();

        assertTrue(MainActivityTest.page(activity, PageType.REPORT_PAGE).isShown());
        ViewGroup report = MainActivityTest.dataContainer(activity, PageType.REPORT_PAGE);
        // START, the six exchanges of the second session, the unanswered command and its error, STOP
        assertEquals(10, report.getChildCount());
        // Child 0 is START and children 1 to 5 are SELECT PPSE, SELECT AID, GPO and the two reads,
        // so child 6 is the GENERATE AC and child 7 the unanswered READ RECORD.
        assertEquals(Arrays.asList("Generate Application Cryptogram", "80AE80001D" + AMOUNT_2 + TERMINAL_DATA.substring(12) + "00"),
                TestDevice.texts(report.getChildAt(6)).subList(0, 2));
        assertEquals(Arrays.asList("Read Record", READ_MISSING_RECORD), TestDevice.texts(report.getChildAt(7)).subList(0, 2));
    }

    @Test
    public void clearedHistoryIsEmpty() throws InterruptedException {
        sessions();
        // The clear action in the page menu deletes all sessions, leaving only the empty-list
        // text.
        MainActivityTest.clickPageMenu(activity, PageType.HISTORY_PAGE, R.id.action_clear_history);

        assertEquals(Arrays.asList("No history items"), TestDevice.texts(history()));
    }
}
