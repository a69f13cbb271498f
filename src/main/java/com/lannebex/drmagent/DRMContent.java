/*
 * Declares the contract for one protected media item: opening it to a playable URI, choosing a DRM
 * scheme, acquiring or deleting rights, picking audio, subtitle and video quality tracks, managing
 * cached data, download-and-play and handing out a media player. The nested classes are plain data
 * holders with public mutable fields that carry requests, results and track descriptions between
 * callers and implementations. Most of them define value equality over their fields. The shared
 * static instances act as ready-made placeholder tracks and quality levels. Long-running
 * operations have async variants that take a listener or callback and return a Future.
 */
package com.lannebex.drmagent;

import android.content.Context;
import android.view.View;

import com.lannebex.drmagent.async.DRMCacheInfoRetrievingListener;
import com.lannebex.drmagent.async.DRMContentOpenListener;
import com.lannebex.drmagent.async.DRMContentRetrievingPlayerListener;
import com.lannebex.drmagent.download.DownloadManager;
import com.lannebex.drmagent.entitlements.EntitlementDelegate;
import com.lannebex.drmagent.mediaplayer.MediaPlayer;
import com.lannebex.drmagent.subtitles.SideloadedSubtitleManager;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * <code>DRMContent</code> is the interface for all protected content to be consumed by the devices.
 */
public interface DRMContent {
    /**
     * The DRMError outcome comes back as the returned Future's value, and the callback interface
     * below is handed the same DRMError type.
     */
    Future<DRMError> deleteRightsAsync(DeleteRightsCallback aCallback);

    public static interface DeleteRightsCallback {
        public void deleteRightsComplete(DRMError aError);
    }

    /**
     * Retrieves MediaManifest associated with the content.
     *
     * @return MediaManifest object
     */
    MediaManifest getMediaManifest();

    /**
     * Sets the <code>DRMContentListener</code> to this <code>DRMContent</code> object.
     *
     * @param aListener
     */
    void setDRMContentListener(DRMContentListener aListener);

    /**
     * Returns the listener currently set for this <code>DRMContent</code> object.
     *
     * @return Listener set for this <code>DRMContent</code> object.
     */
    DRMContentListener getDRMContentListener();

    /**
     * Returns the unique ID associated with this <code>DRMContent</code>.
     *
     * @return ContentID
     */
    String getContentID();

    /**
     * Returns whether hardware DRM is supported on this <code>DRMContent</code>.
     *
     * @return true, if hardware DRM is supported.
     */
    boolean isHardwareDRMSupported();

    boolean isProtected();

    /**
     * Enables or disables hardware DRM for this <code>DRMContent</code>.
     *
     * @param aEnable true to enable hardware DRM.
     */
    void enableHardwareDRM(boolean aEnable);

    void enablePersistentWidevineSession(boolean aEnable);

    /**
     * Gets the content format of this <code>DRMContent</code> object.
     *
     * @return Content format
     */
    DRMContentFormat getDRMContentFormat();

    /**
     * <p>Gets the URI for accessing the content.</p>
     *
     * @return The URI for accessing the content.
     */
    URI open();

    /**
     * <p>Gets the URI for accessing the content.</p>
     *
     * @param aListener An open listener where command reports are sent
     * @return The Future of the open result
     */
    Future<URI> openAsync(DRMContentOpenListener aListener);


    /**
     * <p>Returns the currently selected <code>DRMScheme</code>.</p>
     *
     * @return selected DRM scheme
     */
    DRMScheme getSelectedDRMScheme();

    /**
     * <p>Returns the current DRM state of this <code>DRMContent</code>.</p>
     *
     * @return DRMContent State
     */
    DRMContentState getDRMContentState();

    /**
     * <p>Set <code>DRMScheme</code> to be used for content playback or download.</p>
     *
     * @param aDRMScheme selected DRM scheme
     */
    void selectDRMScheme(DRMScheme aDRMScheme);

