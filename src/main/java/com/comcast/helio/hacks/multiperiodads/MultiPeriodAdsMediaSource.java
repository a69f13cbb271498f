/*
 * Wraps one content source, builds a child source for each ad on demand, and merges them into the
 * timeline the player sees. Preparing posts a task that carries a new AdRequest to the main
 * looper. The ads loader's states come back through that AdRequest, which posts them to the player
 * thread and into onAdPlaybackState. That method sizes the holder grid, gives waiting holders
 * their ad sources and republishes the timeline. Ad periods are kept in AdMediaSourceHolder slots
 * that are created lazily and dropped with their last period. Each content or ad timeline refresh
 * rebuilds the published timeline: split per content period when the split fits, otherwise the
 * content alone.
 */
package com.comcast.helio.hacks.multiperiodads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MaskingMediaPeriod;
import androidx.media3.exoplayer.source.MaskingMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.ranges.LongRange;

/**
 * Inserts the ads of one ad playback state into content that may have several periods (a
 * multi-period DASH stream), as media3's AdsMediaSource does for single-period content. The ads
 * loader ({@link MultiPeriodAdsPlayer}) hands over one ad playback state whose ad group times are
 * positions in the content's window; it is split into one state per content period
 * ({@link MultiPeriodTimelineHelper}), each with the groups of the periods before it as played
 * placeholders, so that an ad's group index is the same in every period and in the loader's state.
 * The content plays without ads until the loader's first state arrives.
 */
public final class MultiPeriodAdsMediaSource extends CompositeMediaSource<MediaSource.MediaPeriodId> {

  /** An ad that failed to load, as the ads loader reports it to its listener. */
  public static final class AdLoadInfo extends IOException {

    private AdLoadInfo(Exception cause) {
      super(cause);
    }

    /**
     * Wraps any exception so it can go where an IOException is expected, such as the loadError
     * reports in this class.
     */
    public static AdLoadInfo fromException(Exception error) {
      return new AdLoadInfo(error);
    }
  }

  // Identifies the content "child" source.
  private static final MediaPeriodId CONTENT_ID = new MediaPeriodId(/* periodUid= */ new Object());

  /**
   * With lazy preparation off, the content source prepares as soon as it is prepared as a child,
   * so its timeline can arrive before any period is asked for.
   */
  private final MaskingMediaSource contentMediaSource;
  private final Object adsId;
  private final MediaSource.Factory adMediaSourceFactory;
  private final MultiPeriodAdsPlayer adsLoader;
  private final Handler mainHandler;
  /**
   * A scratch Period that getDurationUs reuses on every call, so it is filled and read on one
   * thread at a time.
   */
  private final Timeline.Period period;

  // Accessed on the player thread.
  @Nullable private AdRequest componentListener;
  @Nullable private Timeline contentTimeline;
  @Nullable private AdPlaybackState adPlaybackState;
  /**
   * Indexed [adGroupIndex][adIndexInAdGroup], and a null slot means no holder. onAdPlaybackState
   * grows the outer array to the loader's group count, and createPeriod grows each row as ads are
   * requested.
   */
  private AdMediaSourceHolder[][] adMediaSourceHolders;

  public MultiPeriodAdsMediaSource(
      MediaSource contentMediaSource,
      Object adsId,
      MediaSource.Factory adMediaSourceFactory,
      MultiPeriodAdsPlayer adsLoader) {
    this.contentMediaSource =
        new MaskingMediaSource(contentMediaSource, /* useLazyPreparation= */ false);
    this.adsId = adsId;
    this.adMediaSourceFactory = adMediaSourceFactory;
    this.adsLoader = adsLoader;
    // Calls into the ads loader are posted here, on the main looper, whatever thread the source
    // runs on.
    mainHandler = new Handler(Looper.getMainLooper());
    period = new Timeline.Period();
    // Stays empty until the first ad state arrives. Until then createPeriod never takes the ad
    // path, because adPlaybackState is still null.
    adMediaSourceHolders = new AdMediaSourceHolder[0][];
    // Tells the loader which content types the factory can build, so it offers only ads this
    // source can play.
    adsLoader.setSupportedContentTypes(adMediaSourceFactory.getSupportedTypes());
  }

  @Override
  public MediaItem getMediaItem() {
    return contentMediaSource.getMediaItem();
  }

  public Object getAdsId() {
    return adsId;
  }

