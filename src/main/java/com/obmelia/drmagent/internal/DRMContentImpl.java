/*
 * Manages one piece of DRM-protected media: its source URI, format, candidate DRM schemes and the
 * DRM header list kept for each scheme. Native queries such as rights, metadata, challenges and
 * rights deletion first bind the selected scheme's headers to native handles through
 * ensureInitialized and then give the reference back through releaseReference, usually in a
 * finally block. open, openInternal and retrieveMediaPlayer prepare playback, either with an
 * external player URI or with the built-in media player, and keep their reference until the player
 * is reset or the content is released. The static contentLock serializes state changes across
 * every instance. playerLock guards exoPlayer and errorLock guards the error-suppression fields.
 * The async variants run on a per-instance executor and post listener callbacks to the main
 * thread.
 */
package com.obmelia.drmagent.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.obmelia.drmagent.internal.cache.MediaCache;
import com.obmelia.drmagent.internal.exoplayer.ExoplayerMediaPlayer;
import com.obmelia.drmagent.internal.exoplayer.drm.MediaDRMSessionHelper;
import com.obmelia.drmagent.internal.source.SubtitleController;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionRecord;
import com.obmelia.drmagent.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.internal.nativeplayer.TrackLookup;
import com.obmelia.drmagent.internal.analytics.AnalyticsEvent;
import com.obmelia.drmagent.internal.analytics.AnalyticsReporter;
import com.obmelia.drmagent.internal.subtitles.SideloadedSubtitleHelper;
import com.obmelia.drmagent.internal.license.RightsAcquirer;
import com.obmelia.drmagent.internal.source.SourceManifest;
import com.obmelia.drmagent.internal.source.hlssource.HlsMediaSource;
import com.obmelia.drmagent.internal.state.AgentState;
import com.obmelia.drmagent.internal.state.DownloadCallback;
import com.obmelia.drmagent.internal.utils.Assertions;
import com.obmelia.drmagent.internal.utils.MainThreadPoster;
import com.obmelia.drmagent.internal.videomark.VideoMarkSurfaceView;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMContentListener;
import com.lannebex.drmagent.DRMContentState;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMPermission;
import com.lannebex.drmagent.DRMRights;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.MediaManifest;
import com.lannebex.drmagent.SecureDeviceResult;
import com.lannebex.drmagent.async.DRMCacheInfoRetrievingListener;
import com.lannebex.drmagent.async.DRMContentOpenListener;
import com.lannebex.drmagent.async.DRMContentRetrievingPlayerListener;
import com.lannebex.drmagent.download.DownloadManager;
import com.lannebex.drmagent.entitlements.EntitlementDelegate;
import com.lannebex.drmagent.mediaplayer.MediaPlayer;
import com.lannebex.drmagent.subtitles.SideloadedSubtitleManager;
import com.lannebex.drmagent.subtitles.Subtitle;
import com.lannebex.drmagent.utils.AudioTrackHelper;
import com.lannebex.drmagent.utils.SubtitleTrackHelper;
import com.lannebex.drmagent.utils.VideoQualityLevelHelper;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Default implementation of DRMContent.
 */
public final class DRMContentImpl implements DRMContent {

	/**
	 * Callback registered through registerStopCallback; notifyStopCallbacks invokes each one under
	 * playerLock, and release empties the set.
	 */
	public interface StopCallback {
		void onStop();
	}

	// scheme/format combinations for which hardware DRM may be used
	private static List < Pair < DRMScheme, DRMContentFormat > > supportedSchemeFormats = Arrays.asList(
			new Pair < > (DRMScheme.PLAYREADY, DRMContentFormat.SMOOTH_STREAMING),
			new Pair < > (DRMScheme.PLAYREADY, DRMContentFormat.MPEG_DASH),
			new Pair < > (DRMScheme.WIDEVINE, DRMContentFormat.MPEG_DASH),
			new Pair < > (DRMScheme.WIDEVINE, DRMContentFormat.HTTP_LIVE_STREAMING));

	// content source details
	protected URI contentUri;
	/**
	 * Decides which lookups go through mediaManifest (the streaming formats) and which fall back
	 * to fixed sentinel answers.
	 */
	private DRMContentFormat contentFormat;
	/**
	 * Candidate schemes; selectDRMScheme accepts only a member of this list. The list-taking
	 * constructor keeps the caller's list itself.
	 */
	private List < DRMScheme > drmSchemes = new ArrayList < > ();
	/**
	 * Key into drmHeaderInfos: binding, challenges, rights queries and releases all work on this
	 * scheme's header list only.
	 */
	private DRMScheme selectedScheme;

	// DRM headers per scheme
	private Map < DRMScheme, List < DRMHeaderInfo >> drmHeaderInfos = new HashMap < > ();

	// management
	private Lock errorLock = new ReentrantLock();

	/**
	 * Created lazily by getDRMContentSessionStore; stays null until first asked for.
	 */
	private Map < java.lang.String, java.lang.Object > sessionStore;

	private KeyExtensionManager keyExtensionManager;

	/**
	 * Default context for acquireRightsAsync, used when a request carries no context or a context
	 * without parameters.
	 */
	private AcquireRightsContext acquireRightsContext;

	private MediaManifest.MediaManifestUpdateListener manifestUpdateListener;

	private EntitlementDelegate entitlementDelegate;

	/**
	 * When true, ensureInitialized and releaseReference return at once, so no native handles are
	 * bound, and getDRMRights reports RIGHTS_ON_DEMAND without asking native code.
	 */
	private boolean hardwareDrmEnabled;

	// player
	protected PlayerType playerType = PlayerType.NEXPLAYER;
	/**
	 * Written by openInternal, stopPlayback, release, ensureInitialized and the download bridge;
	 * only the first three hold contentLock while writing.
	 */
	private DRMContentState contentState = DRMContentState.CLOSED;

	/**
	 * Last result of getDRMRights; cleared after successful rights deletion and after every
	 * finished acquisition so the next read asks native code again.
	 */
	private DRMRights cachedRights = null;
	/**
	 * Guards exoPlayer across retrieveMediaPlayer, resetPlayer, notifyStopCallbacks and position
	 * reads.
	 */
	private Lock playerLock = new ReentrantLock();

	/**
	 * Per-instance pool sized to the processor count plus one; runs every async API and the
	 * analytics check, and is shut down by release, after which submissions are rejected.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
	private String customData;
	/**
	 * Created on the first successful retrieveMediaPlayer and reused afterwards; resetPlayer
	 * clears it and gives back its binding reference.
	 */
	ExoplayerMediaPlayer exoPlayer;

	/**
	 * Counts outstanding binding references: ensureInitialized adds one per successful call and
	 * releaseReference(false) removes one. For example, open takes it to 1, getContentID briefly
	 * to 2 and back to 1, and headers are freed only when it reaches 0 or on a forced release.
	 */
	private int referenceCount = 0;
	/**
	 * Cached answer for isBound: null means it must be recomputed, true is set as soon as a header
	 * is bound.
	 */
	private Boolean hasBoundHeaders;

	/**
	 * Static fair lock shared by all instances, so state changes of different content objects wait
	 * for each other; taken through acquireLock and always released with contentLock.unlock in a
	 * finally block.
	 */
	private static Lock contentLock = new ReentrantLock(true);

	/**
	 * Number of native handles created by nativeInitializeFromBytes and not yet uninitialized,
	 * summed over all instances.
	 */
	private static AtomicInteger initializedHandleCount = new AtomicInteger();

	// configuration
	private String contentTag = null;
	/**
	 * Audio track used when opening; also the track chosen by enableDownloadAndPlay when the
	 * request names no audio track.
	 */
	private AudioTrack audioTrack = DEFAULT_AUDIO_TRACK;
	private DownloadAndPlayRequest downloadAndPlayRequest;

	// identifiers and unique keys
	protected UUID sessionId;
	/**
	 * Identifier returned by the download manager when the download-and-play download is queued;
	 * used to resume it on open and cancel it on release.
	 */
	private UUID downloadAndPlayIdentifier;

	/**
	 * Set once by enableDownloadAndPlay and never cleared here; it steers the state chosen by
	 * openInternal and stopPlayback.
	 */
	private boolean downloadAndPlay;
	protected String licenseAcquisitionUrl;

	/**
	 * Bound to the main looper so every listener and callback posted through it runs on the UI
	 * thread.
	 */
	private final Handler mainHandler;

	/**
	 * Created lazily by ensureSideloadedSubtitleManager on top of subtitleController.
	 */
	private SideloadedSubtitleHelper sideloadedSubtitleManager;
	private SubtitleController subtitleController;

	/**
	 * Subtitle host built once by setSubtitleTrack and registered again on each later track
	 * change.
	 */
	private SubtitleController.SubtitleHost subtitleEventListener;
	/**
	 * Last track given to setSubtitleTrack; getSubtitleTrack returns it only while the subtitle
	 * controller is absent or disabled.
	 */
	private SubtitleTrack subtitleTrack = NO_SUBTITLE_TRACK;
	/**
	 * Passed to native initialization for non-PLAYREADY schemes and decides how Widevine rights
	 * deletion and reference release behave.
	 */
	private boolean persistentWidevineSession = false;

	/**
	 * Together with lastError, lets dispatchError drop repeats of the same error inside the
	 * configured quiet interval.
	 */
	private long lastErrorTime = System.currentTimeMillis();
	private DRMError lastError = null;
	
	/**
	 * Source of tracks, quality levels and the live flag for streaming formats; those getters
	 * dereference it directly, so setMediaManifest must be called before them.
	 */
	private SourceManifest mediaManifest;
	/**
	 * Supplies the native agent handle used by every native call, plus configuration and
	 * listeners; most operations require it to be set through setDrmAgent first.
	 */
	private DRMAgentImpl drmAgent;
	private DRMContentListener contentListener;
	private DownloadManager.DownloadEventListener downloadEventListener;
	/**
	 * Playback URI handed out when a native player type is in use; set by openInternal(true) and
	 * cleared by release.
	 */
	protected URI nativePlayerUri;
	/**
	 * Stays null until setVideoQualityLevels stores a selection or getSelectedVideoQualityLevels
	 * seeds it with all levels.
	 */
	private List < VideoQualityLevel > selectedVideoQualityLevels;

	/**
	 * True while an acquisition runs; copyWithHeader shares this same AtomicBoolean instance, so a
	 * copy and its source see each other's pending acquisitions.
	 */
	AtomicBoolean acquireRightsPending = new AtomicBoolean(false);
	private Set < StopCallback > stopCallbacks = new HashSet < > ();
	/**
	 * True after nativeSetContent succeeds; handed to the next nativeUninitialize call and then
	 * cleared.
	 */
	private boolean nativeContentSet;

