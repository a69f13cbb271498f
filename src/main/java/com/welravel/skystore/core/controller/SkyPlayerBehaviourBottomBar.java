/*
 * Drives the bottom control bar: play/pause button, a seek bar in seconds with buffered secondary
 * progress, a remaining-time text, and a marker and bar that follow the thumb. onActivityCreate
 * binds the views and stores the controller, and must come before the other callbacks, which all
 * use those views. The seek bar listener is attached on resume and removed on pause.
 * onPlaybackTime enables the seek bar, sets its range and advances it; the listener shows the
 * dragged position and seeks the controller when a drag ends. The button toggles play/pause during
 * playback and restarts the content once the end is reached.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.widget.SkySeekBar;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.util.TimeUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SkyPlayerBehaviourBottomBar implements SkyPlayerBehaviour {
    /**
     * Set at the end of onActivityCreate; the seek bar listener reads it, so seek events before
     * creation would see null.
     */
    public SkyPlayerController controller;

    private FrameLayout bottomControlPanel;
    private SkySeekBar seekBar;
    private TextView seekingPositionMarker;
    private TextView timeRemainingText;
    private ImageButton buttonPlayPause;
    private View currentPositionBar;
    /**
     * True between the start and end of a user drag on the seek bar; while set, playback ticks
     * leave the thumb alone.
     */
    private boolean seekBarTracking = false;
    /**
     * Set when playback first starts; only changed to true here, and it selects the marker
     * background in showControls.
     */
    private boolean playBackStarted = false;
    /**
     * Position in seconds: starts from the saved progress, follows each seek bar change and is
     * passed to seekTo when a drag ends.
     */
    private int currentPosition;

    @Override
    public void onActivityCreate(final SkyPlayerController controller, final AssetPlayable assetPlayable, VideoDetailModel videoDetailModel) {
        Activity activity = controller.getActivity();
        this.bottomControlPanel = activity.findViewById(R.id.bottom_control_panel);
        this.seekBar = activity.findViewById(R.id.seek_position);
        this.seekingPositionMarker = activity.findViewById(R.id.txt_seeking_position);
        this.currentPositionBar = activity.findViewById(R.id.current_position_bar);
        this.timeRemainingText = activity.findViewById(R.id.txt_duration);
        this.buttonPlayPause = activity.findViewById(R.id.btn_play_pause);

        currentPosition = assetPlayable.getProgress().getProgressSeconds();
        // The saved progress is set as a percentage while the bar still has its default range;
        // onPlaybackTime later sets the maximum to the duration in seconds.
        seekBar.setProgress((int) assetPlayable.getProgress().getProgressPercentage());
        // Stays disabled until onPlaybackTime sees an initialized player, so no seek can be made
        // earlier.
        seekBar.setEnabled(false);

        buttonPlayPause.setOnClickListener(view -> {
            controller.onPlayPauseClicked();
        });
        this.controller = controller;
    }

    @Override
    public void onActivityStart(final SkyPlayerController controller) {
    }

    @Override
    public void onActivityResume(final SkyPlayerController controller) {
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    @Override
    public void onActivityPause(final SkyPlayerController controller) {
        seekBar.setOnSeekBarChangeListener(null);
    }

    @Override
    public void onPlaybackStarted(final SkyPlayerController controller, final HashMap<String, Integer> videoTrackPids,
                                  final HashMap<String, Integer> audioTrackPids) {
        playBackStarted = true;
        buttonPlayPause.setImageDrawable(controller.getActivity().getResources().getDrawable(R.drawable.ic_linear_pause));
        // Restores the play/pause action, which onPlaybackEndOfContent replaces with
        // startWatchAgain.
        buttonPlayPause.setOnClickListener(view -> controller.onPlayPauseClicked());
    }

    @Override
    public void onPlaybackStopped(final SkyPlayerController controller) {

    }

    @Override
    public void onPlaybackEndOfContent(final SkyPlayerController controller) {
        buttonPlayPause.setImageDrawable(controller.getActivity().getResources().getDrawable(R.drawable.ic_linear_play));
        // At the end the button shows the play icon and restarts the content instead of toggling
        // playback.
        buttonPlayPause.setOnClickListener(view -> controller.startWatchAgain());
    }

    @Override
    public void onPlaybackPaused(final SkyPlayerController controller) {
        buttonPlayPause.setImageDrawable(controller.getActivity().getResources().getDrawable(R.drawable.ic_linear_play));
    }

    @Override
    public void onPlaybackResumed(final SkyPlayerController controller) {
        buttonPlayPause.setImageDrawable(controller.getActivity().getResources().getDrawable(R.drawable.ic_linear_pause));
    }

    @Override
    public void onPlaybackTime(final SkyPlayerController controller, final int progressInMillis) {

        // Ticks before the player is initialized are ignored, and the bar stays disabled until
        // then.
        if (controller.isPlayerInitialized()) {
            if (!seekBar.isEnabled()) {
                seekBar.setEnabled(true);
            }

            int duration = controller.getContentDuration();
            if (duration > 0) {
                // Converts the duration to whole seconds, truncating: 5,400,500 ms gives a maximum
                // of 5400.
                int seconds = Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration)).intValue();
                seekBar.setMax(seconds);

                if (!timeRemainingText.isShown())
                    timeRemainingText.setVisibility(View.VISIBLE);

                // Remaining time is duration minus progress in milliseconds; for example 6,000,000
                // − 1,000,000 leaves 5,000,000 ms.
                timeRemainingText.setText(TimeUtils.formatMovieDurationAsString(duration - progressInMillis));

                int buffer = Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(controller.getContentBuffer())).intValue();
                // Content started with downloadandplay gets no buffer indicator, since secondary
                // progress is set only for streams.
                Boolean downloadAndPlay = controller.getActivity().getIntent() != null && controller.getActivity().getIntent().getBooleanExtra("downloadandplay", false);

                if (!downloadAndPlay) {
                    seekBar.setSecondaryProgress(buffer);
                }


                // The progress is not moved while the user is dragging the thumb.
                if (!seekBarTracking && controller.isPlayerPlaying()) {
                    // Progress is truncated to whole seconds to match the maximum, so 90,999 ms
                    // moves the thumb to 90.
                    seekBar.setProgress(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(progressInMillis)).intValue());
                }
            }
        }
    }

    @Override
    public boolean onSingleTap(final SkyPlayerController controller) {
        return false;
    }

    @Override
    public void showControls(final SkyPlayerController controller) {
        // The fade-in starts only when the bar is not already reported as shown; visibility is set
        // either way.
        if (!isControlsShown()) {
            Animation fadeIn = AnimationModule.fadeIn();
            bottomControlPanel.startAnimation(fadeIn);
            seekingPositionMarker.startAnimation(fadeIn);
        }

        bottomControlPanel.setVisibility(View.VISIBLE);
        seekingPositionMarker.setVisibility(View.VISIBLE);

        // The marker gets the grey background once playback has started and is transparent before
        // that.
        if (playBackStarted) {
            seekingPositionMarker.setBackgroundResource(R.drawable.rounded_grey_background);
        } else {
            seekingPositionMarker.setBackgroundResource(R.color.trans);
        }
    }

    @Override
    public void hideControls(final SkyPlayerController controller) {
        if (isControlsShown()) {
            bottomControlPanel.startAnimation(AnimationModule.fadeOut());
            seekingPositionMarker.startAnimation(AnimationModule.fadeOut());
        }

        bottomControlPanel.setVisibility(View.INVISIBLE);
        seekingPositionMarker.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isControlsShown() {
        // A panel that is visible but still has an animation attached counts as not shown.
        return bottomControlPanel.isShown() && bottomControlPanel.getAnimation() == null;
    }

    private void showCurrentPosition() {
        // Thumb bounds are in the seek bar's own coordinates, so the bar's x offset is added to
        // place the bar in the parent.
        Rect position = seekBar.getSeekBarThumb().getBounds();

        currentPositionBar.setTranslationX(position.centerX() + seekBar.getX());
        currentPositionBar.setVisibility(View.VISIBLE);
    }

    private void hideCurrentPosition() {
        currentPositionBar.setVisibility(View.GONE);
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar bar, final int progressInSeconds, final boolean b) {
            // Converts the seek bar's seconds to milliseconds for formatting; 95 s becomes 95,000
            // ms.
            final int progressInMillis = Long.valueOf(TimeUnit.SECONDS.toMillis(progressInSeconds)).intValue();
            currentPosition = progressInSeconds;
            seekingPositionMarker.setText(TimeUtils.formatMovieDurationAsString(progressInMillis));

            final int duration = controller.getContentDuration();
            if (duration > 0) {
                timeRemainingText.setText(TimeUtils.formatMovieDurationAsString(duration - progressInMillis));
            }

            // Keeps the position marker centred above the seek bar thumb.
            final float translationPx = SkyPlayerBehaviourBottomBar.this.seekBar.getSeekBarThumb().getBounds().centerX() + bar.getX() - seekingPositionMarker.getMeasuredWidth() / 2;
            // For example, a thumb centre of 200 px, a bar x of 40 px and a marker width of 60 px
            // give a translation of 210 px.
            seekingPositionMarker.setTranslationX(translationPx);
        }

        @Override
        public void onStartTrackingTouch(final SeekBar bar) {
            showCurrentPosition();
            seekBarTracking = true;
            // Cancels the pending auto-hide so the controls stay visible while the user drags.
            controller.cancelHideControlsDelayed();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar bar) {
            hideCurrentPosition();
            // Seeks only if a drag was started through onStartTrackingTouch, using the last second
            // set by onProgressChanged.
            if (seekBarTracking)
                controller.seekTo(currentPosition);
            seekBarTracking = false;
            controller.cancelHideControlsDelayed();
        }
    };

    @Override
    public void onError(SkyPlayerController playerController,
                        SkyPlayerController.PlayerError error,
                        String errorTitle,
                        String errorMessage) {

    }

    @Override
    public void onOpenStreamingComplete(SkyPlayerController playerController,
                                        HashMap<String, Integer> audioStreamMap,
                                        HashMap<String, Integer> subtitleStreamMap) {

    }
}
