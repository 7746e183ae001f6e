/*
 * Base for dialog fragments built from a PageDialogConfig. Its onCreateDialog asks the subclass
 * for a config, inflates the layout named there and lets the subclass fill that view. It then adds
 * buttons as the config allows, creates an AlertDialog, attaches a show listener that recolors the
 * buttons, and gives the subclass a last hook on the dialog. It also listens for page changes, and
 * both a page change and a pause dismiss it. When an OnChangeListener is set, each dismissal is
 * reported to that listener in place of the default DialogFragment handling.
 */
package cz.pb.hce.test_tool.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cz.pb.hce.test_tool.fragment.PageFragment;
import cz.pb.hce.test_tool.model.PageDialogConfig;

public abstract class PageDialogFragment extends DialogFragment
        implements PageFragment.OnChangeListener {

    /**
     * Optional; while it is set, onDismiss calls its onClose and skips super.onDismiss.
     */
    private OnChangeListener onChangeListener;

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclasses read their arguments here and may set fields that onCreateView relies on, so
        // this call comes first.
        PageDialogConfig pageDialogConfig = configure(getArguments());
        if (pageDialogConfig == null) {
            throw new IllegalArgumentException("Invalid input page dialog configuration.");
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(pageDialogConfig.getLayoutResId(), null);
        onCreateView(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(view);

        Integer positiveLabelResId = pageDialogConfig.getPositiveLabelResId();
        DialogInterface.OnClickListener onPositiveClickListener = pageDialogConfig.getOnPositiveClickListener();
        // A positive button appears only when both a label and a listener are configured; either
        // one alone adds nothing.
        if (positiveLabelResId != null && onPositiveClickListener != null) {
            builder.setPositiveButton(pageDialogConfig.getPositiveLabelResId(), onPositiveClickListener);
        }

        Integer negativeLabelResId = pageDialogConfig.getNegativeLabelResId();
        DialogInterface.OnClickListener onNegativeClickListener = pageDialogConfig.getOnNegativeClickListener();
        // With a label and a listener, the listener is used. With a label alone, CloseClicked is
        // used so the button still dismisses. Without a label, there is no negative button even if
        // a listener is given.
        if (negativeLabelResId != null && onNegativeClickListener != null) {
            builder.setNegativeButton(pageDialogConfig.getNegativeLabelResId(), onNegativeClickListener);
        } else if (negativeLabelResId != null && onNegativeClickListener == null) {
            DialogInterface.OnClickListener onClickListener = new CloseClicked();
            builder.setNegativeButton(pageDialogConfig.getNegativeLabelResId(), onClickListener);
        }

        Dialog dialog = builder.create();

        DialogInterface.OnShowListener onShowListener = new DialogShown();
        dialog.setOnShowListener(onShowListener);

        // The subclass hook runs after create() but before the dialog is returned and shown.
        onCreateDialog(dialog);

        return dialog;
    }

    @Override
    public void onPause() {
        // Dismissing on every pause means the dialog never outlives the screen it was opened on.
        dismiss();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When a listener is set, super.onDismiss is not reached and the listener's onClose runs
        // instead.
        if (onChangeListener == null) {
            super.onDismiss(dialog);
        } else {
            onChangeListener.onClose();
        }
    }

    @Override
    public void onChange() {
        // Called when the page changes, which closes this dialog.
        dismiss();
    }

    protected abstract PageDialogConfig configure(Bundle arguments);
    protected abstract void onCreateView(View view);
    protected abstract void onCreateDialog(Dialog dialog);

    public interface OnChangeListener {
        void onClose();
    }

    /**
     * Default action for a negative button that has no listener of its own; it dismisses the whole
     * fragment.
     */
    protected class CloseClicked implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    }

    protected class DialogShown implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialog) {
            // The buttons are recolored here, once the dialog is shown, and not when it is built.
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // This is a color resource id; ContextCompat.getColor turns it into a color value
                // for each button.
                int textColor = android.R.color.background_light;

                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(getContext(), textColor));
                positiveButton.invalidate();

                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(getContext(), textColor));
                negativeButton.invalidate();
            }
        }
    }
}
