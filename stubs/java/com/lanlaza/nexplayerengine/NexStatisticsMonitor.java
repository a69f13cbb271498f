// Stand-in for the NexPlayer engine's statistics monitor (com.lanlaza.nexplayerengine): the engine reports nothing,
// so the listener is kept and never called.
package com.lanlaza.nexplayerengine;

import java.util.HashMap;

public class NexStatisticsMonitor {
    public interface IStatistics {
    }

    public enum HttpStatisticsMetric implements IStatistics {
        DOWN_START, CONNECT, CONNECTED, HEADER_RECEIVED, DATA_RECEIVED, DOWN_END, ERROR
    }

    public enum HttpStatisticsParamKey implements IStatistics {
        RESOURCE_URL, FILE_TYPE, SEG_NO, SEG_DURATION, TRACK_BW, MEDIA_COMPOSITION, BYTE_RECEIVED, CONTENT_LENGTH, ERROR_CODE
    }

    public interface IStatisticsListener {
        void onUpdated(int statisticsType, HashMap<IStatistics, Object> map);
    }

    private final NexPlayer mPlayer;
    private IStatisticsListener mListener;
    private final HashMap<Integer, Double> mDurations = new HashMap<>();

    public NexStatisticsMonitor(NexPlayer player, boolean enableLog) {
        mPlayer = player;
    }

    public void setDuration(int statisticsType, double intervalSec) {
        mDurations.put(statisticsType, intervalSec);
    }

    public void setListener(IStatisticsListener listener) {
        mListener = listener;
    }
}