    /**
     * <p>Releases the <code>DRMContent</code> object</p>
     */
    void release();

    /**
     * <p>Stops media playback</p>
     */
    void stopPlayback();

    /**
     * <p>Sets the subtitle track to be used.</p>
     *
     * @param aSubtitleTrack selected subtitle track to be used.
     */
    void setSubtitleTrack(SubtitleTrack aSubtitleTrack);

    /**
     * Set a session inherited from the originator's content
     *
     * @param aSessionID ID of the session
     */
    void setSessionID(UUID aSessionID);

    /**
     * Get the current session ID.
     *
     * @return The session ID currently set
     */
    UUID getSessionID();

    UUID enableDownloadAndPlay(DownloadAndPlayRequest aDownloadAndPlayRequest) throws DRMAgentException;

    UUID getDownloadAndPlayIdentifier();

    boolean isDownloadAndPlay();

    void setDownloadEventListener(DownloadManager.DownloadEventListener aDownloadEventListener);

    DownloadManager.DownloadEventListener getDownloadEventListener();

    List<DRMScheme> getDRMSchemes();

    AudioTrack getAudioTrack();

    SubtitleTrack getSubtitleTrack();

    List<AudioTrack> getAudioTracks();

    List<SubtitleTrack> getSubtitleTracks();

    /**
     * <p>Gets the {@link SideloadedSubtitleManager} for this content.</p>
     *
     * @return sideloaded subtitle manager.
     */
    SideloadedSubtitleManager getSideloadedSubtitleManager();

    boolean isHeadlessHLS();

    URI getOriginalContentURI();

    String getLicenseAcquisitionURL();

    void setLicenseAcquisitionURL(String aLicenseAcquisitionURL);

    boolean hasCachedData();

    boolean clearCachedData();

    boolean performCacheIntegrityCheck(boolean aRegenerate);

    @Deprecated
    void setDisplay(View aView, String sessionName);

    void setView(View aView);

    void setVideoMarkPayload(long aPayload) throws DRMAgentException;

    void setCustomData(String aCustomData);

    void setMediaManifestUpdateListener(MediaManifest.MediaManifestUpdateListener aMediaManifestUpdateListener);

    boolean isLive();

    List<VideoQualityLevel> getVideoQualityLevels();

    boolean hasMultipleVideoQualityLevels();

    void setVideoQualityLevels(List<VideoQualityLevel> aVideoQualityLevels);

    List<VideoQualityLevel> getSelectedVideoQualityLevels();

    /**
     * The request bundles the rights context and the completion callback, and the Future yields an
     * AcquireRightsResult pairing a context with an error report.
     */
    Future<AcquireRightsResult> acquireRightsAsync(AcquireRightsRequest aAcquireRightsRequest);

    void setAcquireRightsContext(AcquireRightsContext aAcquireRightsContext);

    boolean isAquireRightsPending();

    AcquireRightsContext getAcquireRightsContext();

    void setEntitlementDelegate(EntitlementDelegate entitlementDelegate);

    DRMRights getDRMRights();

    byte[] retrieveChallenge();

    byte[] retrieveChallenge(String aDRMSystemID);

    Map<String, Object> getDRMContentSessionStore();

    DRMCacheInfo getDRMCacheInfo();

    Future<DRMCacheInfo> getDRMCacheInfoAsync(DRMCacheInfoRetrievingListener aListener);

    MediaPlayer retrieveMediaPlayer(Context aContext) throws DRMAgentException;

    Future<MediaPlayer> retrieveMediaPlayerAsync(Context aContext, DRMContentRetrievingPlayerListener aListener);

    DRMRights getCachedDRMRights();

    /**
     * Holds free-form rights-acquisition parameters. Equality and hash depend only on the map's
     * entries, so two contexts built with the same keys and values compare equal and can serve as
     * map keys while unmodified.
     */
    public static class AcquireRightsContext {
        public Map<String, Object> mContextParameters = new HashMap<String, Object>();

