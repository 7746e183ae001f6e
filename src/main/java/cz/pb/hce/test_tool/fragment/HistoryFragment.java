/*
 * Shows and records HCE card-service sessions for the current card template. Two card-service
 * broadcasts drive it. A config broadcast selects the template and reloads its stored sessions
 * from Realm. State broadcasts move a session along: a create state clears the container when the
 * template has nothing stored, each processed APDU or APDU error is appended to an in-memory item
 * list, and a destroy state writes that list as one History and puts its card at the top. The
 * collected items, extracted transaction values, PDOL and CDOL1 are shared between these steps
 * through fields. Confirming a tap on a stored session replays its items as service broadcasts,
 * then calls app support with the report page's ordinal.
 */
package cz.pb.hce.test_tool.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTag;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApduHeader;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApduCode;
import cz.pb.hce.test_tool.fragment.dialog.ConfirmationFragment;
import cz.pb.hce.test_tool.model.CApduItem;
import cz.pb.hce.test_tool.model.History;
import cz.pb.hce.test_tool.model.HistoryExtractedData;
import cz.pb.hce.test_tool.model.HistoryItem;
import cz.pb.hce.test_tool.model.PageConfig;
import cz.pb.hce.test_tool.model.PageDialogConfig;
import cz.pb.hce.test_tool.model.PageType;
import cz.pb.hce.test_tool.model.RApduItem;
import cz.pb.hce.test_tool.model.TlvItem;
import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.service.MasterCardService;
import cz.pb.hce.test_tool.nfc_hce.service.VisaService;

import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * History fragment.
 */
public class HistoryFragment extends PageFragment {

    /**
     * Stored-session count meaning the template has no history; also the count kept after the
     * no-history message is shown.
     */
    private static final int NO_HISTORY_LIST_COUNT = 0;

    /**
     * Pattern for the created timestamp on each session card, formatted with the default locale.
     */
    private static final String PATTERN_CREATED = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tag marking the single count header, so it can be found and replaced each time a session is
     * added.
     */
    private static final String HISTORY_LIST_COUNT_TAG = "historyListCount";

    /**
     * Count header text: the localized label, a space, then the number, so a count of 3 ends in "
     * 3".
     */
    private static final String FORMAT_HISTORY_LIST_COUNT = "%s %d";

    /**
     * Command or response data of this length or less is not searched for DOL values or tags.
     */
    private static final int NO_DATA_LENGTH = 0;

    /**
     * Tag marking the trailing spacer, so it can be moved back to the end after insertions.
     */
    private static final String HISTORY_LIST_END_TAG = "historyListEnd";

    /**
     * Index used to put the count header and newly stored sessions at the top of the container.
     */
    private static final int FIRST_HISTORY_LIST_VIEW_POSITION = 0;

    /**
     * Appended after each extracted field's name text, turning its layout text into a label ending
     * in a colon.
     */
    private static final String FORMAT_HISTORY_EXTRACTED_DATA_NAME = "%s:";

    /**
     * Items of the session in progress, in arrival order. storeHistory adds them to the new
     * History and then clears this list, whether or not the store succeeded.
     */
    private final RealmList<HistoryItem> historyItemList = new RealmList<>();

    /**
     * Transaction values picked out of command data during the current session. A later command of
     * the same kind overwrites earlier values, null results included.
     */
    private HistoryExtractedData historyExtractedData = new HistoryExtractedData();

    /**
     * Template whose history is shown, set by the config broadcast and cleared on any non-APDU
     * error. While it is null, refresh, the create-state check and clearing history do nothing,
     * and a store attempt throws inside its transaction and returns null.
     */
    private CardTemplate cardTemplate;

    /**
     * PDOL from the first SELECT AID response that carries one, needed to decode GET PROCESSING
     * OPTIONS command data. It is reset only when a template config arrives, so it carries over
     * between sessions of the same template.
     */
    private byte[] pdol;

    /**
     * CDOL1 from a READ RECORD response, taken only while neither PDOL nor CDOL1 is known, and
     * used to decode GENERATE APPLICATION CRYPTOGRAM command data. It is reset together with pdol.
     */
    private byte[] cdol1;

    /**
     * Number of session cards shown, printed by the count header. The list build or the no-history
     * message sets it, and each card created raises it by one.
     */
    private int historyListCount;

