/*
 * Immutable description of one selectable media track, or of an automatic-selection entry.
 */
package com.example.util;

public class TrackInfo {
    public final int groupIndex;
    public final int trackIndex;
    public final int trackType;
    public final String displayName;
    public final boolean isSelected;
    public final boolean isAuto;

    public TrackInfo(int groupIndex, int trackIndex, int trackType, String displayName, boolean isSelected) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.trackType = trackType;
        this.displayName = displayName;
        this.isSelected = isSelected;
        this.isAuto = false;
    }

    /**
     * Builds the Auto entry: group, track and type are -1, the label is Auto and isAuto is true,
     * which the other constructor always sets false.
     */
    public TrackInfo(boolean isSelected) {
        this.groupIndex = -1;
        this.trackIndex = -1;
        this.trackType = -1;
        this.displayName = "Auto";
        this.isSelected = isSelected;
        this.isAuto = true;
    }
}