        @Override
        public String toString() {
            return "AcquireRightsContext{" +
                    "mContextParameters=" + mContextParameters +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses an exact class match, so an instance of a subclass never equals a plain
            // AcquireRightsContext, unlike the instanceof test used by the track classes.
            if (o == null || getClass() != o.getClass()) return false;

            AcquireRightsContext that = (AcquireRightsContext) o;

            // The public map may be reassigned to null. This null guard makes two null maps equal,
            // and hashCode then yields 0.
            if (mContextParameters != null ? !mContextParameters.equals(that.mContextParameters) : that.mContextParameters != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return mContextParameters != null ? mContextParameters.hashCode() : 0;
        }
    }

    /**
     * Has no equals or hashCode, so results compare by identity. The error report starts as an
     * empty, non-null DRMErrorReport, while the context stays null until assigned.
     */
    public static class AcquireRightsResult {
        @Override
        public String toString() {
            return "AcquireRightsResult{" +
                    "mAcquireRightsContext=" + mAcquireRightsContext +
                    ", mDRMErrorReport=" + mDRMErrorReport +
                    '}';
        }

        public AcquireRightsContext mAcquireRightsContext;
        public DRMContentListener.DRMErrorReport mDRMErrorReport = new DRMContentListener.DRMErrorReport();
    }

    /**
     * Has no equals or hashCode, so requests compare by identity. Both fields start null.
     */
    public static class AcquireRightsRequest {
        public AcquireRightsCallback mAcquireRightsCallback;
        public DRMContent.AcquireRightsContext mAcquireRightsContext;

        @Override
        public String toString() {
            return "AcquireRightsRequest{" +
                    "mAcquireRightsContext=" + mAcquireRightsContext +
                    ", mAcquireRightsCallback=" + mAcquireRightsCallback +
                    '}';
        }
    }

    public static interface AcquireRightsCallback {
        public void acquireRightsComplete(DRMContent.AcquireRightsResult aAcquireRightsResult);
    }

    /**
     * Numbered levels are declared in ascending order, so compareTo ranks ONE below FIVE_DOT_ONE.
     * UNKNOWN has ordinal 0 and sorts below every level, and NONE sorts above all of them.
     */
    public enum VideoProfileLevel {
        UNKNOWN,
        ONE, ONE_DOT_ONE, ONE_DOT_TWO, ONE_DOT_THREE,
        TWO, TWO_DOT_ONE, TWO_DOT_TWO,
        THREE, THREE_DOT_ONE, THREE_DOT_TWO,
        FOUR, FOUR_DOT_ONE, FOUR_DOT_TWO,
        FIVE, FIVE_DOT_ONE,
        NONE
    }

    public static enum VideoProfile {
        UNKNOWN,
        AUDIO_ONLY,
        H264_MAIN_PROFILE,
        H264_EXTENDED_PROFILE,
        H264_HIGH_PROFILE,
        H264_BASE_PROFILE,
        NONE,
        HEVC_MAIN_PROFILE,
        HEVC_MAIN_TEN_PROFILE
    }

    public static enum VideoCodec {
        UNKNOWN,
        H264,
        VC1,
        H265,
        NONE
    }

    public static enum AudioCodec {
        UNKNOWN,
        MP3,
        AAC_LC,
        HE_AAC,
        WMA,
        MIXED,
        NONE,
        DTSE,
        AC3,
        EC3
    }

