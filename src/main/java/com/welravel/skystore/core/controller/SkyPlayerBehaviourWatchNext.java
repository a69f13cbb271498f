/*
 * Drives the next-episode prompts during playback: an action-bar button, a small slider near the
 * end with an optional autoplay countdown, and a large panel once playback ends without autoplay.
 * onActivityCreate reads the autoplay preference and the next asset and its timings from the
 * activity's intent, then fills in titles and artwork; it must run before the other callbacks.
 * Each onPlaybackTime tick feeds the position into a WidgetState, built on the first tick with a
 * positive duration, whose flags decide which container is visible and when startWatchNext is
 * called. Tapping the visible slider dismisses it, which also turns autoplay off for the rest of
 * that state.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static com.welravel.skystore.core.module.MainAppModule.mainAppContext;
import static com.welravel.skystore.core.module.model.analytics.AnalyticsModule.analytics;
import static com.welravel.skystore.core.module.model.configUI.ConfigUIModule.configUI;
import static com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule.skyPreferences;
import static com.welravel.skystore.core.module.util.ImageUrlGeneratorModule.imageUrlGenerator;
import static com.welravel.skystore.core.module.util.time.TimeFormatterModule.timeFormatter;
import static com.welravel.skystore.support.arrow.optional.Optional.absent;
import static com.welravel.skystore.support.arrow.optional.Optional.fromNullable;
import static com.welravel.skystore.support.arrow.strings.Strings.isNullOrEmpty;

public class SkyPlayerBehaviourWatchNext implements SkyPlayerBehaviour {

    /**
     * 1000, used to turn the second counts from the intent and resources into milliseconds.
     */
    private final static int MILLI_SEC_CONVERSION = (int) TimeUnit.SECONDS.toMillis(1);

    private final SkyPreferences skyPreferences;
    private final AnalyticsContext analyticsContext;
    private final TimeFormatter timeFormatter;

    /**
     * Read once from the autoPlay preference; WidgetState takes a copy that it can switch off but
     * never back on.
     */
    private boolean isAutoPlayEnabled;
    private SkyResources resources;
    private AssetPlayable playableAsset;
    private View sliderContainer;
    private View mainContainer;
    private View actionBarContainer;

    /**
     * Next asset from the intent extra playNext; onActivityCreate reads its asset right away for
     * season, title and image.
     */
    private PlayNext playNext;
    /**
     * Null until the first onPlaybackTime tick with a positive content duration; the slider is
     * only ever made visible after it exists.
     */
    private WidgetState currentState = null;
    /**
     * Position in seconds from the start at which the slider appears; null or empty falls back to
     * a countdown before the end in getMillisecondsToShowSlider.
     */
    private String playNextShowInSeconds;
    /**
     * Absent when the intent has no autoPlayInSeconds; WidgetState then counts down to the media
     * duration instead.
     */
    private Optional<Integer> autoPlayInMilliseconds;
    /**
     * True when the next asset's season number is above the current box-set item number; this
     * selects the season wording in every title.
     */
    private boolean seasonChange;

    public SkyPlayerBehaviourWatchNext(AnalyticsContext analyticsContext, SkyPreferences skyPreferences, TimeFormatter timeFormatter) {
        this.analyticsContext = analyticsContext;
        this.skyPreferences = skyPreferences;
        this.timeFormatter = timeFormatter;
    }

    /**
     * Takes the three collaborators from the module singletons.
     */
    public SkyPlayerBehaviourWatchNext() {
        this(analytics(), skyPreferences(), timeFormatter());
    }

    @Override
    public void onActivityCreate(SkyPlayerController playerController, AssetPlayable playableAsset, VideoDetailModel videoDetailModel) {

        final Activity activity = playerController.getActivity();

        // Preference and intent extras are read first because the season comparison, titles and
        // image below depend on them.
        isAutoPlayEnabled = skyPreferences.getBoolean("autoPlay", false);
        resources = (SkyResources) activity.getResources();
        this.playableAsset = playableAsset;
        playNext = activity.getIntent() != null ? activity.getIntent().getParcelableExtra("playNext") : null;
        playNextShowInSeconds = activity.getIntent() != null ? activity.getIntent().getStringExtra("playNextShowInSeconds") : null;
        String playNextAutoPlayInSeconds = activity.getIntent() != null ? activity.getIntent().getStringExtra("autoPlayInSeconds") : null;
        // For example, autoPlayInSeconds of 1790 gives 1,790,000 ms; a non-numeric value makes
        // parseInt throw here.
        autoPlayInMilliseconds = !isNullOrEmpty(playNextAutoPlayInSeconds) ? Optional.of(Integer.parseInt(playNextAutoPlayInSeconds) * MILLI_SEC_CONVERSION) : absent();
        int currentSeasonNumber = playableAsset.getBoxSetItemNumber();
        this.seasonChange = playNext.getAsset().getSeasonNumber() > currentSeasonNumber;

        // The main and slider containers each hold a child with the same watch_next_content id, so
        // fireAnalytics tells the two apart by visibility. Both start hidden while the action-bar
        // button is shown.
        mainContainer = activity.findViewById(R.id.watch_next_main_container);
        mainContainer.findViewById(R.id.watch_next_content).setOnClickListener(view -> startWatchNext(playerController, view));
        mainContainer.setVisibility(View.GONE);

        sliderContainer = activity.findViewById(R.id.watch_next_slider_container);
        sliderContainer.findViewById(R.id.watch_next_content).setOnClickListener(view -> startWatchNext(playerController, view));
        sliderContainer.setVisibility(View.GONE);

        actionBarContainer = activity.findViewById(R.id.play_next_container);
        actionBarContainer.setOnClickListener(view -> startWatchNext(playerController, view));
        actionBarContainer.setVisibility(View.VISIBLE);

        // Runs after the containers are found, because both helpers look up children inside them.
        loadImageIntoView();
        setTitles(playNext, seasonChange);
    }

    private void startWatchNext(SkyPlayerController playerController, View view) {
        // Analytics are sent before the switch so the clicked widget's visibility and title text
        // are still current.
        fireAnalytics(playerController, view.getId());
        playerController.startWatchNext();
    }

    private void fireAnalytics(SkyPlayerController playerController, int id) {
        // The link name is taken from the title text view of the clicked widget
        View playNextTitle = null;
        String linkModuleName = null;

        // The slider is checked before the main panel; if neither is visible, a content click
        // sends a null module name and an empty link name.
        if (id == R.id.play_next_container) {
            playNextTitle = playerController.getActivity().findViewById(R.id.txt_play_next);
            linkModuleName = "toolbar";
        } else if (id == R.id.watch_next_content && sliderContainer.getVisibility() == View.VISIBLE) {
            playNextTitle = playerController.getActivity().findViewById(R.id.txt_watch_next_mini_title);
            linkModuleName = "visual cue";
        } else if (id == R.id.watch_next_content && mainContainer.getVisibility() == View.VISIBLE) {
            playNextTitle = playerController.getActivity().findViewById(R.id.txt_watch_next_main_title);
            linkModuleName = "expanded visual cue";
        }

        // Falls back to an empty string when no title view was matched.
        String linkText = playNextTitle != null && playNextTitle instanceof TextView ? ((TextView) playNextTitle).getText().toString() : "";

        analyticsContext
                .newContext()
                .put(AnalyticDataKey.LINK_MODULE, linkModuleName)
                .put(AnalyticDataKey.LINK_NAME, linkText)
                .trackAction();
    }

    @Override
    public void onPlaybackTime(SkyPlayerController playerController, int currentMilliSeconds) {
        int mediaDuration = playerController.getContentDuration();

        // The state is built once, on the first tick where the controller reports a positive
        // duration, so the slider time and autoplay point are fixed from then on.
        if (mediaDuration > 0 && currentState == null) {
            int smallOverlayShowTime = getMillisecondsToShowSlider(mediaDuration);

            currentState = new WidgetState(isAutoPlayEnabled, mediaDuration, smallOverlayShowTime, autoPlayInMilliseconds);
        }

        if (currentState != null) {
            // Visibility is recomputed from the state flags on every tick, so a dismissal or scrub
            // shows up at the next position report.
            currentState.update(currentMilliSeconds);

            if (currentState.isSliderActive()) {
                sliderContainer.setVisibility(View.VISIBLE);

                if (currentState.isAutoPlayEnabled()) {
                    // Example: an autoplay point of 1,790,000 ms and position 1,770,000 ms give 20
                    // seconds left, which is shown as a timed countdown.
                    int timeLeft = currentState.getTimeLeft();
                    setSliderTitleAutoPlay(timeLeft, seasonChange);
                } else {
                    setSliderTitleWatchNext();
                }
            } else {
                sliderContainer.setVisibility(View.GONE);
            }

            if (currentState.isMainActive()) {
                mainContainer.setVisibility(View.VISIBLE);
            } else {
                mainContainer.setVisibility(View.GONE);
            }

            // When the rounded time left reaches zero with autoplay still on, the next asset
            // starts from this tick. This happens before end of content whenever the autoplay
            // point is earlier than the duration.
            if (currentState.isAutoPlayEnabled() && currentState.getTimeLeft() <= 0) {
                sliderContainer.setVisibility(View.GONE);
                playerController.startWatchNext();
            }
        }
    }

    @Override
    public boolean onSingleTap(SkyPlayerController playerController) {
        // Marking the state dismissed makes the next update turn autoplay off and keeps the slider
        // hidden; returning true consumes the tap.
        if (sliderContainer.getVisibility() == View.VISIBLE) {
            currentState.setIsSliderDismissed(true);
            sliderContainer.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public void onPlaybackEndOfContent(SkyPlayerController playerController) {
        // Playback continues to the next asset only if the state still has autoplay on and the
        // slider was not dismissed. Otherwise the asset is rewound, and the large panel replaces
        // the action-bar button.
        if (currentState != null && currentState.isAutoPlayEnabled() && !currentState.isSliderDismissed()) {
            playerController.startWatchNext();
        } else {
            // Progress is reset before the asset is stored in the intent extra playableAsset, so
            // the intent carries the rewound asset.
            playableAsset.getProgress().reset();

            if (playerController.getActivity().getIntent() != null) {
                playerController.getActivity().getIntent().putExtra("playableAsset", playableAsset);
            }

            playerController.seekTo(0);
            mainContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's layout space.
            actionBarContainer.setVisibility(View.INVISIBLE);
            sliderContainer.setVisibility(View.GONE);

            // Removes any system-UI visibility listener from the decor view.
            playerController.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    /**
     * Example: a next asset numbered 3 and titled Pilot gives "3. Pilot" in both the main and
     * slider titles. The action-bar text receives the season and episode numbers as localization
     * arguments.
     */
    private void setTitles(PlayNext playNext, boolean isSeason) {
        // Big Widget
        TextView bigWidget = mainContainer.findViewById(R.id.watch_next_big_widget);
        int bigWidgetText = isSeason ? R.string.watchNextSeasonBigWidget : R.string.watchNextEpisodeBigWidget;
        bigWidget.setText(resources.getString(bigWidgetText));

        // Set asset title
        String assetTitle = String.valueOf(playNext.getAsset().getNumber()) + ". " + playNext.getAsset().getTitle();
        ((TextView) mainContainer.findViewById(R.id.txt_watch_next_main_title)).setText(assetTitle);
        ((TextView) sliderContainer.findViewById(R.id.txt_watch_next_mini_title)).setText(assetTitle);
        ((TextView) actionBarContainer.findViewById(R.id.txt_play_next)).setText(resources.getLocalizedString(R.string.playNext,
                new LocalizationLabels.Argument[]{
                        SkyLocalization.arg(R.string.seasonNumberKey, Integer.valueOf(playNext.getAsset().getSeasonNumber())),
                        SkyLocalization.arg(R.string.episodeItemNumberKey, Integer.valueOf(playNext.getAsset().getNumber()))}));
    }

    /**
     * Nothing loads when the next asset has no image link or its href is null or empty. Otherwise
     * the same source URL is sized twice, once for the configured mini packshot size and once for
     * the main one.
     */
    private void loadImageIntoView() {
        ImageView imageView = sliderContainer.findViewById(R.id.img_watch_next_mini_packshot);
        ImageView largeImageView = mainContainer.findViewById(R.id.img_watch_next_main_packshot);
        Optional<HypermediaLink> imageOptional = fromNullable(playNext.getAsset().getImage());
        final String url = imageOptional.isPresent() ? imageOptional.get().getHRef() : null;

        if (!isNullOrEmpty(url)) {
            final ConfigUI configUI = configUI();
            final Size miniSize = configUI.getPackshotSizeWithName(ConfigUI.PackshotType.packshotWatchNextMini);
            final Size mainSize = configUI.getPackshotSizeWithName(ConfigUI.PackshotType.packshotWatchNextMain);

            loadImageIntoView(imageUrlGenerator().addArtworkSize(url, miniSize.getWidth(), miniSize.getHeight()), imageView);
            loadImageIntoView(imageUrlGenerator().addArtworkSize(url, mainSize.getWidth(), mainSize.getHeight()), largeImageView);
        }
    }

    private void loadImageIntoView(String url, final ImageView imageView) {
        // Uses the application context, so the request follows the application's lifecycle rather
        // than the activity's. The bitmap is set only when Glide delivers it.
        Glide.with(mainAppContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Without playNextShowInSeconds, the slider appears a resource countdown of N seconds before
     * the end: for 1,800,000 ms that is 1,800,000 − N×1000. With it, the value is a position from
     * the start: 1770 gives 1,770,000.
     */
    public int getMillisecondsToShowSlider(int mediaDuration) {
        return isNullOrEmpty(playNextShowInSeconds)
                ? (mediaDuration - Integer.parseInt(resources.getString(R.string.autoplayCountdown)) * MILLI_SEC_CONVERSION)
                : Integer.parseInt(playNextShowInSeconds) * MILLI_SEC_CONVERSION;
    }

    /**
     * Shown while autoplay is off; the wording depends only on whether the next asset is in a
     * later season.
     */
    private void setSliderTitleWatchNext() {
        TextView smallWidget = (TextView) sliderContainer.findViewById(R.id.watch_next_small_widget);
        int smallWidgetText = seasonChange ? R.string.watchNextSeasonSmallWidget : R.string.watchNextEpisodeSmallWidget;
        smallWidget.setText(resources.getString(smallWidgetText));
    }

    private void setSliderTitleAutoPlay(int timeLeft, boolean isSeason) {
        TextView smallWidget = (TextView) sliderContainer.findViewById(R.id.watch_next_small_widget);
        // Clamping to one keeps the text from showing zero or negative seconds when WidgetState's
        // rounding lands there.
        timeLeft = Math.max(timeLeft, 1);

        // Up to 60 seconds, the formatted count is inserted and highlighted; above that, a fixed
        // untimed message is shown, parsed as HTML.
        if (timeLeft <= 60) {
            String formattedTime = timeFormatter.formatFromSeconds(timeLeft, " ");
            int autoPlayNextTimmedSmallWidget = isSeason ? R.string.autoPlayNextTimmedSeasonSmallWidget : R.string.autoPlayNextTimmedEpisodeSmallWidget;
            String text = resources.getString(autoPlayNextTimmedSmallWidget, formattedTime);
            smallWidget.setText(boldAndTintText(timeLeft, text));

        } else {
            int autoPlayNextUntimmedSmallWidget = isSeason ? R.string.autoPlayNextUntimmedSeasonSmallWidget : R.string.autoPlayNextUntimmedEpisodeSmallWidget;
            smallWidget.setText(Html.fromHtml(resources.getString(autoPlayNextUntimmedSmallWidget)));
        }
    }

    /**
     * Finds the first occurrence of the number's digits in the text. The yellow colour runs from
     * there to the end of the text, while bold covers only the digits. If the digits are not
     * found, no span is set.
     */
    private SpannableStringBuilder boldAndTintText(int intToBoldAndTint, String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        String strToBoldAndTint = String.valueOf(intToBoldAndTint);

        int start = text.indexOf(strToBoldAndTint, 0);
        int end = start >= 0 ? text.length() : start;
        if (start >= 0) {
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainAppContext(), R.color.yellow)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        end = strToBoldAndTint.length() + start;
        if (start >= 0) {
            ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return ssb;
    }

    /**
     * Timing logic for the widgets, fed one playback position per update call; it keeps the
     * previous position so it can detect jumps.
     */
    public class WidgetState {
        /**
         * A move of more than two seconds between consecutive positions counts as scrubbing.
         */
        private final long SCRUBBING_RATE_WINDOW = TimeUnit.SECONDS.toMillis(2);
        /**
         * Starts at zero, which update treats as having no earlier position.
         */
        private int prevMilliseconds = 0;

        private boolean isAutoPlayEnabled;
        private boolean sliderDismissed = false;
        private boolean isSliderActive = false;
        private boolean isMainActive = false;
        private int timeLeft = 0;

        private final int mediaDuration;
        private final int smallShowTime;
        private final int autoPlayInMilliseconds;

        public WidgetState(boolean isAutoPlayEnabled, int mediaDuration, int smallShowTime, Optional<Integer> autoPlayInMilliseconds) {
            this.isAutoPlayEnabled = isAutoPlayEnabled;

            this.mediaDuration = mediaDuration;
            this.smallShowTime = smallShowTime;
            // With no autoplay point from the intent, the countdown targets the media duration.
            this.autoPlayInMilliseconds = autoPlayInMilliseconds.or(mediaDuration);
        }

        public boolean isAutoPlayEnabled() {
            return isAutoPlayEnabled;
        }

        public boolean isSliderDismissed() {
            return sliderDismissed;
        }

        public void setIsSliderDismissed(boolean sliderDismissed) {
            this.sliderDismissed = sliderDismissed;
        }

        public boolean isSliderActive() {
            return isSliderActive;
        }

        public boolean isMainActive() {
            return isMainActive;
        }

        public int getTimeLeft() {
            return timeLeft;
        }

        public void update(int currentMilliSeconds) {
            // Autoplay is switched off, never back on, in three cases. First, the slider was
            // dismissed. Second, the position is past the slider time and either jumped more than
            // two seconds or is the first report. Third, the first report is already within two
            // seconds of the autoplay point.
            boolean overSmallShowTime = currentMilliSeconds >= smallShowTime;
            boolean isScrubbing = Math.abs(currentMilliSeconds - prevMilliseconds) > SCRUBBING_RATE_WINDOW;

            if (sliderDismissed) {
                isAutoPlayEnabled = false;
            } else if (overSmallShowTime && (isScrubbing || prevMilliseconds == 0)) {
                isAutoPlayEnabled = false;
            } else if (prevMilliseconds == 0 && autoPlayInMilliseconds - currentMilliSeconds <= SCRUBBING_RATE_WINDOW) {
                isAutoPlayEnabled = false;
            }

            // Time left counts to the autoplay point while autoplay is on, and to the media end
            // otherwise. It is rounded to whole seconds: a delta of 19,600 ms gives 20, and −400
            // ms gives 0.
            double deltaMilliseconds = (isAutoPlayEnabled ? autoPlayInMilliseconds : mediaDuration) - currentMilliSeconds;
            double conversionToSeconds = TimeUnit.SECONDS.toMillis(1);
            timeLeft = Long.valueOf(Math.round(deltaMilliseconds / conversionToSeconds)).intValue();

            isSliderActive = timeLeft > 0 && overSmallShowTime && !sliderDismissed;
            // The large panel appears only when autoplay is off and time left has reached zero or
            // below.
            isMainActive = !(timeLeft > 0 || isAutoPlayEnabled);

            // necessary for the isScrubbing check
            prevMilliseconds = currentMilliSeconds;
        }

        @Override
        public String toString() {
            // Lists every timing value and flag, for logging the state.
            return new StringBuilder()
                    .append(String.format("[mediaDuration:%s] ", mediaDuration))
                    .append(String.format("[smallShowTime:%s] ", smallShowTime))
                    .append(String.format("[autoPlayInMilliseconds:%s] ", autoPlayInMilliseconds))
                    .append(String.format("[isAutoPlayEnabled:%s] ", isAutoPlayEnabled))
                    .append(String.format("[sliderDismissed:%s] ", sliderDismissed))
                    .append(String.format("[isSliderActive:%s] ", isSliderActive))
                    .append(String.format("[isMainActive:%s] ", isMainActive))
                    .append(String.format("[timeLeft:%s] ", timeLeft)).toString();
        }
    }

    /**
     * These callbacks are not used by this behaviour; isControlsShown always reports false.
     */
    @Override
    public void showControls(SkyPlayerController playerController) {

    }

    @Override
    public void hideControls(SkyPlayerController playerController) {

    }

    @Override
    public boolean isControlsShown() {
        return false;
    }

    @Override
    public void onActivityStart(SkyPlayerController playerController) {

    }

    @Override
    public void onActivityResume(SkyPlayerController playerController) {

    }

    @Override
    public void onActivityPause(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackResumed(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackPaused(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackStopped(SkyPlayerController playerController) {

    }

    @Override
    public void onOpenStreamingComplete(SkyPlayerController playerController, HashMap<String, Integer> availableVideoTracks, HashMap<String, Integer> availableAudioTracks) {

    }

    @Override
    public void onPlaybackStarted(SkyPlayerController playerController, HashMap<String, Integer> availableVideoTracks, HashMap<String, Integer> availableAudioTracks) {

    }

    @Override
    public void onError(SkyPlayerController playerController, SkyPlayerController.PlayerError playerError, String errorText, String exceptionParcel) {

    }
}
