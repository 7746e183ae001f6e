package cz.pb.hce.test_tool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.pb.hce.test_tool.DbInitializer;
import cz.pb.hce.test_tool.MainActivity;
import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.fragment.dialog.PageDialogFragment;
import cz.pb.hce.test_tool.model.PageConfig;
import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;

import io.realm.Realm;

/**
 * Base class for a pager page that builds its view from configure(), listens for HCE broadcasts
 * and can show one shared dialog.
 */
public abstract class PageFragment extends Fragment {

    public static final String KEY_PAGE_HEADER_RES_ID = "pageHeaderResId";
    public static final String KEY_PAGE_INFO_RES_ID = "pageInfoResId";

    protected static final String FORMAT_SUBJECT = "%s - %s : %s [%s]";
    protected static final String FORMAT_SUBJECT_ERROR = "%s - %s : %s";
    private static final String EMAIL_TYPE = "text/html";

    /**
     * Static, so all pages share one dialog slot: while any page's dialog is open, showDialog on
     * every page does nothing.
     */
    private static PageDialogFragment pageDialogFragment;

    private LayoutInflater layoutInflater;
    private ViewGroup viewGroup;
    private Toolbar pageHeaderToolbar;
    private LinearLayout dataContainer;
    private OnChangeListener onChangeListener;

    private PageConfig pageConfig;
    private HceErrorReceiver hceErrorReceiver;
    private HceServiceReceiver hceServiceReceiver;

    public interface OnChangeListener {
        /**
         * Called when the page receives an HCE broadcast.
         */
        void onChange();
    }

    protected Realm getRealm() {
        return DbInitializer.INSTANCE.getRealm(getContext());
    }

    protected LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    protected ViewGroup getViewGroup() {
        return viewGroup;
    }

    protected Toolbar getPageHeaderToolbar() {
        return pageHeaderToolbar;
    }

