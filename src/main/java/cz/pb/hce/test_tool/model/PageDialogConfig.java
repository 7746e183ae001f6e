/*
 * Immutable settings for a dialog: a layout resource, optional positive and negative button
 * labels, and a click listener for each. The label ids are Integer so they can be null. The class
 * does not require a label and its listener to be given together.
 */
package cz.pb.hce.test_tool.model;

import android.content.DialogInterface;

import java.io.Serializable;

/**
 * Serializing an instance also writes the two listener objects, so those must be Serializable or
 * writing fails with NotSerializableException.
 */
public class PageDialogConfig implements Serializable {

    private final int layoutResId;
    private final Integer positiveLabelResId;
    private final Integer negativeLabelResId;
    private final DialogInterface.OnClickListener onPositiveClickListener;
    private final DialogInterface.OnClickListener onNegativeClickListener;

    public PageDialogConfig(int layoutResId, Integer positiveLabelResId, Integer negativeLabelResId,
                            DialogInterface.OnClickListener onPositiveClickListener,
                            DialogInterface.OnClickListener onNegativeClickListener) {

        this.layoutResId = layoutResId;
        this.positiveLabelResId = positiveLabelResId;
        this.negativeLabelResId = negativeLabelResId;
        this.onPositiveClickListener = onPositiveClickListener;
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public Integer getPositiveLabelResId() {
        return positiveLabelResId;
    }

    public Integer getNegativeLabelResId() {
        return negativeLabelResId;
    }

    public DialogInterface.OnClickListener getOnPositiveClickListener() {
        return onPositiveClickListener;
    }

    public DialogInterface.OnClickListener getOnNegativeClickListener() {
        return onNegativeClickListener;
    }
}