  @Override
  protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
    super.prepareSourceInternal(mediaTransferListener);
    // Bound to the looper of the thread preparing the source. Ad states that the loader reports
    // are posted to this handler.
    AdRequest componentListener = new AdRequest(this, Util.createHandlerForCurrentLooper());
    this.componentListener = componentListener;
    // The content is prepared before the loader is started, so a content timeline can exist before
    // the first ad state.
    prepareChildSource(CONTENT_ID, contentMediaSource);
    // A new listener is made on each prepare, and releaseSourceInternal stops it, so a listener
    // left from an earlier prepare is never reused.
    mainHandler.post(new MultiPeriodAdsTask(this, componentListener, 0));
  }

  /** Starts the ads loader for this source (on the main thread). */
  static void processAdRequest(MultiPeriodAdsMediaSource owner, AdRequest request) {
    // Hands the loader this source, its ads id and the request, which is the listener the loader
    // reports its states and errors through.
    owner.adsLoader.onPeriodPrepared(owner, owner.adsId, request);
  }

  /** Stops the ads loader for this source (on the main thread). */
  static void completeAdRequest(MultiPeriodAdsMediaSource owner, AdRequest request) {
    owner.adsLoader.addListener(owner, request);
  }

  @Override
  public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
    // An ad id that arrives before any ad state falls through to the content path below. The ad
    // path relies on adGroupIndex being below the grid length, which matches the loader's group
    // count.
    if (adPlaybackState != null && id.isAd()) {
      int adGroupIndex = id.adGroupIndex;
      int adIndexInAdGroup = id.adIndexInAdGroup;
      // Grows the row on demand. For example, asking for ad 3 of group 2 when that row has length
      // 1 copies it to length 4, with slots 1 to 3 null.
      if (adMediaSourceHolders[adGroupIndex].length <= adIndexInAdGroup) {
        adMediaSourceHolders[adGroupIndex] =
            Arrays.copyOf(adMediaSourceHolders[adGroupIndex], adIndexInAdGroup + 1);
      }
      @Nullable
      AdMediaSourceHolder adMediaSourceHolder = adMediaSourceHolders[adGroupIndex][adIndexInAdGroup];
      if (adMediaSourceHolder == null) {
        adMediaSourceHolder = new AdMediaSourceHolder(id);
        adMediaSourceHolders[adGroupIndex][adIndexInAdGroup] = adMediaSourceHolder;
        // A new holder can get its media source at once if the current state already names a media
        // item for its slot.
        maybeUpdateAdMediaSources();
      }
      return adMediaSourceHolder.createMediaPeriod(id, allocator, startPositionUs);
    }
    // Content periods are masking periods fed by the content's masking source and created with the
    // player's own id.
    MaskingMediaPeriod mediaPeriod = new MaskingMediaPeriod(id, allocator, startPositionUs);
    mediaPeriod.setMediaSource(contentMediaSource);
    mediaPeriod.createPeriod(id);
    return mediaPeriod;
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
    // Every period this source returns is a MaskingMediaPeriod, so the cast holds.
    MaskingMediaPeriod maskingMediaPeriod = (MaskingMediaPeriod) mediaPeriod;
    MediaPeriodId id = maskingMediaPeriod.id;
    if (id.isAd()) {
      AdMediaSourceHolder adMediaSourceHolder =
          adMediaSourceHolders[id.adGroupIndex][id.adIndexInAdGroup];
      adMediaSourceHolder.releaseMediaPeriod(maskingMediaPeriod);
      // When a holder's last period is released, its child source is released and its slot is
      // cleared, so a later request for that ad builds a fresh holder.
      if (adMediaSourceHolder.isInactive()) {
        adMediaSourceHolder.release();
        adMediaSourceHolders[id.adGroupIndex][id.adIndexInAdGroup] = null;
      }
    } else {
      maskingMediaPeriod.releasePeriod();
    }
  }

  @Override
  protected void releaseSourceInternal() {
    super.releaseSourceInternal();
    // The listener is read and cleared before stopping, so loader callbacks that arrive later find
    // it stopped.
    AdRequest componentListener = this.componentListener;
    this.componentListener = null;
    if (componentListener != null) {
      // Stopping first drops any ad state already posted to the player handler, so none reaches
      // the released source.
      componentListener.stop();
      mainHandler.post(new MultiPeriodAdsTask(this, componentListener, 1));
    }
    // Clearing these lets a later prepare start over, with the content playing without ads until
    // the loader's first state.
    contentTimeline = null;
    adPlaybackState = null;
    adMediaSourceHolders = new AdMediaSourceHolder[0][];
  }

  @Override
  protected void onChildSourceInfoRefreshed(
      MediaPeriodId childSourceId, MediaSource mediaSource, Timeline newTimeline) {
    // Ad children are prepared under their holder's ad id, so the group and ad indexes in the
    // child id find the holder.
    if (childSourceId.isAd()) {
      adMediaSourceHolders[childSourceId.adGroupIndex][childSourceId.adIndexInAdGroup]
          .handleSourceInfoRefresh(newTimeline);
    } else {
      contentTimeline = newTimeline;
    }
    maybeUpdateSourceInfo();
  }

  @Override
  protected MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(
      MediaPeriodId childSourceId, MediaPeriodId mediaPeriodId) {
    // The content's child id is CONTENT_ID, so the content's own period id is passed on.
    return childSourceId.isAd() ? childSourceId : mediaPeriodId;
  }

  private void onAdPlaybackState(AdPlaybackState adPlaybackState) {
    // The grid only grows. For example, going from 2 groups to 4 adds empty rows for groups 2 and
    // 3, while groups 0 and 1 keep their holders.
    int previousCount = adMediaSourceHolders.length;
    if (adPlaybackState.adGroupCount > previousCount) {
      adMediaSourceHolders = Arrays.copyOf(adMediaSourceHolders, adPlaybackState.adGroupCount);
      for (int i = previousCount; i < adMediaSourceHolders.length; i++) {
        adMediaSourceHolders[i] = new AdMediaSourceHolder[0];
      }
    }
    this.adPlaybackState = adPlaybackState;
    // Sources come first so that holders already requested get their ads before the timeline is
    // republished.
    maybeUpdateAdMediaSources();
    maybeUpdateSourceInfo();
  }

  private void maybeUpdateAdMediaSources() {
    @Nullable AdPlaybackState adPlaybackState = this.adPlaybackState;
    if (adPlaybackState == null) {
      return;
    }
    for (int adGroupIndex = 0; adGroupIndex < adMediaSourceHolders.length; adGroupIndex++) {
      AdPlaybackState.AdGroup adGroup = adPlaybackState.getAdGroup(adGroupIndex);
      for (int adIndexInAdGroup = 0;
          adIndexInAdGroup < adMediaSourceHolders[adGroupIndex].length;
          adIndexInAdGroup++) {
        @Nullable
        AdMediaSourceHolder adMediaSourceHolder = adMediaSourceHolders[adGroupIndex][adIndexInAdGroup];
        // Rows can be longer than the group's media items because rows grow with period requests.
        // A holder whose item is still null waits for a later state.
        if (adMediaSourceHolder != null
            && !adMediaSourceHolder.hasMediaSource()
            && adIndexInAdGroup < adGroup.mediaItems.length) {
          @Nullable MediaItem adMediaItem = adGroup.mediaItems[adIndexInAdGroup];
          if (adMediaItem != null) {
            adMediaSourceHolder.initializeWithMediaSource(
                adMediaSourceFactory.createMediaSource(adMediaItem), adMediaItem);
          }
        }
      }
    }
  }

  /**
   * Publishes the content timeline, with each period carrying its share of the ads once the ads
   * loader has given a state.
   */
  private void maybeUpdateSourceInfo() {
    @Nullable Timeline contentTimeline = this.contentTimeline;
    // Nothing is published until the content's timeline is known.
    if (contentTimeline == null) {
      return;
    }
    @Nullable AdPlaybackState adPlaybackState = this.adPlaybackState;
    // Without a state, or with a state that has no groups, the content timeline is published
    // unchanged.
    if (adPlaybackState == null || adPlaybackState.adGroupCount == 0) {
      refreshSourceInfo(contentTimeline);
      return;
    }
    // Durations from prepared ad sources take the place of the loader's durations before the state
    // is split.
    long[][] adDurationsUs = getAdDurationsUs(adPlaybackState);
    HelioAdPlaybackState allAds =
        new HelioAdPlaybackState(adPlaybackState.withAdDurationsUs(adDurationsUs));
    // The content timeline's period bounds are matched against the ad group times to find each
    // period's share of the groups.
    List<LongRange> periodBounds = new TimelinePeriods(contentTimeline).getPeriodBounds();
    List<PeriodAdOffset> periodAdOffsets =
        PeriodAdOffset.Companion.createFromPeriods(periodBounds, allAds.getAdGroupTimesUs());
    MultiPeriodTimelineHelper helper =
        new MultiPeriodTimelineHelper(
            PartialAdPlaybackStateInfo.Companion.createForPeriods(
                allAds, adDurationsUs, periodAdOffsets));
    // If the helper reports that the split does not fit the state's group counts, the content is
    // published without ads.
    if (!helper.fitsAdGroupCounts(allAds.getState())) {
      refreshSourceInfo(contentTimeline);
      return;
    }
    // Each content period gets its own ad state, keyed by adsId.
    refreshSourceInfo(
        new MultiPeriodAdsTimeline(contentTimeline, helper.createAdPlaybackStates(adsId, allAds)));
  }

  /**
   * The durations of the ads: an ad's own source's once it is known, else the loader's.
   */
  private long[][] getAdDurationsUs(AdPlaybackState adPlaybackState) {
    // For example, suppose the loader gives [15 s, unset] and the row holds a holder whose
    // timeline says 14.8 s, then null, then a holder with no timeline. The result has length 3 and
    // reads [14.8 s, unset, unset].
    long[][] adDurationsUs = new long[adPlaybackState.adGroupCount][];
    for (int i = 0; i < adPlaybackState.adGroupCount; i++) {
      long[] given = adPlaybackState.getAdGroup(i).durationsUs;
      // A group with no row yet uses only the loader's durations.
      AdMediaSourceHolder[] holders =
          i < adMediaSourceHolders.length ? adMediaSourceHolders[i] : new AdMediaSourceHolder[0];
      // A row can be longer than the loader's durations when more ads were requested than it has
      // timed.
      long[] durations = new long[Math.max(given.length, holders.length)];
      for (int j = 0; j < durations.length; j++) {
        long known = j < holders.length && holders[j] != null ? holders[j].getDurationUs() : C.TIME_UNSET;
        durations[j] = known != C.TIME_UNSET ? known : (j < given.length ? given[j] : C.TIME_UNSET);
      }
      adDurationsUs[i] = durations;
    }
    return adDurationsUs;
  }

  /** The listener the ads loader reports its ad playback states and ad load errors to. */
  static final class AdRequest implements MultiPeriodAdsPlayer.MultiPeriodAdsListener {

    private final MultiPeriodAdsMediaSource source;
    private final Handler playerHandler;
    /**
     * Volatile because stop() sets it while the callbacks below can run on another thread.
     */
    private volatile boolean stopped;

    AdRequest(MultiPeriodAdsMediaSource source, Handler playerHandler) {
      this.source = source;
      this.playerHandler = playerHandler;
    }

    void stop() {
      stopped = true;
      // Passing null removes every pending post on the player handler, including ad states that
      // are queued but not yet handled.
      playerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAdPlaybackState(AdPlaybackState adPlaybackState) {
      if (stopped) {
        return;
      }
      // Moves the state to the player thread, where the source's fields are touched.
      playerHandler.post(new MultiPeriodAdsAction(this, adPlaybackState, 1));
    }

    /** Takes the loader's new state (on the player thread). */
    static void handleAdUpdate(AdRequest request, AdPlaybackState adPlaybackState) {
      // Checked again on the player thread because the source may have been released after the
      // post.
      if (request.stopped) {
        return;
      }
      request.source.onAdPlaybackState(adPlaybackState);
    }

    @Override
    public void onLoadStarted(AdLoadInfo adLoadInfo, DataSpec dataSpec) {
      if (stopped) {
        return;
      }
      // The load is reported on the source's event dispatcher as a canceled ad load error with no
      // period id.
      source
          .createEventDispatcher(/* mediaPeriodId= */ null)
          .loadError(
              new LoadEventInfo(LoadEventInfo.getNewId(), dataSpec, SystemClock.elapsedRealtime()),
              C.DATA_TYPE_AD,
              adLoadInfo,
              /* wasCanceled= */ true);
    }
  }

  /** Tells the ads loader when an ad's period has prepared, or failed to. */
  static final class AdPeriod implements MaskingMediaPeriod.PrepareListener {

    private final MultiPeriodAdsMediaSource source;
    private final MediaItem adMediaItem;

    AdPeriod(MultiPeriodAdsMediaSource source, MediaItem adMediaItem) {
      this.source = source;
      this.adMediaItem = adMediaItem;
    }

    @Override
    public void onPrepareComplete(MediaPeriodId mediaPeriodId) {
      // Posted to the main thread, where the loader is called with the prepared ad's group and ad
      // indexes.
      source.mainHandler.post(new MultiPeriodAdsAction(this, mediaPeriodId, 0));
    }

    /** Reports the prepared ad to the ads loader (on the main thread). */
    static void handleMediaPeriod(AdPeriod adPeriod, MediaPeriodId mediaPeriodId) {
      adPeriod.source.adsLoader.onPeriodEnded(
          adPeriod.source, mediaPeriodId.adGroupIndex, mediaPeriodId.adIndexInAdGroup);
    }

    @Override
    public void onPrepareError(MediaPeriodId mediaPeriodId, IOException exception) {
      // The failure is reported twice: as a load error on the player's event dispatcher for that
      // period, with the ad item's URI, and to the loader on the main thread.
      source
          .createEventDispatcher(mediaPeriodId)
          .loadError(
              new LoadEventInfo(
                  LoadEventInfo.getNewId(),
                  new DataSpec(adMediaItem.localConfiguration.uri),
                  SystemClock.elapsedRealtime()),
              C.DATA_TYPE_AD,
              AdLoadInfo.fromException(exception),
              /* wasCanceled= */ true);
      source.mainHandler.post(
          () ->
              source.adsLoader.onLoadError(
                  source,
                  mediaPeriodId.adGroupIndex,
                  mediaPeriodId.adIndexInAdGroup,
                  exception));
    }
  }

  /** One ad's source and the periods played from it. */
  private final class AdMediaSourceHolder {

    /**
     * The id of the first period requested for this ad. It serves as the child id for both
     * prepareChildSource and releaseChildSource.
     */
    private final MediaPeriodId id;
    private final List<MaskingMediaPeriod> activeMediaPeriods;
    @Nullable private MediaItem adMediaItem;
    @Nullable private MediaSource adMediaSource;
    /**
     * Null until the ad source's first timeline arrives through onChildSourceInfoRefreshed.
     */
    @Nullable private Timeline timeline;

    AdMediaSourceHolder(MediaPeriodId id) {
      this.id = id;
      activeMediaPeriods = new ArrayList<>();
    }

    /**
     * Periods requested before the source existed get it now. The child's timeline then comes back
     * through onChildSourceInfoRefreshed into handleSourceInfoRefresh.
     */
    void initializeWithMediaSource(MediaSource adMediaSource, MediaItem adMediaItem) {
      this.adMediaSource = adMediaSource;
      this.adMediaItem = adMediaItem;
      for (MaskingMediaPeriod maskingMediaPeriod : activeMediaPeriods) {
        maskingMediaPeriod.setMediaSource(adMediaSource);
        maskingMediaPeriod.setPrepareListener(new AdPeriod(MultiPeriodAdsMediaSource.this, adMediaItem));
      }
      prepareChildSource(id, adMediaSource);
    }

    MediaPeriod createMediaPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
      MaskingMediaPeriod maskingMediaPeriod = new MaskingMediaPeriod(id, allocator, startPositionUs);
      activeMediaPeriods.add(maskingMediaPeriod);
      if (adMediaSource != null) {
        maskingMediaPeriod.setMediaSource(adMediaSource);
        maskingMediaPeriod.setPrepareListener(new AdPeriod(MultiPeriodAdsMediaSource.this, adMediaItem));
      }
      // Until the ad's timeline is known, creating the real period waits for
      // handleSourceInfoRefresh. The period takes the uid of the ad timeline's first period and
      // the window sequence number of the request.
      if (timeline != null) {
        Object periodUid = timeline.getUidOfPeriod(/* periodIndex= */ 0);
        maskingMediaPeriod.createPeriod(new MediaPeriodId(periodUid, id.windowSequenceNumber));
      }
      return maskingMediaPeriod;
    }

    void handleSourceInfoRefresh(Timeline timeline) {
      // Only the first timeline creates the waiting periods. Later refreshes just replace the
      // timeline, because each period is created once.
      if (this.timeline == null) {
        Object periodUid = timeline.getUidOfPeriod(/* periodIndex= */ 0);
        for (MaskingMediaPeriod mediaPeriod : activeMediaPeriods) {
          mediaPeriod.createPeriod(new MediaPeriodId(periodUid, mediaPeriod.id.windowSequenceNumber));
        }
      }
      this.timeline = timeline;
    }

    /**
     * Unset until the ad's timeline arrives. getAdDurationsUs then falls back to the loader's
     * duration.
     */
    long getDurationUs() {
      return timeline == null
          ? C.TIME_UNSET
          : timeline.getPeriod(/* periodIndex= */ 0, period).getDurationUs();
    }

    void releaseMediaPeriod(MaskingMediaPeriod maskingMediaPeriod) {
      activeMediaPeriods.remove(maskingMediaPeriod);
      maskingMediaPeriod.releasePeriod();
    }

    void release() {
      // A child is prepared only in initializeWithMediaSource, so a holder that never got a source
      // has no child to release.
      if (hasMediaSource()) {
        releaseChildSource(id);
      }
    }

    boolean hasMediaSource() {
      return adMediaSource != null;
    }

    boolean isInactive() {
      return activeMediaPeriods.isEmpty();
    }
  }
}
