/*
 * Hands a playable video to the connected Cast receiver and then passes control to
 * ExpandedControlsActivity. The static factory packs the asset, details, entitlement and flags
 * into extras. onCreate reads preferences, builds the session listener, looks up the current
 * CastSession and reports a cast attempt. The first onPostResume builds Cast metadata and
 * MediaInfo and loads them on the session's RemoteMediaClient from the saved progress. The first
 * status update opens the expanded controls and finishes this activity. The session listener is
 * registered only between onResume and onPause, and it can swap in a new session in mCastSession.
 */
package com.welravel.skystore.core.controller.ChromeCast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.controller.activity.ChromeCastSenderMetadata;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.cast.ExpandedControlsActivity;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

public class ChromeCastSenderActivity extends AppCompatActivity {

    // ---------------------------------------------------------------------------------------------
    // FIELDS
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = "ChromeCastSenderActivity";

    /**
     * Turns the progress in seconds into the milliseconds that RemoteMediaClient.load takes as its
     * start position.
     */
    private static final int MILLI_SEC_CONVERSION = 1000;

    // ---------------------------------------------------------------------------------------------
    // INTENT
    // ---------------------------------------------------------------------------------------------

    public static final String PARAM_PLAYABLE_ASSET = "playableAsset";
    public static final String PARAM_ASSET_DETAILS = "assetDetails";
    public static final String PARAM_ENTITLEMENT = "entitlement";
    public static final String PARAM_VIDEO_DETAIL = "videoDetailModel";
    public static final String PARAM_PLAY_NEXT = "playNext";
    public static final String PARAM_TV_BOXSET = "tvBoxSet";
    public static final String PARAM_IS_TRAILER = "isTrailer";
    /**
     * Not set by getCastingPlayerActivityIntent; this class uses it only on the intent it sends to
     * ExpandedControlsActivity, where it carries the asset id instead of the whole asset.
     */
    public static final String PARAM_PLAYABLE_ASSET_ID = "playableAssetId";

    // ---------------------------------------------------------------------------------------------
    // MEDIA ATTRS.
    // ---------------------------------------------------------------------------------------------

    private static final String MP4_CONTENT_TYPE = "video/mp4";

    // ---------------------------------------------------------------------------------------------
    // MODULES
    // ---------------------------------------------------------------------------------------------

    private CastContext mCastContext;

    /**
     * Null when no session was active at creation and none has connected since; play() then
     * finishes without casting.
     */
    private CastSession mCastSession;

    /**
     * Built once in onCreate, so it already exists when onResume registers it.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener;

    /**
     * Kept for building the receiver's custom data when a non-trailer is loaded.
     */
    private SkyPreferences skyPreferences;

    /**
     * Read from the intent only so it can be sent on to ExpandedControlsActivity.
     */
    private VideoDetailModel videoDetailModel;

    /**
     * Chooses between the trailer and the regular analytics events, both in onCreate and in the
     * session failure callbacks.
     */
    private boolean isTrailer;

    /**
     * Makes sure the media is loaded at most once, even though onPostResume runs after every
     * resume of this instance.
     */
    private boolean mediaLoadRequested;

    //Used during Analytics calls
    private AssetPlayable assetPlayable;

    /**
     * Builds the launch intent; every parcelable extra is read back with getParcelableExtra in
     * onCreate or onPostResume, and entitlement, playNext and tvBoxSet are put in but not read in
     * this class.
     */
    public static Intent getCastingPlayerActivityIntent(final Context context,
                                                        final AssetPlayable playableAsset, final AssetDetailModel assetDetails,
                                                        final Entitlement entitlement, final VideoDetailModel videoDetailModel,
                                                        final PlayNext playNext, final boolean tvBoxSet, final boolean isTrailer) {

        final Intent intent = new Intent(context, ChromeCastSenderActivity.class);

        intent.putExtra(PARAM_PLAYABLE_ASSET, playableAsset);
        intent.putExtra(PARAM_ASSET_DETAILS, assetDetails);
        intent.putExtra(PARAM_ENTITLEMENT, entitlement);
        intent.putExtra(PARAM_VIDEO_DETAIL, videoDetailModel);
        intent.putExtra(PARAM_PLAY_NEXT, playNext);
        intent.putExtra(PARAM_TV_BOXSET, tvBoxSet);
        intent.putExtra(PARAM_IS_TRAILER, isTrailer);

        return intent;
    }

    // ---------------------------------------------------------------------------------------------
    // ACTIVITY LIFECYCLE
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        skyPreferences =SkyPreferencesModule.skyPreferences();
            MainAppModule.mainApp().requestOrientation(this);
        // Must come before the session listener is first used, since onResume registers
        // mSessionManagerListener and would otherwise pass null.
        setupCastListener();
        mCastContext = MainChromeCastApp.getInstance().getCastContext(this);
        // May be null when nothing is connected yet; a later onSessionStarted or onSessionResumed
        // can still fill it in before play() checks it.
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

