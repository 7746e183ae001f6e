/*
 * Three report entry kinds, C_APDU, R_APDU and ERROR, each mapped to its own milestone drawable
 * resource id.
 */
package cz.pb.hce.test_tool.model;

import cz.pb.hce.test_tool.R;

public enum ReportType {

    C_APDU(R.drawable.ic_timeline_milestone),
    R_APDU(R.drawable.ic_timeline_milestone_green),
    ERROR(R.drawable.ic_timeline_milestone_red);

    private final int milestoneDrawableResId;

    ReportType(int milestoneDrawableResId) {
        this.milestoneDrawableResId = milestoneDrawableResId;
    }

    public int getMilestoneDrawableResId() {
        return milestoneDrawableResId;
    }
}
