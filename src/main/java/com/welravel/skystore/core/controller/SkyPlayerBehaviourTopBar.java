/*
 * Binds the player's top bar in onActivityCreate: the back button runs a slide-out transition and
 * then back navigation, and the title shows the asset title. showControls and hideControls fade
 * the top control panel, while isControlsShown judges visibility from the separate title/back
 * container, so both views must be in the layout.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.util.HashMap;

public class SkyPlayerBehaviourTopBar implements SkyPlayerBehaviour {

    private View titleBackBtnContainer;
    private View topControlPanelContainer;

    @Override
    public void onActivityCreate(final SkyPlayerController playerController,
                                 final AssetPlayable playableAsset,
                                 final VideoDetailModel videoDetail) {
        final Activity activity = playerController.getActivity();
        topControlPanelContainer = activity.findViewById(R.id.top_control_panel);
        titleBackBtnContainer = activity.findViewById(R.id.title_back_btn_container);
        activity.findViewById(R.id.btn_back).setOnClickListener(v -> {
            // The transition is registered before back handling runs.
            activity.overridePendingTransition(R.anim.stay, R.anim.search_slide_out);
            activity.onBackPressed();
        });
        ((TextView) activity.findViewById(R.id.txt_video_title)).setText(playableAsset.getTitle());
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
    public void onPlaybackStarted(SkyPlayerController playerController,
                                  HashMap<String, Integer> audioStreamMap,
                                  HashMap<String, Integer> subtitleStreamMap) {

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
        // The fade-out only plays when the bar counts as shown, so repeated hides do not replay
        // it; the visibility is set regardless.
        if (isControlsShown()) {
            topControlPanelContainer.startAnimation(AnimationModule.fadeOut());
        }
        // INVISIBLE keeps the panel's layout space, unlike GONE.
        topControlPanelContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showControls(SkyPlayerController playerController) {
        // The fade-in only plays from the hidden state; visibility is forced to VISIBLE either
        // way.
        if (!isControlsShown()) {
            final Animation animation = AnimationModule.fadeIn();
            topControlPanelContainer.startAnimation(animation);
        }
        topControlPanelContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isControlsShown() {
        // isShown requires the view and all its ancestors to be visible and attached. A view that
        // still has an animation attached counts as not shown.
        return titleBackBtnContainer.isShown() && titleBackBtnContainer.getAnimation() == null;
    }

    @Override
    public void onOpenStreamingComplete(SkyPlayerController playerController,
                                        HashMap<String, Integer> audioStreamMap,
                                        HashMap<String, Integer> subtitleStreamMap) {

    }
}
