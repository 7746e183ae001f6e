/*
 * Builds a timeline report of a card-emulation service session in two parallel forms: views added
 * to the data container, and an HTML string gathered in reportBody for sending by email. Service
 * broadcasts arrive through onServiceReceived. A config broadcast stores the card template and
 * resets the report. CREATE adds a start header, each PROCESS adds a clickable block for one APDU
 * exchange, and DESTROY adds a stop header. APDU errors are added to the running timeline, while
 * other error categories wipe it and keep only the category and message. The toolbar menu starts a
 * card read, clears the report, or mails subject and body built from this state.
 */
package cz.pb.hce.test_tool.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApdu;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ResponseApduCode;
import cz.pb.hce.test_tool.fragment.dialog.ReportDetailFragment;
import cz.pb.hce.test_tool.model.PageConfig;
import cz.pb.hce.test_tool.model.ReportType;
import cz.pb.hce.test_tool.nfc_hce.CardReaderFactory;
import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceState;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;

import java.util.Locale;

/**
 * Every HTML append is guarded by a null check because reportBody stays null until clear runs for
 * the first time. Views are still added before that, so the screen and the mailed body can differ.
 */
public class ReportFragment extends PageFragment {

    /**
     * Converts a nanosecond duration to milliseconds by multiplication. For example, 1,234,567 ns
     * times 1E-6 gives about 1.2346.
     */
    private static final float NANOS_TO_MILLIS = 1E-6f;
    /**
     * Takes a label and a float. The float is rounded to three decimals, so 1.2346 prints as
     * "1.235ms".
     */
    private static final String FORMAT_RESPONSE_DURATION_MILLIS = "%s: %.3fms";

    private ImageView reportNfcImage;
    /**
     * Holds the HTML fragment for the current session, without the document wrapper that
     * createReportBodyString adds. It is replaced by a new empty builder on every clear.
     */
    private StringBuilder reportBody;
    /**
     * When non-null, the email subject and body describe a session. It is set from a config
     * broadcast and reset to null by a non-APDU error, so the error form of the report is used
     * afterwards.
     */
    private CardTemplate cardTemplate;
    /**
     * Together with errorMessage, this is only read by the subject and body builders, and only
     * when cardTemplate is null.
     */
    private CardServiceErrorCategory cardServiceErrorCategory;
    private String errorMessage;

    @Override
    protected PageConfig configure() {
        PageHeaderMenuClicked menuClickListener = new PageHeaderMenuClicked();

        // The page reacts only to these three service broadcast actions, and onServiceReceived
        // dispatches on the same three.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CardServiceFactory.HCE_SERVICE_INFO);
        intentFilter.addAction(CardServiceFactory.HCE_SERVICE_HISTORY);
        intentFilter.addAction(CardServiceFactory.HCE_SERVICE_CONFIG);

        // Passes the layout, toolbar menu, menu listener, error category list and broadcast filter
        // to the base page, which uses them through the calls made from this class.
        return new PageConfig(R.layout.fragment_report, R.menu.menu_report_page, menuClickListener,
                PageConfig.CARD_SERVICE_ERROR_CATEGORY_LIST_FULL, intentFilter);
    }

    @Override
    protected void onCreate(View view) {
        reportNfcImage = (ImageView) view.findViewById(R.id.report_nfc_image);
    }

