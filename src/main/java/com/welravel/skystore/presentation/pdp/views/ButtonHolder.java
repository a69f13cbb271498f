/*
 * Shows a bar of play, send-to-set-top-box and more buttons for a product detail page, and decides
 * which of them appear from an entitlement state and from the asset's type and catalog section.
 * setActionsState is the main entry point. It builds the state from the entitlement and offers,
 * asks getEnabledButtons which buttons qualify, and labels the play button. It then drops the
 * set-top-box button when offline and either hides the whole bar or reveals it, with a delayed
 * animation unless setAnimateIn(false) was called first. Clicks are forwarded to the listener
 * given to setActionListener.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.pdp.listeners.OnButtonHolderActions;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class ButtonHolder extends FrameLayout implements View.OnClickListener {

    private SkyButton playButton, stbButton;
    private OnButtonHolderActions actionListener;
    private View moreButton;
    /**
     * Defaults to true, so setActionsState animates the reveal unless this is turned off
     * beforehand.
     */
    private boolean animateIn = true;
    private final SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();
    /**
     * Source of every button label, including the localized strings that take season and episode
     * arguments.
     */
    private final SkyResources skyResources = MainAppModule.mainApp().getResources();
    private final EntitlementStateBuilder entitlementStateBuilder = EntitlementStateBuilderModule.entitlementStateBuilder();
    private final ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();

    /**
     * Read once in init, so a later orientation change does not affect the single-button
     * stretching in setActionsState.
     */
    private boolean isLandscape;

    public ButtonHolder(final Context context) {
        this(context, null);
    }

    public ButtonHolder(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // In the layout editor nothing is inflated and the button fields stay null, so the other
        // methods must not be called there.
        if (!isInEditMode()) {
            isLandscape = ScreenSizeModule.isLandscape(ApplicationModule.resources());
            inflate(context, R.layout.pdp_button_holder, this);
            // The bar stays hidden until setActionsState finds at least one enabled button.
            setVisibility(View.GONE);
            playButton = (SkyButton) findViewById(R.id.btn_action_play);
            moreButton = findViewById(R.id.btn_action_more);
            stbButton = (SkyButton) findViewById(R.id.btn_action_stb);
            playButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            stbButton.setOnClickListener(this);
            int padding = getResources().getDimensionPixelOffset(R.dimen.spacing_10dp);
            View mainContainer = findViewById(R.id.main_container);
            // Clears the container background and keeps only vertical padding, taken from the 10dp
            // spacing dimension.
            mainContainer.setBackground(null);
            mainContainer.setPadding(0, padding, 0, padding);
        }
    }

    /**
     * Toggles the holder and all three buttons together without changing their visibility.
     */
    public void setEnabledButtons(final boolean enabled) {
        setEnabled(enabled);
        moreButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        stbButton.setEnabled(enabled);
    }

    public void setAnimateIn(final boolean animateIn) {
        this.animateIn = animateIn;
    }


    /**
     * Picks resume or play wording first, then fills the season and episode numbers. They come
     * from the playable asset if one is given, otherwise from the entitlement content, and if
     * neither exists plain play text is used.
     */
    public void setPlayButtonLabel(AssetPlayable asset, EntitlementVO entitlementVO, EntitlementContentVO entitlementContentVO) {
        int resId;

        // Episode progress on the asset takes precedence. Otherwise entitlementVO must be
        // non-null, and a last-played percentage other than 0 or 100 means resume: 40 gives
        // resume, while 0 or 100 gives play.
        if (asset != null && asset.getProgress() != null && asset.getProgress().hasProgress(AssetType.Episode)) {
            resId = R.string.resumeSeasonEpisode;
        } else if (entitlementVO.getLastPlayedTitleProgressPercentage() != 0 && entitlementVO.getLastPlayedTitleProgressPercentage() != 100) {
            resId = R.string.resumeSeasonEpisode;
        } else {
            resId = R.string.playSeasonEpisode;
        }

        // These two branches set text without forcing visibility, so they rely on the caller, as
        // setActionsState does, having already shown the button.
        if (asset != null) {
            playButton.setText(skyResources.getLocalizedString(
                    resId,
                    new LocalizationLabels.Argument[]{
                            SkyLocalization.arg(R.string.seasonNumberKey, asset.getBoxSetItemNumber()),
                            SkyLocalization.arg(R.string.episodeItemNumberKey, asset.getEpisodeItemNumber())
                    }
            ));
        } else if (entitlementContentVO != null) {
            playButton.setText(skyResources.getLocalizedString(
                    resId,
                    new LocalizationLabels.Argument[]{
                            SkyLocalization.arg(R.string.seasonNumberKey, entitlementContentVO.getSeasonNumber()),
                            SkyLocalization.arg(R.string.episodeItemNumberKey, entitlementContentVO.getNumber())
                    }
            ));
        } else {
            // This fallback ignores resId, so the label reads play even when the progress check
            // chose resume.
            makeVisibleAndSetText(playButton, skyResources.getString(R.string.play));
        }
    }

    private void makeVisibleAndSetText(SkyButton button, String text) {
        button.setVisibility(VISIBLE);
        // The text is parsed as HTML, so markup in the string is rendered rather than shown
        // literally.
        button.setText(Html.fromHtml(text));
    }

    /**
     * Returns at most the play and set-top-box buttons. Each requires the asset to be downloadable
     * and the matching action to be present; moreButton is never added here.
     */
    public Set<View> getEnabledButtons(final EntitlementStateVO entitlementStateVO, boolean hasCollection, boolean isAssetAvailableToDownload) {
        Set<Action> actions = entitlementStateVO.actions();

        // Removing BUY and RENT works on the set returned by actions() and does not change which
        // buttons are added below, since only PLAY and SEND_TO_STB are checked.
        if (hasCollection) {
            actions.remove(Action.BUY);
            actions.remove(Action.RENT);
        }

        Set<View> enabledButtons = new HashSet<>();

        if (isAssetAvailableToDownload && actions.contains(Action.PLAY)) {
            enabledButtons.add(playButton);
        }
        if (isAssetAvailableToDownload && actions.contains(Action.SEND_TO_STB)) {
            enabledButtons.add(stbButton);
        }
        return enabledButtons;
    }

    public void setActionsState(AssetDetailModel assetDetailModelEntitlementVO,
                                EntitlementVO entitlementVO,
                                OfferModel assetOffer,
                                OfferModel collectionOffer,
                                boolean hasCollection,
                                AssetPlayable asset) {

        EntitlementStateVO entitlementStateVO = this.entitlementStateBuilder.getState(entitlementVO, assetOffer, collectionOffer);

        // An entitlement with a non-null asset id counts as downloadable.
        Set<View> enabledButtons = getEnabledButtons(entitlementStateVO, hasCollection, entitlementVO.getAssetId() != null);

        // Play label by content: a programme in movies resumes only when played with progress
        // strictly between 0 and 100. A box set in entertainment gets season and episode labels. A
        // box set in movies with progress above 0 shows play at 100 and resume otherwise. Any
        // other combination keeps the button's existing text.
        if (enabledButtons.contains(playButton)) {
            playButton.setVisibility(VISIBLE);
            // The cast truncates the percentage, so 99.6 becomes 99 and still counts as in
            // progress.
            int progress = (int) AssetProgress.getProgress(entitlementVO).getProgressPercentage();
            if (assetDetailModelEntitlementVO.getAssetType().orNull() == AssetType.Programme
                    && assetDetailModelEntitlementVO.getCatalogSection().orNull() == CatalogSectionType.Movies) {
                if (entitlementStateVO.isPlayed() && progress > 0 && progress < 100) {
                    makeVisibleAndSetText(playButton, skyResources.getString(R.string.btnResume));
                } else {
                    makeVisibleAndSetText(playButton, skyResources.getString(R.string.play));
                }
            } else if (assetDetailModelEntitlementVO.getAssetType().orNull() == AssetType.Boxset
                    && assetDetailModelEntitlementVO.getCatalogSection().orNull() == CatalogSectionType.Entertainment) {
                setPlayButtonLabel(asset, entitlementVO, entitlementVO.getLastPlayed());
            } else if (assetDetailModelEntitlementVO.getAssetType().orNull() == AssetType.Boxset
                    && assetDetailModelEntitlementVO.getCatalogSection().orNull() == CatalogSectionType.Movies
                    && entitlementVO.getContentVO().getProgressPercent() > 0) {
                if (entitlementVO.getContentVO().getProgressPercent() == 100) {
                    makeVisibleAndSetText(playButton, skyResources.getString(R.string.play));
                } else {
                    makeVisibleAndSetText(playButton, skyResources.getString(R.string.btnResume));
                }
            }
        } else {
            playButton.setVisibility(GONE);
        }

        // With getEnabledButtons as written, which never adds moreButton, this always takes the
        // hiding branch.
        if (enabledButtons.contains(moreButton)) {
            moreButton.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(GONE);
        }

        // When offline, the set-top-box button is hidden and also removed from the set, so it
        // neither keeps the bar visible nor counts toward the single-button stretch below.
        if (connectivityChecker.isConnected()) {
            if (enabledButtons.contains(stbButton)) {
                stbButton.setVisibility(VISIBLE);
            } else {
                stbButton.setVisibility(GONE);
            }
        } else {
            stbButton.setVisibility(GONE);
            enabledButtons.remove(stbButton);
        }

        if (enabledButtons.isEmpty()) {
            setVisibility(GONE);
        } else {
            // With exactly one button on a portrait phone, that button and its parent are widened
            // to full width with zero margins. The button's layout params must be margin params
            // for the cast, and these changes are not reverted on later calls.
            if (enabledButtons.size() == 1 && !isLandscape && !ViewUtils.isTablet(getContext())) { // stretch button width to full screen
                View btn = enabledButtons.iterator().next();
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.setMargins(0, 0, 0, 0);
                ViewGroup parent = (ViewGroup) btn.getParent();
                parent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (this.animateIn) {
                // The holder stays GONE until the animation actually starts, 300 ms after
                // startAnimation, and only then becomes visible.
                Animation animation = AnimationModule.contentReveal();
                animation.setStartOffset(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ButtonHolder.this.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // implemented to override onAnimationRepeat(Animation animation)
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // implemented to override onAnimationEnd(Animation animation)
                    }
                });
                this.startAnimation(animation);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int i = v.getId();
        if (i == R.id.btn_action_play) {
            // actionListener is dereferenced without a check, so setActionListener must be called
            // before any button can be clicked.
            actionListener.onPlayResumeClicked();
        } else if (i == R.id.btn_action_stb) {
            actionListener.onSendToSTBClicked();
        } else if (i == R.id.btn_action_more) {
            actionListener.onMoreClicked();
        }
    }

    public void setActionListener(final OnButtonHolderActions actionListener) {
        this.actionListener = actionListener;
    }
}
