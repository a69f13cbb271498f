package com.lannebex.drmagent;

import com.lannebex.drmagent.DRMContent.AudioTrack;
import com.lannebex.drmagent.DRMContent.DownloadAndPlayRequest;
import com.lannebex.drmagent.DRMContent.SubtitleTrack;
import com.lannebex.drmagent.DRMContent.VideoQualityLevel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about the cache of a DRMContent (identified by an URI)
 * that has been consumed or is being consumed (downloaded and/or Played).
 */
public class DRMCacheInfo {

    /**
     * The name handed to the size callback. It is not part of equals, hashCode or toString.
     */
    private final String mCacheName;
    private DRMCacheState mDRMCacheState;
    private long mDurationCached;
    private long mLastRead;
    private long mLastWrite;
    private URI mURI;
    /**
     * Stays null until getCachedDataSize runs. equals and hashCode include it, so both can change
     * after that first call.
     */
    private Long mCachedDataSize; // can be null (if not yet calculated)
    private VideoQualityLevel mCachedVideoQualityLevel;
    /**
     * The track lists are kept as passed in, not copied, and the getters return them directly.
     */
    private List<AudioTrack> mCachedAudioTracks;
    private List<SubtitleTrack> mCachedSubtitleTracks;
    private long mDuration;
    /**
     * Must be non-null whenever getCachedDataSize has to calculate, or that call throws
     * NullPointerException.
     */
    private CalculateCachedSizeCallback mCalculateCachedSizeCallback;

    /**
     * DRM Cache info constructor
     *
     * @param uri URI that identifies the cached content
     * @param cacheName The cache name of the content, passed to the size callback
     * @param drmCacheState The state (complete, partial, none) of the cache
     * @param cachedVideoQualityLevel The offline Video Quality
     * @param cachedAudioTracks The downloaded Audio tracks
     * @param cachedSubtitleTracks The downloaded Subtitle tracks
     * @param duration The fulltime duration of the content
     * @param durationCached The cached duration of the content
     * @param lastRead The last read time
     * @param lastWrite The last write time
     * @param calculateCachedSizeCallback A callback to calculate the cache size
     *                                    on demand of getCachedDataSize method.
     *
     */
    public DRMCacheInfo(URI uri, String cacheName, DRMCacheState drmCacheState,
                        VideoQualityLevel cachedVideoQualityLevel,
                        List<AudioTrack> cachedAudioTracks,
                        List<SubtitleTrack> cachedSubtitleTracks,
                        long duration,
                        long durationCached,
                        long lastRead,
                        long lastWrite,
                        CalculateCachedSizeCallback calculateCachedSizeCallback) {
        mCacheName = cacheName;
        mDRMCacheState = drmCacheState;
        mDurationCached = durationCached;
        mLastRead = lastRead;
        mLastWrite = lastWrite;
        mURI = uri;
        mCachedVideoQualityLevel = cachedVideoQualityLevel;
        mCachedAudioTracks = cachedAudioTracks;
        mCachedSubtitleTracks = cachedSubtitleTracks;
        mDuration = duration;

        mCalculateCachedSizeCallback = calculateCachedSizeCallback;
    }

    /**
     * @return The DRM Cache State (none, partial or complete).
     */
    public DRMCacheState getDRMCacheState() {
        return mDRMCacheState;
    }

    /**
     * @param sizeCanBeCached true to reuse a previously calculated size if there is one,
     *                        false to always recalculate it.
     *
     * The calculated value is saved in this instance.
     *
     * @return The size occupied (in bytes) by the cached content.
     */
    public long getCachedDataSize(boolean sizeCanBeCached) {
        if (sizeCanBeCached && mCachedDataSize != null) {
            return mCachedDataSize;
        } else {
            // The assignment stores the result, boxed into a Long, and also returns it. A later
            // call with sizeCanBeCached true then skips the callback.
            return mCachedDataSize = mCalculateCachedSizeCallback.calculate(mCacheName);
        }
    }

    /**
     * @return Duration of the content that has been downloaded
     */
    public long getDurationCached() {
        return mDurationCached;
    }

    /**
     * @return The last read time of the Downloaded cache of this DRMCacheInfo
     */
    public long getLastRead() {
        return mLastRead;
    }

    /**
     * @return The last write time of the Downloaded cache of this DRMCacheInfo
     */
    public long getLastWrite() {
        return mLastWrite;
    }

    /**
     * @return Content identifier of this DRMCacheInfo instance.
     */
    public URI getURI() {
        return mURI;
    }

    /**
     * @return The VideoQualityLevel that has been downloaded or is being downloaded of the DRMContent.
     */
    public VideoQualityLevel getCachedVideoQualityLevel() {
        return mCachedVideoQualityLevel;
    }

    /**
     * Get the list of Audio tracks that has been downloaded for this DRMContent
     *
     * @return The audio tracks that have been downloaded.
     */
    public List<AudioTrack> getCachedAudioTracks() {
        return mCachedAudioTracks;
    }