    /**
     * onServiceReceived dispatches on exactly the two actions registered in this filter.
     */
    @Override
    protected PageConfig configure() {
        PageHeaderMenuClicked pageHeaderMenuClicked = new PageHeaderMenuClicked();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CardServiceFactory.HCE_SERVICE_INFO);
        intentFilter.addAction(CardServiceFactory.HCE_SERVICE_CONFIG);
        return new PageConfig(
                R.layout.fragment_history,
                R.menu.menu_history_page,
                pageHeaderMenuClicked,
                PageConfig.CARD_SERVICE_ERROR_CATEGORY_LIST_FULL,
                intentFilter
        );
    }

    /**
     * Nothing is built here; the list first appears when a template config broadcast calls
     * refresh.
     */
    @Override
    protected void onCreate(View view) {

    }

    /**
     * APDU errors become history items carrying the message, so they are stored with the session
     * and later turn its status red. Any other category goes to the base handling and drops the
     * template, which stops refreshes and makes the next store fail, so that session is never
     * shown.
     */
    @Override
    protected void onErrorReceived(
            CardServiceErrorCategory cardServiceErrorCategory, String errorMessage, ApduResult apduResult) {
        if (CardServiceErrorCategory.APDU.equals(cardServiceErrorCategory)) {
            // With a null result the item holds only the error message.
            addHistoryItem(apduResult, errorMessage);
        } else {
            super.onErrorReceived(cardServiceErrorCategory, errorMessage, apduResult);
            cardTemplate = null;
        }
    }

    @Override
    protected void onServiceReceived(Intent intent) {
        // Any other action is ignored.
        switch (intent.getAction()) {
            case CardServiceFactory.HCE_SERVICE_INFO:
                receiveHceServiceInfo(intent);
                break;
            case CardServiceFactory.HCE_SERVICE_CONFIG:
                receiveHceServiceConfig(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the whole container from Realm for the current template, newest session first. A
     * non-empty result gives the count header at the top, the session cards in query order and the
     * spacer at the end; an empty one gives only the no-history message.
     */
    private void refresh() {
        if (null == cardTemplate) {
            return;
        }
        getDataContainer().removeAllViews();
        String cardTemplateFilePath = cardTemplate.getCardTemplateFile().getAbsolutePath();
        // The template's absolute file path is the key that links stored sessions to a template.
        RealmResults<History> historyList = getRealm()
                .where(History.class)
                .equalTo(History.FIELD_NAME_CARD_TEMPLATE_FILE_PATH, cardTemplateFilePath)
                .findAllSorted(History.FIELD_NAME_CREATED, Sort.DESCENDING);
        if (historyList.isEmpty()) {
            createHistoryListEmptyView();
        } else {
            createHistoryListView(historyList);
            // Must follow the list build, which sets historyListCount to the result size.
            createHistoryListCountView();
            createHistoryListEndView();
        }
    }

    private void receiveHceServiceInfo(Intent intent) {
        CardServiceState cardServiceState = (CardServiceState) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_STATE);
        // A missing state extra, or a state not listed below, is ignored.
        if (null == cardServiceState) {
            return;
        }
        switch (cardServiceState) {
            case CREATE:
                handleCreateHceServiceData();
                break;
            case PROCESS:
                handleProcessHceServiceData(intent);
                break;
            case DESTROY:
                handleDestroyHceServiceData();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other extras, a missing template throws instead of being ignored. Clearing PDOL
     * and CDOL1 makes the next session learn them afresh for this template.
     */
    private void receiveHceServiceConfig(Intent intent) {
        cardTemplate = (CardTemplate) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_TEMPLATE);
        if (null == cardTemplate) {
            throw new IllegalArgumentException("Invalid input card template.");
        }
        pdol = null;
        cdol1 = null;
        refresh();
    }

    /**
     * With nothing stored, the container holds only the no-history message; removing it here keeps
     * it from sitting next to the card added at destroy. With stored sessions the list stays as it
     * is.
     */
    private void handleCreateHceServiceData() {
        if (null != cardTemplate) {
            String cardTemplateFilePath = cardTemplate.getCardTemplateFile().getAbsolutePath();
            long count = getRealm()
                    .where(History.class)
                    .equalTo(History.FIELD_NAME_CARD_TEMPLATE_FILE_PATH, cardTemplateFilePath)
                    .count();
            if (NO_HISTORY_LIST_COUNT == count) {
                getDataContainer().removeAllViews();
            }
        }
    }

    private void handleProcessHceServiceData(Intent intent) {
        // A missing result extra still adds an item, holding neither APDUs nor a message.
        ApduResult apduResult = (ApduResult) intent.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT);
        addHistoryItem(apduResult, null);
    }

    /**
     * Order matters. The new card goes to index 0 and raises the count, the count header is
     * rebuilt at index 0 so it stays above that card, and the spacer is moved back to the end.
     * Example: [count 2, A, B, spacer] becomes [new, count 2, A, B, spacer], then [count 3, new,
     * A, B, spacer].
     */
    private void handleDestroyHceServiceData() {
        History history = storeHistory();
        // A session that could not be stored, e.g. after a template error, is not shown.
        if (null == history) {
            return;
        }
        createHistoryView(history, true);
        createHistoryListCountView();
        createHistoryListEndView();
    }

    /**
     * This message carries no tag, so only clearing the whole container removes it, either in
     * refresh or in the create-state check.
     */
    private void createHistoryListEmptyView() {
        /**
         * Inflate no history view.
         */
        TextView historyHeaderText = (TextView) getLayoutInflater().inflate(R.layout.view_history_header, getViewGroup(), false);

        /**
         * Set up no history view.
         */
        if (null != historyHeaderText) {
            historyHeaderText.setText(R.string.no_history_items);
            getDataContainer().addView(historyHeaderText);
            // Starting from zero lets the first stored session show a count of 1.
            historyListCount = NO_HISTORY_LIST_COUNT;
        }
    }

    /**
     * Replaces the header instead of updating its text: any view with the count tag is removed and
     * a new one is inserted at index 0 showing the current historyListCount.
     */
    private void createHistoryListCountView() {
        /**
         * Remove any history list count view.
         */
        View view = getDataContainer().findViewWithTag(HISTORY_LIST_COUNT_TAG);
        if (null != view) {
            getDataContainer().removeView(view);
        }

        /**
         * Inflate history list count view.
         */
        TextView historyHeaderText = (TextView) getLayoutInflater().inflate(R.layout.view_history_header, getViewGroup(), false);

        /**
         * Set up history list count view.
         */
        if (null != historyHeaderText) {
            String historyItemsCountLabel = getString(R.string.history_items_count);
            String historyListCountText = String.format(Locale.getDefault(), FORMAT_HISTORY_LIST_COUNT, historyItemsCountLabel, historyListCount);
            historyHeaderText.setText(historyListCountText);
            historyHeaderText.setTag(HISTORY_LIST_COUNT_TAG);
            getDataContainer().addView(historyHeaderText, FIRST_HISTORY_LIST_VIEW_POSITION);
        }
    }

    /**
     * Removing and re-appending the tagged spacer keeps it last after cards are inserted above it.
     */
    private void createHistoryListEndView() {
        /**
         * Remove any history list end view.
         */
        View view = getDataContainer().findViewWithTag(HISTORY_LIST_END_TAG);
        if (null != view) {
            getDataContainer().removeView(view);
        }

        /**
         * Inflate history list end view.
         */
        RelativeLayout historySpacerContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_history_spacer, getViewGroup(), false);

        /**
         * Set up history list end view.
         */
        if (null != historySpacerContainer) {
            historySpacerContainer.setTag(HISTORY_LIST_END_TAG);
            getDataContainer().addView(historySpacerContainer);
        }
    }

    /**
     * Fills one name and value row of a session card. The name gets a colon appended to its own
     * current text, which yields one colon only because every card is freshly inflated. A null
     * value shows the unknown-field text, otherwise the bytes as a hex string; missing views are
     * skipped.
     */
    private void createHistoryExtractedDataView(ViewGroup parent, int nameResId, int valueResId, byte[] value) {
        if (null == parent) {
            throw new IllegalArgumentException("Invalid input parent.");
        }

        TextView nameText = (TextView) parent.findViewById(nameResId);
        if (null != nameText) {
            nameText.setText(String.format(Locale.getDefault(), FORMAT_HISTORY_EXTRACTED_DATA_NAME, nameText.getText()));
        }

        TextView valueText = (TextView) parent.findViewById(valueResId);
        if (null != valueText) {
            if (null == value) {
                valueText.setText(R.string.unknown_field);
            } else {
                valueText.setText(Utils.byteArrayToHexString(value));
            }
        }
    }

    /**
     * Builds one session card, inserts it at the top or bottom and raises historyListCount by one.
     * The card's toolbar listener keeps this History object, and replay reads its items from it.
     */
    private void createHistoryView(History history, boolean onTop) {
        if (null == history) {
            throw new IllegalArgumentException("Invalid input history.");
        }

        /**
         * Inflate new history view.
         */
        RelativeLayout historyContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_history, getViewGroup(), false);

        /**
         * Set up history view.
         */
        if (null != historyContainer) {

            /**
             * Set up history status.
             */
            View statusContainer = historyContainer.findViewById(R.id.status_container);
            // Green means no item had an error message. The first item with a non-empty message
            // turns the status red and stops the scan.
            if (null != statusContainer) {
                /**
                 * Set up background by default.
                 */
                statusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_green));

                /**
                 * Iterate through history items list and try to find out whether has any error message.
                 */
                RealmList<HistoryItem> historyItemList = history.getHistoryItemList();
                if (null != historyItemList) {
                    for (HistoryItem historyItem : historyItemList) {
                        if (!TextUtils.isEmpty(historyItem.getErrorMessage())) {
                            /**
                             * Error message found. Set up background.
                             */
                            statusContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_red));
                            break;
                        }
                    }
                }
            }

            /**
             * Make history toolbar open the history report.
             */
            Toolbar historyToolbar = (Toolbar) historyContainer.findViewById(R.id.history_toolbar);
            if (null != historyToolbar) {
                /**
                 * Set up history container layout params.
                 */
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Full width and wrapping height are set only when the toolbar is found; otherwise
                // the inflated params stay.
                historyContainer.setLayoutParams(layoutParams);

                /**
                 * Make toolbar clickable.
                 */
                historyToolbar.setClickable(true);

                /**
                 * Adjust toolbar touch behavior.
                 */
                TypedValue outValue = new TypedValue();
                // Resolving the theme's selectableItemBackground attribute gives the toolbar the
                // standard pressed-state feedback.
                getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
                historyToolbar.setBackgroundResource(outValue.resourceId);

                /**
                 * Set up toolbar click listener.
                 */
                ReportClicked reportClicked = new ReportClicked(history);
                historyToolbar.setOnClickListener(reportClicked);
            }

            /**
             * Set up history created date.
             */
            TextView createdText = (TextView) historyContainer.findViewById(R.id.created_text);
            if (null != createdText) {
                /**
                 * Update history created date text.
                 */
                SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_CREATED, Locale.getDefault());
                // The formatter uses the device's default time zone as well as its default locale.
                String createdString = sdf.format(history.getCreated());
                createdText.setText(createdString);
            }

            /**
             * Set up history extracted data.
             */
            HistoryExtractedData historyExtractedData = history.getHistoryExtractedData();
            // A session stored without extracted data leaves all six rows untouched.
            if (null != historyExtractedData) {
                createHistoryExtractedDataView(historyContainer, R.id.amount_authorised_numeric_name_text, R.id.amount_authorised_numeric_text, historyExtractedData.getAmountAuthorisedNumeric());
                createHistoryExtractedDataView(historyContainer, R.id.amount_other_numeric_name_text, R.id.amount_other_numeric_text, historyExtractedData.getAmountOtherNumeric());
                createHistoryExtractedDataView(historyContainer, R.id.terminal_country_code_name_text, R.id.terminal_country_code_text, historyExtractedData.getTerminalCountryCode());
                createHistoryExtractedDataView(historyContainer, R.id.transaction_currency_code_name_text, R.id.transaction_currency_code_text, historyExtractedData.getTransactionCurrencyCode());
                createHistoryExtractedDataView(historyContainer, R.id.transaction_date_name_text, R.id.transaction_date_text, historyExtractedData.getTransactionDate());
                createHistoryExtractedDataView(historyContainer, R.id.transaction_type_name_text, R.id.transaction_type_text, historyExtractedData.getTransactionType());
            }

            /**
             * Add history view to the beginning or the end of the history list.
             */
            if (onTop) {
                getDataContainer().addView(historyContainer, FIRST_HISTORY_LIST_VIEW_POSITION);
            } else {
                getDataContainer().addView(historyContainer);
            }

            // Counting here lets the destroy path raise the count without a query; the list build
            // overwrites it with the result size.
            historyListCount++;
        }
    }

    /**
     * Appends stored sessions in the query's order, newest first, each at the bottom.
     */
    private void createHistoryListView(RealmResults<History> historyList) {
        if (null == historyList) {
            throw new IllegalArgumentException("Invalid input history list.");
        }

        for (History history : historyList) {
            createHistoryView(history, false);
        }

        // Overwrites the per-card increments: with an earlier count of 2 and 4 results, the loop
        // reaches 6 and this sets 4.
        historyListCount = historyList.size();
    }

    /**
     * Converts one exchange into a HistoryItem and appends it to the session list. Besides copying
     * both APDUs, it learns PDOL and CDOL1 from responses and uses them to pull six transaction
     * values out of later command data. The command is decoded before the response, so a value
     * learned from a response only helps later exchanges.
     */
    private void addHistoryItem(ApduResult apduResult, String errorMessage) {
        /**
         * Create new history item.
         */
        HistoryItem historyItem = new HistoryItem();
        if (null != apduResult) {
            /**
             * Set up history item label resource identifier.
             */
            historyItem.setLabelResId(apduResult.getLabelResId());

            /**
             * Set up history item response duration.
             */
            historyItem.setResponseDurationNanos(apduResult.getResponseDurationNanos());

            CommandApdu commandApdu = apduResult.getCommandApdu();
            // A result without a command still records its label, duration and response.
            if (null != commandApdu) {
                /**
                 * Set up history item cApdu item.
                 */
                CApduItem cApduItem = new CApduItem();
                cApduItem.setHeader(commandApdu.getCommandApduHeader().getByteArray());
                cApduItem.setLc(commandApdu.getLc());
                byte[] data = commandApdu.getData();
                cApduItem.setData(data);
                cApduItem.setLe(commandApdu.getLe());
                historyItem.setCApduItem(cApduItem);

                // Missing or empty command data skips extraction.
                if (null != data && data.length > NO_DATA_LENGTH) {
                    // For GET PROCESSING OPTIONS, the PDOL-related data is first taken from the
                    // command template tag in the data, then each value is looked up by its tag
                    // against the stored PDOL and the Visa service's PDOL set. Without a known
                    // PDOL nothing is extracted.
                    if (R.string.command_apdu_get_processing_options == apduResult.getLabelResId()) {
                        if (null != pdol) {
                            byte[] pdolRelatedData = Utils.findFirstTypedValue(BerTagType.COMMAND_TEMPLATE.getBerTag().getByteArray(), data);
                            /**
                             * Set up history extracted amount authorised numeric.
                             */
                            byte[] amountAuthorisedNumeric = Utils.findDolDataValue(BerTagType.AMOUNT_AUTHORISED_NUMERIC.getBerTag().getByteArray(), VisaService.PDOL_SET, pdol, pdolRelatedData);
                            historyExtractedData.setAmountAuthorisedNumeric(amountAuthorisedNumeric);
                            /**
                             * Set up history extracted amount other numeric.
                             */
                            byte[] amountOtherNumeric = Utils.findDolDataValue(BerTagType.AMOUNT_OTHER_NUMERIC.getBerTag().getByteArray(), VisaService.PDOL_SET, pdol, pdolRelatedData);
                            historyExtractedData.setAmountOtherNumeric(amountOtherNumeric);
                            /**
                             * Set up history extracted terminal country code.
                             */
                            byte[] terminalCountryCode = Utils.findDolDataValue(BerTagType.TERMINAL_COUNTRY_CODE.getBerTag().getByteArray(), VisaService.PDOL_SET, pdol, pdolRelatedData);
                            historyExtractedData.setTerminalCountryCode(terminalCountryCode);
                            /**
                             * Set up history extracted transaction currency code.
                             */
                            byte[] transactionCurrencyCode = Utils.findDolDataValue(BerTagType.TRANSACTION_CURRENCY_CODE.getBerTag().getByteArray(), VisaService.PDOL_SET, pdol, pdolRelatedData);
                            historyExtractedData.setTransactionCurrencyCode(transactionCurrencyCode);
                            /**
                             * Set up history extracted transaction date.
                             */
                            byte[] transactionDate = Utils.findDolDataValue(BerTagType.TRANSACTION_DATE.getBerTag().getByteArray(), VisaService.PDOL_SET, pdol, pdolRelatedData);
                            historyExtractedData.setTransactionDate(transactionDate);
                            /**
                             * Set up history extracted transaction type.
                             */
                            byte[] transactionType = Utils.findDolDataValue(BerTagType.TRANSACTION_TYPE.getBerTag().getByteArray(), VisaService.PDOL_SET, pdol, pdolRelatedData);
                            historyExtractedData.setTransactionType(transactionType);
                        }
                    } else if (R.string.command_apdu_generate_application_cryptogram == apduResult.getLabelResId()) {
                        if (null != cdol1) {
                            /**
                             * Set up history extracted amount authorised numeric.
                             */
                            byte[] amountAuthorisedNumeric = Utils.findDolDataValue(BerTagType.AMOUNT_AUTHORISED_NUMERIC.getBerTag().getByteArray(), MasterCardService.CDOL1_SET, cdol1, data);
                            historyExtractedData.setAmountAuthorisedNumeric(amountAuthorisedNumeric);
                            /**
                             * Set up history extracted amount other numeric.
                             */
                            byte[] amountOtherNumeric = Utils.findDolDataValue(BerTagType.AMOUNT_OTHER_NUMERIC.getBerTag().getByteArray(), MasterCardService.CDOL1_SET, cdol1, data);
                            historyExtractedData.setAmountOtherNumeric(amountOtherNumeric);
                            /**
                             * Set up history extracted terminal country code.
                             */
                            byte[] terminalCountryCode = Utils.findDolDataValue(BerTagType.TERMINAL_COUNTRY_CODE.getBerTag().getByteArray(), MasterCardService.CDOL1_SET, cdol1, data);
                            historyExtractedData.setTerminalCountryCode(terminalCountryCode);
                            /**
                             * Set up history extracted transaction currency code.
                             */
                            byte[] transactionCurrencyCode = Utils.findDolDataValue(BerTagType.TRANSACTION_CURRENCY_CODE.getBerTag().getByteArray(), MasterCardService.CDOL1_SET, cdol1, data);
                            historyExtractedData.setTransactionCurrencyCode(transactionCurrencyCode);
                            /**
                             * Set up history extracted transaction date.
                             */
                            byte[] transactionDate = Utils.findDolDataValue(BerTagType.TRANSACTION_DATE.getBerTag().getByteArray(), MasterCardService.CDOL1_SET, cdol1, data);
                            historyExtractedData.setTransactionDate(transactionDate);
                            /**
                             * Set up history extracted transaction type.
                             */
                            byte[] transactionType = Utils.findDolDataValue(BerTagType.TRANSACTION_TYPE.getBerTag().getByteArray(), MasterCardService.CDOL1_SET, cdol1, data);
                            historyExtractedData.setTransactionType(transactionType);
                        }
                    }
                }
            }

            ResponseApdu responseApdu = apduResult.getResponseApdu();
            // A result without a response stores no response item, and no PDOL or CDOL1 can be
            // learned from it.
            if (null != responseApdu) {
                /**
                 * Set up history item response APDU item.
                 */
                RApduItem rApduItem = new RApduItem();
                byte[] data = responseApdu.getData();
                rApduItem.setData(data);
                rApduItem.setCode(responseApdu.getResponseApduCode().getByteArray());

                /**
                 * Set up TLV item list.
                 */
                RealmList<TlvItem> tlvItemList = new RealmList<>();
                // Each parsed TLV is copied field by field: tag bytes, tag category, length and
                // value. Replay rebuilds the list from these copies.
                for (BerTlv berTlv : responseApdu.getBerTlvList()) {
                    TlvItem tlvItem = new TlvItem();
                    BerTag berTag = berTlv.getBerTag();
                    tlvItem.setType(berTag.getByteArray());
                    tlvItem.setBerTagCategory(berTag.getBerTagCategory());
                    tlvItem.setLength(berTlv.getLength());
                    tlvItem.setValue(berTlv.getValue());
                    tlvItemList.add(tlvItem);
                }
                rApduItem.setTlvItemList(tlvItemList);

                historyItem.setRApduItem(rApduItem);

                // Only non-empty response data is searched for PDOL or CDOL1.
                if (null != data && data.length > NO_DATA_LENGTH) {
                    if (R.string.command_apdu_select_aid == apduResult.getLabelResId()) {
                        // Only the first PDOL found is kept until the next template config.
                        if (null == pdol) {
                            pdol = Utils.findFirstTypedValue(BerTagType.PDOL.getBerTag().getByteArray(), data);
                        }
                    } else if (R.string.command_apdu_read_record == apduResult.getLabelResId()) {
                        // Once a PDOL is known, READ RECORD responses no longer set CDOL1, and
                        // once CDOL1 is set it is not replaced.
                        if (null == pdol && null == cdol1) {
                            cdol1 = Utils.findFirstTypedValue(BerTagType.CDOL1.getBerTag().getByteArray(), data);
                        }
                    }
                }
            }
        }

        /**
         * Set up history item error message.
         */
        historyItem.setErrorMessage(errorMessage);

        /**
         * Add history item to the collected list.
         */
        historyItemList.add(historyItem);
    }

    /**
     * Writes the session in one Realm transaction and returns the managed History, or null when
     * any step inside it throws.
     */
    private History storeHistory() {
        History history = null;

        try {
            getRealm().beginTransaction();
            /**
             * Create new history.
             */
            String id = UUID.randomUUID().toString();
            // A random UUID is passed as the primary key, so each stored session gets its own id.
            history = getRealm().createObject(History.class, id);
            /**
             * Set up history created date.
             */
            Date created = new Date();
            // This time sorts sessions newest first in refresh and is shown on the card.
            history.setCreated(created);

            /**
             * Set up history card template file path.
             */
            history.setCardTemplateFilePath(cardTemplate.getCardTemplateFile().getAbsolutePath());

            /**
             * Add all collected history items.
             */
            history.getHistoryItemList().addAll(historyItemList);

            /**
             * Store managed history extracted data.
             */
            HistoryExtractedData realmHistoryExtractedData = getRealm().copyToRealm(historyExtractedData);
            // Only the managed copy is linked. The field instance stays unmanaged; it is replaced
            // for the next session below.
            history.setHistoryExtractedData(realmHistoryExtractedData);

            getRealm().commitTransaction();
        } catch (Exception e) {
            // On any failure the transaction is rolled back, and the method returns null.
            getRealm().cancelTransaction();
            history = null;
        } finally {
            // The collected items and extracted data are dropped whether or not the transaction
            // committed. A failed store therefore loses that session's items rather than carrying
            // them into the next one.
            historyItemList.clear();
            historyExtractedData = new HistoryExtractedData();
        }

        return history;
    }

    /**
     * Deletes every stored session whose path matches the current template in one transaction. On
     * failure the transaction is rolled back and nothing is reported. Items of a session still in
     * progress are kept in memory.
     */
    private void removeAllHistory() {
        if (null == cardTemplate) {
            return;
        }

        try {
            getRealm().beginTransaction();
            /**
             * Find existing card template history.
             */
            String cardTemplateFilePath = cardTemplate.getCardTemplateFile().getAbsolutePath();
            RealmResults<History> historyList = getRealm()
                    .where(History.class)
                    .equalTo(History.FIELD_NAME_CARD_TEMPLATE_FILE_PATH, cardTemplateFilePath)
                    .findAll();
            /**
             * Remove found card template history.
             */
            historyList.deleteAllFromRealm();
            getRealm().commitTransaction();
        } catch (Exception e) {
            getRealm().cancelTransaction();
        }
    }

    /**
     * Page header menu clicked listener.
     */
    private class PageHeaderMenuClicked implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Clearing deletes the stored sessions, and refresh then shows the no-history message.
            // The handled item returns true, any other item false.
            switch (item.getItemId()) {
                case R.id.action_clear_history:
                    /**
                     * Remove history.
                     */
                    removeAllHistory();
                    /**
                     * Refresh view.
                     */
                    refresh();
                    callAppSupport(null);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * History report clicked listener.
     */
    private class ReportClicked implements View.OnClickListener {

        /**
         * The stored session this card was built for; replay reads its items from it.
         */
        private final History history;

        private ReportClicked(History history) {
            if (null == history) {
                throw new IllegalArgumentException("Invalid input history");
            }
            this.history = history;
        }

        /**
         * Replay needs confirmation first: only the positive button has a listener, and cancel
         * just closes the dialog.
         */
        @Override
        public void onClick(View view) {
            /**
             * Show open history confirmation dialog.
             */
            ConfirmationPositiveClicked confirmationPositiveClicked = new ConfirmationPositiveClicked();
            PageDialogConfig pageDialogConfig = new PageDialogConfig(
                    R.layout.fragment_confirmation,
                    R.string.open,
                    android.R.string.cancel,
                    confirmationPositiveClicked,
                    null
            );
            ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance(R.string.confirmation_open_history, pageDialogConfig);
            showDialog(confirmationFragment);
        }

        /**
         * Open history confirmation.
         */
        private class ConfirmationPositiveClicked implements DialogInterface.OnClickListener {

            /**
             * Replays the stored session as service broadcasts in item order, framed by a CREATE
             * state before and a DESTROY state after, then calls app support with the report
             * page's ordinal. Error-free items are expected to hold both a command and a response
             * item.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * Create HCE service.
                 */
                CardServiceFactory.sendServiceStateBroadcast(getContext(), CardServiceState.CREATE, true);

                /**
                 * Open history.
                 */
                for (HistoryItem historyItem : history.getHistoryItemList()) {
                    ApduResult apduResult = new ApduResult();

                    /**
                     * Open error.
                     */
                    String errorMessage = historyItem.getErrorMessage();
                    CApduItem cApduItem = historyItem.getCApduItem();
                    RApduItem rApduItem = historyItem.getRApduItem();

                    // An item with no error message is rebuilt as a complete result; one with a
                    // message is sent as an APDU error.
                    if (TextUtils.isEmpty(errorMessage)) {
                        /**
                         * Open command APDU
                         */
                        CommandApduHeader commandApduHeader = new CommandApduHeader(cApduItem.getHeader());
                        CommandApdu commandApdu = new CommandApdu(commandApduHeader, cApduItem.getLc(), cApduItem.getData(), cApduItem.getLe());
                        apduResult.setCommandApdu(commandApdu);

                        /**
                         * Open response APDU
                         */
                        ResponseApduCode responseApduCode = new ResponseApduCode(rApduItem.getCode());
                        ResponseApdu responseApdu = new ResponseApdu(rApduItem.getData(), responseApduCode);
                        for (TlvItem tlvItem : rApduItem.getTlvItemList()) {
                            BerTag berTag = new BerTag(tlvItem.getType(), tlvItem.getBerTagCategory());
                            BerTlv berTlv;
                            byte[] value = tlvItem.getValue();
                            // A TLV stored without a value is rebuilt with the tag-only
                            // constructor.
                            if (null == value) {
                                berTlv = new BerTlv(berTag);
                            } else {
                                berTlv = new BerTlv(berTag, value);
                            }
                            responseApdu.getBerTlvList().add(berTlv);
                        }
                        apduResult.setResponseApdu(responseApdu);

                        /**
                         * Open label.
                         */
                        apduResult.setLabelResId(historyItem.getLabelResId());

                        /**
                         * Open response duration.
                         */
                        apduResult.setResponseDurationNanos(historyItem.getResponseDurationNanos());

                        /**
                         * Add history item to the report.
                         */
                        CardServiceFactory.sendServiceApduResultBroadcast(getContext(), apduResult, true);

                    } else {
                        // The error is sent with the result object, holding the recorded command
                        // and label, only when a command was recorded for this item.
                        if (null == cApduItem) {
                            CardServiceFactory.sendServiceErrorBroadcast(getContext(), CardServiceErrorCategory.APDU, errorMessage);
                        } else {
                            apduResult.setCommandApdu(new CommandApdu(new CommandApduHeader(cApduItem.getHeader()), cApduItem.getLc(), cApduItem.getData(), cApduItem.getLe()));
                            apduResult.setLabelResId(historyItem.getLabelResId());
                            CardServiceFactory.sendServiceErrorBroadcast(getContext(), CardServiceErrorCategory.APDU, errorMessage, apduResult);
                        }
                    }
                }

                /**
                 * Destroy HCE service.
                 */
                CardServiceFactory.sendServiceStateBroadcast(getContext(), CardServiceState.DESTROY, true);

                /**
                 * Call report page.
                 */
                callAppSupport(PageType.REPORT_PAGE.ordinal());
            }
        }
    }
}