        isTrailer = getIntent().getBooleanExtra(PARAM_IS_TRAILER, false);
        // Stored in the field so analytics calls can use it; play() takes its own parameter of the
        // same name, which hides this field inside that method.
        assetPlayable = getIntent().getParcelableExtra(PARAM_PLAYABLE_ASSET);
        videoDetailModel = getIntent().getParcelableExtra(PARAM_VIDEO_DETAIL);


        // Only the attempt is reported here; success is reported later by ChromeCastAnalytics in
        // play().
        if (isTrailer) {
            AnalyticsModule.firebaseAnalytics().playbackCastTrailerAttempt(assetPlayable);
        } else
            AnalyticsModule.firebaseAnalytics().playbackCastAttempt(assetPlayable);

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Pairs with the registration in onResume, so session events are not delivered while the
        // activity is paused.
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    protected void onResume() {

        // Registered before super.onResume so session changes that happen as the activity comes
        // back are already heard.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);

        super.onResume();
    }

    @Override
    protected void onPostResume() {

        // Runs after onResume, so the session listener is in place before the load starts.
        super.onPostResume();

        if (mediaLoadRequested) {
            return;
        }
        // Set before the load is even tried, so a failed or finished attempt is not retried on the
        // next resume.
        mediaLoadRequested = true;

        final AssetPlayable asset = getIntent().getParcelableExtra(PARAM_PLAYABLE_ASSET);
        final AssetDetailModel assetDetails = getIntent().getParcelableExtra(PARAM_ASSET_DETAILS);

        // This runs on the first resume only, and it reads the asset from the intent.
        play(asset, assetDetails, getIntent().getBooleanExtra(PARAM_IS_TRAILER, false));
    }

    // ---------------------------------------------------------------------------------------------
    // PRIVATE
    // ---------------------------------------------------------------------------------------------

    private void play(final AssetPlayable assetPlayable, final AssetDetailModel assetDetails, final boolean isTrailer) {

        // No active session means there is nowhere to send the video, so the activity closes
        // without loading anything.
        if (mCastSession == null) {

            finish();

            return;
        }

        // Clears the "chromecastExternalPlay" flag before this app starts its own playback on the
        // receiver.
        SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("chromecastExternalPlay", false);
        // Requires a non-null session, which the check above ensures; the device's model name
        // comes from that session.
        ChromeCastAnalytics.sendChromeCastPlaying(
                assetPlayable.getTitle(),
                assetPlayable.getPurchaseStatus().name(),
                mCastSession.getCastDevice().getModelName());

        // METADATA
        final MediaMetadata metadata = createMediaMetadata(assetPlayable, assetDetails);

        final MediaInfo mediaInfo = createMediaInfo(metadata, assetPlayable.getVideoSourceUrl());

        loadRemoteMediaClient(mediaInfo, assetPlayable, isTrailer);
    }

    private MediaMetadata createMediaMetadata(final AssetPlayable assetPlayable, final AssetDetailModel assetDetails) {

        // Always tagged as a movie, for trailers too; the title comes from the asset and the
        // subtitle from the details' short synopsis.
        final MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        metadata.putString(MediaMetadata.KEY_TITLE, assetPlayable.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, assetDetails.getShortSynopsis());

        final String imageUrl = getImageUrl(assetDetails.getImageLink());

        Log.d(TAG, String.format("ImageUrl: %s", imageUrl));

        // Only one image is attached, the Chromecast packshot built from the details' image link.
        metadata.addImage(new WebImage(Uri.parse(imageUrl)));

        return metadata;
    }

    private String getImageUrl(final Optional<HypermediaLink> optionalImageLink) {

        // The image link is optional, so this passes the Optional straight to the generator, which
        // decides the URL for an absent link.
        return
                ImageUrlGeneratorModule
                        .imageUrlGenerator()
                        .getPackshotURL(optionalImageLink, ConfigUI.PackshotType.packshotChromecast);
    }

    private MediaInfo createMediaInfo(final MediaMetadata metadata, final String videoSourceUrl) {

        // The video source URL serves as the content id; the stream is sent as buffered MP4, not
        // live.
        return new MediaInfo.Builder(videoSourceUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(MP4_CONTENT_TYPE)
                .setMetadata(metadata)
                .build();
    }

    private void loadRemoteMediaClient(final MediaInfo mediaInfo,
                                       final AssetPlayable assetPlayable,
                                       final boolean isTrailer) {

        // The session's remote media client can be null, and without it no load can be sent, so
        // the activity closes instead.
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        if (remoteMediaClient == null) {

            finish();

            return;
        }

        // Waits for the receiver's first status report as the sign that the load request has been
        // acted on.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {

            @Override
            public void onStatusUpdated() {

                Log.i(TAG, String.format("RemoteMediaClient.Listener.onStatusUpdated()"));
                // Carries only the asset id, the video detail model and the trailer flag; the
                // expanded controls screen receives no other intent data from here.
                final Intent intent = new Intent(ChromeCastSenderActivity.this, ExpandedControlsActivity.class);
                intent.putExtra(PARAM_PLAYABLE_ASSET_ID, assetPlayable.getAssetId());
                intent.putExtra(PARAM_VIDEO_DETAIL, videoDetailModel);
                intent.putExtra(PARAM_IS_TRAILER, isTrailer);
                startActivity(intent);

                // Removed after the first call so later status updates cannot open
                // ExpandedControlsActivity a second time.
                remoteMediaClient.removeListener(this);

                // Finishes the sender screen so that going back from the expanded controls does
                // not land here again.
                finish();
            }

            @Override
            public void onMetadataUpdated() {
                Log.i(TAG, String.format("RemoteMediaClient.Listener.onMetadataUpdated()"));
            }

            @Override
            public void onQueueStatusUpdated() {
                Log.i(TAG, String.format("RemoteMediaClient.Listener.onQueueStatusUpdated()"));
            }

            @Override
            public void onPreloadStatusUpdated() {
                Log.i(TAG, String.format("RemoteMediaClient.Listener.onPreloadStatusUpdated()"));
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                Log.i(TAG, String.format("RemoteMediaClient.Listener.onSendingRemoteMediaRequest()"));
            }

            @Override
            public void onAdBreakStatusUpdated() {
                Log.i(TAG, String.format("RemoteMediaClient.Listener.onAdBreakStatusUpdated()"));
            }
        });

