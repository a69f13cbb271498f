/*
 * Shows the full-screen Cast controller with a close button, a custom play/pause toggle and three
 * hidden control slots. With no launch extras the session counts as resumed; otherwise extras give
 * the asset id, video details and a trailer flag. Unless a trailer was launched, a playback
 * position updater starts and later receives progress, completion and a final heartbeat. Listeners
 * attached in loadRemoteMediaClient are kept in fields so onDestroy can detach them. Back or the
 * toolbar close button stops remote playback and ends the activity.
 */
package com.welravel.skystore.core.phenix.cast;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.SkyPlaybackPositionUpdater;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.playback.PlaybackPositionModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.cast.mediarouterdialog.CustomMediaRouteDialogFactory;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.util.Log;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    private static final String TAG = "ExpandedControlsActivity";
    /**
     * Passed to addProgressListener, which takes milliseconds, so progress arrives about every 10
     * seconds.
     */
    public static final int PROGRESS_UPDATE_INTERVAL = 10000;

    /**
     * Slot indices passed to getButtonImageViewAt for the controller's configurable buttons.
     */
    private static final int BUTTON_CC_ID = 0;
    private static final int BUTTON_BACK_ID = 1;
    private static final int BUTTON_NEXT_ID = 2;

    private static final int PLAY_BUTTON_RES_ID = R.drawable.ic_linear_play;
    private static final int PAUSE_BUTTON_RES_ID = R.drawable.ic_linear_pause;

    /**
     * Set only when the activity was not launched for a trailer; code that uses it repeats the
     * same condition.
     */
    private SkyPlaybackPositionUpdater positionUpdater;
    /**
     * The client, listener, callback, session and cast listener are stored so onDestroy can remove
     * exactly what was added. They stay null when loadRemoteMediaClient returns early.
     */
    private RemoteMediaClient registeredClient;
    private RemoteMediaClient.ProgressListener registeredProgressListener;
    private RemoteMediaClient.Callback registeredCallback;
    private CastSession registeredSession;
    private Cast.Listener registeredCastListener;
    private boolean chromecastSessionResumed;
    private boolean isTrailer;
    /**
     * Last progress and duration seen by the progress listener, reused when the callback sees
     * playback finish.
     */
    private long playbackPos;
    private long duration;

    /**
     * After inflating the toolbar items, the Cast button gets a custom route dialog factory in
     * place of the default.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_items, menu);
        MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider)MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setDialogFactory(new CustomMediaRouteDialogFactory());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Missing extras mark a resumed Cast session, which has no asset id or video details.
        this.chromecastSessionResumed = extras == null;
        String playableAssetId = chromecastSessionResumed ? "" : extras.getString("playableAssetId");
        VideoDetailModel videoDetailModel = chromecastSessionResumed ? null : extras.getParcelable("videoDetailModel");
        // A resumed session is also flagged as a trailer. The test below is then true in every
        // case except a launched trailer, for which no updater is created.
        isTrailer = chromecastSessionResumed || extras.getBoolean("isTrailer");

        if(!isTrailer || this.chromecastSessionResumed) {
            this.positionUpdater = (SkyPlaybackPositionUpdater) PlaybackPositionModule.playbackPositionUpdater();
            // For a resumed session this starts with an empty asset id and a null video model.
            this.positionUpdater.startChromecastUpdater(playableAssetId, videoDetailModel);
        }

        MainAppModule.mainApp().requestOrientation(this);
        Toolbar chromecastToolbar = findViewById(R.id.toolbar);
        // Without a toolbar none of the button setup or remote-client listeners below run.
        if (chromecastToolbar != null) {
            chromecastToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_blue_1));
            // Posted, so the walk runs on a later UI-thread pass. Every ImageButton in the toolbar
            // becomes a white close icon that stops the session.
            chromecastToolbar.post(() -> ViewUtils.drillDownViewIterator(chromecastToolbar, (view) -> {
                if (view instanceof ImageButton) {
                    ImageButton imageButton = (ImageButton) view;
                    imageButton.setImageResource(R.drawable.ic_dialog_close_light);
                    imageButton.setColorFilter(Color.WHITE);
                    imageButton.setOnClickListener(view1 -> stopSessionAndClosePlayer());
                }}));

            final UIMediaController uiMediaController = getUIMediaController();
            // CC, previous and next are hidden through controllers bound to the media controller
            // rather than at once.
            hideButton(uiMediaController, BUTTON_CC_ID);
            hideButton(uiMediaController, BUTTON_BACK_ID);
            hideButton(uiMediaController, BUTTON_NEXT_ID);

            loadRemoteMediaClient();
            setupPausePlayToggle(uiMediaController);
        }
    }

    /**
     * The bound controller sets GONE on each media status update, so the button disappears once
     * status arrives.
     */
    private void hideButton(final UIMediaController uiMediaController, final int id) {
        ImageView imageView = getButtonImageViewAt(id);
        uiMediaController.bindViewToUIController(imageView, new MyCustomUIController(imageView));
    }

    private void setupPausePlayToggle(UIMediaController uiMediaController) {
        ImageButton playPauseButton = findViewById(R.id.button_play_pause_toggle);
        Drawable drawablePlay = ContextCompat.getDrawable(this, PLAY_BUTTON_RES_ID);
        Drawable drawablePause = ContextCompat.getDrawable(this,PAUSE_BUTTON_RES_ID);
        // The play drawable also serves as the stopped image. There is no loading view, and the
        // toggle stays visible when stopped.
        uiMediaController.bindImageViewToPlayPauseToggle(playPauseButton, drawablePlay, drawablePause, drawablePlay, null, false);
    }

    private void setupCCButton(UIMediaController uiMediaController) {
        ImageView ccImageView = getButtonImageViewAt(BUTTON_CC_ID);
        ccImageView.setImageResource(R.drawable.ic_linear_ellipsis);
        ccImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        uiMediaController.bindViewToClosedCaption(ccImageView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ccImageView.getLayoutParams();
        params.width = params.height = getResources().getDimensionPixelSize(R.dimen.player_control_panel_icon_language_size);
    }

    private void stopSessionAndClosePlayer() {
        // Read before stop() so an empty player can be caught after stop is requested.
        boolean currentItemAvailable = getUIMediaController().getRemoteMediaClient().getCurrentItem() != null;

        if(!isTrailer || this.chromecastSessionResumed) {
            // Sends a final heartbeat only when an updater was created in onCreate.
            this.positionUpdater.heartbeat(true);
        }

        SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("chromecastExternalPlay", true);
        getUIMediaController().getRemoteMediaClient().stop().addStatusListener(status -> {
            Log.i(TAG, String.format("getRemoteMediaClient.stop.addStatusListener [status:%s]", status.getStatus()));

            // Any stop result code other than 1 closes the activity through
            // finishWithInconsistency.
            if(status.getStatusCode() != 1) {
                finishWithInconsistency();
            }
        });

        // With no current item the activity closes straight away, without waiting for the stop
        // result.
        if(!currentItemAvailable) {
            finishWithInconsistency();
        }
    }

    /** Logs that the player is in an inconsistent state and closes the activity */
    private void finishWithInconsistency() {
        Log.e(TAG, String.format("Player was found in an inconsistent state"));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Stops remote playback before the default back handling closes the screen.
        stopSessionAndClosePlayer();
        super.onBackPressed();
    }

    /**
     * Re-hides its view on every media status change.
     */
    private  class MyCustomUIController extends UIController {
        private View mView;
        MyCustomUIController(View view) {
            mView = view;
        }
        @Override public void onMediaStatusUpdated() {
            super.onMediaStatusUpdated();
            mView.setVisibility(View.GONE);
        }
    }

    private void loadRemoteMediaClient() {
        CastContext mCastContext = MainChromeCastApp.getInstance().getCastContext(this);
        // No Cast context or session leaves all registered fields null, which onDestroy's null
        // checks allow for.
        if (null == mCastContext) {
            return;
        }
        CastSession mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        if (null == mCastSession) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        // Built in every case but attached only for a freshly launched, non-trailer playback.
        RemoteMediaClient.ProgressListener progressListener = setupProgressListener(remoteMediaClient);

        if(!isTrailer && !this.chromecastSessionResumed) {
            remoteMediaClient.addProgressListener(progressListener, PROGRESS_UPDATE_INTERVAL);
            registeredClient = remoteMediaClient;
            registeredProgressListener = progressListener;
            registeredCallback = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();
                    MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                    // Idle with reason FINISHED means playback reached the end. The last cached
                    // position and duration are then reported as complete, followed by a final
                    // heartbeat.
                    if (mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE &&
                            mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                        if(!isTrailer || chromecastSessionResumed) {
                            positionUpdater.setChromecastCurrentPosition(true, playbackPos, duration);
                            positionUpdater.heartbeat(true);
                        }
                    }
                }
            };
            remoteMediaClient.registerCallback(registeredCallback);
        }
        registeredSession = mCastSession;
        // Attached to any session found, including trailers and resumed sessions. It only logs a
        // status request on application status changes.
        registeredCastListener = new Cast.Listener() {
            @Override public void onApplicationStatusChanged() {
                Log.i(TAG, String.format("Cast.Listener.onApplicationStatusChanged()"));
                remoteMediaClient.requestStatus().addStatusListener(status -> {
                    Log.i(TAG, String.format("Cast.Listener.onApplicationStatusChanged(status.code=%s)", status.getStatusCode()));
                });
            }
        };
        mCastSession.addCastListener(registeredCastListener);
    }

    @Override
    protected void onDestroy() {
        // registeredClient is null for trailers and resumed sessions, so only listeners that were
        // actually added get removed.
        if (registeredClient != null) {
            registeredClient.removeProgressListener(registeredProgressListener);
            registeredClient.unregisterCallback(registeredCallback);
        }
        if (registeredSession != null) {
            registeredSession.removeCastListener(registeredCastListener);
        }
        super.onDestroy();
    }

    private RemoteMediaClient.ProgressListener setupProgressListener(RemoteMediaClient remoteMediaClient) {
        return new RemoteMediaClient.ProgressListener() {
            // Caches both values for the finish callback, then reports them as not yet complete.
            // For example, 65000 of 5400000 ms passes false, 65000, 5400000.
            @Override public void onProgressUpdated(long progressMs, long durationMs) {
                duration = durationMs;
                playbackPos = progressMs;
                positionUpdater.setChromecastCurrentPosition(false, progressMs, durationMs); }
        };
    }
}