    /**
     * Duration of the DRMContent
     *
     * @return The Duration of the complete DRMContent
     */
    public long getDuration() {return mDuration;}

    /**
     * Get the list of Subtitle Tracks that has been downloaded for this DRMContent
     *
     * @return The subtitle tracks that have been downloaded.
     */
    public List<SubtitleTrack> getCachedSubtitleTracks() {
        return mCachedSubtitleTracks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DRMCacheInfo)) return false;

        // The callback and the cache name are not compared, so two infos built with different
        // callbacks can still be equal.
        DRMCacheInfo drmCacheInfo = (DRMCacheInfo) o;

        // NOTE: cachedDataSize is calculated lazily and can be null
        return (mCachedDataSize != null ? mCachedDataSize.equals(drmCacheInfo.mCachedDataSize) : drmCacheInfo.mCachedDataSize == null)
            && mDuration == drmCacheInfo.mDuration
            && mDurationCached == drmCacheInfo.mDurationCached && mLastRead == drmCacheInfo.mLastRead
            && mLastWrite == drmCacheInfo.mLastWrite
            && (mCachedAudioTracks != null ? mCachedAudioTracks.equals(drmCacheInfo.mCachedAudioTracks) : drmCacheInfo.mCachedAudioTracks == null)
            && (mCachedSubtitleTracks != null ? mCachedSubtitleTracks.equals(drmCacheInfo.mCachedSubtitleTracks) : drmCacheInfo.mCachedSubtitleTracks == null)
            && (mCachedVideoQualityLevel != null ? mCachedVideoQualityLevel.equals(drmCacheInfo.mCachedVideoQualityLevel) : drmCacheInfo.mCachedVideoQualityLevel == null)
            && mDRMCacheState == drmCacheInfo.mDRMCacheState
            && (mURI != null ? mURI.equals(drmCacheInfo.mURI) : drmCacheInfo.mURI == null);
    }

    @Override
    public int hashCode() {
        int result = mURI != null ? mURI.hashCode() : 0;
        result = 31 * result + (mDRMCacheState != null ? mDRMCacheState.hashCode() : 0);
        // Folds a long into an int by XOR of its high and low halves. For example, 0x1_0000_0002
        // becomes 1 ^ 2 = 3.
        result = 31 * result + (int) (mDurationCached ^ (mDurationCached >>> 32));
        result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
        // The same folding is applied to the unboxed size. A size not yet calculated adds 0.
        result = 31 * result + (mCachedDataSize != null ? (int) (mCachedDataSize ^ (mCachedDataSize >>> 32)) : 0);
        result = 31 * result + (int) (mLastWrite ^ (mLastWrite >>> 32));
        result = 31 * result + (int) (mLastRead ^ (mLastRead >>> 32));
        result = 31 * result + (mCachedVideoQualityLevel != null ? mCachedVideoQualityLevel.hashCode() : 0);
        result = 31 * result + (mCachedAudioTracks != null ? mCachedAudioTracks.hashCode() : 0);
        result = 31 * result + (mCachedSubtitleTracks != null ? mCachedSubtitleTracks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DRMCacheInfo{" +
            "mURI=" + mURI +
            ", mDRMCacheState=" + mDRMCacheState +
            ", mDurationCached=" + mDurationCached +
            ", mDuration=" + mDuration +
            ", mCachedDataSize=" + mCachedDataSize +
            ", mLastWrite=" + mLastWrite +
            ", mLastRead=" + mLastRead +
            ", mCachedVideoQualityLevel=" + mCachedVideoQualityLevel +
            ", mCachedAudioTracks=" + mCachedAudioTracks +
            ", mCachedSubtitleTracks=" + mCachedSubtitleTracks +
            '}';
    }

    /**
     * Return a DownloadAndPlayRequest from the DRMCacheInfo which carries the cached Audio and Subtitle Tracks and VideoQualityLevel
     */
    public DownloadAndPlayRequest getDownloadAndPlayRequest() {
        DownloadAndPlayRequest dnpRequest = new DownloadAndPlayRequest();
        // The lists are copied so the request can be edited without changing this cache info. Both
        // track lists must be non-null here, or the ArrayList constructor throws.
        dnpRequest.mAudioTracks = new ArrayList<>(mCachedAudioTracks);
        dnpRequest.mSubtitleTracks = new ArrayList<>(mCachedSubtitleTracks);
        // The video quality level is shared with the request, not copied.
        dnpRequest.mVideoQualityLevel = mCachedVideoQualityLevel;
        return dnpRequest;
    }

    /**
     * A callback to calculate the cached size on demand.
     */
    public interface CalculateCachedSizeCallback {
        /**
         * @return The size occupied (in bytes) by the cached content.
         */
        long calculate(String cacheName);
    }
}
