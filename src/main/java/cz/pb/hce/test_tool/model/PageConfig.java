/*
 * Immutable settings for one page: its layout resource, an optional header menu with a click
 * listener, an optional list of CardServiceErrorCategory values to receive, and an optional
 * IntentFilter. The boolean methods turn these nullable fields into capability checks.
 * isErrorReceiver must be true before isContainsErrorReceiver is called.
 */
package cz.pb.hce.test_tool.model;

import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;

import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageConfig {

    /**
     * Empty, unmodifiable list that marks "all categories". isFullContainsErrorReceiver compares
     * with equals, so any empty list passed to the constructor also counts as full.
     */
    public static final List<CardServiceErrorCategory> CARD_SERVICE_ERROR_CATEGORY_LIST_FULL
            = Collections.unmodifiableList(new ArrayList<CardServiceErrorCategory>());

    private final int layoutResId;
    private final Integer headerMenuResId;
    private final Toolbar.OnMenuItemClickListener onMenuItemClickListener;
    private final List<CardServiceErrorCategory> cardServiceErrorCategoryList;
    private final IntentFilter intentFilter;

    public PageConfig(int layoutResId, Integer headerMenuResId, Toolbar.OnMenuItemClickListener onMenuItemClickListener,
                      List<CardServiceErrorCategory> cardServiceErrorCategoryList, IntentFilter intentFilter) {

        this.layoutResId = layoutResId;
        this.headerMenuResId = headerMenuResId;
        this.onMenuItemClickListener = onMenuItemClickListener;
        this.cardServiceErrorCategoryList = cardServiceErrorCategoryList;
        this.intentFilter = intentFilter;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public Integer getHeaderMenuResId() {
        return headerMenuResId;
    }

    public Toolbar.OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public boolean hasHeaderMenu() {
        // Both parts are required; a menu resource without a listener reports no header menu.
        return headerMenuResId != null && onMenuItemClickListener != null;
    }

    public boolean isErrorReceiver() {
        return cardServiceErrorCategoryList != null;
    }

    public boolean isFullContainsErrorReceiver() {
        return CARD_SERVICE_ERROR_CATEGORY_LIST_FULL.equals(cardServiceErrorCategoryList);
    }

    public boolean isContainsErrorReceiver(CardServiceErrorCategory cardServiceErrorCategory) {
        // Throws NullPointerException when the list is null. For the empty full marker it returns
        // false for every category, so check isFullContainsErrorReceiver first.
        return cardServiceErrorCategoryList.contains(cardServiceErrorCategory);
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public boolean isServiceReceiver() {
        return intentFilter != null;
    }
}