    /**
     * APDU errors add entries to the current timeline under the same null checks used for normal
     * exchanges. Any other category replaces the report with the base error handling. When a label
     * or value is empty, createReportView adds nothing, so an empty errorMessage can leave a
     * branch with no visible entry.
     */
    @Override
    protected void onErrorReceived(CardServiceErrorCategory errorCategory,
                                   String errorMessage, ApduResult apduResult) {

        if (CardServiceErrorCategory.APDU.equals(errorCategory)) {
            // With no exchange to show, only an error row with the plain error label and the
            // message is added, directly to the data container.
            if (apduResult == null) {
                createReportView(getDataContainer(), ReportType.ERROR, getString(R.string.error),
                        errorMessage, null);

                if (reportBody != null) {
                    reportBody.append("<p>").append("<small>").append("<b>")
                            .append(getString(R.string.error))
                            .append("</b>").append("</small>").append("</p>");
                    reportBody.append("<p>").append("<small>").append(errorMessage).append("</small>").append("</p>");
                }
            } else {
                // Unlike the PROCESS path, rows here go straight into the data container rather
                // than into a clickable block, so they open no detail dialog.
                CommandApdu commandApdu = apduResult.getCommandApdu();
                if (commandApdu != null) {
                    // The command row is shifted down by the short timeline padding, so its label,
                    // value and milestone icon line up.
                    int timelinePaddingTop = getResources()
                            .getDimensionPixelOffset(R.dimen.timeline_padding_short);
                    createReportView(getDataContainer(),
                            ReportType.C_APDU, getString(apduResult.getLabelResId()),
                            commandApdu.getHexString(), timelinePaddingTop);

                    if (reportBody != null) {
                        reportBody.append("<h6>").append(getString(apduResult.getLabelResId()))
                                .append("</h6>").append("<div>");
                        reportBody.append("<p>").append("<small>").append("<b>")
                                .append(getString(R.string.command_apdu_terminal))
                                .append("</b>").append("</small>").append("</p>");
                        reportBody.append("<p>").append("<small>").append(commandApdu.getHexString())
                                .append("</small>").append("</p>");
                    }
                }

                // Each missing part of the response falls back to an error row with a different
                // title. A missing response or status code uses the generic error label. A status
                // code with no data uses the code as the title and the message as the value. When
                // data is present, the data hex replaces the message.
                ResponseApdu responseApdu = apduResult.getResponseApdu();
                if (responseApdu == null) {
                    createReportView(getDataContainer(), ReportType.ERROR, getString(R.string.error),
                            errorMessage, null);

                    if (reportBody != null) {
                        reportBody.append("<p>").append("<small>").append("<b>")
                                .append(getString(R.string.error)).append("</b>").append("</small>")
                                .append("</p>");
                        reportBody.append("<p>").append("<small>").append(errorMessage)
                                .append("</small>").append("</p>");
                    }
                } else {
                    ResponseApduCode responseApduCode = responseApdu.getResponseApduCode();
                    if (responseApduCode == null) {
                        createReportView(getDataContainer(), ReportType.ERROR,
                                getString(R.string.error), errorMessage, null);

                        if (reportBody != null) {
                            reportBody.append("<p>").append("<small>").append("<b>")
                                    .append(getString(R.string.error)).append("</b>").append("</small>")
                                    .append("</p>");
                            reportBody.append("<p>").append("<small>").append(errorMessage)
                                    .append("</small>").append("</p>");
                        }
                    } else {
                        byte[] responseApduData = responseApdu.getData();
                        // Here the HTML shows the status code and the message on one line,
                        // separated by a non-breaking space.
                        if (responseApduData == null) {
                            createReportView(getDataContainer(), ReportType.ERROR,
                                    responseApduCode.getHexString(), errorMessage, null);

                            if (reportBody != null) {
                                reportBody.append("<p>").append("<small>").append("<b>")
                                        .append(getString(R.string.error)).append("</b>")
                                        .append("</small>").append("</p>");
                                reportBody.append("<p>").append("<small>")
                                        .append(responseApdu.getResponseApduCode().getHexString())
                                        .append("&nbsp;").append(errorMessage).append("</small>")
                                        .append("</p>");
                            }
                        } else {
                            // Uses the ERROR type even though a full response exists, so the
                            // timeline marks it with the error milestone instead of the R_APDU
                            // one.
                            createReportView(getDataContainer(), ReportType.ERROR,
                                    responseApduCode.getHexString(),
                                    responseApdu.getDataHexString(), null);

                            if (reportBody != null) {
                                reportBody.append("<p>").append("<small>").append("<b>")
                                        .append(getString(R.string.error)).append("</b>")
                                        .append("</small>").append("</p>");
                                reportBody.append("<p>").append("<small>")
                                        .append(responseApdu.getDataHexString())
                                        .append("&nbsp;").append(responseApdu
                                        .getResponseApduCode().getHexString()).append("</small>")
                                        .append("</p>");
                            }
                        }
                    }
                }
            }

            // Closes the block and adds a line break in the HTML after whichever branch ran above.
            if (reportBody != null) {
                reportBody.append("</div>").append("<br>");
            }
        } else {
            // The logo is hidden and every earlier view and HTML entry is dropped before the base
            // class handles the error.
            clear(View.INVISIBLE);
            super.onErrorReceived(errorCategory, errorMessage, apduResult);
            // Keeping these and nulling cardTemplate makes the subject and body builders switch to
            // their error forms.
            cardServiceErrorCategory = errorCategory;
            this.errorMessage = errorMessage;
            cardTemplate = null;
        }
    }

    @Override
    protected void onServiceReceived(Intent intent) {
        // History and info broadcasts carry the same state and APDU extras, so both share one
        // handler.
        switch (intent.getAction()) {
            case CardServiceFactory.HCE_SERVICE_HISTORY:
            case CardServiceFactory.HCE_SERVICE_INFO:
                receiveHceServiceInfo(intent);
                break;

            case CardServiceFactory.HCE_SERVICE_CONFIG:
                receiveHceServiceConfig(intent);
                break;
        }
    }

