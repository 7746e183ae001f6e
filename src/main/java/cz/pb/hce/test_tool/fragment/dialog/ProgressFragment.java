/*
 * Shows a progress dialog with a text message that the user cannot cancel. newInstance stores a
 * non-empty message in the arguments. onCreateView marks the fragment as retained, reads the
 * message back and inflates the progress layout. onCreateDialog removes the title, sets the window
 * animation style and blocks cancelling, and onDestroyView keeps a retained dialog from dismissing
 * itself when its view is rebuilt.
 */
package cz.pb.hce.test_tool.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cz.pb.hce.test_tool.R;

import java.io.Serializable;

public class ProgressFragment extends DialogFragment {

    private static final String KEY_PROGRESS_MESSAGE = "progressMessage";

    public static ProgressFragment newInstance(String progressMessage) {
        // Null and empty strings are both rejected, so the view always has text to show.
        if (TextUtils.isEmpty(progressMessage)) {
            throw new IllegalArgumentException("Invalid input progress message.");
        }

        ProgressFragment fragment = new ProgressFragment();
        Bundle arguments = new Bundle();

        arguments.putString(KEY_PROGRESS_MESSAGE, progressMessage);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called each time a view is created. This keeps the fragment instance across
        // configuration changes and makes the onDestroyView check apply.
        setRetainInstance(true);

        // The message was stored with putString, and a String is Serializable, so the instanceof
        // check passes for the value newInstance wrote.
        Serializable progressMessageObject = getArguments().getSerializable(KEY_PROGRESS_MESSAGE);
        if (!(progressMessageObject instanceof String)) {
            throw new IllegalArgumentException("Invalid input progress message.");
        }
        String progressMessage = (String) progressMessageObject;

        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        if (view != null) {
            TextView progressMessageText = (TextView) view.findViewById(R.id.progress_message_text);

            // If the layout lacks progress_message_text, the dialog still shows, but without the
            // message.
            if (progressMessageText != null) {
                progressMessageText.setText(progressMessage);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // A retained dialog is only hidden while its view is destroyed, e.g. on a rotation; its
        // dismiss message would otherwise remove the fragment once the new view has started.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title is removed here, before the fragment attaches its view to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setWindowAnimations(R.style.AppTheme_ProgressDialog);

        // With back-press and outside-touch cancelling both off, the dialog closes only when code
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
