package cz.pb.hce.test_tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.HceService;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCardEmulation;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device's and the user's part under Robolectric: NFC present and enabled with this app's
 * HCE service as the default payment service, the sample card templates (test resources
 * /templates) on the shared storage, the user's choice of card service type and template.
 */
public final class TestDevice {

    public static final String COLLIS_MASTER_CARD = "collis_master_card.xml";
    public static final String HCE_IMAGE_MASTER_CARD = "hce_image_master_card.xml";
    public static final String HCE_IMAGE_VISA = "hce_image_visa.xml";

    private TestDevice() {
    }

    /**
     * NFC present and enabled; background tasks run at once on the calling thread.
     */
    public static Application nfcReady() {
        Application application = RuntimeEnvironment.getApplication();
        // Background tasks run at once on the calling thread, so a test sees no pending background
        // work unless it overrides the executor again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both the hardware flag and the two system features are set: the app finds NFC and host
        // card emulation present.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(application)).setEnabled(true);
        // This app's HCE service is made the default payment service, the state the app expects on
        // a ready device.
        ShadowCardEmulation.setDefaultServiceForCategory(new ComponentName(application, HceService.class),
                CardEmulation.CATEGORY_PAYMENT);
        return application;
    }

    /**
     * Places a sample template in the template directory of the type.
     *
     * @return The template file.
     */
    public static File placeTemplate(Context context, CardServiceType cardServiceType, String sample) throws IOException {
        // The directory path comes from the type's string resource. mkdirs gives false when the
        // directory already exists, and that result is not used.
        File directory = new File(context.getString(cardServiceType.getCardTemplatePathResId()));
        directory.mkdirs();
        File file = new File(directory, sample);
        // A sample missing from the test resources /templates gives a null stream, and Files.copy
        // then throws NullPointerException.
        try (InputStream inputStream = TestDevice.class.getResourceAsStream("/templates/" + sample)) {
            // REPLACE_EXISTING lets a test place the same sample again without failing.
            Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Stores the user's choice and configures the card service factory.
     */
    public static void configure(Context context, String cardServiceType, String cardTemplate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CardServiceFactory.KEY_CARD_SERVICE_TYPE, cardServiceType)
                .putString(CardServiceFactory.KEY_CARD_TEMPLATE, cardTemplate)
                .commit();
        // The factory is configured after the commit, so it reads the values just stored, and the
        // idle call then delivers what the configuration posted.
        CardServiceFactory.INSTANCE.configure(context);
        idle();
    }

    /**
     * Places a sample template and configures the factory with it.
     */
    public static void configure(Context context, CardServiceType cardServiceType, String sample) throws IOException {
        placeTemplate(context, cardServiceType, sample);
        // The type is stored by its enum name, the same form that StartProgram reads from
        // card.service.type.
        configure(context, cardServiceType.name(), sample);
    }

    /**
     * Idles the main looper: broadcasts are delivered, posted work runs.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user's choice through the launcher activity's menu: the card service type, then the card
     * template of the type's directory.
     */
    public static void chooseCardTemplate(Activity activity, CardServiceType cardServiceType, String cardTemplate) {
        shadowOf(activity).clickMenuItem(R.id.action_choose_card_template);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position clicked is the type's ordinal, which assumes the dialog lists the types in
        // the enum's declaration order. Reordering either one changes the choice.
        types.getListView().performItemClick(null, cardServiceType.ordinal(), 0);
        // After the click, the latest dialog is the template list of the chosen type.
        AlertDialog templates = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView listView = templates.getListView();
        // Items are compared as strings with equals. There is no break, so every matching item is
        // clicked, and a name that is not listed leaves the choice unmade.
        for (int i = 0; i < listView.getCount(); i++) {
            if (cardTemplate.equals(listView.getItemAtPosition(i))) {
                listView.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /**
     * @return The texts of the shown text views under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden texts
        // never appear.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are left out. A view's own text comes before its children's texts
            // (depth-first pre-order).
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * @return The broadcasts sent with the action, in order.
     */
    public static List<Intent> broadcasts(String action) {
        List<Intent> intents = new ArrayList<>();
        // Takes every broadcast sent from the application and keeps the ones with this action, in
        // sending order.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /**
     * @return The last broadcast sent with the action.
     */
    public static Intent lastBroadcast(String action) {
        List<Intent> intents = broadcasts(action);
        // Gives null when no broadcast with the action was sent.
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }
}