    /**
     * Empties both the on-screen timeline and the HTML buffer, so the two start over together. The
     * logo visibility is set only if onCreate has already found the image.
     */
    private void clear(int logoVisibility) {
        getDataContainer().removeAllViews();
        if (reportNfcImage != null) {
            reportNfcImage.setVisibility(logoVisibility);
        }
        reportBody = new StringBuilder();
    }

    /**
     * Broadcasts without a state extra are ignored. Each state adds to the timeline, and only
     * CREATE resets it first.
     */
    private void receiveHceServiceInfo(Intent intent) {
        CardServiceState cardServiceState
                = (CardServiceState) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_SERVICE_STATE);

        if (cardServiceState != null) {
            switch (cardServiceState) {
                // Starting a session wipes any earlier report and hides the logo before the start
                // header goes in. The header title is also written to the HTML in upper case for
                // the default locale.
                case CREATE:
                    clear(View.INVISIBLE);

                    createReportHeaderView(getDataContainer(), getString(R.string.start),
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_start),
                            true);

                    if (reportBody != null) {
                        reportBody.append("<h3>")
                                .append(getString(R.string.start).toUpperCase(Locale.getDefault()))
                                .append("</h3>")
                                .append("<br>");
                    }
                    break;

                // A state with no APDU result extra adds nothing, either on screen or in HTML.
                case PROCESS:
                    ApduResult apduResult = (ApduResult)
                            intent.getSerializableExtra(CardServiceFactory.EXTRA_APDU_RESULT);

                    if (apduResult != null) {
                        // Collects the command, response and duration rows of one exchange, so the
                        // whole block reacts to a single tap.
                        LinearLayout reportContainer = new LinearLayout(getContext());
                        int timelinePaddingTop = getResources()
                                .getDimensionPixelOffset(R.dimen.timeline_padding_short);

                        CommandApdu commandApdu = apduResult.getCommandApdu();
                        if (commandApdu != null) {
                            // The command row gets the extra top padding. The response row below
                            // it does not, so the response sits closer to its command.
                            createReportView(reportContainer, ReportType.C_APDU,
                                    getString(apduResult.getLabelResId()),
                                    commandApdu.getHexString(), timelinePaddingTop);

                            if (reportBody != null) {
                                reportBody.append("<h6>")
                                        .append(getString(apduResult.getLabelResId()))
                                        .append("</h6>").append("<div>");
                                reportBody.append("<p>").append("<small>").append("<b>")
                                        .append(getString(R.string.command_apdu_terminal))
                                        .append("</b>").append("</small>").append("</p>");
                                reportBody.append("<p>").append("<small>")
                                        .append(commandApdu.getHexString())
                                        .append("</small>").append("</p>");
                            }
                        }

                        // A response row is added only when both the response and its status code
                        // exist. Its HTML puts the data hex before the status code.
                        ResponseApdu responseApdu = apduResult.getResponseApdu();
                        if (responseApdu != null) {
                            ResponseApduCode responseApduCode = responseApdu.getResponseApduCode();
                            if (responseApduCode != null) {
                                createReportView(reportContainer, ReportType.R_APDU,
                                        responseApduCode.getHexString(),
                                        responseApdu.getDataHexString(), null);

                                if (reportBody != null) {
                                    reportBody.append("<p>").append("<small>").append("<b>")
                                            .append(getString(R.string.response_apdu_card))
                                            .append("</b>").append("</small>").append("</p>");
                                    reportBody.append("<p>").append("<small>")
                                            .append(responseApdu.getDataHexString())
                                            .append("&nbsp;").append(responseApdu.getResponseApduCode()
                                            .getHexString()).append("</small>").append("</p>");
                                }
                            }
                        }

                        // The duration row and its HTML line are always added, even when the
                        // command and response rows were skipped.
                        String responseDuration = String.format(Locale.getDefault(),
                                FORMAT_RESPONSE_DURATION_MILLIS, getString(R.string.response_apdu_duration),
                                apduResult.getResponseDurationNanos() * NANOS_TO_MILLIS);
                        createReportFooterView(reportContainer, responseDuration);

                        if (reportBody != null) {
                            reportBody.append("<p>").append("<small>").append("<i>")
                                    .append(responseDuration).append("</i>")
                                    .append("</small>").append("</p>");
                            reportBody.append("</div>").append("<br>");
                        }

                        // The block is laid out full width and vertical, so its rows stack the
                        // same way as direct children of the data container.
                        LinearLayout.LayoutParams containerLayoutParams
                                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        reportContainer.setLayoutParams(containerLayoutParams);
                        reportContainer.setOrientation(LinearLayout.VERTICAL);
                        // The theme's selectableItemBackground is resolved to a resource id and
                        // used as the background, which gives the block touch feedback.
                        reportContainer.setClickable(true);
                        TypedValue outValue = new TypedValue();
                        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
                        reportContainer.setBackgroundResource(outValue.resourceId);

                        // Each block holds its own exchange, so a tap opens the detail dialog for
                        // that APDU result. The constructor throws on null, but this path only
                        // runs when apduResult is non-null.
                        DetailClicked detailClickListener = new DetailClicked(apduResult);
                        reportContainer.setOnClickListener(detailClickListener);

                        // The block is added only after all its rows are in place, so it appears
                        // on screen as a whole.
                        getDataContainer().addView(reportContainer);
                    }
                    break;

                // Unlike CREATE, stopping does not clear, so the stop header follows the session's
                // exchanges.
                case DESTROY:
                    createReportHeaderView(getDataContainer(), getString(R.string.stop),
                            ContextCompat.getDrawable(getContext(), R.drawable.ic_timeline_stop),
                            true);

                    if (reportBody != null) {
                        reportBody.append("<h3>")
                                .append(getString(R.string.stop).toUpperCase(Locale.getDefault()))
                                .append("</h3>")
                                .append("<br>");
                    }
                    break;
            }
        }
    }

    /**
     * The template read here decides the report subject. The clear leaves the logo visible and
     * starts an empty HTML buffer for the next session.
     */
    private void receiveHceServiceConfig(Intent intent) {
        cardTemplate = (CardTemplate) intent.getSerializableExtra(CardServiceFactory.EXTRA_CARD_TEMPLATE);
        clear(View.VISIBLE);
    }

    /**
     * imageAtEnd true puts the drawable after the title, false puts it before. The view is
     * inflated against getViewGroup only for its layout params and is added to parentContainer
     * only when all checks pass. The inflated view is returned even if it was never added.
     */
    private View createReportHeaderView(ViewGroup parentContainer,
                                        String title, Drawable image,
                                        boolean imageAtEnd) {
        LinearLayout reportHeaderContainer = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.view_report_header, getViewGroup(), false);

        if (reportHeaderContainer != null && parentContainer != null
                && !TextUtils.isEmpty(title)) {
            TextView labelView = (TextView) reportHeaderContainer.findViewById(R.id.label_text);
            if (labelView != null) {
                labelView.setText(title);

                if (image != null) {
                    if (imageAtEnd) {
                        labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
                    } else {
                        labelView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                    }
                }
            }

            parentContainer.addView(reportHeaderContainer);
        }

        return reportHeaderContainer;
    }

    /**
     * A non-null timelinePaddingTop is added on top of the existing top padding of the label, the
     * value and the milestone icon. With existing padding of 4 px and an offset of 8 px, each
     * becomes 12 px. A null offset leaves padding as it is. The view is returned even when the
     * checks fail and nothing was added.
     */
    private View createReportView(ViewGroup parentContainer,
                                  ReportType reportType, String label, String value,
                                  Integer timelinePaddingTop) {
        LinearLayout reportContainer = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.view_report, getViewGroup(), false);

        // An empty or null label or value skips the whole row. The caller's HTML is written
        // anyway, so the screen may lack a row that the email has.
        if (reportContainer != null && parentContainer != null && reportType != null
                && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(value)) {

            TextView labelView = (TextView) reportContainer.findViewById(R.id.label_text);
            if (labelView != null) {
                labelView.setText(label);

                if (timelinePaddingTop != null) {
                    labelView.setPadding(labelView.getPaddingStart(),
                            labelView.getPaddingTop() + timelinePaddingTop,
                            labelView.getPaddingEnd(), labelView.getPaddingBottom());
                }
            }

            TextView valueView = (TextView) reportContainer.findViewById(R.id.value_text);
            if (valueView != null) {
                valueView.setText(value);

                if (timelinePaddingTop != null) {
                    valueView.setPadding(valueView.getPaddingStart(),
                            valueView.getPaddingTop() + timelinePaddingTop,
                            valueView.getPaddingEnd(), valueView.getPaddingBottom());
                }
            }

            ImageView timelineImage = (ImageView) reportContainer.findViewById(R.id.timeline_image);
            if (timelineImage != null) {
                // The milestone icon comes from the report type, so C_APDU, R_APDU and ERROR rows
                // differ only in this drawable.
                timelineImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        reportType.getMilestoneDrawableResId()));
                if (timelinePaddingTop != null) {
                    timelineImage.setPadding(timelineImage.getPaddingStart(),
                            timelineImage.getPaddingTop() + timelinePaddingTop,
                            timelineImage.getPaddingEnd(), timelineImage.getPaddingBottom());
                }
            }

            parentContainer.addView(reportContainer);
        }

        return reportContainer;
    }

    /**
     * Inflates the footer layout and sets its value text. It follows the same rule as the other
     * builders: the view is added only when the parent is non-null and the value is non-empty, and
     * it is returned either way.
     */
    private View createReportFooterView(ViewGroup parentContainer, String value) {
        LinearLayout reportFooterContainer = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.view_report_footer, getViewGroup(), false);

        if (reportFooterContainer != null && parentContainer != null
                && !TextUtils.isEmpty(value)) {

            TextView valueView = (TextView) reportFooterContainer.findViewById(R.id.value_text);
            if (valueView != null) {
                valueView.setText(value);
            }

            parentContainer.addView(reportFooterContainer);
        }

        return reportFooterContainer;
    }

    /**
     * Returns null when there is no template, when the template has no data, or when category and
     * message are not both set. The template form takes priority over the error form.
     */
    private String createReportSubjectString() {
        String reportSubjectString = null;

        // The subject's parts are the app name, the page name, the template data's label and the
        // template file's name.
        if (cardTemplate != null) {
            CardTemplateData cardTemplateData = cardTemplate.getCardTemplateData();
            if (cardTemplateData != null) {
                reportSubjectString = String.format(FORMAT_SUBJECT, getString(R.string.app_name),
                        getString(R.string.page_report), getString(cardTemplate.getCardTemplateData()
                                .getLabelResId()), cardTemplate.getCardTemplateFile().getName());
            }
        } else if (cardServiceErrorCategory != null && errorMessage != null) {
            reportSubjectString = String.format(FORMAT_SUBJECT_ERROR, getString(R.string.app_name),
                    getString(R.string.page_report), getString(cardServiceErrorCategory.getLabelResId()));
        }

        return reportSubjectString;
    }

    /**
     * Wraps the collected HTML in a minimal document with an empty title. A template session uses
     * the whole reportBody. An error state uses only the message. With neither, only the empty
     * document is returned.
     */
    private String createReportBodyString() {
        StringBuilder reportBodyString = new StringBuilder();
        reportBodyString.append("<!DOCTYPE html>")
                .append("<html lang=\"en\">")
                .append("<head>")
                .append("<title>")
                .append("</title>")
                .append("</head>")
                .append("<body>");

        if (cardTemplate != null) {
            if (reportBody != null) {
                reportBodyString.append(reportBody);
            }
        } else if (cardServiceErrorCategory != null && errorMessage != null) {
            reportBodyString.append("<p>").append(errorMessage).append("</p>");
        }

        reportBodyString.append("</body>").append("</html>");

        return reportBodyString.toString();
    }

    /**
     * Returns true only for the three known item ids. Any other item returns false, so the toolbar
     * can handle it.
     */
    private class PageHeaderMenuClicked implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean isActionPerformed = false;

            switch (item.getItemId()) {
                case R.id.action_test_card_template:
                    // Starts a card read through the shared reader instance. Results come back
                    // through the broadcasts this page is registered for.
                    CardReaderFactory.INSTANCE.read(getContext());
                    isActionPerformed = true;
                    break;

                case R.id.action_clear_report:
                    // The on-screen and HTML report is cleared only when a template is loaded, so
                    // an error report stays until a new config or session arrives. callAppSupport
                    // is called in either case.
                    if (cardTemplate != null) {
                        clear(View.VISIBLE);
                    }
                    callAppSupport(null);
                    isActionPerformed = true;
                    break;

                case R.id.action_send_report:
                    // The subject may be null here, while the body is always a full HTML document.
                    sendEmail(createReportSubjectString(), createReportBodyString());
                    isActionPerformed = true;
                    break;
            }
            return isActionPerformed;
        }
    }

    /**
     * Opens a detail dialog for one exchange. The result is fixed when the listener is built, so
     * later broadcasts do not change what an existing block shows.
     */
    private class DetailClicked implements View.OnClickListener {
        private final ApduResult apduResult;

        private DetailClicked(ApduResult apduResult) {
            if (apduResult == null) {
                throw new IllegalArgumentException("Invalid input APDU result.");
            }

            this.apduResult = apduResult;
        }

        @Override
        public void onClick(View view) {
            showDialog(ReportDetailFragment.newInstance(apduResult));
        }
    }
}