    protected LinearLayout getDataContainer() {
        return dataContainer;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        viewGroup = container;

        // configure runs on every view creation. If it returns null, no receivers are made,
        // onCreate is skipped and the page has no view.
        pageConfig = configure();

        View view = null;

        if (pageConfig != null) {

            // The error receiver is only created here; it is registered while the page is resumed,
            // so errors from an off-screen page are not delivered.
            if (pageConfig.isErrorReceiver()) {
                hceErrorReceiver = new HceErrorReceiver();
            }

            // One service receiver a page, registered once, from its first view until the page is
            // detached.
            if (pageConfig.isServiceReceiver() && hceServiceReceiver == null) {
                hceServiceReceiver = new HceServiceReceiver(pageConfig.getIntentFilter());
                // Unlike the error receiver, this stays registered across pause and resume until
                // onDetach, so service broadcasts still arrive while the page is paused.
                getContext().registerReceiver(hceServiceReceiver, hceServiceReceiver.getIntentFilter());
            }

            view = inflater.inflate(pageConfig.getLayoutResId(), container, false);
            if (view != null) {

                pageHeaderToolbar = (Toolbar) view.findViewById(R.id.page_header_toolbar);
                if (pageHeaderToolbar != null) {
                    // The arguments bundle must be set, or getArguments() returns null here.
                    pageHeaderToolbar.setSubtitle(getArguments().getInt(KEY_PAGE_HEADER_RES_ID));

                    if (pageConfig.hasHeaderMenu()) {
                        pageHeaderToolbar.inflateMenu(pageConfig.getHeaderMenuResId());
                        pageHeaderToolbar.setOnMenuItemClickListener(pageConfig.getOnMenuItemClickListener());
                    }
                }

                TextView pageInfoText = (TextView) view.findViewById(R.id.page_info_text);
                if (pageInfoText != null) {
                    pageInfoText.setText(getArguments().getInt(KEY_PAGE_INFO_RES_ID));
                }

                // Layouts of pages that accept errors need this container, because the error view
                // is added to it.
                dataContainer = (LinearLayout) view.findViewById(R.id.data_container);
                onCreate(view);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hceErrorReceiver != null) {
            // Must stay paired with onPause: unregistering a receiver that was never registered
            // throws IllegalArgumentException.
            IntentFilter intentFilter = new IntentFilter(CardServiceFactory.HCE_SERVICE_ERROR);
            getContext().registerReceiver(hceErrorReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {

        if (hceErrorReceiver != null) {
            getContext().unregisterReceiver(hceErrorReceiver);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DbInitializer.INSTANCE.getRealm(getContext()).close();
    }

    @Override
    public void onDetach() {

        // Runs before super.onDetach so that getContext() still returns the context.
        if (hceServiceReceiver != null) {
            getContext().unregisterReceiver(hceServiceReceiver);
        }

        super.onDetach();
    }

    /**
     * Broadcasts an application support request.
     *
     * @param pagePosition Optional page position added to the request when not null.
     */
    protected void callAppSupport(Integer pagePosition) {
        Intent intent = new Intent(MainActivity.HCE_APP_SUPPORT);

        // With null the extra is omitted, not sent as a default value.
        if (pagePosition != null) {
            intent.putExtra(MainActivity.EXTRA_PAGE_POSITION, pagePosition);
        }

        getContext().sendBroadcast(intent);
    }

    /**
     * Called after the page layout has been inflated in on create view.
     *
     * @param view View which was just created.
     */
    protected abstract void onCreate(View view);

    /**
     * Called when the page view is being created to obtain its configuration.
     *
     * @return Instance of page configuration for specific page.
     */
    protected abstract PageConfig configure();

    /**
     * Called when the page receives an HCE data exchange service broadcast.
     *
     * @param intent HCE data exchange service {@link Intent} for this page.
     */
    protected abstract void onServiceReceived(Intent intent);

    /**
     * Method is called when specific page content receives HCE data exchange error.
     * Shows the error message from received parameters in this page container.
     *
     * @param cardServiceErrorCategory {@link CardServiceErrorCategory} for received error.
     * @param errorMessage             Hce error message.
     * @param apduResult               Application protocol data unit result.
     */
    protected void onErrorReceived(CardServiceErrorCategory cardServiceErrorCategory,
                                   String errorMessage,
                                   ApduResult apduResult) {

        createPageDataErrorView(cardServiceErrorCategory, errorMessage);
    }

    /**
     * Generic error creation data error view for specific page.
     *
     * @param cardServiceErrorCategory {@link CardServiceErrorCategory} for received error.
     * @param errorMessage             Hce error message.
     */
    private void createPageDataErrorView(CardServiceErrorCategory cardServiceErrorCategory, String errorMessage) {
        // The error view replaces everything the page showed in its data container.
        getDataContainer().removeAllViews();

        // The view group supplies layout params only; false keeps it unattached until it is added
        // to the data container.
        RelativeLayout pageDataErrorContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_page_data_error, getViewGroup(), false);

        if (pageDataErrorContainer != null) {

            TextView dataErrorCategoryText = (TextView) pageDataErrorContainer.findViewById(R.id.data_error_category_text);
            if (dataErrorCategoryText != null) {
                // The category must be non-null here, since its label resource is read directly.
                dataErrorCategoryText.setText(cardServiceErrorCategory.getLabelResId());
            }

            TextView dataErrorText = (TextView) pageDataErrorContainer.findViewById(R.id.data_error_text);
            if (dataErrorText != null) {
                dataErrorText.setText(errorMessage);
            }

            getDataContainer().addView(pageDataErrorContainer);
        }
    }

    /**
     * Opens an email client chooser with set subject and body.
     *
     * @param subject Email client subject.
     * @param body    Email client body.
     */
    protected void sendEmail(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(EMAIL_TYPE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The mode flag exists only from API 24; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }
        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
    }

    /**
     * Protected method which shows Application dialog.
     *
     * @param pageDialogFragment {@link PageDialogFragment} instance to set.
     * @throws IllegalArgumentException if input dialog's fragment is null.
     */
    protected void showDialog(PageDialogFragment pageDialogFragment) {
        if (pageDialogFragment == null) {
            throw new IllegalArgumentException("Invalid input page dialog fragment.");
        }

        // A second dialog is dropped silently, not queued; the slot frees only when
        // PageDialogChanged.onClose runs.
        if (PageFragment.pageDialogFragment == null) {
            PageFragment.pageDialogFragment = pageDialogFragment;
            PageDialogChanged pageDialogChanged = new PageDialogChanged();
            PageFragment.pageDialogFragment.setOnChangeListener(pageDialogChanged);
            // The dialog becomes this page's change listener, so HCE broadcasts reach it while it
            // is open.
            setOnChangeListener(PageFragment.pageDialogFragment);
            PageFragment.pageDialogFragment.show(getFragmentManager(), PageFragment.class.getSimpleName());
        }
    }

    /**
     * Dismisses and clears the shown page dialog when it is closed.
     */
    private class PageDialogChanged implements PageDialogFragment.OnChangeListener {
        @Override
        public void onClose() {

            if (pageDialogFragment != null) {
                pageDialogFragment.dismiss();
                // Clearing the slot lets the next showDialog call, from any page, show a new
                // dialog.
                pageDialogFragment = null;
            }
        }
    }

    /**
     * Class which holds necessary receiver logic for data transmission.
     */
    private abstract class HceReceiver extends BroadcastReceiver {

        /**
         * Runs the received intent on the UI thread and notifies the change listener.
         *
         * @param context HCE data receiver {@link Context}.
         * @param intent  HCE data receiver {@link Intent}.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            ReceiverTask receiverTask = new ReceiverTask(intent);
            // Receivers registered without a handler get onReceive on the main thread, so
            // runOnUiThread runs the task at once and execute finishes before the listener is
            // told.
            getActivity().runOnUiThread(receiverTask);

            if (onChangeListener != null) {
                onChangeListener.onChange();
            }
        }

        /**
         * Called on the UI thread when specific page content receives HCE data exchange.
         *
         * @param intent HCE data exchange {@link Intent} for this page.
         */
        protected abstract void execute(Intent intent);

        /**
         * Class which holds runnable logic for data receiver {@link Runnable}.
         */
        private class ReceiverTask implements Runnable {
            private final Intent intent;

            /**
             * Specific runnable constructor with defined data receiver {@link Intent}.
             *
             * @param intent HCE data exchange {@link Intent}.
             */
            public ReceiverTask(Intent intent) {
                this.intent = intent;
            }

            @Override
            public void run() {

                execute(intent);

                // For all received actions hide application progress bar
                Intent appProgressIntent = new Intent(MainActivity.HCE_APP_PROGRESS);
                appProgressIntent.putExtra(MainActivity.EXTRA_PROGRESS_VISIBLE, false);
                getContext().sendBroadcast(appProgressIntent);
            }
        }
    }

    /**
     * Receiver which passes HCE data exchange service broadcasts to the page.
     */
    private class HceServiceReceiver extends HceReceiver {
        private final IntentFilter intentFilter;

        /**
         * Specific constructor with defined data receiver {@link IntentFilter}.
         *
         * @param intentFilter HCE data exchange {@link IntentFilter}.
         */
        public HceServiceReceiver(IntentFilter intentFilter) {
            super();
            this.intentFilter = intentFilter;
        }

        /**
         * Public getter for receiver {@link IntentFilter}.
         *
         * @return Receiver {@link IntentFilter}.
         */
        public IntentFilter getIntentFilter() {
            return intentFilter;
        }

        @Override
        protected void execute(Intent intent) {
            onServiceReceived(intent);
        }

    }

    /**
     * Receiver which passes HCE data exchange errors to the page when its configuration accepts them.
     */
    private class HceErrorReceiver extends HceReceiver {
        private HceErrorReceiver() {
            super();
        }

        @Override
        protected void execute(Intent intent) {
            CardServiceErrorCategory cardServiceErrorCategory = (CardServiceErrorCategory) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_ERROR_CATEGORY);
            String errorMessage = intent.getStringExtra(CardServiceFactory.EXTRA_ERROR_MESSAGE);
            ApduResult apduResult = (ApduResult) intent.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT);

            // An error reaches the page if its category is listed in the page config or the page
            // accepts every category.
            if (pageConfig != null && (pageConfig.isContainsErrorReceiver(cardServiceErrorCategory) || pageConfig.isFullContainsErrorReceiver())) {
                onErrorReceived(cardServiceErrorCategory, errorMessage, apduResult);
            }
        }
    }
}