    /**
     * Neither constructor sets the codec, so both placeholders keep VideoCodec.UNKNOWN from the
     * no-arg constructor. Their metadata is Collections.emptyMap(), which throws
     * UnsupportedOperationException on put. Each is one shared non-final instance, so any write to
     * its public fields is seen by every holder.
     */
    public static VideoQualityLevel SINGLE_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN, 0, 0, 0, Collections.<String, String>emptyMap());
    public static VideoQualityLevel AUDIO_ONLY_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.AUDIO_ONLY, VideoProfileLevel.NONE, 0, 0, 0, Collections.<String, String>emptyMap());
    /**
     * These two placeholders differ only in their language and name strings, both with UNKNOWN
     * codec and empty metadata, so equals tells them apart by those strings alone.
     */
    public static AudioTrack SINGLE_AUDIO_TRACK = new AudioTrack("single", "single", Collections.<String, String>emptyMap());
    public static AudioTrack DEFAULT_AUDIO_TRACK = new AudioTrack("default", "default", Collections.<String, String>emptyMap());
    /**
     * Both subtitle placeholders are SUBTITLE type with FourCC.UNKNOWN and empty metadata. They
     * compare unequal only because of their "none" and "default" strings.
     */
    public static SubtitleTrack NO_SUBTITLE_TRACK = new SubtitleTrack("none", "none", SubtitleTrackType.SUBTITLE, Collections.<String, String>emptyMap(), FourCC.UNKNOWN);
    public static SubtitleTrack DEFAULT_SUBTITLE_TRACK = new SubtitleTrack("default", "default", SubtitleTrackType.SUBTITLE, Collections.<String, String>emptyMap(), FourCC.UNKNOWN);

    /**
     * Describes one video rendition by codec, profile, level, bit rate and frame size. mSelectors
     * maps each key to a set of values, and mMetaData holds extra string pairs.
     */
    public static class VideoQualityLevel implements Serializable {
        public Map<String, Set<String>> mSelectors;
        public VideoProfile mVideoProfile;
        public VideoProfileLevel mVideoProfileLevel;
        public VideoCodec mVideoCodec;
        public int mBitRate;
        public int mWidth;
        public int mHeight;
        public Map<String, String> mMetaData;

        /**
         * The three enums start as UNKNOWN and an empty HashMap is created for selectors. The int
         * fields stay 0 and mMetaData stays null, which getMetaData masks.
         */
        public VideoQualityLevel() {
            mVideoProfile = VideoProfile.UNKNOWN;
            mVideoProfileLevel = VideoProfileLevel.UNKNOWN;
            mVideoCodec = VideoCodec.UNKNOWN;
            mSelectors = new HashMap<String, Set<String>>();
        }

        /**
         * Chains to this() first so mSelectors exists and the codec is UNKNOWN. The metadata map
         * is stored by reference, so later changes by the caller show through this object.
         */
        public VideoQualityLevel(VideoProfile aVideoProfile, VideoProfileLevel aVideoProfileLevel, int aBitRate, int aWidth, int aHeight, Map<String, String> metaData) {
            this();
            mVideoProfile = aVideoProfile;
            mVideoProfileLevel = aVideoProfileLevel;
            mBitRate = aBitRate;
            mHeight = aHeight;
            mWidth = aWidth;
            mMetaData = metaData;
        }

        /**
         * Same as the constructor above, but also sets the codec. The metadata reference is kept,
         * not copied.
         */
        public VideoQualityLevel(VideoCodec aVideoCodec, VideoProfile aVideoProfile, VideoProfileLevel aVideoProfileLevel, int aBitRate, int aWidth, int aHeight, Map<String, String> aMetaData) {
            this();
            mVideoCodec = aVideoCodec;
            mVideoProfile = aVideoProfile;
            mVideoProfileLevel = aVideoProfileLevel;
            mBitRate = aBitRate;
            mHeight = aHeight;
            mWidth = aWidth;
            mMetaData = aMetaData;
        }

        @Override
        public String toString() {
            // Ends with Object's toString, which adds the class name and identity hash after the
            // field list.
            return "VideoQualityLevel{" +
                    "mSelectors=" + mSelectors +
                    ", mVideoProfile=" + mVideoProfile +
                    ", mVideoProfileLevel=" + mVideoProfileLevel +
                    ", mVideoCodec=" + mVideoCodec +
                    ", mBitRate=" + mBitRate +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mMetaData=" + mMetaData +
                    "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The instanceof test lets a subclass instance compare equal to a base instance with
            // the same fields.
            if (!(o instanceof VideoQualityLevel)) return false;

            VideoQualityLevel that = (VideoQualityLevel) o;

            if (mBitRate != that.mBitRate) return false;
            if (mHeight != that.mHeight) return false;
            if (mWidth != that.mWidth) return false;
            if (mSelectors != null ? !mSelectors.equals(that.mSelectors) : that.mSelectors != null)
                return false;
            if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null)
                return false;
            if (mVideoCodec != that.mVideoCodec) return false;
            if (mVideoProfile != that.mVideoProfile) return false;
            return mVideoProfileLevel == that.mVideoProfileLevel;

        }

        @Override
        public int hashCode() {
            // Combines the same eight fields that equals compares, using the usual multiply-by-31
            // chain, so equal levels always hash equally. Selector sets contribute through HashMap
            // and HashSet hashes, which ignore insertion order.
            int result = mVideoProfile != null ? mVideoProfile.hashCode() : 0;
            result = 31 * result + (mVideoProfileLevel != null ? mVideoProfileLevel.hashCode() : 0);
            result = 31 * result + (mVideoCodec != null ? mVideoCodec.hashCode() : 0);
            result = 31 * result + mBitRate;
            result = 31 * result + mWidth;
            result = 31 * result + mHeight;
            result = 31 * result + (mSelectors != null ? mSelectors.hashCode() : 0);
            result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
            return result;
        }

        /**
         * Creates the value set for a key on first use, and the HashSet drops repeats. For
         * example, adding ("lang","en") twice and then ("lang","fr") leaves {lang=[en, fr]}.
         * Throws NullPointerException if mSelectors was reassigned to null.
         */
        public void addSelector(String aKey, String aValue) {
            Set<String> lValues = mSelectors.get(aKey);
            if (lValues == null) {
                lValues = new HashSet<String>();
                mSelectors.put(aKey, lValues);
            }
            lValues.add(aValue);
        }

        /**
         * Returns false both when the map is null and when it has no keys.
         */
        public boolean hasSelectors() {
            return mSelectors != null && !mSelectors.isEmpty();
        }

        /**
         * Returns a fresh copy of the keys, in HashMap iteration order, which is unspecified. A
         * null map gives an immutable empty list.
         */
        public List<String> getSelectors() {
            if (mSelectors == null) {
                return Collections.emptyList();
            }
            return new ArrayList<String>(mSelectors.keySet());
        }

        /**
         * Copies the value set into a new list, so editing the result leaves the selectors
         * untouched. A null map or an absent key gives an immutable empty list.
         */
        public List<String> getSelectorValues(String aKey) {
            if (mSelectors == null || !mSelectors.containsKey(aKey)) {
                return Collections.emptyList();
            }
            return new ArrayList<String>(mSelectors.get(aKey));
        }

        /**
         * Returns the stored map itself, not a copy, when one is set. Otherwise it returns an
         * immutable empty map, so callers never see null.
         */
        public Map<String, String> getMetaData() {
            return mMetaData == null ? Collections.<String, String>emptyMap() : mMetaData;
        }
    }

    public static enum SubtitleTrackType {
        UNKNOWN,
        SUBTITLE,
        CLOSED_CAPTIONS
    }

    public static enum FourCC {
        UNKNOWN, TTML, DFXP, SUB, SRT, VTT
    }

    /**
     * The format defaults to FourCC.UNKNOWN. The no-arg constructor leaves language, name, type
     * and metadata null.
     */
    public static class SubtitleTrack implements Serializable {
        public String mLanguage;
        public String mName;
        public SubtitleTrackType mType;
        public FourCC mFourCC = FourCC.UNKNOWN;
        public Map<String, String> mMetaData;

        public SubtitleTrack() {
        }

        /**
         * The metadata map is stored by reference, and a null FourCC argument overwrites the
         * UNKNOWN default.
         */
        public SubtitleTrack(String aLanguage, String aName, SubtitleTrackType aType, Map<String, String> aMetaData, FourCC aFourCC) {
            mLanguage = aLanguage;
            mName = aName;
            mType = aType;
            mFourCC = aFourCC;
            mMetaData = aMetaData;
        }

        public Map<String, String> getMetaData() {
            return mMetaData == null ? Collections.<String, String>emptyMap() : mMetaData;
        }

        @Override
        public String toString() {
            return "SubtitleTrack{" +
                    "mLanguage='" + mLanguage + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mType='" + mType + '\'' +
                    ", mFourCC='" + mFourCC + '\'' +
                    ", mMetaData=" + mMetaData +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares language, name, type, format and metadata, which are the same five fields
            // hashCode mixes. Equal tracks therefore share a hash.
            if (!(o instanceof SubtitleTrack)) return false;

            SubtitleTrack that = (SubtitleTrack) o;

            if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null)
                return false;
            if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
            if (mType != that.mType) return false;
            if (mFourCC != that.mFourCC) return false;
            if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null)
                return false;
            if (mFourCC != null ? !mFourCC.equals(that.mFourCC) : that.mFourCC != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mLanguage != null ? mLanguage.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mType != null ? mType.hashCode() : 0);
            result = 31 * result + (mFourCC != null ? mFourCC.hashCode() : 0);
            result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
            return result;
        }
    }

    /**
     * The codec defaults to UNKNOWN and no constructor takes it, so it can only be changed by
     * assigning the field.
     */
    public static class AudioTrack implements Serializable {
        public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;
        public String mLanguage;
        public String mName;
        public Map<String, String> mMetaData;

        public AudioTrack() {
        }

        /**
         * Stores the metadata map by reference, and leaves the codec at UNKNOWN.
         */
        public AudioTrack(String aLanguage, String aName, Map<String, String> aMetaData) {
            mLanguage = aLanguage;
            mName = aName;
            mMetaData = aMetaData;
        }

        public Map<String, String> getMetaData() {
            return mMetaData == null ? Collections.<String, String>emptyMap() : mMetaData;
        }

        @Override
        public String toString() {
            return "AudioTrack{" +
                    "mAudioCodec=" + mAudioCodec +
                    ", mLanguage='" + mLanguage + '\'' +
                    ", mName='" + mName + '\'' +
                    ", mMetaData=" + mMetaData +
                    "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AudioTrack)) return false;

            AudioTrack that = (AudioTrack) o;

            // Compares codec, metadata, language and name. These are the same four fields hashCode
            // combines, though in a different order.
            if (mAudioCodec != that.mAudioCodec) return false;
            if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null)
                return false;
            if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null)
                return false;
            if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mLanguage != null ? mLanguage.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mAudioCodec != null ? mAudioCodec.hashCode() : 0);
            result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
            return result;
        }
    }

    /**
     * The default audio list comes from Arrays.asList, which is fixed size: set works but add and
     * remove throw UnsupportedOperationException. It holds the shared DEFAULT_AUDIO_TRACK
     * instance. The subtitle list is an ordinary growable empty ArrayList, and the quality level
     * starts null.
     */
    public static class DownloadAndPlayRequest {
        public List<AudioTrack> mAudioTracks = Arrays.asList(DEFAULT_AUDIO_TRACK);
        public List<SubtitleTrack> mSubtitleTracks = new ArrayList<SubtitleTrack>();
        public DRMContent.VideoQualityLevel mVideoQualityLevel;
    }

    /**
     * The upper bound 0x0000000FFFFFFFFF has 36 one bits, which is 2^36 − 1 = 68,719,476,735. Both
     * bounds are non-final public statics.
     */
    public static long VIDEOMARK_PAYLOAD_MIN = 1;
    public static long VIDEOMARK_PAYLOAD_MAX = 0x0000000FFFFFFFFFL;
}
