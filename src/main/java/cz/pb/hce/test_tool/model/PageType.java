/*
 * Fixed set of three pages. Each is tied to the PageFragment subclass that shows it, a label
 * string resource, an info string resource, and an active and an inactive icon. values() returns
 * them in declaration order (REPORT_PAGE, CARD_TEMPLATE_DATA_PAGE, HISTORY_PAGE), so reordering
 * the constants changes that order.
 */
package cz.pb.hce.test_tool.model;

import cz.pb.hce.test_tool.R;
import cz.pb.hce.test_tool.fragment.CardTemplateDataFragment;
import cz.pb.hce.test_tool.fragment.HistoryFragment;
import cz.pb.hce.test_tool.fragment.PageFragment;
import cz.pb.hce.test_tool.fragment.ReportFragment;

public enum PageType {

    /**
     * All three constants pass true for enabled, so isEnabled returns true for every page.
     */
    REPORT_PAGE(true, ReportFragment.class,
            R.string.page_report, R.string.page_info_report, R.drawable.ic_report, R.drawable.ic_report_inactive),

    CARD_TEMPLATE_DATA_PAGE(true, CardTemplateDataFragment.class,
            R.string.page_card_template_data, R.string.page_info_card_template_data,
            R.drawable.ic_card_template_data, R.drawable.ic_card_template_data_inactive),

    HISTORY_PAGE(true, HistoryFragment.class,
            R.string.page_history, R.string.page_info_history, R.drawable.ic_history, R.drawable.ic_history_inactive);

    private final boolean enabled;
    /**
     * Holds the Class object rather than an instance, so no fragment is created when the enum
     * loads. The bound limits it to PageFragment subclasses.
     */
    private final Class<? extends PageFragment> pageFragment;
    private final int labelResId;
    private final int infoResId;
    private final int iconResId;
    private final int iconInactiveResId;

    PageType(boolean enabled, Class<? extends PageFragment> pageFragment,
             int labelResId, int infoResId, int iconResId, int iconInactiveResId) {
        this.enabled = enabled;
        this.pageFragment = pageFragment;
        this.labelResId = labelResId;
        this.infoResId = infoResId;
        this.iconResId = iconResId;
        this.iconInactiveResId = iconInactiveResId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Class<? extends PageFragment> getPageFragment() {
        return pageFragment;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getInfoResId() {
        return infoResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconInactiveResId() {
        return iconInactiveResId;
    }
}