        // For example, a saved progress of 125 seconds gives 125 × 1000 = 125000 ms, so playback
        // resumes 2 min 5 s in; a progress of 0 starts from the beginning.
        final int startPoint = assetPlayable.getProgress().getProgressSeconds() * MILLI_SEC_CONVERSION;

        // Autoplay is true; custom data from ChromeCastSenderMetadata is sent only for full
        // titles, and trailers are loaded with null custom data.
        remoteMediaClient.load(mediaInfo, true, startPoint, !isTrailer? ChromeCastSenderMetadata.createCustomData(skyPreferences, this, assetPlayable) : null)
                .addStatusListener(result -> {
                    // The load result status is only logged; failures here do not finish the
                    // activity or report analytics.
                    Log.i(TAG, String.format("addStatusListener(RemoteMediaClient.MediaChannelResult) [status:%s]", result.getStatus()));
                });
    }

    // ---------------------------------------------------------------------------------------------
    // LISTENERS
    // ---------------------------------------------------------------------------------------------

    private void setupCastListener() {

        // Turns session lifecycle events into two outcomes: a connect that adopts the new session,
        // and a disconnect that only refreshes the menu.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(final CastSession session, final int error) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionEnded(error:%s)", error));

                // Session end is handled the same way as a failed start or resume, without an
                // error report.
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(final CastSession session, final boolean wasSuspended) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionResumed(wasSuspended:%s)", wasSuspended));

                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(final CastSession session, final int error) {

                // The same message is logged and sent to analytics, as a trailer error or a
                // playback error depending on isTrailer.
                final String errorMessage = String.format("SessionManagerListener.onSessionResumeFailed(error:%s)", error);
                Log.e(TAG, errorMessage);
                if (isTrailer) {
                    AnalyticsModule.firebaseAnalytics().playbackCastTrailerError(TAG, errorMessage);
                } else
                    AnalyticsModule.firebaseAnalytics().playbackCastError(TAG, errorMessage);
                // After a failed resume, mCastSession keeps whatever value it had, because
                // onApplicationDisconnected does not clear it.
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(final CastSession session, final String sessionId) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionStarted(sessionId:%s)", sessionId));

                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(final CastSession session, final int error) {

                final String errorMessage = String.format("SessionManagerListener.onSessionStartFailed(error:%s)", error);
                Log.e(TAG, errorMessage);
                if (isTrailer) {
                    AnalyticsModule.firebaseAnalytics().playbackCastTrailerError(TAG, errorMessage);
                } else
                    AnalyticsModule.firebaseAnalytics().playbackCastError(TAG, errorMessage);

                onApplicationDisconnected();
            }

            // The starting, ending, resuming and suspended callbacks below only log; none of them
            // changes mCastSession or the menu.
            @Override
            public void onSessionStarting(final CastSession session) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionStarting"));
            }

            @Override
            public void onSessionEnding(final CastSession session) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionEnding"));
            }

            @Override
            public void onSessionResuming(final CastSession session, final String sessionId) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionResuming(sessionId:%s)", sessionId));
            }

            @Override
            public void onSessionSuspended(final CastSession session, final int reason) {

                Log.i(TAG, String.format("SessionManagerListener.onSessionSuspended(reason:%s)", reason));
            }

            private void onApplicationConnected(final CastSession castSession) {

                Log.i(TAG, String.format("SessionManagerListener.onApplicationConnected()"));

                // Replacing the field lets a later play() use the session that has just connected,
                // even if the one looked up in onCreate was null.
                mCastSession = castSession;

                // Asks the activity to rebuild its options menu so it matches the new connection
                // state.
                invalidateOptionsMenu();
            }


            private void onApplicationDisconnected() {

                Log.i(TAG, String.format("SessionManagerListener.onApplicationDisconnected()"));

                // Refreshes the menu only; mCastSession is left as it was.
                invalidateOptionsMenu();
            }
        };
    }

}
