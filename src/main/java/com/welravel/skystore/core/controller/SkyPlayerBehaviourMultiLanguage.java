/*
 * Builds and runs the player's audio and subtitle language picker. onActivityCreate must run
 * first, because it looks up the toggle button, the track panel and both radio groups that every
 * later callback uses. onOpenStreamingComplete fills the two radio groups with the tracks found
 * both in the video's metadata and in the player's stream maps. It picks a starting track for each
 * group and sends it to the controller. The first non-trailer onPlaybackStarted wires the
 * selection listeners and shows or hides the toggle button, and later starts re-apply the
 * remembered subtitle choice. End of content and a controller-driven hide close the panel.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.LanguageOptions;
import com.welravel.skystore.models.user.video.LanguageTrack;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

public class SkyPlayerBehaviourMultiLanguage implements SkyPlayerBehaviour {

    private static final String TAG = SkyPlayerBehaviourMultiLanguage.class.getName();
    /**
     * Set to true on the first non-trailer playback start, so the listeners and button visibility
     * are set up only once; onActivityCreate resets it, and every later start takes the branch
     * that re-applies the subtitle choice.
     */
    private boolean isTracksPopulated = false;
    private VideoDetailModel videoDetail;
    private LinearLayout controlTracks;
    private NestedScrollView controlTracksScroller;
    private CheckBox buttonLanguageSettings;
    /**
     * Read from the launching intent's "isTrailer" extra, defaulting to false; when true,
     * onPlaybackStarted does nothing at all.
     */
    private boolean isTrailer;
    /**
     * Starts as the controller's disabled-subtitle track ID, is overwritten whenever the user
     * checks a subtitle button, and is pushed back to the player on every later playback start.
     */
    private int preferredSubtitleIndex;
    private RadioGroup audioTracksGroup;
    private RadioGroup ccTracksGroup;
    private AssetPlayable playableAsset;
    private final SkyPreferences skyPreferences;

    /**
     * Uses the module-provided preferences; the second constructor lets a caller inject its own
     * instance.
     */
    public SkyPlayerBehaviourMultiLanguage() {
        this(SkyPreferencesModule.skyPreferences());
    }

    public SkyPlayerBehaviourMultiLanguage(final SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
    }

    @Override
    public void onActivityCreate(final SkyPlayerController playerController,
                                 final AssetPlayable playableAsset,
                                 final VideoDetailModel videoDetail) {

        final Activity activity = playerController.getActivity();
        this.playableAsset = playableAsset;
        this.videoDetail = videoDetail;
        this.isTrailer = activity.getIntent() != null && activity.getIntent().getBooleanExtra("isTrailer", false);
        this.isTracksPopulated = false;

        buttonLanguageSettings = activity.findViewById(R.id.btn_language_settings);
        controlTracks = activity.findViewById(R.id.bottom_control_tracks);
        controlTracksScroller = activity.findViewById(R.id.bottom_control_tracks_scroller);
        audioTracksGroup = activity.findViewById(R.id.audio_tracks);
        ccTracksGroup = activity.findViewById(R.id.cc_tracks);
        // Until the user picks a subtitle, the remembered choice is the controller's
        // disabled-subtitle ID.
        preferredSubtitleIndex = playerController.getDisabledSubtitleTrack();

        // A CheckBox has already flipped its checked state when the click listener runs, so
        // isChecked reflects the new state: checked opens the panel and unchecked closes it.
        buttonLanguageSettings.setOnClickListener(v -> {
            if (buttonLanguageSettings.isChecked()) {
                showLanguageTracks(playerController);
            } else {
                hideLanguageTracks();
            }
        });

        // Each scroll of the track list calls hideControlsDelayed on the controller, so browsing
        // the list is handled the same way as other control activity.
        controlTracksScroller.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (view, scrollX, scrollY, oldScrollX, oldScrollY) -> playerController.hideControlsDelayed());
    }

    @Override
    public void onActivityResume(SkyPlayerController playerController) {

    }

    @Override
    public void onActivityPause(SkyPlayerController playerController) {

    }

    @Override
    public void onActivityStart(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackStarted(final SkyPlayerController playerController,
                                  final HashMap<String, Integer> audioStreamMap,
                                  final HashMap<String, Integer> subtitleStreamMap) {
        // Trailers never get a picker, and only the first start builds it; an already-built picker
        // falls through to the else branch.
        if (!isTrailer && !isTracksPopulated) {
            isTracksPopulated = true;

            // A single audio track gives nothing to choose, so more than one track is needed
            // before the button is offered for audio.
            final boolean isAudioAvailable = videoDetail.getAudio() != null
                    && videoDetail.getAudio().getTrackList().size() > 1;

            audioTracksGroup.setOnCheckedChangeListener((group, checkedRadioButtonId) -> {
                // The tag is the stream ID that populateTrackEntries stored on the button. It is
                // saved on the asset and sent to the controller, and then the controller
                // re-applies its audio and subtitle tracks.
                final int audioTrackID = (int) group.findViewById(checkedRadioButtonId).getTag();
                playableAsset.setSelectedAudioTrackID(audioTrackID);
                playerController.setAudioTrackID(audioTrackID);
                playerController.resetAudioTracksAndSubtitles();
                playerController.hideControlsDelayed();
            });

            final boolean isSubtitleAvailable = videoDetail.getSubtitles() != null
                    && videoDetail.getSubtitles().getTrackList().size() > 1;

            ccTracksGroup.setOnCheckedChangeListener((group, checkedRadioButtonId) -> {
                final int subtitleTrackID = (int) group.findViewById(checkedRadioButtonId).getTag();
                // Remembered so that a later playback start re-applies this subtitle choice.
                preferredSubtitleIndex = subtitleTrackID;

                playableAsset.setSelectedSubtitleTrackID(subtitleTrackID);
                playerController.setSubtitlesTrackID(subtitleTrackID);
                playerController.resetAudioTracksAndSubtitles();
                playerController.hideControlsDelayed();
            });

            // One category with a real choice is enough to show the button.
            if (isSubtitleAvailable || isAudioAvailable) {
                buttonLanguageSettings.setVisibility(View.VISIBLE);
            } else {
                buttonLanguageSettings.setVisibility(View.GONE);
            }
        } else if (isTracksPopulated) {
            playableAsset.setSelectedSubtitleTrackID(preferredSubtitleIndex);
            playerController.setSubtitlesTrackID(preferredSubtitleIndex);
            playerController.resetAudioTracksAndSubtitles();
            playerController.hideControlsDelayed();
        }

    }

    @Override
    public void onPlaybackPaused(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackResumed(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackStopped(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackEndOfContent(SkyPlayerController playerController) {
        // At end of content the panel is closed and the toggle button is unchecked.
        hideLanguageTracks();
    }

    @Override
    public void onPlaybackTime(SkyPlayerController playerController, int timeMS) {

    }

    @Override
    public void onError(SkyPlayerController playerController,
                        SkyPlayerController.PlayerError error,
                        String errorTitle,
                        String errorMessage) {

    }

    @Override
    public boolean onSingleTap(SkyPlayerController playerController) {
        return false;
    }

    @Override
    public void hideControls(SkyPlayerController playerController) {
        hideLanguageTracks();
    }

    @Override
    public void showControls(SkyPlayerController playerController) {

    }

    @Override
    public boolean isControlsShown() {
        // Only the track panel's visibility counts; the toggle button's state is not consulted.
        return controlTracks.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onOpenStreamingComplete(final SkyPlayerController playerController,
                                        final HashMap<String, Integer> audioStreamMap,
                                        final HashMap<String, Integer> subtitleStreamMap) {
        // Uses videoDetail, so onActivityCreate or setVideoDetail must have set it first; each
        // call adds buttons to the groups.
        setupAudioTrack(playerController, audioTracksGroup, audioStreamMap, videoDetail.getAudio());
        setupSubtitleTrack(playerController, ccTracksGroup, subtitleStreamMap, videoDetail.getSubtitles());
    }

    private void showLanguageTracks(final SkyPlayerController playerController) {
        // While paused, showControls(false) is passed and any pending hide is cancelled, so the
        // panel stays open. During playback, showControls(true) is passed instead.
        if (playerController.isPlayerPaused()) {
            playerController.showControls(false);
            playerController.cancelHideControlsDelayed(); //Cancel any pending delayed hide of the controls
        } else {
            playerController.showControls(true);
        }

        buttonLanguageSettings.setChecked(true);
        controlTracks.setVisibility(View.VISIBLE);
        controlTracks.startAnimation(AnimationModule.fadeIn());
    }

    private void hideLanguageTracks() {
        buttonLanguageSettings.setChecked(false);
        // The fade-out only runs when the panel is actually visible; the button is unchecked
        // either way.
        if (controlTracks.getVisibility() == View.VISIBLE) {
            // The animation is started before the view goes GONE.
            controlTracks.startAnimation(AnimationModule.fadeOut());
            controlTracks.setVisibility(View.GONE);
        }
    }

    /**
     * Adds an entry keyed by the localized "off" string, mapped to the given disabled-subtitle
     * index, unless a key already matches it ignoring case. For example, keys "English" and "OFF"
     * leave the map unchanged, while "English" alone gains an "off" entry. The map passed in is
     * changed and then returned as the same object.
     */
    private HashMap<String, Integer> appendOffStreamIfNeeded(
            final HashMap<String, Integer> streamMap,
            final int disabledSubtitleIndex) {
        Boolean hasOffSubtitle;
        final String off = ApplicationModule.resources().getString(R.string.switchOff);
        hasOffSubtitle = StreamSupport.stream(streamMap.entrySet())
                .filter(n -> n.getKey().equalsIgnoreCase(off))
                .count() > 0;

        if (!hasOffSubtitle) {
            streamMap.put(off, disabledSubtitleIndex);
        }

        return streamMap;
    }

    /**
     * Checks both name and language against the off string, ignoring case and skipping nulls. It
     * adds a track only when neither matches.
     */
    private List<LanguageTrack> appendOffTrackIfNeeded(final List<LanguageTrack> allSubtitles) {
        Boolean hasOffLabel;
        final String off = ApplicationModule.resources().getString(R.string.switchOff);

        hasOffLabel = StreamSupport.stream(allSubtitles)
                .filter(n -> (n.getName() != null && n.getName().equalsIgnoreCase(off))
                        || (n.getLanguage() != null && n.getLanguage().equalsIgnoreCase(off)))
                .count() > 0;

        if (!hasOffLabel) {
            // Inserting at index 0 puts the off track first in the order populateTrackEntries
            // walks. If it matches a stream, it becomes the first button and the fallback choice.
            allSubtitles.add(0, new LanguageTrack(off, off, off, "", Boolean.FALSE));
        }

        return allSubtitles;
    }

    /**
     * The remote preferred track comes from the metadata and the local one from stored
     * preferences. When neither matches, populateTrackEntries works from the controller's default
     * audio track.
     */
    private void setupAudioTrack(final SkyPlayerController playerController,
                                 final RadioGroup tracks,
                                 final HashMap<String, Integer> streamMap,
                                 final LanguageOptions audios) {
        int audioTrackID;
        final List<LanguageTrack> allTrackList = audios != null ? audios.getTrackList() : new ArrayList<>();
        final String remotePreferredTrack = audios != null ? audios.getPreferredTrack() : null;

        // The stored preference is looked up per account ID, read from "accountid", which defaults
        // to empty when absent.
        final String deviceID = skyPreferences.getString("accountid", "");
        final String localPreferredTrack = skyPreferences.getUserAudioPreference("languageAudio", deviceID);

        audioTrackID = populateTrackEntries(playerController,
                tracks,
                streamMap,
                allTrackList,
                remotePreferredTrack,
                localPreferredTrack,
                playerController.getDefaultAudioTrack());

        playerController.setAudioTrackID(audioTrackID);
        Log.i(TAG, String.format(
                "setupAudioTrack(streamMap.size:%s) (allTrackList.size:%s) (remotePreferredTrack:%s) (localPreferredTrack:%s) (audioTrackID:%s)",
                streamMap.size(), allTrackList.size(), remotePreferredTrack, localPreferredTrack, audioTrackID));
    }

    private void setupSubtitleTrack(final SkyPlayerController playerController,
                                    final RadioGroup tracks,
                                    final HashMap<String, Integer> streamMap,
                                    final LanguageOptions subtitles) {
        int subtitleTrackID;

        // The off entry is added to both the stream map and the track list, so that a matching off
        // button can be built. The controller's disabled-subtitle ID serves as both the off
        // stream's value and the default track ID.
        final HashMap<String, Integer> updatedStreamMap = appendOffStreamIfNeeded(streamMap, playerController.getDisabledSubtitleTrack());
        final List<LanguageTrack> allTrackList = appendOffTrackIfNeeded(
                subtitles != null ? subtitles.getTrackList() : new ArrayList<>());
        final String remotePreferredTrack = subtitles != null ? subtitles.getPreferredTrack() : null;

        final String deviceID = skyPreferences.getString("accountid", "");
        final String localPreferredTrack = skyPreferences.getUserAudioPreference("languageSubtitles", deviceID);

        subtitleTrackID = populateTrackEntries(playerController,
                tracks,
                updatedStreamMap,
                allTrackList,
                remotePreferredTrack,
                localPreferredTrack,
                playerController.getDisabledSubtitleTrack());

        playerController.setSubtitlesTrackID(subtitleTrackID);
        Log.i(TAG, String.format(
                "setupSubtitleTrack(streamMap.size:%s) (allTrackList.size:%s) (remotePreferredTrack:%s) (localPreferredTrack:%s) (subtitleTrackID:%s)",
                updatedStreamMap.size(), allTrackList.size(), remotePreferredTrack, localPreferredTrack, subtitleTrackID));
    }

    /**
     * Works in two passes. First, each non-null metadata track is paired with the first stream-map
     * entry whose key equals its name or language, ignoring case, and tracks with no stream are
     * dropped. When several keys match, which one is found first follows the HashMap's iteration
     * order. Second, one radio button is inflated per pair, labelled with the track label and
     * tagged with the stream ID. Returns the chosen stream ID.
     */
    private int populateTrackEntries(final SkyPlayerController playerController,
                                     final RadioGroup tracks,
                                     final HashMap<String, Integer> streamMap,
                                     final List<LanguageTrack> allTrackList,
                                     final String remotePreferredTrack,
                                     final String localPreferredTrack,
                                     final int defaultTrackID) {

        int trackID = defaultTrackID;
        boolean foundPreferredLanguage = false;
        final LayoutInflater inflater = LayoutInflater.from(playerController.getActivity());
        final List<Pair<LanguageTrack, Map.Entry<String, Integer>>> availableTracks = new ArrayList<>();

        for (final LanguageTrack languageTrack : allTrackList) {
            if (languageTrack != null) {
                final String name = Optional.ofNullable(languageTrack.getName()).orElse("");
                final String language = Optional.ofNullable(languageTrack.getLanguage()).orElse("");

                final Optional<Map.Entry<String, Integer>> entry = StreamSupport.stream(streamMap.entrySet())
                        .filter(n -> n.getKey().equalsIgnoreCase(name) || n.getKey().equalsIgnoreCase(language))
                        .findFirst();

                if (entry.isPresent()) {
                    availableTracks.add(Pair.create(languageTrack, entry.get()));
                }
            }
        }

        for (Pair<LanguageTrack, Map.Entry<String, Integer>> selectedTrack : availableTracks) {

            final int selectedTrackID = selectedTrack.second.getValue();

            final String name = Optional.ofNullable(selectedTrack.first.getName()).orElse("");
            final String language = Optional.ofNullable(selectedTrack.first.getLanguage()).orElse("");

            final RadioButton button = (RadioButton) inflater.inflate(R.layout.view_playback_tracks_entry, null, false);
            button.setText(selectedTrack.first.getLabel());
            button.setTag(selectedTrackID);

            tracks.addView(button);

            // A non-empty remote preference always takes precedence, and the local one is
            // consulted only when the remote one is null or empty. The loop does not stop, so the
            // last matching pair wins.
            if (!Strings.isNullOrEmpty(remotePreferredTrack)
                    && (name.equalsIgnoreCase(remotePreferredTrack)
                    || language.equalsIgnoreCase(remotePreferredTrack))) {

                trackID = selectedTrack.second.getValue();
                foundPreferredLanguage = true;
            } else if (Strings.isNullOrEmpty(remotePreferredTrack)
                    && !Strings.isNullOrEmpty(localPreferredTrack)
                    && (name.equalsIgnoreCase(localPreferredTrack)
                    || language.equalsIgnoreCase(localPreferredTrack))) {

                trackID = selectedTrack.second.getValue();
                foundPreferredLanguage = true;
            }

            // A button is checked when its ID equals the current choice. That includes the default
            // ID, when a stream happens to carry it.
            if (trackID == selectedTrackID) {
                button.setChecked(true);
            }
        }

        //No preferred language has been selected yet; Choose first available track
        if (trackID == defaultTrackID && availableTracks.size() > 0 && !foundPreferredLanguage) {
            trackID = availableTracks.get(0).second.getValue();
        }

        return trackID;
    }

    /**
     * Lets subclasses or package code supply the model without onActivityCreate.
     */
    @SuppressWarnings("unused")
    protected void setVideoDetail(VideoDetailModel videoDetail) {
        this.videoDetail = videoDetail;
    }

    @SuppressWarnings("unused")
    protected void setAudioTracksGroup(RadioGroup audioTracksGroup) {
        this.audioTracksGroup = audioTracksGroup;
    }

    @SuppressWarnings("unused")
    protected void setCcTracksGroup(RadioGroup ccTracksGroup) {
        this.ccTracksGroup = ccTracksGroup;
    }
}
