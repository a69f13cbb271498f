/*
 * Lists the content formats the agent handles. Each constant carries a fixed internal number that
 * is separate from its Java ordinal, plus a human-readable label from toNiceString.
 */
package com.lannebex.drmagent;

public enum DRMContentFormat {

    /**
     * The internal numbers 0, 1, 6, 7, 8 and 9 leave gaps. From PIFF on they differ from
     * ordinal(): PIFF has ordinal 2 but internal number 6.
     */
    SMOOTH_STREAMING(0),
    HTTP_LIVE_STREAMING(1),
    PIFF(6),
    MPEG_DASH(7),
    CFF(8),
    MP4(9);

    final private int mInternalOrdinal;

    DRMContentFormat(int aOrdinal) {
        mInternalOrdinal = aOrdinal;
    }

    public int getInternalOrdinal() {
        return mInternalOrdinal;
    }

    public String toNiceString() {
        switch (this) {
            case SMOOTH_STREAMING:
                return "Smooth Streaming";
            case HTTP_LIVE_STREAMING:
                return "HTTP Live Streaming";
            case PIFF:
                return "PIFF";
            case CFF:
                return "CFF";
            case MPEG_DASH:
                return "MPEG Dash";
            case MP4:
                return "MP4";
            // Every current constant has its own case, so this branch is only reached if a
            // constant is added without a label.
            default:
                return "";
        }
    }
}
