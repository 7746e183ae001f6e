/*
 * Shows the details of one ApduResult. Each field of the command APDU becomes a labelled row of
 * hex text, and each TLV element of the response becomes a row. newInstance stores the result in
 * the arguments. configure reads it back into a field and returns a config with the report layout
 * and a close button wired to CloseClicked. onCreateView then sets the result's label, adds the
 * command rows through createReportDetailCApduView and the response rows through
 * createReportDetailRApduView. configure must run first, because onCreateView reads the field that
 * it sets.
 */
package cz.pb.hce.test_tool.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.emv_commons.Utils;
import cz.pb.hce.test_tool.emv_commons.model.BerTagType;
import cz.pb.hce.test_tool.emv_commons.model.BerTlv;
import cz.pb.hce.test_tool.emv_commons.model.apdu.ApduResult;
import cz.pb.hce.test_tool.emv_commons.model.apdu.CommandApdu;
import cz.pb.hce.test_tool.model.PageDialogConfig;

import java.io.Serializable;
import java.util.List;

public class ReportDetailFragment extends PageDialogFragment {

    private static final String KEY_APDU_RESULT = "apduResult";

    /**
     * Null until configure runs; onCreateView dereferences it without checking.
     */
    private ApduResult apduResult;

    public static ReportDetailFragment newInstance(ApduResult apduResult) {
        if (apduResult == null) {
            throw new IllegalArgumentException("Invalid input APDU result.");
        }

        ReportDetailFragment fragment = new ReportDetailFragment();
        Bundle arguments = new Bundle();

        arguments.putSerializable(KEY_APDU_RESULT, apduResult);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected PageDialogConfig configure(Bundle arguments) {
        Serializable apduResultArgument = getArguments().getSerializable(KEY_APDU_RESULT);
        if (!(apduResultArgument instanceof ApduResult)) {
            throw new IllegalArgumentException("Invalid input APDU result.");
        }
        apduResult = (ApduResult) apduResultArgument;

        // Pressing this button dismisses the fragment through the base class's CloseClicked.
        CloseClicked onNegativeClickListener = new CloseClicked();

        return new PageDialogConfig(
                R.layout.fragment_report_detail,
                null,
                R.string.close,
                null,
                onNegativeClickListener
        );
    }

    @Override
    protected void onCreateView(View view) {
        LinearLayout cApduDetailContainer = (LinearLayout) view.findViewById(R.id.c_apdu_detail_container);
        LinearLayout rApduDetailContainer = (LinearLayout) view.findViewById(R.id.r_apdu_detail_container);

        // Both containers must exist; otherwise nothing is filled in, not even the label.
        if (cApduDetailContainer != null && rApduDetailContainer != null) {
            TextView labelText = (TextView) view.findViewById(R.id.label_text);

            if (labelText != null) {
                labelText.setText(apduResult.getLabelResId());
            }

            CommandApdu commandApdu = apduResult.getCommandApdu();
            // Single header bytes are wrapped in one-element arrays so that the same byte-array
            // hex helper formats them.
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_cla, Utils.byteArrayToHexString(new byte[]{commandApdu.getCommandApduHeader().getCla()}));
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_ins, Utils.byteArrayToHexString(new byte[]{commandApdu.getCommandApduHeader().getIns()}));
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_p1, Utils.byteArrayToHexString(new byte[]{commandApdu.getCommandApduHeader().getP1()}));
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_p2, Utils.byteArrayToHexString(new byte[]{commandApdu.getCommandApduHeader().getP2()}));
            // Rows are added in call order, so the container lists CLA, INS, P1, P2, Lc, data and
            // Le from top to bottom.
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_lc, Utils.byteArrayToHexString(commandApdu.getLc()));
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_data, Utils.byteArrayToHexString(commandApdu.getData()));
            createReportDetailCApduView(cApduDetailContainer, R.string.command_apdu_le, Utils.byteArrayToHexString(commandApdu.getLe()));

            // Response rows follow the order of the parsed BER-TLV list.
            createReportDetailRApduView(rApduDetailContainer, apduResult.getResponseApdu().getBerTlvList());
        }
    }

    @Override
    protected void onCreateDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Adds a row of field name and value to parent. Each row is inflated without attaching and is
     * added only after both text views are found, so a missing view leaves no partial row.
     */
    private void createReportDetailCApduView(ViewGroup parent, @StringRes int fieldResId, String value) {
        if (parent == null) {
            return;
        }

        LinearLayout reportDetailCApduContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_report_detail_c_apdu, parent, false);
        if (reportDetailCApduContainer == null) {
            return;
        }

        TextView fieldText = (TextView) reportDetailCApduContainer.findViewById(R.id.field_text);

        TextView valueText = (TextView) reportDetailCApduContainer.findViewById(R.id.value_text);

        if (fieldText == null || valueText == null) {
            return;
        }

        fieldText.setText(fieldResId);
        valueText.setText(value);

        parent.addView(reportDetailCApduContainer);
    }

    private void createReportDetailRApduView(ViewGroup parent, List<BerTlv> berTlvList) {
        // A null list adds no rows.
        if (parent == null || berTlvList == null) {
            return;
        }

        // One row per TLV element; whether the element has a value decides which of the two row
        // layouts is used.
        for (BerTlv berTlv : berTlvList) {
            byte[] berTlvValue = berTlv.getValue();

            // Constructed tags carry no value, so they get the layout without length and value fields
            if (berTlvValue == null) {
                RelativeLayout reportDetailRApduContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_report_detail_r_apdu_parent, parent, false);

                TextView labelText = (TextView) reportDetailRApduContainer.findViewById(R.id.label_text);
                TextView typeText = (TextView) reportDetailRApduContainer.findViewById(R.id.type_text);

                if (reportDetailRApduContainer != null && labelText != null && typeText != null) {
                    // The label comes from the BerTagType that matches the tag, and the type
                    // column shows the tag's hex string.
                    labelText.setText(BerTagType.valueOf(berTlv.getBerTag()).getLabelResId());
                    typeText.setText(berTlv.getBerTag().getHexString());
                }

                parent.addView(reportDetailRApduContainer);
            } else {
                RelativeLayout reportDetailRApduContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_report_detail_r_apdu, parent, false);

                TextView labelText = (TextView) reportDetailRApduContainer.findViewById(R.id.label_text);
                TextView typeText = (TextView) reportDetailRApduContainer.findViewById(R.id.type_text);
                TextView lengthText = (TextView) reportDetailRApduContainer.findViewById(R.id.length_text);
                TextView valueText = (TextView) reportDetailRApduContainer.findViewById(R.id.value_text);

                if (reportDetailRApduContainer != null && labelText != null && typeText != null &&
                        lengthText != null && valueText != null) {
                    labelText.setText(BerTagType.valueOf(berTlv.getBerTag()).getLabelResId());
                    typeText.setText(berTlv.getBerTag().getHexString());
                    // Length and value are both shown as hex; the value goes through the
                    // null-aware hex helper.
                    lengthText.setText(Utils.byteArrayToHexString(berTlv.getLength()));
                    valueText.setText(Utils.byteArrayToNullHexString(berTlv.getValue()));
                }

                parent.addView(reportDetailRApduContainer);
            }
        }
    }
}
