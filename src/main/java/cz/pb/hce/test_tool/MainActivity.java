/*
 * Runs the tool's main screen. In onCreate it adds one page fragment and one tab for each enabled
 * page type, then shows the first type's page. Later, configure sets the subtitle, shows the
 * progress dialog and asks the card service factory to configure. That happens once the fragments
 * resume, after the storage permission answer, after a template choice, and on a support
 * broadcast. Pages talk back through two broadcast actions handled by AppReceiver, which shows a
 * page, configures again, or shows or hides the progress. The chosen card service type and
 * template file name are kept in the default shared preferences.
 */
package cz.pb.hce.test_tool;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.pb.hce.test_tool.fragment.PageFragment;
import cz.pb.hce.test_tool.fragment.dialog.ProgressFragment;
import cz.pb.hce.test_tool.model.PageType;
import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;

import java.io.File;
import java.util.Arrays;

/**
 * Launcher activity: shows the enabled pages, one tab a page, lets the user choose the card service
 * type and card template, and configures the card service factory with them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Broadcast action a page sends to show another page when it carries EXTRA_PAGE_POSITION, or
     * to configure again when it does not.
     */
    public static final String HCE_APP_SUPPORT = "cz.pb.hce.test_tool.HCE_APP_SUPPORT";
    /**
     * Broadcast action carrying EXTRA_PROGRESS_VISIBLE; a missing extra reads as false and hides
     * the progress.
     */
    public static final String HCE_APP_PROGRESS = "cz.pb.hce.test_tool.HCE_APP_PROGRESS";
    /**
     * Index into PageType.values(), which counts disabled types as well.
     */
    public static final String EXTRA_PAGE_POSITION = "extraPagePosition";
    public static final String EXTRA_PROGRESS_VISIBLE = "extraProgressVisible";

    /**
     * Request code of the storage permission request; onRequestPermissionsResult does not compare
     * it.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1;

    private final AppReceiver appReceiver = new AppReceiver();

    /**
     * Progress shown by this activity, or the one found again by tag after recreation; null while
     * none is shown.
     */
    private ProgressFragment progressFragment;

    /**
     * Instance field, so a recreated activity starts with false and configures once more after its
     * fragments resume.
     */
    private boolean configured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The pages are created once and then only shown or hidden, so their content stays.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LinearLayout pageTabs = (LinearLayout) findViewById(R.id.page_tabs);

        for (PageType pageType : PageType.values()) {
            if (pageType.isEnabled()) {
                // After recreation the fragment manager already holds the pages under their type
                // names, so only missing ones are added and none is duplicated.
                if (fragmentManager.findFragmentByTag(pageType.name()) == null) {
                    Bundle arguments = new Bundle();
                    arguments.putInt(PageFragment.KEY_PAGE_HEADER_RES_ID, pageType.getLabelResId());
                    arguments.putInt(PageFragment.KEY_PAGE_INFO_RES_ID, pageType.getInfoResId());
                    fragmentTransaction.add(R.id.page_container,
                            Fragment.instantiate(this, pageType.getPageFragment().getName(), arguments), pageType.name());
                }

                // Tabs are plain views that the manager does not restore, so they are inflated on
                // every create; the tag lets the click handler and showPage map a tab back to its
                // type.
                TextView pageTab = (TextView) getLayoutInflater().inflate(R.layout.view_page_tab, pageTabs, false);
                pageTab.setText(pageType.getLabelResId());
                pageTab.setTag(pageType);
                pageTab.setOnClickListener(new PageTabClicked());
                pageTabs.addView(pageTab);
            }
        }
        // commitNow adds the fragments synchronously, so showPage below finds each one by tag.
        fragmentTransaction.commitNow();
        // The first declared type is shown on every create, also after a rotation.
        showPage(PageType.values()[0]);
        // a progress retained across a rotation is dismissed by this activity
        progressFragment = (ProgressFragment) fragmentManager.findFragmentByTag(ProgressFragment.class.getSimpleName());

        // Registered for the activity's whole life and unregistered only in onDestroy, so
        // broadcasts are handled while the activity is stopped too.
        IntentFilter intentFilter = new IntentFilter(HCE_APP_SUPPORT);
        intentFilter.addAction(HCE_APP_PROGRESS);
        registerReceiver(appReceiver, intentFilter);

        // the card templates are read from the shared storage
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which configures again.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The pages receive the card service errors from their resume on, so the stored choice
        // is configured once they have resumed.
        if (!configured) {
            configured = true;
            configure();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(appReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Configures again whatever the request or its result, so the templates are looked up
        // again once the user has answered.
        configure();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_choose_card_template) {
            // Opens the type dialog; picking a type then opens that type's template dialog.
            chooseCardServiceType();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the page and marks its tab with the active icon, the other tabs with the inactive one.
     */
    private void showPage(PageType shownPageType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LinearLayout pageTabs = (LinearLayout) findViewById(R.id.page_tabs);

        // Walks the tabs, so only enabled types are visited, and each tab's fragment exists after
        // onCreate.
        for (int i = 0; i < pageTabs.getChildCount(); i++) {
            TextView pageTab = (TextView) pageTabs.getChildAt(i);
            PageType pageType = (PageType) pageTab.getTag();
            Fragment fragment = fragmentManager.findFragmentByTag(pageType.name());
            if (pageType == shownPageType) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            // The icon sits above the label; only the shown page gets its active icon.
            pageTab.setCompoundDrawablesWithIntrinsicBounds(0,
                    pageType == shownPageType ? pageType.getIconResId() : pageType.getIconInactiveResId(), 0, 0);
        }
        // commitAllowingStateLoss lets a broadcast switch pages even after the activity state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Configures the card service factory with the stored choice, showing the progress until a page
     * receives the result.
     */
    private void configure() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the stored template file name; before any choice the stored value is null and
            // no subtitle is shown.
            actionBar.setSubtitle(sharedPreferences.getString(CardServiceFactory.KEY_CARD_TEMPLATE, null));
        }

        // Stays visible until an HCE_APP_PROGRESS broadcast arrives with the extra false.
        showProgress(true);
        CardServiceFactory.INSTANCE.configure(this);
    }

    private void showProgress(boolean visible) {
        // Keeps at most one dialog: showing while one exists, or hiding while none exists, does
        // nothing.
        if (visible && progressFragment == null) {
            progressFragment = ProgressFragment.newInstance(getString(R.string.progress_configure));
            progressFragment.show(getSupportFragmentManager(), ProgressFragment.class.getSimpleName());
        } else if (!visible && progressFragment != null) {
            // Allowing state loss because the hide request may come from a broadcast after the
            // state was saved.
            progressFragment.dismissAllowingStateLoss();
            progressFragment = null;
        }
    }

    private void chooseCardServiceType() {
        final CardServiceType[] cardServiceTypes = CardServiceType.values();
        String[] labels = new String[cardServiceTypes.length];
        for (int i = 0; i < cardServiceTypes.length; i++) {
            // Labels follow enum order, so the clicked index maps straight back to its type.
            labels[i] = getString(cardServiceTypes[i].getLabelResId());
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_card_service_type)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseCardTemplate(cardServiceTypes[which]);
                    }
                })
                .show();
    }

    /**
     * Lists the template files of the type's directory; the chosen one is stored with the type and
     * the factory is configured again.
     */
    private void chooseCardTemplate(final CardServiceType cardServiceType) {
        File cardTemplateDirectory = new File(getString(cardServiceType.getCardTemplatePathResId()));
        // list() returns null when the path is not a readable directory, for example before the
        // storage permission is granted.
        final String[] cardTemplates = cardTemplateDirectory.list();

        if (cardTemplates == null || cardTemplates.length == 0) {
            // The message names the directory that was searched.
            Toast.makeText(this, getString(R.string.no_card_templates, cardTemplateDirectory), Toast.LENGTH_LONG).show();
            return;
        }

        // Sorted by name so the dialog order, and the index the click handler uses, are
        // predictable.
        Arrays.sort(cardTemplates);
        new AlertDialog.Builder(this)
                .setTitle(cardServiceType.getLabelResId())
                .setIcon(cardServiceType.getIconResId())
                .setItems(cardTemplates, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the file name is stored, not the directory; apply updates the
                        // in-memory preferences at once, so the configure call below already reads
                        // the new choice.
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                .putString(CardServiceFactory.KEY_CARD_SERVICE_TYPE, cardServiceType.name())
                                .putString(CardServiceFactory.KEY_CARD_TEMPLATE, cardTemplates[which])
                                .apply();
                        configure();
                    }
                })
                .show();
    }

    private class PageTabClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPage((PageType) view.getTag());
        }
    }

    /**
     * Application support requests of the pages: show a page, or configure again; and progress
     * visibility.
     */
    private class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HCE_APP_PROGRESS.equals(intent.getAction())) {
                showProgress(intent.getBooleanExtra(EXTRA_PROGRESS_VISIBLE, false));
            } else if (intent.hasExtra(EXTRA_PAGE_POSITION)) {
                // An index outside PageType.values() throws; the default 0 is never used here
                // because the extra was checked to be present.
                showPage(PageType.values()[intent.getIntExtra(EXTRA_PAGE_POSITION, 0)]);
            } else {
                // A support broadcast without a page position means configure again.
                configure();
            }
        }
    }
}
