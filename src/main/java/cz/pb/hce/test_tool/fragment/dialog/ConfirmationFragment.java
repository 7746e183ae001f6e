/*
 * Shows a confirmation dialog whose message comes from a string resource and whose layout and
 * buttons come from a PageDialogConfig supplied at creation. newInstance packs both values into
 * the fragment's argument bundle, and the base class's dialog building reads them back. It calls
 * configure first, which stores the message id and returns the config, then onCreateView, which
 * puts the message into the inflated layout, then onCreateDialog, which removes the title bar.
 * configure must run before onCreateView, because it sets the field that onCreateView reads.
 */
package cz.pb.hce.test_tool.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.model.PageDialogConfig;

import java.io.Serializable;

public class ConfirmationFragment extends PageDialogFragment {

    private static final String KEY_CONFIRMATION_MESSAGE_RES_ID = "confirmationMessageResId";
    private static final String KEY_PAGE_DIALOG_CONFIG = "pageDialogConfig";

    private int confirmationMessageResId;

    /**
     * Only the config is checked; the message id is stored as given and is not validated until the
     * text view is filled.
     */
    public static ConfirmationFragment newInstance(int confirmationMessageResId, PageDialogConfig pageDialogConfig) {
        if (pageDialogConfig == null) {
            throw new IllegalArgumentException("Invalid input page dialog config.");
        }

        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle arguments = new Bundle();

        arguments.putInt(KEY_CONFIRMATION_MESSAGE_RES_ID, confirmationMessageResId);
        arguments.putSerializable(KEY_PAGE_DIALOG_CONFIG, pageDialogConfig);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected PageDialogConfig configure(Bundle arguments) {
        // Reads getArguments(), which is the same bundle the base class passes in as the
        // parameter.
        confirmationMessageResId = getArguments().getInt(KEY_CONFIRMATION_MESSAGE_RES_ID);

        Serializable pageDialogConfig = getArguments().getSerializable(KEY_PAGE_DIALOG_CONFIG);
        if (!(pageDialogConfig instanceof PageDialogConfig)) {
            throw new IllegalArgumentException("Invalid input page dialog configuration.");
        }

        return (PageDialogConfig) pageDialogConfig;
    }

    @Override
    protected void onCreateView(View view) {
        TextView confirmationMessageText = (TextView) view.findViewById(R.id.confirmation_message_text);

        // If the config's layout has no confirmation_message_text view, the message is skipped
        // without error.
        if (confirmationMessageText != null) {
            confirmationMessageText.setText(confirmationMessageResId);
        }
    }

    @Override
    protected void onCreateDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