	/**
	 * Private Constructor for a DRMContent with a DRM scheme and
	 * DRMContentFormat
	 *
	 * @param drmScheme        Defines the DRM scheme the URI requires
	 * @param drmContentFormat Defines the URI content format
	 */
	private DRMContentImpl(DRMScheme drmScheme, DRMContentFormat drmContentFormat) {
		// Null arguments fail here, before any field is written.
		AesCtrUtil.checkNotNull("drmContentFormat", drmContentFormat);
		AesCtrUtil.checkNotNull("drmScheme", drmScheme);

		// The given scheme becomes both the only candidate and the selected one; the header map
		// stays empty until the calling constructor fills it.
		this.drmSchemes.add(drmScheme);
		this.selectedScheme = drmScheme;
		this.contentFormat = drmContentFormat;
		// Each constructor path creates this handler, which needs the main looper to exist.
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Multi-scheme constructor: selects the first scheme of the list, so an empty list fails with
	 * an IndexOutOfBoundsException from get(0).
	 */
	protected DRMContentImpl(URI mediaUri, DRMContentFormat drmContentFormat,
							 List < DRMScheme > drmSchemes, Map < DRMScheme, List < DRMHeaderInfo >> drmHeaderInfos) {
		AesCtrUtil.checkNotNull("uri", mediaUri);
		AesCtrUtil.checkNotNull("drmContentFormat", drmContentFormat);
		AesCtrUtil.checkNotNull("drmSchemes", drmSchemes);
		AesCtrUtil.checkNotNull("drmHeaderInfos", drmHeaderInfos);

		this.contentUri = mediaUri;
		this.contentFormat = drmContentFormat;
		// The caller's list and map are kept by reference, so later changes the caller makes to
		// them are seen here.
		this.drmSchemes = drmSchemes;
		this.selectedScheme = drmSchemes.get(0);
		this.drmHeaderInfos = drmHeaderInfos;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Private Constructor for a DRMContent with a URL, DRM scheme and
	 * DRMContentFormat
	 *
	 * @param uri              URI pointing to the content media
	 * @param drmScheme        Defines the DRM scheme the URI requires
	 * @param drmContentFormat Defines the URI content format
	 */
	private DRMContentImpl(URI uri, DRMScheme drmScheme, DRMContentFormat drmContentFormat) {
		// Chains to the scheme/format constructor first and then adds the URI check.
		this(drmScheme, drmContentFormat);

		AesCtrUtil.checkNotNull("uri", uri);
		this.contentUri = uri;
	}

	/**
	 * Headers are registered under the selected scheme only; other schemes get no entry in the
	 * map.
	 */
	protected DRMContentImpl(URI mediaUri, DRMScheme drmScheme, DRMContentFormat drmContentFormat, List < DRMHeaderInfo > drmHeaderInfos) {
		this(mediaUri, drmScheme, drmContentFormat);

		AesCtrUtil.checkNotNull("drmHeaderInfos", drmHeaderInfos);
		this.drmHeaderInfos.put(selectedScheme, drmHeaderInfos);

	}

	/**
	 * Constructor for a DRMContent with a DRM header, DRMScheme and
	 * DRMContentFormat
	 *
	 * @param drmScheme        Defines the DRM scheme the URI requires
	 * @param drmContentFormat Defines the URI content format
	 * @param drmHeader        The DRM header for the content
	 */
	protected DRMContentImpl(final DRMContentFormat drmContentFormat, final DRMScheme drmScheme, byte[] drmHeader) {
		// Header-only constructor: leaves contentUri unset; copyWithHeader fills it in afterwards.
		this(drmScheme, drmContentFormat);

		AesCtrUtil.checkNotNull("drmheader", drmHeader);
		DRMHeaderInfo drmHeaderInfo = new DRMHeaderInfo(drmHeader);
		// Arrays.asList gives a fixed-size list, which is fine because the list is not empty and
		// addKeyExtensionHeaders adds only to empty lists.
		this.drmHeaderInfos.put(selectedScheme, Arrays.asList(drmHeaderInfo));
	}

	/**
	 * Select the DRM Scheme
	 *
	 * @param drmScheme the DRM scheme the content is encrypted for
	 */
	@Override
	public final void selectDRMScheme(DRMScheme drmScheme) {

		// Switching schemes is limited to MPEG_DASH content; other formats keep the scheme chosen
		// at construction.
		if (contentFormat != DRMContentFormat.MPEG_DASH) {
			throw new DRMAgentException("Unsupported content format", DRMError.NOT_SUPPORTED);
		}

		if (drmSchemes.contains(drmScheme) == false) {
			throw new DRMAgentException("Unsupported content protection scheme", DRMError.NOT_SUPPORTED);
		}

		// Setting this after headers were bound leaves the old scheme's handles bound, since
		// releaseReference frees only the selected scheme's list.
		this.selectedScheme = drmScheme;
	}

	/**
	 * Called before opening; several branches (native URI, media player, download modes,
	 * VideoMark) depend on this value.
	 */
	final void setPlayerType(PlayerType type) {
		this.playerType = type;
	}

	/**
	 * Initializes the content and opens it without starting playback.
	 */
	public final void prepare() throws Exception {
		// For built-in player types the flag is false, so cleartext content passes instead of
		// throwing. The reference taken here is not given back in this method, so the headers stay
		// bound until a later release.
		ensureInitialized(!PlayerType.isNativePlayerType(playerType));
		openInternal(false);
	}

	/**
	 * Enables or disables the subtitle controller, if one exists. Disabling
	 * also resets it.
	 *
	 * @param enable set to false to disable subtitles
	 */
	public final void setSubtitleEnabled(boolean enable) {
		// Does nothing when no controller exists yet; disabling also resets the controller's
		// state.
		if (subtitleController != null) {
			subtitleController.setEnabled(enable);
			if (!enable) {
				subtitleController.reset();
			}
		}
	}

	/**
	 * Returns the DRM session ID for this content.
	 *
	 * @return DRM session ID
	 */
	@Override
	public final UUID getSessionID() {
		return sessionId;
	}

	/**
	 * Changes the DRM session ID for this content.
	 *
	 * @param id DRM session ID
	 */
	@Override
	public final void setSessionID(UUID id) {
		// Null IDs are rejected because openInternal sends sessionId.toString() to native code.
		AesCtrUtil.checkNotNull("uuid", id);
		this.sessionId = id;
	}

	/**
	 * Returns the session store for this content, created on first use.
	 *
	 * @return Map of key/values.
	 */
	@Override
	public final Map < String, Object > getDRMContentSessionStore() {
		// Lazy creation; the same map is returned on every later call.
		if (sessionStore == null)
			sessionStore = new HashMap < > ();
		return sessionStore;
	}

	/**
	 * Sets the custom data used for license acquisition.
	 */
	@Override
	public final void setCustomData(String data) {
		this.customData = data;
	}

	@Override
	public final void setLicenseAcquisitionURL(String url) {
		this.licenseAcquisitionUrl = url;
	}
	
	/**
	 * Returns the URI to use for playback. If using native player it may change
	 * several times during the lifecycle of the content!
	 *
	 * @return the original URI, or the native player URI when a native player is in use
	 */
	private URI getPlaybackUri() {
		// Chooses the playback URI by player type: external players get the original URI, built-in
		// players get nativePlayerUri, which exists only after openInternal(true).
		if (DRMAgentLogger.isLoggableV()) {
			new StringBuilder().append("URI: ").append(contentUri);
			new StringBuilder().append("Player Type: ").append(playerType);
		}

		if (PlayerType.isNativePlayerType(playerType)) {
			new StringBuilder().append("Native player URL: ").append(nativePlayerUri);
		}

		// For a built-in player type used before openInternal(true), nativePlayerUri is null and
		// this throws INVALID_STATE.
		if (!PlayerType.isNativePlayerType(playerType)) {
			return contentUri;
		} else if (nativePlayerUri == null) {
			throw new DRMAgentException("Native player in use, please use 'open' to prepare for play before retrieving the content URI",
				DRMError.INVALID_STATE);
		} else {
			return nativePlayerUri;
		}
	}

	/**
	 * Returns the DRM content original URI
	 *
	 * @return the DRM content original URI
	 */
	@Override
	public final URI getOriginalContentURI() {
		return contentUri;
	}

	/**
	 * Returns the DRM content format
	 *
	 * @return the DRM content format
	 */
	@Override
	public final DRMContentFormat getDRMContentFormat() {
		return contentFormat;
	}

	/**
	 * Returns the DRM Schemes
	 *
	 * @return the DRM schemes
	 */
	@Override
	public final List < DRMScheme > getDRMSchemes() {
		return drmSchemes;
	}

	/**
	 * Returns the selected DRM scheme
	 *
	 * @return the DRM scheme
	 */
	@Override
	public final DRMScheme getSelectedDRMScheme() {
		return selectedScheme;
	}

	/**
	 * Returns the DRM Rights
	 *
	 * @return the DRM Rights
	 */
	@Override
	public final DRMRights getDRMRights() {

		// Builds the rights answer in one of three ways: cleartext content is always VALID with no
		// dates; with hardware DRM, PLAYREADY and WIDEVINE both report RIGHTS_ON_DEMAND and any
		// other scheme is NOT_SUPPORTED; otherwise headers are bound and native code fills a
		// constraint. Every result is stored in cachedRights except the hardware answers.
		DRMRights.DRMRightsType rightsType = DRMRights.DRMRightsType.UNKNOWN;
		boolean intervalHasTime = false;

		Date startDate = null;
		Date endDate = null;

		long intervalSecond = 0;

		if (selectedScheme == DRMScheme.CLEARTEXT) {
			rightsType = DRMRights.DRMRightsType.VALID;
			cachedRights = new DRMRightsImpl(rightsType, startDate, endDate, intervalHasTime, intervalSecond);

			if (DRMAgentLogger.isLoggableV()) {
				new StringBuilder().append("Start Date:        ").append(cachedRights.getStartDate() == null ? "N/A" : cachedRights.getStartDate());
				new StringBuilder().append("End Date:          ").append(cachedRights.getStartDate() == null ? "N/A" : cachedRights.getStartDate());
				if (cachedRights.isExpiresOnFirstUse())
					new StringBuilder().append("Expires After:     ").append(cachedRights.getIntervalSeconds());
			}

			return cachedRights;
		}

		if (hardwareDrmEnabled) {
			switch (selectedScheme) {
				case PLAYREADY:
					return new DRMRightsImpl(DRMRights.DRMRightsType.RIGHTS_ON_DEMAND);
				case WIDEVINE:
					if (persistentWidevineSession == true)
						return new DRMRightsImpl(DRMRights.DRMRightsType.RIGHTS_ON_DEMAND);
					else
						return new DRMRightsImpl(DRMRights.DRMRightsType.RIGHTS_ON_DEMAND);
				default:
					throw new DRMAgentException("Unsupported DRM scheme: " + selectedScheme, DRMError.NOT_SUPPORTED);
			}
		} else {

			// Takes a reference that the finally block below gives back; for cleartext this would
			// throw, but that case has already returned above.
			ensureInitialized(true);
			DRMConstraint constraint = null;
			try {

				DRMAgentNativeBridge.systemShakedown();
				new StringBuilder().append("Retrieving DRM rights status for: ").append(contentUri);

				DRMPermission permission = DRMPermission.PLAY;

				// The native query is skipped for headless HLS without headers, so rights stay
				// UNKNOWN until the HLS override below.
				if (!isHeadlessHLS() || getDrmHeaderInfos().size() != 0) {
					constraint = new DRMConstraint();
					// The native side expects the permission's ordinal plus one, so the first enum
					// constant is sent as 1.
					final int permissionType = permission.ordinal() + 1;
					// A non-zero return discards the constraint, leaving UNKNOWN rights with no
					// dates or interval.
					if (nativeGetConstraint(drmAgent.getNativeHandle(), this.getFirstNativeHandle(), permissionType, constraint) == 0) {
						constraint.setRightsStatus();
					} else {
						constraint = null;
					}
				}

				if (constraint != null) {
					rightsType = constraint.rightsStatus;
					new StringBuilder().append("Rights Status: ").append(rightsType);

					// Native code uses -1 for an absent date; other values are used as epoch
					// milliseconds.
					startDate = constraint.startDate != -1 ? new Date(constraint.startDate) : null;
					endDate = constraint.endDate != -1 ? new Date(constraint.endDate) : null;
					// An interval other than -1 marks rights that expire a set number of seconds
					// after first use.
					if (constraint.interval != -1) {
						intervalHasTime = true;
						intervalSecond = constraint.interval;
					} else
						intervalHasTime = false;
				}
			} finally {
				releaseReference(false);
			}

			// Headless HLS always reports RIGHTS_ON_DEMAND, whatever the native constraint said.
			if (contentFormat == DRMContentFormat.HTTP_LIVE_STREAMING && isHeadlessHLS()) {
				rightsType = DRMRights.DRMRightsType.RIGHTS_ON_DEMAND;
			}

		}

		cachedRights = new DRMRightsImpl(rightsType, startDate, endDate, intervalHasTime, intervalSecond);

		if (DRMAgentLogger.isLoggableV()) {
			new StringBuilder().append("Start Date:        ").append(cachedRights.getStartDate() == null ? "N/A" : cachedRights.getStartDate());
			new StringBuilder().append("End Date:          ").append(cachedRights.getStartDate() == null ? "N/A" : cachedRights.getStartDate());
			if (cachedRights.isExpiresOnFirstUse())
				new StringBuilder().append("Expires After:     ").append(cachedRights.getIntervalSeconds());
		}

		return cachedRights;
	}
	

	/**
	 * Returns the cached DRM Rights, retrieving them first if none are cached.
	 * Cache is not invalidated automatically.
	 *
	 * @return the DRM Rights
	 */
	@Override
	public final DRMRights getCachedDRMRights() {
		// Caches are never invalidated by time; only deletion and acquisition clear cachedRights.
		return cachedRights == null ? getDRMRights() : cachedRights;
	}
	
	/**
	 * Return the first native handle pointer for the selected scheme
	 */
	public final long getFirstNativeHandle() {
		// Returns 0 for an empty header list; a header that is not bound yet gives whatever
		// pointer it holds. Requires a list registered for the selected scheme.
		return this.drmHeaderInfos.get(selectedScheme).isEmpty() ? 0 : this.drmHeaderInfos.get(selectedScheme).get(0).getNativeHandlePointer();
	}

	/**
	 * Returns the DRM Content ID
	 *
	 * @return the content ID in string format
	 */
	@Override
	public final String getContentID() {
		// Hardware DRM binds no native handles, so there is nothing to read and null is returned.
		if (hardwareDrmEnabled) {
			return null;
		}
		ensureInitialized(true);
		try {

			// PLAYREADY reads metadata key 1 and every other scheme key 16; ensureInitialized uses
			// the same selection when it reads key IDs.
			int type = selectedScheme == DRMScheme.PLAYREADY ? 1 : 16;
			return readMetaData(this.getFirstNativeHandle(), type);
		} finally {
			releaseReference(false);
		}
	}

	/**
	 * Only PLAYREADY content asks native metadata for a URL; cleartext, Widevine and hardware DRM
	 * give null, so getLicenseAcquisitionURL returns null unless one was set explicitly.
	 */
	private String fetchLicenseUrl() {
		if (this.hardwareDrmEnabled) {
			return null;
		}
		String result = null;

		switch (selectedScheme) {
			case CLEARTEXT:
			case WIDEVINE:
				break;
			case PLAYREADY:
				ensureInitialized(true);
				try {
					String url = null;
					// Skips the native read when no header list is registered at all.
					if (drmHeaderInfos.size() != 0)
						url = readMetaData(this.getFirstNativeHandle(), 14);
					result = url;
				} finally {
					releaseReference(false);
				}
				break;
		}

		return result;
	}

	/**
	 * Returns metadata
	 *
	 * @return the queried metadata
	 */
	private String readMetaData(long uuid, int key) {
		// All metadata reads go through the agent's native handle plus the given header handle.
		return nativeGetMetaData(drmAgent.getNativeHandle(), uuid, key);
	}

	/**
	 * Returns the current state of the DRMContent object
	 *
	 * @return current state of DRMContent object
	 */
	@Override
	public final DRMContentState getDRMContentState() {
		return contentState;
	}

	public final SubtitleController getSubtitleController() {
		// Creates the controller on first access, so calling this makes hasSubtitleController true
		// from then on.
		ensureSubtitleController();
		return subtitleController;
	}

	public final List < DRMHeaderInfo > getDrmHeaderInfos() {
		// Returns the live list stored in the map, so callers that change it change what gets
		// bound.
		return drmHeaderInfos.get(selectedScheme);
	}

	public final void setDrmAgent(DRMAgentImpl drmAgent) {
		this.drmAgent = drmAgent;
	}

	@Override
	public final boolean isHardwareDRMSupported() {
		// Hardware DRM needs the EXOPLAYER type and one of the four listed scheme/format pairs;
		// for example WIDEVINE with SMOOTH_STREAMING returns false without asking the platform.
		if (playerType.equals(PlayerType.EXOPLAYER) &&
			supportedSchemeFormats.contains(new Pair < > (selectedScheme, contentFormat))) {
			return MediaDRMSessionHelper.isHardwareDRMSupported(selectedScheme);
		} else {
			return false;
		}
	}

	@Override
	public final void enableHardwareDRM(boolean enable) {
		// Enabling checks support, that no header is bound yet and that persistent Widevine
		// sessions are off; disabling has no preconditions.
		if (enable) {
			if (!isHardwareDRMSupported())
				throw new DRMAgentException("Enabling hardware support for " + selectedScheme + " while it is not supported", DRMError.NOT_SUPPORTED);
			Assertions.checkState(!isBound(), "Already bound, can not enable hardware DRM now");
			Assertions.checkState(persistentWidevineSession == false, "Persistent Widevine session are not supported when using hardware DRM");

		}
		new StringBuilder().append("Setting hardware DRM: ").append(enable ? "enabled" : "disabled");
		hardwareDrmEnabled = enable;
	}

	public final DownloadAndPlayRequest getDownloadAndPlayRequest() {
		return downloadAndPlayRequest;
	}

	public final void setKeyExtensionManager(KeyExtensionManager keyExtensionManager) {
		this.keyExtensionManager = keyExtensionManager;
	}

	public final KeyExtensionManager getKeyExtensionManager() {
		return keyExtensionManager;
	}

	@Override
	public final boolean isHeadlessHLS() {
		if (PlayerType.isNativePlayerType(playerType)) {
			// Headless HLS means key-extension-based content: built-in players need the KRYPTON
			// extension type, external players only need a key extension manager.
			return keyExtensionManager != null && keyExtensionManager.getExtensionType() == KeyExtensionManager.EncryptionScheme.KRYPTON;
		} else {
			return keyExtensionManager != null;
		}
	}

	public final void initializeIfUnbound() {
		// Binds headers only when none are bound yet; the reference it takes is not given back
		// here.
		if (!isBound())
			ensureInitialized(true);
	}

	@Override
	public final String getLicenseAcquisitionURL() {
		// An explicitly set URL wins; otherwise fetchLicenseUrl reads it from the header when the
		// scheme allows.
		return licenseAcquisitionUrl != null ? licenseAcquisitionUrl : fetchLicenseUrl();
	}

	public final String getCustomData() {
		return customData;
	}

	public final boolean hasEntitlementDelegate() {
		return entitlementDelegate != null;
	}

	public final EntitlementDelegate getEntitlementDelegate() {
		return entitlementDelegate;
	}

	/**
	 * Builds a single-header sibling that shares the agent, manifest, session ID, listener, custom
	 * data, state and pending-acquisition flag. Player type, hardware flag, key extension manager
	 * and header bindings are not copied, so the copy starts with the default player type and
	 * binds its own handle.
	 */
	public static DRMContentImpl copyWithHeader(DRMContentImpl content, byte[] drmHeader) {
		DRMContentImpl out = new DRMContentImpl(content.getDRMContentFormat(), content.getSelectedDRMScheme(), drmHeader);
		out.entitlementDelegate = content.entitlementDelegate;
		out.setDRMContentListener(content.getDRMContentListener());
		out.drmAgent = content.drmAgent;
		out.mediaManifest = content.mediaManifest;
		out.sessionId = content.sessionId;
		out.contentUri = content.getOriginalContentURI();
		out.setCustomData(content.getCustomData());
		out.contentState = content.getDRMContentState();
		out.acquireRightsPending = content.acquireRightsPending;
		out.licenseAcquisitionUrl = content.licenseAcquisitionUrl;
		return out;
	}

	public final boolean isHardwareDrmEnabled() {
		return hardwareDrmEnabled;
	}

	/**
	 * Closes the content stream. The object state changes to {@link DRMContentState#CLOSED},
	 * or to {@link DRMContentState#DOWNLOADING} while a download is still running.
	 */
	@Override
	public final void stopPlayback() {
		// Closing or released states make this a no-op, so repeated stops are harmless.
		switch (contentState) {
			case CLOSED:
			case CLOSING:
			case RELEASED:
			case RELEASING:
				return;
			default:
				// nothing
		}

		// contentLock is taken here and given back in the finally below; acquireLock throws
		// INVALID_STATE after 30 seconds of waiting.
		acquireLock();
		try {
			// A running download-and-play keeps its download alive: state drops to DOWNLOADING
			// instead of CLOSED.
			if (downloadAndPlay && contentState == DRMContentState.OPEN_AND_DOWNLOADING) {
				contentState = DRMContentState.DOWNLOADING;
			} else {
				contentState = DRMContentState.CLOSED;
			}
		} finally {
			contentLock.unlock();
		}

	}

	/**
	 * Gives back one binding reference. Cleartext and hardware DRM never bound anything, and an
	 * unforced Widevine release is skipped because ensureInitialized does not count repeat
	 * Widevine bindings, so Widevine holds at most one reference until a forced release.
	 */
	private void releaseReference(boolean force) {

		if (selectedScheme == DRMScheme.CLEARTEXT)
			return;

		if (hardwareDrmEnabled) {
			return;
		}

		if (selectedScheme == DRMScheme.WIDEVINE) {
			if (force == false) return;
		}

		acquireLock();
		try {
			referenceCount--;
			new StringBuilder().append("Releasing: ").append(force).append("/").append(referenceCount);
			// Unforced releases must never take the count below zero; a forced release may.
			Assertions.checkArgument(force || referenceCount >= 0);

			// Headers are freed when the last reference goes or on a forced release; clearing
			// hasBoundHeaders makes isBound scan again.
			if (force || referenceCount == 0) {
				releaseHeaders(drmHeaderInfos.get(selectedScheme));
				hasBoundHeaders = null;
			}

		} finally {
			contentLock.unlock();
		}
	}

	/**
	 * Tears the content down once: stops callbacks, cancels any download-and-play download, stops
	 * subtitles and live updates, releases the manifest, frees native handles by force and shuts
	 * down the executor. A second call after RELEASED returns at once.
	 */
	@Override
	public final void release() {

		acquireLock();
		try {

			if (contentState == DRMContentState.RELEASED) {
				return;
			}

			contentState = DRMContentState.RELEASING;

			for (final StopCallback stopCallback : stopCallbacks) {
			}
			// Callbacks registered before release are dropped and cannot fire afterwards.
			stopCallbacks.clear();

			// Cancelling needs an agent that is still initialized; a global download switch-off
			// skips this entirely.
			if (downloadAndPlay && !AesCtrUtil.downloadDisabled){
				if (downloadAndPlayIdentifier != null && drmAgent.isInitialized()) {
					((AgentState) drmAgent.getDownloadManager()).cancelDownload(downloadAndPlayIdentifier);
				}
			}

			if (selectedScheme != DRMScheme.CLEARTEXT || PlayerType.isNativePlayerType(playerType) ) {

				if (subtitleController != null) {
					subtitleController.stop();
				}

				// Stopping live updates here depends on a configuration flag; an error while
				// stopping is swallowed so the release continues.
				if ((Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ContentKeys.RELEASE_NATIVE_CONTENT)) {
					try {
						if (mediaManifest != null && mediaManifest.isLive())
							mediaManifest.stopLiveUpdates();
					} catch (Exception e) {

						new StringBuilder().append("Ignoring unexpected error while releasing content: ").append(e.getMessage());
					}

				}

				if (mediaManifest != null)
					mediaManifest.release();

				if (referenceCount != 0 && selectedScheme != DRMScheme.WIDEVINE) {
					Integer.valueOf(referenceCount);
				}
				// Forced release frees every bound header of the selected scheme whatever
				// referenceCount holds.
				releaseReference(true);
				nativePlayerUri = null;

				DRMAgentNativeBridge.systemShakedown();

				drmAgent.unregisterHdmiReceiver();
				try {
					// Wait for Api execution termination
					executor.shutdown();
					// Waits up to 15 seconds for queued async work while still holding the static
					// contentLock, so other contents' state changes wait as well.
					executor.awaitTermination(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// ignore
				}
				// Reset so that a new view must be set before VideoMark playback can open again.
				videoMarkSetup = false;

				contentState = DRMContentState.RELEASED;
			} else {
				// Cleartext content with an external player bound nothing natively, so only the
				// executor is shut down.
				executor.shutdown();
			}

		} finally {
			contentLock.unlock();
		}
	}

	/**
	 * Frees native handles for a header list. Headers with the same key ID share one handle (see
	 * findBoundHandle), so when a bound header is found every header with its key ID is unbound
	 * and the handle is uninitialized once. Example: A and B both use key K and handle 7; visiting
	 * A unbinds A and B and frees 7 once, and B is then skipped because it is no longer bound.
	 */
	private void releaseHeaders(List < DRMHeaderInfo > headerInfos) {

		for (DRMHeaderInfo headerInfo : headerInfos) {

			if (headerInfo.isBound()) {
				long uniqueId = headerInfo.getNativeHandlePointer();
				String keyId = headerInfo.keyId;
				Arrays.asList(headerInfo.trackIDs);
				Long.valueOf(uniqueId);
				String releaseKeyId = headerInfo.keyId;
				for (DRMHeaderInfo headerToUnbind : headerInfos) {
					// Headers without a key ID match nothing here and are unbound only by the
					// unbind call for the header itself.
					if ((releaseKeyId == null) || (!releaseKeyId.equals(headerToUnbind.keyId))) {
						continue;
					}
					if (headerToUnbind.isBound()) {
						headerToUnbind.unbind();
					}
				}
				Integer.valueOf(initializedHandleCount.decrementAndGet());
				boolean nativeContent = nativeContentSet;
				// Only the first handle freed after a successful nativeSetContent is told that
				// content was set.
				nativeUninitialize(drmAgent.getNativeHandle(), uniqueId, nativeContentSet);
				nativeContentSet = false;

				headerInfo.unbind();
			}

		}
	}

	/**
	 * Binds the headers, rejects cleartext, and asks native code for a challenge: option type 1
	 * for PLAYREADY, 2 otherwise, with the license URL sent only for non-PLAYREADY schemes. Any
	 * failure, including the DRMAgentException thrown for a null result, comes out as
	 * ENTITLEMENT_PREPARATION_ERROR wrapping the original.
	 */
	public final byte[] generateLicenseChallenge(DRMHeaderInfo drmHeaderInfo, String customData) {

		ensureInitialized(true);
		byte[] result = null;
		try {
			if (getSelectedDRMScheme() == DRMScheme.CLEARTEXT) {
				throw new DRMAgentException(getSelectedDRMScheme() + " does not support challenge generation", DRMError.INVALID_STATE);
			}
			int optionType = selectedScheme == DRMScheme.PLAYREADY ? 1 : 2;
			result = nativeGenerateLicenseChallenge(drmAgent.getNativeHandle(), drmHeaderInfo.getNativeHandlePointer(), customData, optionType,
				selectedScheme == DRMScheme.PLAYREADY ? null : licenseAcquisitionUrl);
			if (result == null) {
				throw new DRMAgentException("Generating challenge failed", DRMError.ENTITLEMENT_PREPARATION_ERROR);
			}
		} catch (Exception e) {
			throw new DRMAgentException("Generating challenge failed: " + e.getMessage(), DRMError.ENTITLEMENT_PREPARATION_ERROR, e);
		} finally {
			releaseReference(false);
		}

		return result;
	}

	@Override
	public final byte[] retrieveChallenge(final String licenseAcquisitionUrl) {
		// Uses the first header of the selected scheme and passes its argument as the challenge's
		// custom data; an empty list passes a null header.
		return generateLicenseChallenge(this.drmHeaderInfos.get(this.selectedScheme).isEmpty() ? null : drmHeaderInfos.get(selectedScheme).get(0), licenseAcquisitionUrl);
	}

	/**
	 * Generates a license challenge without custom data.
	 * @return the license challenge
	 */
	@Override
	public final byte[] retrieveChallenge() {
		return retrieveChallenge(null);
	}

	@Override
	public final boolean isDownloadAndPlay() {
		return this.downloadAndPlay;
	}


	@Override
	public final DRMCacheInfo getDRMCacheInfo() {

		// The cache key is derived from the original URI string, so two contents with the same URI
		// share cache entries.
		String cacheKey = MediaCache.getCacheKey(contentUri.toString());
		if (MediaCache.isCached(cacheKey)) {
			DRMCacheInfo drmCacheInfo = MediaCache.readCacheInfo(cacheKey);
			return drmCacheInfo;
		}
		return null;
	}

	@Override
	public final Future < DRMCacheInfo > getDRMCacheInfoAsync(final DRMCacheInfoRetrievingListener listener) {
		// Same pattern as the other async methods: the result goes to the Future and is also
		// posted to the listener on the main thread. A DRMAgentException is posted to onError and
		// rethrown, so Future.get throws an ExecutionException; any other exception only reaches
		// the Future.
		return executor.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				return retrieve();
			}
			private DRMCacheInfo retrieve() throws Exception {
				try {
					DRMCacheInfo drmCacheInfo = getDRMCacheInfo();
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onDRMCacheInfoRetrieved(DRMContentImpl.this, drmCacheInfo);
							}
						});
					}
					return drmCacheInfo;
				} catch (final DRMAgentException e) {
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onError(DRMContentImpl.this, e);
							}
						});
					}
					throw e;
				}
			}
		});
	}

	@Override
	public final boolean hasCachedData() {
		return MediaCache.isCached(MediaCache.getCacheKey(contentUri.toString()));
	}

	@Override
	public final boolean performCacheIntegrityCheck(boolean checkAllHeader) {
		return MediaCache.checkIntegrity(MediaCache.getCacheKey(contentUri.toString()), checkAllHeader);
	}


	@Override
	public final boolean clearCachedData() {
		// Live updates are stopped before the files are removed; the method returns true without
		// checking the outcome.
		new StringBuilder().append("Deleting cached data for ").append(contentUri);
		// Stop content live updates
		if (mediaManifest != null)
			mediaManifest.stopLiveUpdates();

		MediaCache.clearCache(MediaCache.getCacheKey(this.contentUri.toString()), true);
		return true;
	}

	/**
	 * Returns the same identifier as returned by the {@link #enableDownloadAndPlay(DownloadAndPlayRequest mDownloadAndPlayRequest)}
	 * method that enabled the 'download & play' feature.
	 *
	 * @return actual identifier for the download and play request
	 */
	@Override
	public final UUID getDownloadAndPlayIdentifier() {
		return this.downloadAndPlayIdentifier;
	}

	/**
	 * Enable 'Download & Play' feature. The method queues the download of
	 * the requested tracks.
	 * <p>
	 * Supported content types:
	 * <ul>
	 * <li>{@link DRMContentFormat#HTTP_LIVE_STREAMING}</li>
	 * <li>{@link DRMContentFormat#SMOOTH_STREAMING}</li>
	 * <li>{@link DRMContentFormat#MPEG_DASH}</li>
	 * <li>{@link DRMContentFormat#PIFF}</li>
	 * </ul>
	 *
	 * @param mDownloadAndPlayRequest the requested quality level and tracks
	 * @return the download-and-play identifier
	 * @throws DRMAgentException if any error occurs
	 *                           <p>
	 *                           <b>DRMAgentException error codes</b>
	 *                           <p>
	 *                           <ul>
	 *                           <li>#DRMError.INVALID_STATE - 'Download & Play' is already initialized</li>
	 *                           <li>#DRMError.NOT_SUPPORTED - the operation is not supported for the player, format or stream</li>
	 *                           <li>#DRMError.CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH - the requested video quality level
	 *                           does not match previously cached data</li>
	 *                           <li>#DRMError.CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH - the requested subtitle tracks
	 *                           do not match previously cached data</li>
	 *                           <li>#DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH - the requested audio/subtitle tracks
	 *                           do not match previously cached data</li>
	 *                           <li>#MEDIA_NO_STREAMS_AVAILABLE - no video quality level found</li>
	 *                           <li>#DRMError.UNEXPECTED_CONTENT_ERROR - error while setting up content download</li>
	 *                           </ul>
	 */
	@Override
	public final UUID enableDownloadAndPlay(final DownloadAndPlayRequest mDownloadAndPlayRequest) throws DRMAgentException {
		// Validates the request against the player, format, live state and the content's levels
		// and tracks, then binds headers, resolves sentinel tracks into concrete ones, checks the
		// result against any cached data, limits playback to one quality level and queues the
		// download. The reference taken below is given back in the finally block whatever the
		// outcome.
		AesCtrUtil.checkNotNull("downloadAndPlayRequest", mDownloadAndPlayRequest);
		if (this.downloadAndPlay)
			throw new DRMAgentException("'Download & Play' is already initialized for this content", DRMError.INVALID_STATE);

		// Only the default player type and EXOPLAYER may use download-and-play.
		checkPlayerSupported(PlayerType.NEXPLAYER, PlayerType.EXOPLAYER);
		// Native code is asked whether this format may be downloaded under the current agent.
		validateDownloadAndPlayFeature();

		// Built-in players allow HLS, Smooth Streaming, PIFF and DASH; external players allow only
		// HLS and Smooth Streaming.
		if (PlayerType.isNativePlayerType(playerType)) {
			switch (contentFormat) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case MPEG_DASH:
					break;
				default:
					throw new DRMAgentException("Unsupported DRM content format: " + contentFormat, DRMError.NOT_SUPPORTED);
			}
		} else if (contentFormat != DRMContentFormat.HTTP_LIVE_STREAMING && contentFormat != DRMContentFormat.SMOOTH_STREAMING) {
			throw new DRMAgentException("Unsupported DRM content format: " + contentFormat, DRMError.NOT_SUPPORTED);
		}

		// Live manifests cannot be downloaded, so streaming formats are checked for live content;
		// PIFF skips the check.
		switch (contentFormat) {
			case HTTP_LIVE_STREAMING:
			case SMOOTH_STREAMING:
			case MPEG_DASH:
				if (isLive())
					throw new DRMAgentException("'Download & Play' is not supported for live streams", DRMError.NOT_SUPPORTED);
				break;
			case PIFF:
				break;
			default:
				throw new DRMAgentException("'Download & Play' is only supported for HTTP_LIVE_STREAMING, SMOOTH_STREAMING, MPEG_DASH and progressively downloaded PIFF content", DRMError.NOT_SUPPORTED);
		}

		if (!AesCtrUtil.isLocalUri(contentUri))
			throw new DRMAgentException("'Download & Play' is not supported for local streams", DRMError.NOT_SUPPORTED);

		VideoQualityLevel requestVideoQualityLevel = mDownloadAndPlayRequest.mVideoQualityLevel;
		List < VideoQualityLevel > videoQualityLevelList = getVideoQualityLevels();
		// A requested level passes when the content lists it, when it is null, or when it is the
		// audio-only sentinel.
		if (!videoQualityLevelList.contains(requestVideoQualityLevel) && requestVideoQualityLevel != null && !requestVideoQualityLevel.equals(AUDIO_ONLY_VIDEO_QUALITY_LEVEL))
			throw new DRMAgentException("DRM content does not support requested video quality level", DRMError.UNEXPECTED_CONTENT_ERROR);

		List < AudioTrack > requestAudioTracks = mDownloadAndPlayRequest.mAudioTracks;
		List < AudioTrack > audioTrackList = getAudioTracks();
		// Requested audio tracks pass when all are listed by the content, or when the request is
		// exactly one SINGLE_AUDIO_TRACK or DEFAULT_AUDIO_TRACK sentinel.
		if (!audioTrackList.containsAll(requestAudioTracks) && (requestAudioTracks == null || requestAudioTracks.size() != 1 || (!requestAudioTracks.contains(SINGLE_AUDIO_TRACK) && !requestAudioTracks.contains(DEFAULT_AUDIO_TRACK))))
			throw new DRMAgentException("DRM content does not support requested audio tracks", DRMError.UNEXPECTED_CONTENT_ERROR);

		List < SubtitleTrack > requestSubtitleTracks = mDownloadAndPlayRequest.mSubtitleTracks;
		List < SubtitleTrack > subtitleTrackList = getSubtitleTracks();
		// Subtitle requests follow the same rule, with NO_SUBTITLE_TRACK and
		// DEFAULT_SUBTITLE_TRACK as the allowed single sentinels.
		if (!subtitleTrackList.containsAll(requestSubtitleTracks) && (requestSubtitleTracks == null || requestSubtitleTracks.size() != 1 || (!requestSubtitleTracks.contains(NO_SUBTITLE_TRACK) && !requestSubtitleTracks.contains(DEFAULT_SUBTITLE_TRACK))))
			throw new DRMAgentException("DRM content does not support requested subtitle tracks", DRMError.UNEXPECTED_CONTENT_ERROR);


		this.ensureInitialized(false);

		try {

			DownloadAndPlayRequest downloadAndPlayRequest = new DownloadAndPlayRequest();

			List < AudioTrack > audioTracks = new ArrayList < > ();
			// Resolves the audio request: empty means the current audio track, a lone
			// DEFAULT_AUDIO_TRACK means the manifest's first track, a lone SINGLE_AUDIO_TRACK is
			// kept, and anything else is copied. For example, [DEFAULT] on content with tracks
			// [en, fr] becomes [en].
			if (mDownloadAndPlayRequest.mAudioTracks.isEmpty()) {
				audioTracks.add(getAudioTrack());
			} else if (mDownloadAndPlayRequest.mAudioTracks.size() == 1 && mDownloadAndPlayRequest.mAudioTracks.get(0).equals(DEFAULT_AUDIO_TRACK)) {
				audioTracks.add(getAudioTracks().get(0));
			} else if (mDownloadAndPlayRequest.mAudioTracks.size() == 1 && mDownloadAndPlayRequest.mAudioTracks.get(0).equals(SINGLE_AUDIO_TRACK)) {
				audioTracks.add(mDownloadAndPlayRequest.mAudioTracks.get(0));
			} else {
				audioTracks.addAll(mDownloadAndPlayRequest.mAudioTracks);
			}

			downloadAndPlayRequest.mAudioTracks = audioTracks;
			downloadAndPlayRequest.mVideoQualityLevel = mDownloadAndPlayRequest.mVideoQualityLevel;
			downloadAndPlayRequest.mSubtitleTracks = mDownloadAndPlayRequest.mSubtitleTracks;


			// Only the streaming formats resolve one concrete quality level; PIFF skips this and
			// keeps the request's level.
			if (getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING || getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING || getDRMContentFormat() == DRMContentFormat.MPEG_DASH) {

				VideoQualityLevel videoQualityLevel = null;
				List < VideoQualityLevel > qualityLevels = getVideoQualityLevels();

				VideoQualityLevel vqlToValidate = downloadAndPlayRequest.mVideoQualityLevel;
				// An explicit level other than the single-level sentinel is validated: audio-only
				// is refused for HLS, and any other level must match an available one.
				if (vqlToValidate != null && !VideoQualityLevelHelper.isSameVideoQualityLevel(vqlToValidate, SINGLE_VIDEO_QUALITY_LEVEL)) {
					if (VideoQualityLevelHelper.isSameVideoQualityLevel(vqlToValidate, AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
						if (contentFormat == DRMContentFormat.HTTP_LIVE_STREAMING) {
							throw new DRMAgentException("Can not request the audio-only track for HTTP Live Streaming", DRMError.INVALID_PARAMETER);
						}
					} else {
						boolean found = false;
						for (VideoQualityLevel vql : qualityLevels) {
							if (VideoQualityLevelHelper.isSameVideoQualityLevel(vql, vqlToValidate)) {
								found = true;
								break;
							}
						}
						if (!found) {
							throw new DRMAgentException("Requested video quality level is not a valid quality level for the content", DRMError.INVALID_PARAMETER);
						}
					}

					videoQualityLevel = vqlToValidate;
				} else {

					// With no explicit level, or the single-level sentinel, the first available
					// level is used, or null when the list is empty.
					List < VideoQualityLevel > videoQualityLevels = getVideoQualityLevels();

					videoQualityLevel = videoQualityLevels.isEmpty() ? null : videoQualityLevels.get(0);
					if (videoQualityLevel != null) {
						Integer.valueOf(videoQualityLevel.mBitRate);
					}
				}
				downloadAndPlayRequest.mVideoQualityLevel = videoQualityLevel;

				// With cached data, the request must match what was stored before: the same
				// quality level (unless audio-only is requested) and the same audio and subtitle
				// tracks.
				if (hasCachedData()) {

					DRMCacheInfo cacheInformation = getDRMCacheInfo();
					VideoQualityLevel videoQualityLevelCached = cacheInformation.getCachedVideoQualityLevel();
					List < AudioTrack > audioTracksCached = cacheInformation.getCachedAudioTracks();
					List < SubtitleTrack > subtitleTracksCached = cacheInformation.getCachedSubtitleTracks();

					if (!VideoQualityLevelHelper.isSameVideoQualityLevel(videoQualityLevelCached, videoQualityLevel) && !VideoQualityLevelHelper.isSameVideoQualityLevel(videoQualityLevel, AUDIO_ONLY_VIDEO_QUALITY_LEVEL))
						throw new DRMAgentException("The requested video quality level " + videoQualityLevel.mBitRate + " does not match the cached data video quality level " + videoQualityLevelCached.mBitRate + ". Please remove the cached files and restart the download", DRMError.CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH);

					List < AudioTrack > cachedTracks = new ArrayList < > (audioTracksCached);
					// Counts must be equal before the element check below, which on its own would
					// accept a request with extra tracks.
					if (cachedTracks.size() != downloadAndPlayRequest.mAudioTracks.size()) {
						new StringBuilder().append("Error while validating downloaded versus requested audio tracks - there is a mismatch in number of tracks: ").append(cachedTracks.size()).append(" vs ").append(downloadAndPlayRequest.mAudioTracks.size());
						throw new DRMAgentException("Mismatch in the number of audio tracks: " + cachedTracks.size() + " vs " + downloadAndPlayRequest.mAudioTracks.size(), DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH);
					}

					// Removes each cached track that some requested track matches; leftovers mean
					// a mismatch. Example: cached [en, fr] and requested [en, de] leave [fr], so
					// the call throws.
					Iterator < AudioTrack > iterator = cachedTracks.iterator();
					while (iterator.hasNext()) {
						final AudioTrack cachedTrack = iterator.next();
						for (AudioTrack audioTrack : downloadAndPlayRequest.mAudioTracks) {
							if (AudioTrackHelper.isSame(audioTrack, cachedTrack)) {
								iterator.remove();
								break;
							}
						}
					}
					if (!cachedTracks.isEmpty()) {
						new StringBuilder().append("  Cached Audio Tracks:      ").append(cacheInformation.getCachedAudioTracks());
						new StringBuilder().append("  Requested Audio Tracks:   ").append(downloadAndPlayRequest.mAudioTracks);
						new StringBuilder().append("  Difference:               ").append(cachedTracks);
						throw new DRMAgentException("Previously cached audio tracks does not match currently requested list of audio tracks: " + cachedTracks + ":" + cacheInformation.getCachedAudioTracks(), DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH);
					}

					List < SubtitleTrack > cachedSubtitleTracks = new ArrayList < > (subtitleTracksCached);
					// Subtitle tracks go through the same count-then-match check as audio tracks,
					// with a subtitle-specific error code.
					if (cachedSubtitleTracks.size() != downloadAndPlayRequest.mSubtitleTracks.size()) {
						new StringBuilder().append("Error while validating downloaded versus requested subtitle tracks - there is a mismatch in number of tracks: ").append(cachedSubtitleTracks.size()).append(" vs ").append(downloadAndPlayRequest.mSubtitleTracks.size());
						throw new DRMAgentException("Mismatch in the number of subtitle tracks: " + cachedSubtitleTracks.size() + " vs " + downloadAndPlayRequest.mSubtitleTracks.size(), DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH);
					}

					Iterator < SubtitleTrack > subtitleTrackIterator = cachedSubtitleTracks.iterator();
					while (subtitleTrackIterator.hasNext()) {
						final SubtitleTrack cachedTrack = subtitleTrackIterator.next();
						for (SubtitleTrack subtitleTrack : downloadAndPlayRequest.mSubtitleTracks) {
							if (SubtitleTrackHelper.isSame(subtitleTrack, cachedTrack)) {
								subtitleTrackIterator.remove();
								break;
							}
						}
					}
					if (!cachedSubtitleTracks.isEmpty()) {
						new StringBuilder().append("  Cached Subtitle Tracks:      ").append(cacheInformation.getCachedSubtitleTracks());
						new StringBuilder().append("  Requested Subtitle Tracks:   ").append(downloadAndPlayRequest.mSubtitleTracks);
						new StringBuilder().append("  Difference:                  ").append(cachedSubtitleTracks);
						throw new DRMAgentException("Previously cached subtitle tracks does not match currently requested list of subtitle tracks: " + cachedSubtitleTracks, DRMError.CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH);
					}
				}

				// Reached when the content lists no levels and the request named none.
				if (videoQualityLevel == null) {
					throw new DRMAgentException("Could not enable Download & Play: no video quality level found.", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
				}

				Integer.valueOf(videoQualityLevel.mBitRate);
				// Playback is restricted to the downloaded level; setVideoQualityLevels validates
				// again and refuses when the content is already open.
				setVideoQualityLevels(Collections.singletonList(videoQualityLevel));
			}

			try {
				// The flag is set before queuing; with downloads switched off globally nothing is
				// queued and the returned identifier is whatever the field already holds.
				downloadAndPlay = true;
				if (!AesCtrUtil.downloadDisabled){
					downloadAndPlayIdentifier = ((AgentState) drmAgent.getDownloadManager()).enqueueDownload(downloadAndPlayRequest, DRMContentImpl.this, new DownloadEventBridge());
				}
				// The caller's original request is stored, not the resolved copy built above;
				// openInternal's logging reads it.
				this.downloadAndPlayRequest = mDownloadAndPlayRequest;

			} catch (DRMAgentException e) {
				throw e;
			} catch (Exception e) {
				throw new DRMAgentException("Error setting up content " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
			}
			return downloadAndPlayIdentifier;

		} finally {
			releaseReference(false);
		}
	}

	/**
	 * Compares the player type with the first two given types only; callers pass exactly two.
	 */
	private void checkPlayerSupported(PlayerType... derivedTypes) {
		for (int i = 0; i < 2; i++) {
			if (derivedTypes[i] == playerType) {
				return;
			}
		}

		throw new DRMAgentException("Player does not support this mode (" + playerType + ")", DRMError.NOT_SUPPORTED);
	}

	/**
	 * Set by setView and cleared by release; openInternal refuses to play with a built-in player
	 * while VideoMark is enabled and this is false.
	 */
	private boolean videoMarkSetup = false;

	public final boolean isVdcAnalyticsEnabled() {
		return drmAgent.isVDCAnalyticsEnabled();
	}

	public final boolean isVideoMarkSetup() {
		return videoMarkSetup;
	}

	@Override
	public final MediaPlayer retrieveMediaPlayer(final Context context) throws DRMAgentException {
		// Holds contentLock, binds headers, then takes playerLock. An existing player is returned
		// after giving back the reference just taken; otherwise openInternal(true) runs,
		// re-entering contentLock on the same thread, and the new player keeps the reference until
		// resetPlayer.
		reportAnalyticsEvent(AnalyticsEvent.DRMCONTENT_RETRIEVE_MEDIA_PLAYER);

		if (!PlayerType.isNativePlayerType(playerType)) {
			throw new DRMAgentException("Not using media player: " + playerType, DRMError.INVALID_STATE);
		}
		acquireLock();

		try {
			ensureInitialized(false);
			playerLock.lock();
			try {

				// Repeated calls return the same player instance, so headers stay bound once per
				// player, not once per call.
				if (exoPlayer != null) {
					releaseReference(false);
					return exoPlayer;
				}

				openInternal(true);
				exoPlayer = TrackLookup.createMediaPlayer(context, this);
				return exoPlayer;
			} catch (DRMAgentException dae) {
				releaseReference(false);
				throw dae;
			} catch (Exception e) {
				releaseReference(false);
				// Unexpected failures become MEDIA_PLAYER_PREPARATION_ERROR; the original
				// exception is not attached as the cause.
				throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
			} finally {
				playerLock.unlock();
			}
		} finally {
			contentLock.unlock();
		}
	}



	@Override
	public final Future < MediaPlayer > retrieveMediaPlayerAsync(final Context context, final DRMContentRetrievingPlayerListener listener) {
		// Runs retrieveMediaPlayer on the executor; after release the executor rejects the
		// submission.
		return executor.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				return retrieve();
			}
			private MediaPlayer retrieve() throws Exception {
				try {
					final MediaPlayer player = retrieveMediaPlayer(context);
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onMediaPlayerRetrieved(DRMContentImpl.this, player);
							}
						});
					}
					return player;
				} catch (final DRMAgentException e) {
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onError(DRMContentImpl.this, e);
							}
						});
					}
					throw e;
				}
			}
		});
	}



	/**
	 * Reporting is skipped when no agent is set or analytics are disabled in the agent.
	 */
	private void reportAnalyticsEvent(final AnalyticsEvent e) {
		if (drmAgent != null) {
			if (drmAgent.isAnalyticsDisabled()) return;
			else AnalyticsReporter.report(drmAgent.getContext2(), e);
		}
	}


	@Override
	public final URI open() {
		// For external players only: an already open content returns its URI without taking
		// another reference. Otherwise headers are bound and openInternal(true) runs; the
		// reference is kept on success and given back on failure.
		reportAnalyticsEvent(AnalyticsEvent.DRMCONTENT_OPEN);

		if (PlayerType.isNativePlayerType(playerType)) {
			throw new DRMAgentException("Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead",
				DRMError.INVALID_STATE);
		}

		switch (contentState) {
			case OPEN_AND_DOWNLOADING:
			case OPEN:
				return getPlaybackUri();
			default:

				// Cleartext content returns here without a reference, since
				// ensureInitialized(false) does nothing for it.
				ensureInitialized(false);
				try {
					return openInternal(true);
				} catch (DRMAgentException dae) {
					releaseReference(false);
					throw dae;
				} catch (Exception e) {
					releaseReference(false);
					throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
				}
		}
	}

	@Override
	public final Future < URI > openAsync(final DRMContentOpenListener listener) {
		return executor.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				return retrieve();
			}
			private URI retrieve() throws Exception {
				try {
					final URI uri = open();
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onDRMContentOpened(DRMContentImpl.this, uri);
							}
						});
					}
					return uri;
				} catch (final DRMAgentException e) {
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onError(DRMContentImpl.this, e);
							}
						});
					}
					throw e;
				}
			}
		});
	}


	/**
	 * Native check that the agent allows the current player type; a refusal surfaces as an
	 * exception from native code.
	 */
	public final void validatePlayer() {
		nativeValidatePlayer(drmAgent.getNativeHandle(), playerType.getNativeValue());
	}


	public final void validateDownloadAndPlayFeature() {
		nativeVerifyDownloadFeature(drmAgent.getNativeHandle(), contentFormat.getInternalOrdinal());
	}
	
	/**
	 * Opens the content under contentLock: native feature and player checks, HDMI receiver
	 * registration, download resume, then per player type either nativePlayerUri (built-in) or
	 * nativeSetContent with all headers (external, protected). The state then becomes OPEN,
	 * DOWNLOADING or OPEN_AND_DOWNLOADING, and with willPlay the playback URI is returned while a
	 * security-check analytics report runs in the background.
	 */
	private URI openInternal(boolean willPlay) {

		// Debug-only block: it only reads values and calls getters, so the getters here must be
		// safe to call for this format.
		if (DRMAgentLogger.isLoggableD()) {
			DRMAgentNativeBridge.printVersionInfo(null);
			contentUri.toString();
			contentFormat.toString();
			drmSchemes.toString();
			selectedScheme.toString();
			getVideoQualityLevels();
			getSelectedVideoQualityLevels();
			getAudioTracks();
			getSubtitleTracks();
			final boolean downloadDisabled = AesCtrUtil.downloadDisabled;
			if (downloadAndPlay) {
				VideoQualityLevel vql = downloadAndPlayRequest.mVideoQualityLevel;
				List < AudioTrack > audioTracks = downloadAndPlayRequest.mAudioTracks;
				List < SubtitleTrack > subtitleTracks = downloadAndPlayRequest.mSubtitleTracks;
			}
		}

		if (DRMAgentLogger.isLoggableD()) {
			DRMAgentNativeBridge.printMiscellaneousInfo();
		}

		acquireLock();
		try {

			// Native code refuses formats, URIs, player types or live and protection combinations
			// the agent does not allow; a NativeLayerException is mapped to its DRM error in the
			// catch below.
			nativeValidateFeatures(drmAgent.getNativeHandle(), contentFormat.getInternalOrdinal(), contentUri.toString(), playerType.getNativeValue(), isLive(), isProtected());
			nativeValidatePlayer(drmAgent.getNativeHandle(), playerType.getNativeValue());

			drmAgent.registerHdmiReceiver();

			// Opening resumes a download-and-play download that stopPlayback or a restart left
			// paused.
			if (downloadAndPlay && !AesCtrUtil.downloadDisabled)
				((AgentState) drmAgent.getDownloadManager()).resumeDownload(downloadAndPlayIdentifier);

			if (PlayerType.isNativePlayerType(playerType)) {
				if (willPlay) {
					nativePlayerUri = contentUri;
					// Built-in players with VideoMark enabled need setView to have been called
					// first.
					if (drmAgent.isVideoMarkEnabled() && !videoMarkSetup)
						throw new DRMAgentException("VideoMark is not set up!", DRMError.DRM_OPERATION_FAILURE);
				}
			} else if (willPlay && selectedScheme != DRMScheme.CLEARTEXT) { // Cleartext means no DRM headers so no SetContent

				// Passes every header of the selected scheme, bound or not, together with format,
				// scheme ordinal, URI and session ID; sessionId must be set before, since toString
				// is called on it.
				final DRMHeaderInfo[] headerInfos = new DRMHeaderInfo[drmHeaderInfos.get(selectedScheme).size()];
				drmHeaderInfos.get(selectedScheme).toArray(headerInfos);
				final int result = nativeSetContent(drmAgent.getNativeHandle(), headerInfos,
					contentFormat.getInternalOrdinal(),
					selectedScheme.ordinal(), contentUri.toString(), sessionId.toString(), downloadAndPlay);

				// Three native results get specific messages; any other failure also carries the
				// native last-error code for diagnosis.
				DRMError error = ErrorMapper.fromNative(result);
				if (error != DRMError.SUCCESS) {
					switch (error) {
						case PLAYER_VERIFICATION_FAILED:
							throw new DRMAgentException("Player verification failed", error);
						case NOT_SUPPORTED:
							throw new DRMAgentException("Feature not supported", error);
						case RAD_PARSE_ERROR:
							throw new DRMAgentException("Error parsing RAD", error);
						default:
							int addDetail = DRMAgentNativeBridge.getLastError();
							throw new DRMAgentException("Error while initializing player: " + result + "(" + addDetail + ")", error);
					}
				}

				nativeContentSet = true;
			}
			// Example: download-and-play with willPlay true gives OPEN_AND_DOWNLOADING, with
			// willPlay false gives DOWNLOADING, and without download-and-play gives OPEN.
			contentState = downloadAndPlay ? (willPlay ? DRMContentState.OPEN_AND_DOWNLOADING : DRMContentState.DOWNLOADING) : DRMContentState.OPEN;
			if (!willPlay)
				return null;
			else if (!drmAgent.isAnalyticsDisabled()) {
				executor.submit(new Runnable() {
					@Override
					public void run() {
						SecureDeviceResult sdr = null;
						try {
							// Waits up to 30 seconds for the device check; on failure the report
							// is still sent with a null result.
							sdr = (SecureDeviceResult) drmAgent.performSecureDeviceCheck(false, null).get(30L, TimeUnit.SECONDS);
						} catch (Exception e) {
							new StringBuilder().append("Error while setting results of individual security checks: ").append(e.getMessage());
						}
						AnalyticsReporter.report(drmAgent.getContext2(), sdr, selectedScheme, drmAgent.getAnalyticsAdditionalParameters());
					}
				});
			}

			return getPlaybackUri();

		} catch (NativeLayerException nle) {
			throw new DRMAgentException("Error occurred while opening content", nle.getDRMError());
		} catch (DRMAgentException dae) {
			throw dae;
		} catch (Exception e) {
			throw new DRMAgentException("Error while opening content: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
		} finally {
			contentLock.unlock();
		}
	}

	/**
	 * Non-persistent Widevine rights are dropped by freeing all handles by force and binding fresh
	 * ones, without a native delete; the new reference is kept. Other schemes delete rights per
	 * header through native code while the bridge knows this content. The first failure returns
	 * DRM_OPERATION_FAILURE and leaves cachedRights untouched.
	 */
	private DRMError deleteRightsInternal() {
		if (selectedScheme == DRMScheme.WIDEVINE && !persistentWidevineSession) {
			releaseReference(true);
			ensureInitialized(true);
		} else {

			ensureInitialized(true);
			try {
				for (DRMHeaderInfo header : drmHeaderInfos.get(selectedScheme)) {
					// Native code finds the content through the bridge during deletion; the
					// finally block clears it again.
					DRMAgentNativeBridge.setDRMContent(this);
					if (nativeDeleteRights(drmAgent.getNativeHandle(), header.getNativeHandlePointer()) != 0) {
						return DRMError.DRM_OPERATION_FAILURE;
					}
				}
			} finally {
				DRMAgentNativeBridge.setDRMContent(null);
				releaseReference(false);
			}

		}

		cachedRights = null;
		return DRMError.SUCCESS;
	}

	@Override
	public final Future < DRMError > deleteRightsAsync(final DeleteRightsCallback deleteCallback) {
		// Runs deletion on the executor and hands the outcome to the callback on the main thread;
		// exceptions thrown by the callback are caught and do not reach the Future.
		return executor.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				DRMError drmError = deleteRightsInternal();
				if (deleteCallback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								deleteCallback.deleteRightsComplete(drmError);
							} catch (Throwable t) {
								new StringBuilder("Error while invoking callback: ").append(t.getMessage());
							}
						}
					});
				}
				return drmError;
			}
		});
	}

	/**
	 * Returns the current audio track
	 *
	 * @return current audio track
	 */
	@Override
	public final AudioTrack getAudioTrack() {
		return audioTrack;
	}

	/**
	 * Set the audio track to use when opening the stream to be played.
	 *
	 * @param track audio track to use; {@link DRMContent#SINGLE_AUDIO_TRACK} is rejected
	 */
	public final void setAudioTrack(final AudioTrack track) {
		AesCtrUtil.checkNotNull("audioTrack", track);
		// SINGLE_AUDIO_TRACK is only a sentinel for single-track content and is refused as a
		// concrete selection.
		if (track.equals(SINGLE_AUDIO_TRACK)) {
			throw new DRMAgentException("Can not use DRMContent#SINGLE_AUDIO_TRACK", DRMError.INVALID_PARAMETER);
		}

		audioTrack = track;
	}

	/**
	 * Return the list of available audio tracks for the content, taken from
	 * the media manifest for streaming formats.
	 *
	 * @return List of available audio tracks.
	 */
	@Override
	public final List < AudioTrack > getAudioTracks() {
		// Streaming formats and CFF ask the manifest; other formats report a one-element
		// fixed-size list holding SINGLE_AUDIO_TRACK.
		switch (contentFormat) {
			case HTTP_LIVE_STREAMING:
			case SMOOTH_STREAMING:
			case PIFF:
			case MPEG_DASH:
			case CFF:
				return mediaManifest.getAudioTracks();
			default:
				return Arrays.asList(SINGLE_AUDIO_TRACK);
		}
	}

	/**
	 * Acquire the content state lock to perform a critical section. Note that
	 * the lock must be released with {@code contentLock.unlock()} to avoid deadlocks!
	 */
	private static void acquireLock() {
		// contentLock is reentrant, so nested calls on one thread (for example open, then
		// openInternal, then ensureInitialized) succeed, but each acquisition needs its own
		// unlock.
		try {
			if (!contentLock.tryLock(30 * 1000, TimeUnit.MILLISECONDS)) {
				throw new DRMAgentException("Could not acquire lock after 30 seconds of waiting", DRMError.INVALID_STATE);
			}
		} catch (InterruptedException e) {
			throw new DRMAgentException("Error while acquiring lock, interrupted", DRMError.INVALID_STATE);
		}
	}

	/**
	 * Returns the current subtitle track
	 *
	 * @return current subtitle track
	 */
	@Override
	public final SubtitleTrack getSubtitleTrack() {
		// While an enabled controller exists, the sideloaded manager's selection wins over the
		// stored field.
		if (hasSubtitleController() && subtitleController.isEnabled()) {
			ensureSideloadedSubtitleManager();
			sideloadedSubtitleManager.hasSideloadedSubtitleTracks();
			return sideloadedSubtitleManager.getSelectedTrack();
		}

		return subtitleTrack;
	}

	/**
	 * Return the list of available subtitle tracks for the content, taken from
	 * the subtitle controller when enabled, otherwise from the media manifest.
	 *
	 * @return List of available subtitle tracks.
	 */
	@Override
	public final List < SubtitleTrack > getSubtitleTracks() {

		// An enabled controller's list is copied so callers cannot change it.
		if (hasSubtitleController() && subtitleController.isEnabled())
			return new ArrayList < > (subtitleController.getSubtitleTracks());

		// Non-streaming formats without an enabled controller report no subtitle tracks.
		switch (contentFormat) {
			case HTTP_LIVE_STREAMING:
			case SMOOTH_STREAMING:
			case PIFF:
			case MPEG_DASH:
				return mediaManifest.getSubtitleTracks();
			default:
				return Collections.emptyList();
		}
	}

	/**
	 * Set the subtitle stream to use when opening the stream to be played.
	 *
	 * @param track subtitle track to use.
	 * @see #setSubtitleEnabled(boolean)
	 */
	@Override
	public final void setSubtitleTrack(SubtitleTrack track) {
		// The track is always stored; only with an enabled controller is it also selected, with
		// real tracks starting the controller and NO_SUBTITLE_TRACK stopping it.
		AesCtrUtil.checkNotNull("subtitleTrack", track);
		subtitleTrack = track;
		if (hasSubtitleController() && subtitleController.isEnabled()) {
			ensureSideloadedSubtitleManager();
			sideloadedSubtitleManager.selectTrack(track);
			// Compared by identity, so only the NO_SUBTITLE_TRACK constant itself stops the
			// controller.
			if (track != NO_SUBTITLE_TRACK) {
				// The host is reset and then registered again, so exactly the shared host below is
				// attached.
				subtitleController.resetHost();
				if (subtitleEventListener == null) {
					subtitleEventListener = new SubtitleController.SubtitleHost() {
						@Override
						public DRMContent.SubtitleTrack getSubtitleTrack() {
							return DRMContentImpl.this.getSubtitleTrack();
						}

						@Override
						public long getPosition() {
							// Returns 0 when no player exists, the player is not playing, or
							// playerLock is not obtained within 5 seconds.
							return getCurrentPlaybackPosition();
						}

						@Override
						public void onSubtitle(Subtitle subtitle) {
							if (exoPlayer != null) {
								exoPlayer.showSubtitle(subtitle);
							}
						}

						@Override
						public void onStatusChanged(SubtitleController.SubtitleEvent e) {

							// Events that arrive after the content is closed or released reset the
							// controller instead of reaching the listener.
							switch (contentState) {
								case CLOSED:
								case CLOSING:
								case RELEASING:
								case RELEASED:
									subtitleController.reset();
									return;
								default:
									// nothing
							}

							switch (e.mType) {
								case START:
									// START forwards the subtitle text as visible; END sends empty
									// text as not visible. Both go through the agent's callback
									// queue together with this host.
									drmAgent.addCallbackEvent(new Runnable() {
										@Override
										public void run() {
											if (drmAgent != null && drmAgent.getListener() != null) {
												drmAgent.getListener().subtitleUpdate(DRMContentImpl.this, e.mValue, true);
											}
										}
									}, subtitleEventListener);
									break;
								case END:
									drmAgent.addCallbackEvent(new Runnable() {
										@Override
										public void run() {
											if (drmAgent != null && drmAgent.getListener() != null) {
												drmAgent.getListener().subtitleUpdate(DRMContentImpl.this, "", false);
											}
										}
									}, subtitleEventListener);
									break;
							}
						}
					};
				}
				subtitleController.registerHost(subtitleEventListener);
				subtitleController.start();
			} else {
				subtitleController.stop();
			}
		}
	}

	private boolean hasSubtitleController() {
		return subtitleController != null;
	}

	/**
	 * Created without configuration; later setters work on this same instance.
	 */
	private void ensureSubtitleController() {
		if (subtitleController == null)
			subtitleController = new SubtitleController();
	}

	private void ensureSideloadedSubtitleManager() {
		if (sideloadedSubtitleManager == null) {
			// The sideloaded helper is built on the shared controller, which is created here if
			// needed.
			ensureSubtitleController();
			sideloadedSubtitleManager = new SideloadedSubtitleHelper(subtitleController);
		}
	}

	/**
	 * Returns an object which can be used to manage "sideloaded" subtitle tracks.
	 * <p>
	 * This is not available if the Lanlaza player is in use.
	 *
	 * @return an instance of the SideloadedSubtitleManager
	 * @throws DRMAgentException if the Lanlaza player is being used
	 * @see #getSubtitleTrack()
	 */
	@Override
	public final SideloadedSubtitleManager getSideloadedSubtitleManager() {
		// The default player type cannot use sideloaded subtitles.
		if (playerType == PlayerType.NEXPLAYER) {
			throw new DRMAgentException("Lanlaza player in use, not possible to retrieve SideloadedSubtitleManager", DRMError.NOT_SUPPORTED);
		}
		ensureSideloadedSubtitleManager();
		return sideloadedSubtitleManager;
	}

	@Override
	public final String toString() {
		return "DRMContentImpl{" +
			"mDRMContentFormat=" + contentFormat +
			", mDRMSchemes=" + drmSchemes +
			", mUri=" + contentUri +
			", mUUID=" + sessionId +
			'}' + " " + super.toString();
	}

	@Override
	public final boolean equals(Object o) {
		// Equality uses format, selected scheme, session ID and URI; hashCode uses the same four,
		// so changing the scheme or session ID of a content held in a hash collection makes it
		// unreachable there.
		if (this == o) return true;
		if (!(o instanceof DRMContentImpl)) return false;

		DRMContentImpl that = (DRMContentImpl)o;

		if (contentFormat != that.contentFormat) return false;
		if (selectedScheme != that.selectedScheme) return false;
		if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null)
			return false;
		return contentUri != null ? contentUri.equals(that.contentUri) : that.contentUri == null;

	}

	@Override
	public final int hashCode() {
		int result = contentFormat != null ? contentFormat.hashCode() : 0;
		result = 31 * result + (selectedScheme != null ? selectedScheme.hashCode() : 0);
		result = 31 * result + (contentUri != null ? contentUri.hashCode() : 0);
		result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
		return result;
	}

	/**
	 * Takes one binding reference for the selected scheme. Cleartext throws when onlyWhenBound is
	 * true and otherwise returns without a reference; hardware DRM returns; Widevine returns while
	 * a reference exists. Otherwise every unbound header is bound, reusing the handle of a bound
	 * header with the same key ID, the count goes up by one and the state becomes INITIALIZED.
	 */
	protected final void ensureInitialized(boolean onlyWhenBound) {

		if (selectedScheme == DRMScheme.CLEARTEXT) {
			if (onlyWhenBound) {
				throw new DRMAgentException("Content is not DRM protected, operation is not supported", DRMError.INVALID_STATE);
			} else {
				return;
			}
		}

		if (hardwareDrmEnabled) {
			return;
		}

		if (selectedScheme == DRMScheme.WIDEVINE) {
			if (referenceCount > 0) return;
		}

		acquireLock();
		try {
			// Headless on-demand HLS has no headers of its own; they are taken from the manifest's
			// key extension data.
			if (contentFormat == DRMContentFormat.HTTP_LIVE_STREAMING && !isLive() && isHeadlessHLS()) {
				addKeyExtensionHeaders();
			}

			for (DRMHeaderInfo header : drmHeaderInfos.get(selectedScheme)) {
				long uniqueId;
				if (header.isBound()) {
					Long.valueOf(header.getNativeHandlePointer());
					continue;
				}

				// reuse the handle of an already bound header with the same key ID
				uniqueId = findBoundHandle(drmHeaderInfos.get(selectedScheme), header.keyId);

				if (uniqueId == 0) {
					byte[] headerData = header.headerData;
					Integer initCount = initializedHandleCount.incrementAndGet();
					// The persistent-session flag is passed for non-PLAYREADY schemes only.
					uniqueId = nativeInitializeFromBytes(drmAgent.getNativeHandle(), headerData, selectedScheme == DRMScheme.PLAYREADY ? false : persistentWidevineSession);
				}

				// 0 and -1 mean the native initialization failed; a last error of -13 gives the
				// "not DRM protected" message and any other code gives "Could not open content".
				if (uniqueId == 0 || uniqueId == -1) {
					new StringBuilder().append("Could not initialize content (error ").append(uniqueId).append(")");
					int err = DRMAgentNativeBridge.getLastError();
					if (err != -13) {
						throw new DRMAgentException("Could not open content: " + err, DRMError.INVALID_PARAMETER);
					} else if (this.selectedScheme != null) {
						throw new DRMAgentException("Cannot initialize the content because the input file is not DRM protected", DRMError.INVALID_PARAMETER);
					}
				}

				// Binding sets hasBoundHeaders, so the isBound cache stays valid without a new
				// scan.
				header.bind(uniqueId);
				hasBoundHeaders = true;
				int keyType = selectedScheme == DRMScheme.PLAYREADY ? 1 : 16;
				String keyId = readMetaData(uniqueId, keyType);
				// A key ID read from the header fills in a missing one and makes later handle
				// sharing possible; a differing stored key ID is kept as it is.
				if (header.keyId == null) {
					header.keyId = keyId;
				} else if (!header.keyId.equals(keyId)) {
					String headerKeyId = header.keyId;
				}
				Long.valueOf(header.getNativeHandlePointer());
			}
			// One increment per call whatever the header count: three headers bound at once still
			// give a count of 1.
			referenceCount++;
			new StringBuilder().append("Content initialized (").append(referenceCount).append(")");
			contentState = DRMContentState.INITIALIZED;
		} finally {
			contentLock.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	private void addKeyExtensionHeaders() {
		if (this.drmHeaderInfos.get(this.selectedScheme).isEmpty() && !isLive()) {
			Map < ?, KeyExtensionRecord.KeyExtensionData > headers = (Map < ?, KeyExtensionRecord.KeyExtensionData > )
				((HlsMediaSource)(this.mediaManifest)).getExtras().get("KEY_EXTENSIONS_KEY_DATA");
			if (headers != null) {
				for (Map.Entry < ?, KeyExtensionRecord.KeyExtensionData > entry : headers.entrySet()) {
					drmHeaderInfos.get(this.selectedScheme).add(new DRMHeaderInfo(entry.getValue().header));
				}
			}
		}
	}

	/**
	 * Returns the handle of the first bound header with the same key ID, or 0 when the key ID is
	 * null or no such header is bound; 0 tells the caller to create a new handle.
	 */
	private static long findBoundHandle(List < DRMHeaderInfo > headers, String keyId) {
		if (keyId == null) {
			return 0;
		}

		for (DRMHeaderInfo h : headers) {
			if ((h.keyId != null) && h.keyId.equals(keyId) && h.isBound()) {
				Long.valueOf(h.getNativeHandlePointer());
				return h.getNativeHandlePointer();
			}
		}
		return 0;
	}

	@Override
	public final DRMContentListener getDRMContentListener() {
		return contentListener;
	}

	@SuppressWarnings("unused")
	public final void nativeSignalError(int code) {

		DRMError error = DRMError.GENERAL_DRM_ERROR;

		switch (code) {
			case -8:
				error = AesCtrUtil.isLocalUri(contentUri) ? DRMError.IO_HTTP_ERROR : DRMError.IO_ERROR;
				break;
			case -14:
				error = DRMError.NO_RIGHTS;
				break;
			case -20:
				error = DRMError.UNTRUSTED_TIME;
				break;
			case -22:
				error = DRMError.POLICY_CHECK_FAILURE;
				break;
		}

		handleError(error, null);
	}


	// Repeats of the last error within the configured interval are not reported again
	private boolean dispatchError(final DRMError error, final Throwable cause) {
		errorLock.lock();
		try {
			long now = System.currentTimeMillis();

			if (lastError != null && lastError == error) {
				lastError.name();
				if ((now - lastErrorTime) < (drmAgent.getDRMAgentConfiguration().getNumSecondsToIgnoreSameError() * 1000)) {
					Integer.valueOf(drmAgent.getDRMAgentConfiguration().getNumSecondsToIgnoreSameError());
					lastErrorTime = now;
					return false;
				}
			}

			lastError = error;
			lastErrorTime = now;
		} finally {
			errorLock.unlock();
		}

		// The listener is read once, so a listener set later does not receive this error; the
		// report with its cause is built on the main thread.
		final DRMContentListener listener = contentListener;
		if (listener != null) {
			MainThreadPoster.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						final DRMContentListener.DRMErrorReport errorReport = new DRMContentListener.DRMErrorReport(error);
						errorReport.mThrowable = cause;
						listener.error(DRMContentImpl.this, errorReport);
					}
				}
			}, mainHandler);
		}
		return true;
	}

	// Reports the error; a reported NO_RIGHTS error also triggers rights acquisition.
	public final void handleError(DRMError error, Throwable cause) {
		switch (error) {
			case NO_RIGHTS:
				if (dispatchError(error, cause)) {
					requestRightsIfNeeded();
				}
				break;
			default:
				dispatchError(error, cause);
				break;
		}
	}

	/**
	 * Starts an acquisition only when none is pending and a delegate exists on this content or on
	 * the agent; with the default player type as current player it blocks up to 30 seconds for the
	 * result, and wait failures are only logged.
	 */
	private synchronized void requestRightsIfNeeded() {
		if (acquireRightsPending.get()) return;

		if (entitlementDelegate != null || drmAgent.getEntitlementDelegate() != null) {
			Future < AcquireRightsResult > result = acquireRightsAsync(null);
			if (AesCtrUtil.currentPlayerType() == PlayerType.NEXPLAYER) {
				try {
					result.get(30L, TimeUnit.SECONDS);
				} catch (InterruptedException | TimeoutException | ExecutionException e) {
					new StringBuilder().append("Error occurred during wait for license acquisition to complete: ").append(e.getMessage());
				}
			}
		}
	}

	/**
	 * Set listener for DRM content events. Use <code>null</code> to clear any
	 * previously set listeners.
	 *
	 * @param listener listener to receive callbacks.
	 */
	@Override
	public final void setDRMContentListener(final DRMContentListener listener) {
		contentListener = listener;
	}

	@Override
	public final void setEntitlementDelegate(final EntitlementDelegate entitlementDelegate) {
		this.entitlementDelegate = entitlementDelegate;
	}

	@Override
	public final void setVideoQualityLevels(List < VideoQualityLevel > videoQualityLevels) {

		// Validates and stores a playback level selection. Duplicates are removed, the count may
		// not exceed the available levels, audio-only is allowed only alone for Smooth Streaming,
		// and every level must exist. Example: available [A, B] and requested [A, A, C] become [A,
		// C], and C fails the lookup.
		List < VideoQualityLevel > uniqueLevels = VideoQualityLevelHelper.removeDuplicatesIfExist(videoQualityLevels);

		List < VideoQualityLevel > availableLevels = getVideoQualityLevels();

		AesCtrUtil.checkNotNull("videoQualityLevels", uniqueLevels);

		if (uniqueLevels.size() > availableLevels.size()) {
			throw new DRMAgentException("Detected more video quality levels than available in the content (" + availableLevels.size() + " vs " + uniqueLevels.size() + ")", DRMError.INVALID_PARAMETER);
		}

		switch (contentFormat) {
			case SMOOTH_STREAMING:
				if (uniqueLevels.size() == 1 && uniqueLevels.get(0).equals(AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
					break;
				}
			// Smooth Streaming requests that are not a lone audio-only level fall through to these
			// general checks.
			default:
				for (VideoQualityLevel vcl : uniqueLevels) {
					if (VideoQualityLevelHelper.isSameVideoQualityLevel(vcl, AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
						throw new DRMAgentException("Detected audio-only quality level mixed with video quality levels", DRMError.INVALID_PARAMETER);
					}
				}

				for (VideoQualityLevel selectedVideoQualityLevel : uniqueLevels) {
					boolean found = false;
					for (VideoQualityLevel availableVideoQualityLevel : availableLevels) {
						if (VideoQualityLevelHelper.isSameVideoQualityLevel(selectedVideoQualityLevel, availableVideoQualityLevel)) {
							found = true;
							break;
						}
					}
					if (!found) {
						throw new DRMAgentException("Detected non-existent video quality level in list: " + selectedVideoQualityLevel.mBitRate, DRMError.INVALID_PARAMETER);
					}
				}

				break;
		}

		// Checked after the parameter validation, so an invalid list reports INVALID_PARAMETER
		// even on open content.
		switch (contentState) {
			case OPEN:
			case OPEN_AND_DOWNLOADING:
				throw new DRMAgentException("DRM content is already open and video quality levels can not be set", DRMError.INVALID_STATE);
			default:
				break;
		}

		switch (contentFormat) {
			case HTTP_LIVE_STREAMING:

				// HLS stores the levels and also pushes them into the HLS manifest when one is
				// set.
				if (TrackLookup.containsAudioOnly(uniqueLevels)) {
					throw new DRMAgentException("Audio only is not supported by HTTP Live Streaming", DRMError.NOT_SUPPORTED);
				}
				this.selectedVideoQualityLevels = new ArrayList < > (uniqueLevels);

				if (mediaManifest != null)
					((HlsMediaSource)mediaManifest).applyVideoQualityLevels(this.selectedVideoQualityLevels);
				break;
			case SMOOTH_STREAMING:
			case MPEG_DASH:
				// Formats other than HLS, Smooth Streaming and DASH pass validation but store
				// nothing.
				this.selectedVideoQualityLevels = new ArrayList < > (uniqueLevels);
				break;
		}
	}

	@Override
	public final List < VideoQualityLevel > getVideoQualityLevels() {

		// Non-streaming formats report one SINGLE_VIDEO_QUALITY_LEVEL in a fresh mutable list.
		switch (contentFormat) {
			case HTTP_LIVE_STREAMING:
			case SMOOTH_STREAMING:
			case MPEG_DASH:
				return mediaManifest.getVideoQualityLevels();
			default:
				return new ArrayList < > (Arrays.asList(SINGLE_VIDEO_QUALITY_LEVEL));
		}
	}

	@Override
	public final List < VideoQualityLevel > getSelectedVideoQualityLevels() {
		// Seeds the selection with all available levels on first read; callers always get a copy.
		if (selectedVideoQualityLevels == null) {
			this.selectedVideoQualityLevels = new ArrayList < > (getVideoQualityLevels());
		}

		return new ArrayList < > (selectedVideoQualityLevels);
	}

	/**
	 * Read from the subtitle host; never blocks more than 5 seconds, and any failure yields 0.
	 */
	final long getCurrentPlaybackPosition() {

		long currentPosition = 0;

		try {
			if (playerLock.tryLock(TimeUnit.SECONDS.toMillis(5), TimeUnit.MILLISECONDS)) {

				try {
					if (exoPlayer != null && exoPlayer.isPlaying()) {
						currentPosition = exoPlayer.getCurrentPosition();
					}
				} finally {
					playerLock.unlock();
				}
			}
		} catch (Exception e) {
			new StringBuilder().append("Error while retrieving current position: ").append(e.getMessage());
		}

		return currentPosition;
	}

	@Override
	public final boolean hasMultipleVideoQualityLevels() {
		List < VideoQualityLevel > videoQualityLevels = getVideoQualityLevels();
		// True when more than one level exists.
		return videoQualityLevels != null && videoQualityLevels.size() > 1;
	}

	@Override
	public final boolean isLive() {
		// Only streaming formats can be live, and then the manifest decides.
		switch (contentFormat) {
			case HTTP_LIVE_STREAMING:
			case SMOOTH_STREAMING:
			case MPEG_DASH:
				return mediaManifest.isLive();
			default:
				return false;
		}
	}

	@Override
	public final boolean isProtected() {
		return getSelectedDRMScheme() != DRMScheme.CLEARTEXT;
	}

	public final void registerStopCallback(final StopCallback stopCallback) {
		Assertions.checkArgument(stopCallback != null);

		stopCallbacks.add(stopCallback);
	}

	/**
	 * Gives back the binding reference held by the media player and drops the player, so the next
	 * retrieveMediaPlayer builds a new one.
	 */
	public final void resetPlayer() {
		playerLock.lock();
		try {
			releaseReference(false);
			exoPlayer = null;
		} finally {
			playerLock.unlock();
		}
	}

	/**
	 * Runs under playerLock so the player is not reset meanwhile; a callback that throws stops the
	 * remaining ones.
	 */
	public final void notifyStopCallbacks() {
		playerLock.lock();
		try {
			for (final StopCallback stopCallback : stopCallbacks) {
				stopCallback.onStop();
			}
		} finally {
			playerLock.unlock();
		}
	}

	public final DRMAgentImpl getDrmAgent() {
		return drmAgent;
	}

	@Override
	public final void setDownloadEventListener(final DownloadManager.DownloadEventListener downloadEventListener) {
		this.downloadEventListener = downloadEventListener;
	}

	@Override
	public final DownloadManager.DownloadEventListener getDownloadEventListener() {
		return downloadEventListener;
	}

	@Override
	public final MediaManifest getMediaManifest() {
		return this.mediaManifest;
	}

	public final void setMediaManifest(SourceManifest sourceManifest) {
		this.mediaManifest = sourceManifest;
	}

	@Override
	public final void setMediaManifestUpdateListener(MediaManifest.MediaManifestUpdateListener updateListener) {
		this.manifestUpdateListener = updateListener;
	}

	public final MediaManifest.MediaManifestUpdateListener getManifestUpdateListener() {
		return manifestUpdateListener;
	}

	@Override
	public final Future < AcquireRightsResult > acquireRightsAsync(AcquireRightsRequest acquireRequest) {

		if (hardwareDrmEnabled) {
			throw new DRMAgentException("Acquire rights API is not supported when using hardware DRM", DRMError.NOT_SUPPORTED);
		}

		// The listener is read at submission time for the cleartext path; the protected path reads
		// it again when the task runs.
		final DRMContentListener listener = contentListener;
		final AcquireRightsCallback callback = acquireRequest == null ? null : acquireRequest.mAcquireRightsCallback;
		return executor.submit(new Callable < AcquireRightsResult > () {
			public AcquireRightsResult retrieve() throws Exception {

				AcquireRightsResult acquireRightsResult = new AcquireRightsResult();

				// A request context is used only when it carries parameters; otherwise the
				// content's default context applies.
				if (acquireRequest != null && acquireRequest.mAcquireRightsContext != null
					&& acquireRequest.mAcquireRightsContext.mContextParameters != null) {

					acquireRightsResult.mAcquireRightsContext = acquireRequest.mAcquireRightsContext;
				} else {
					acquireRightsResult.mAcquireRightsContext = acquireRightsContext;
				}

				if (!isProtected()) {
					if (callback != null)
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								acquireRightsComplete(callback, DRMError.SUCCESS, null, acquireRightsResult.mAcquireRightsContext);
							}
						});
					notifyLicenseCompleted(listener, DRMError.SUCCESS, acquireRightsResult.mAcquireRightsContext);
					acquireRightsResult.mDRMErrorReport.mDRMError = DRMError.SUCCESS;
					return acquireRightsResult;
				} else {
					try {

						final DRMContentListener listener = contentListener;
						// Listeners are told an acquisition started even when it is refused below
						// as already pending.
						notifyLicenseInitiated(listener, acquireRightsResult.mAcquireRightsContext);

						// A refused second acquisition leaves the flag alone, since it belongs to
						// the running one; the finally block that clears it is entered only after
						// the flag was won here.
						if (!acquireRightsPending.compareAndSet(false, true)) {
							DRMError validateError = DRMError.VALIDATE_ENTITLEMENT_OPERATION_ALREADY_PENDING;
							if (callback != null) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										acquireRightsComplete(callback, validateError, null, acquireRightsResult.mAcquireRightsContext);
									}
								});
							}
							notifyLicenseCompleted(listener, validateError, acquireRightsResult.mAcquireRightsContext);
							acquireRightsResult.mDRMErrorReport.mDRMError = validateError;
							return acquireRightsResult;
						}

						DRMError drmError;
						try {

							// A binding failure here still clears the pending flag through the
							// finally below and is reported through the DRMAgentException handler.
							ensureInitialized(true);

							try {
				
								drmError = RightsAcquirer.acquire(DRMContentImpl.this, entitlementDelegate, acquireRightsResult.mAcquireRightsContext);
							} finally {
								releaseReference(false);
							}

							// Cleared so the next getCachedDRMRights asks native code for the new
							// rights.
							cachedRights = null;
							if (callback != null) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										acquireRightsComplete(callback, drmError, null, acquireRightsResult.mAcquireRightsContext);
									}
								});
							}
							notifyLicenseCompleted(listener, drmError, acquireRightsResult.mAcquireRightsContext);
							acquireRightsResult.mDRMErrorReport.mDRMError = drmError;
						} finally {
							acquireRightsPending.set(false);
						}

						return acquireRightsResult;
					} catch (final DRMAgentException e) {
						new StringBuilder().append("Error while acquiring rights: ").append(e.getMessage());
						final DRMError error = e.getDRMError();
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									acquireRightsComplete(callback, error, e, acquireRightsResult.mAcquireRightsContext);
								}
							});
						}
						{
							notifyLicenseCompleted(listener, error, acquireRightsResult.mAcquireRightsContext);
							acquireRightsResult.mDRMErrorReport.mDRMError = error;
							acquireRightsResult.mDRMErrorReport.mThrowable = e;
						}
						return acquireRightsResult;
					} catch (Exception e) {
						new StringBuilder().append("Bad error while acquiring rights: ").append(e.getMessage());
						if (callback != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									acquireRightsComplete(callback, DRMError.GENERAL_DRM_ERROR, e, acquireRightsResult.mAcquireRightsContext);
								}
							});
						}
						notifyLicenseCompleted(listener, DRMError.GENERAL_DRM_ERROR, acquireRightsResult.mAcquireRightsContext);
						acquireRightsResult.mDRMErrorReport.mDRMError = DRMError.GENERAL_DRM_ERROR;
						acquireRightsResult.mDRMErrorReport.mThrowable = e;
						return acquireRightsResult;
					}
				}
			}

			@Override
			public AcquireRightsResult call() throws Exception {
				return retrieve();
			}
		});
	}

	/**
	 * Hands the callback the result of an acquisition. Any Throwable, from building the result or
	 * from the callback, is caught and never leaves this call. The result carries the error, its
	 * cause and the original request context, so the callback can tell which acquisition failed.
	 */
	private static void acquireRightsComplete(AcquireRightsCallback callback, DRMError error, Exception cause, AcquireRightsContext context) {
		try {
			AcquireRightsResult result = new AcquireRightsResult();
			result.mDRMErrorReport.mDRMError = error;
			result.mDRMErrorReport.mThrowable = cause;
			result.mAcquireRightsContext = context;
			callback.acquireRightsComplete(result);
		} catch (Throwable t) {
			new StringBuilder("Error while invoking callback: ").append(t.getMessage());
		}
	}

	/**
	 * Set the AcquireRightsContext to use if no other context is given in an AcquireRightsRequest
	 * @param acquireRightsContext the default context
	 */
	@Override
	public final void setAcquireRightsContext(AcquireRightsContext acquireRightsContext) {
		this.acquireRightsContext = acquireRightsContext;
	}

	/**
	 * Get the AcquireRightsContext that is currently set.
	 * @return AcquireRightsContext currently set, possibly null if not set.
	 */
	@Override
	public final AcquireRightsContext getAcquireRightsContext() {
		return acquireRightsContext;
	}

	/**
	 * Builds a fresh result on the main thread carrying only the error code and context, without
	 * any Throwable.
	 */
	public final void notifyLicenseCompleted(final DRMContentListener listener, final DRMError drmError, final AcquireRightsContext acquireRightsContext) {

		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AcquireRightsResult acquireRightsResult = new AcquireRightsResult();
					acquireRightsResult.mAcquireRightsContext = acquireRightsContext;
					acquireRightsResult.mDRMErrorReport.mDRMError = drmError;
					listener.licenseAcquisitionCompleted(DRMContentImpl.this, acquireRightsResult);
				}
			});
		}
	}

	/**
	 * Does nothing but log when no listener is given.
	 */
	public final void notifyLicenseInitiated(final DRMContentListener listener, final AcquireRightsContext acquireRightsContext) {
		new StringBuilder().append("License acquisition using").append(hardwareDrmEnabled ? " HARDWARE " : " SOFTWARE ").append(selectedScheme).append(" initiated, sending callback to thread");
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.licenseAcquisitionInitiated(DRMContentImpl.this, acquireRightsContext);
				}
			});
		}
	}

	@Override
	public final boolean isAquireRightsPending() {
		return acquireRightsPending.get();
	}

	@Override
	public final void enablePersistentWidevineSession(boolean enable) {
		if (selectedScheme == DRMScheme.WIDEVINE) {
			if (hardwareDrmEnabled) {
				Assertions.checkState(enable == false, "Persistent Widevine sessions are not supported when using hardware DRM");
			}
			Assertions.checkState(!isBound(), "Already bound, can not enable persistent sessions now");
			new StringBuilder().append("Setting persistent Widevine sessions: ").append(enable ? "enabled" : "disabled");
			persistentWidevineSession = enable;
		}
	}

	private boolean isBound() {
		// Computed once and cached until headers are bound or releaseReference frees them.
		if (hasBoundHeaders == null) {
			Boolean boundHeaders = false;
			// Only the selected scheme's headers are scanned; the answer is cached until the next
			// forced or last release.
			for (DRMHeaderInfo header : drmHeaderInfos.get(selectedScheme)) {
				if (header.isBound()) {
					boundHeaders = true;
					break;
				}
			}

			this.hasBoundHeaders = boundHeaders;
		}

		return hasBoundHeaders;
	}

	/**
	 * Created by the first setView and reused by later calls; released when the view is detached
	 * from its window.
	 */
	private VideoMarkSurfaceView videoMarkView = null;
	/**
	 * -1 marks an unset payload; onVideoMarkLayoutChanged throws until setVideoMarkPayload stores
	 * a value.
	 */
	private long videoMarkPayload = -1;


	/**
	 * Set the view to use as display surface
	 *
	 * @param displayView the view to be used as display surface
	 */
	@Override
	public final void setView(View displayView) {
		// VideoMark needs the agent's VideoMark feature and the EXOPLAYER type. The view is set
		// up, its size changes then drive frame production, and detaching it releases the surface.
		AesCtrUtil.checkNotNull("displayView", displayView);
		if (!drmAgent.isVideoMarkEnabled()) {
			throw new DRMAgentException("VideoMark is not supported!", DRMError.NOT_SUPPORTED);
		}

		if (!playerType.equals(PlayerType.EXOPLAYER)) {
			throw new DRMAgentException("VideoMark is not supported with selected player!", DRMError.NOT_SUPPORTED);
		}

		if (videoMarkView == null) {
			videoMarkView = new VideoMarkSurfaceView(displayView);
		}
		videoMarkView.setup(displayView);
		displayView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onVideoMarkLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
		displayView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
				videoMarkView.release();
			}
		});
		// Lets openInternal proceed when VideoMark is enabled for a built-in player.
		videoMarkSetup = true;

	}

	/**
	 * Set the payload value for VideoMark feature
	 *
	 * @param value the 36-bit value that you want to display as a watermark
	 */
	@Override
	public final void setVideoMarkPayload(long value) throws DRMAgentException {
		// Accepts 1 up to 0xFFFFFFFFF, the largest 36-bit value (68719476735); 0 and negative
		// values are refused.
		if (value < 1 || value > 0xFFFFFFFFFL) {
			throw new DRMAgentException("Payload value out of range: " + value, DRMError.INVALID_PARAMETER);
		}
		videoMarkPayload = value;
	}


	/**
	 * Set the view to use as display surface and the payload value for VideoMark feature
	 *
	 * @param displayView the view to be used as display surface
	 * @param payload     the 36-bit value that you want to display as a watermark
	 */
	@Override
	public final void setDisplay(View displayView, String payload) {
		setView(displayView);
		// The view is set up before the payload is parsed, so a non-numeric payload throws
		// NumberFormatException and leaves the view already set.
		setVideoMarkPayload(Long.parseLong(payload));
	}

	/**
	 * Produces a watermark frame only when the view's size changes; a move without resizing, such
	 * as (0,0,100,50) to (10,10,110,60), does nothing. Runs on the UI thread, so a missing payload
	 * throws there.
	 */
	private void onVideoMarkLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		final int newVideoMarkWidth = right - left;
		final int newVideoMarkHeight = bottom - top;

		final int oldVideoMarkWidth = oldRight - oldLeft;
		final int oldVideoMarkHeight = oldBottom - oldTop;

		final boolean validLayoutChanged = newVideoMarkWidth != oldVideoMarkWidth || newVideoMarkHeight != oldVideoMarkHeight;
		if (validLayoutChanged) {
			if (videoMarkPayload == -1) {
				throw new IllegalArgumentException("Payload value not set");
			}
			// The mask keeps the low 36 bits, matching the range accepted by setVideoMarkPayload.
			final long mediaid = videoMarkPayload & 0xFFFFFFFFFL;
			nativeProduceVideoMarkFrame(drmAgent.getNativeHandle(), mediaid, newVideoMarkWidth, newVideoMarkHeight, videoMarkView);
		}
	}

	/**
	 * Constraint (internal container class), filled in by native code.
	 * <p>
	 * Internal use.
	 */
	private static class DRMConstraint {
		private int nativeRightsStatus = -1;
		private DRMRights.DRMRightsType rightsStatus = DRMRights.DRMRightsType.UNKNOWN;
		private long count = -1;
		private long startDate = -1;
		private long endDate = -1;
		private long interval = -1;


		DRMConstraint() { }

		/**
		 * Maps native status codes 1 to 6 onto rights types in order; any other value, including
		 * the untouched -1, gives UNKNOWN.
		 */
		private void setRightsStatus() {
			switch (nativeRightsStatus) {
				case 1:
					rightsStatus = DRMRights.DRMRightsType.NO_RIGHTS;
					break;
				case 2:
					rightsStatus = DRMRights.DRMRightsType.VALID;
					break;
				case 3:
					rightsStatus = DRMRights.DRMRightsType.RIGHTS_IN_FUTURE;
					break;
				case 4:
					rightsStatus = DRMRights.DRMRightsType.EXPIRED;
					break;
				case 5:
					rightsStatus = DRMRights.DRMRightsType.UNTRUSTED_TIME;
					break;
				case 6:
					rightsStatus = DRMRights.DRMRightsType.RIGHTS_ON_DEMAND;
					break;
				default:
					rightsStatus = DRMRights.DRMRightsType.UNKNOWN;
					break;
			}
		}
	}

	/**
	 * Returns 0 when the constraint was filled; getDRMRights ignores the constraint on any other
	 * value.
	 */
	private native int nativeGetConstraint(long agentHandle, long headerInfo, int permission, DRMConstraint constraint);

	private native int nativeSetContent(long agentHandle, DRMHeaderInfo[] drmHeaderInfoList, int format, int tokenType,
										String uri, String uniqueId, boolean downloadAndPlay);

	private native byte[] nativeGenerateLicenseChallenge(long agentHandle, long headerInfo, String customData, int tokenType,
														 String licenseAcquisitionUrl);

	private native String nativeGetMetaData(long agentHandle, long headerInfo, int headerType);

	private native int nativeUninitialize(long agentHandle, long headerInfo, boolean nativeContentSet);

	/**
	 * Returns the new native handle, or 0 or -1 on failure.
	 */
	private native long nativeInitializeFromBytes(long agentHandle, byte[] drmHeaderBytes, boolean persistentWidevineSession);

	private native int nativeDeleteRights(long agentHandle, long headerInfo);

	private native int nativeProduceVideoMarkFrame(long agentHandle, long mediaid, int displayWidth, int displayHeight, VideoMarkSurfaceView view);

	// native player specifics
	private native void nativeValidatePlayer(long agentHandle, int playerId);

	private native void nativeValidateFeatures(long agentHandle, int format, String contentUrl,
											   int playerType, boolean isLive, boolean isDrmProtected);

	private native int nativeVerifyDownloadFeature(long agentHandle, int format);

	/**
	 * Receives download manager events: state changes are made at once on the calling thread, and
	 * listener calls are posted to the main thread with their exceptions caught.
	 */
	private final class DownloadEventBridge implements DownloadCallback {
		@Override
		public void onDownloadComplete(URL pri, final int downloadId, final int total) {

			// Only a pure DOWNLOADING state closes on completion; an open content keeps its
			// OPEN_AND_DOWNLOADING state.
			if (contentState == DRMContentState.DOWNLOADING) {
				contentState = DRMContentState.CLOSED;
			}

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (downloadEventListener != null) {
							downloadEventListener.complete(DRMContentImpl.this, downloadId, total);
						}
					} catch (Exception e) {
						new StringBuilder().append("Error while propagating event: ").append(e.getMessage());
					}
				}
			});
		}


		@Override
		public final void onDownloadStarted(URL trackDownloadURL, final int trackType, final int trackIndex, final int trackSize) {

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (downloadEventListener != null) {
							downloadEventListener.started(DRMContentImpl.this, trackType, trackIndex, trackSize);
						}
					} catch (Exception e) {
						new StringBuilder().append("Error while propagating event: ").append(e.getMessage());
					}
				}
			});
		}

		@Override
		public final void onSegmentDownloaded(URL trackDownloadURL, final int trackType, final int trackIndex, final int segmentIndex, final int segmentSize) {

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (downloadEventListener != null) {
							downloadEventListener.segmentDownloaded(DRMContentImpl.this, trackType, trackIndex, segmentIndex, segmentSize);
						}
					} catch (Exception e) {
						new StringBuilder().append("Error while propagating event: ").append(e.getMessage());
					}
				}

			});
		}

		@Override
		public final void onDownloadStopped(URL trackDownloadURL, final int trackType, final int trackIndex, final int segmentIndex) {

			// Same rule as completion: a stopped download closes content that was only
			// downloading.
			if (contentState == DRMContentState.DOWNLOADING) {
				contentState = DRMContentState.CLOSED;
			}

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (downloadEventListener != null) {
							downloadEventListener.stopped(DRMContentImpl.this, trackType, trackIndex, segmentIndex);
						}
					} catch (Exception e) {
						new StringBuilder().append("Error while propagating event: ").append(e.getMessage());
					}
				}
			});
		}

		@Override
		public final void onDownloadError(final DRMError error) {

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (contentListener != null) {
							contentListener.error(DRMContentImpl.this, new DRMContentListener.DRMErrorReport(error));
						}
						if (downloadEventListener != null) {
							downloadEventListener.error(DRMContentImpl.this, error);
						}
					} catch (Exception e) {
						new StringBuilder().append("Error while propagating event: ").append(e.getMessage());
					}
				}
			});
		}
	}
}
