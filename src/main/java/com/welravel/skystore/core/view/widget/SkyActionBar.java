/*
 * Custom action bar view that switches its buttons, title/logo flipper, background and search
 * plate between a fixed set of screen states. Callers choose a state through setActionBarState.
 * Each full state change first resets the view through release, saves the previous state when the
 * new one is a history state, then runs the routine for that state. Clicks, search text, focus and
 * suggestion events become ActionItem callbacks and search-listener calls. In a history state,
 * cancel, back, menu or a suggestion dismissal brings the saved state back. Child views are bound
 * in onFinishInflate, which must run before any other method touches them.
 */
package com.welravel.skystore.core.view.widget;

import static com.welravel.skystore.core.module.util.ScreenSizeModule.isLandscape;
import static com.welravel.skystore.core.module.util.ScreenSizeModule.screenSize;
import static com.welravel.skystore.core.module.util.ScreenSizeModule.screenWidth;
import static com.welravel.skystore.core.util.ScreenSize.PHONE;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.Arrays;
import java.util.List;

/**
 * The main layout widget of the action bar
 */
@Deprecated
public class SkyActionBar extends RelativeLayout {

    /**
     * Logo mode passed to setLogoDisplayMode; it makes the flipper show the logo child. It is also
     * the default when a caller passes -1.
     */
    public static final int DISPLAY_TITLE_THEN_LOGO = 0;

    /**
     * Logo mode that makes the flipper show the title text child instead of the logo.
     */
    public static final int DISPLAY_LOGO_THEN_TITLE = 1;

    /**
     * Duration in milliseconds of the search plate scale animation. Only expandSearch uses it, and
     * only on non-phone screens.
     */
    private static final int EXPAND_COLLAPSE_ANIM_DURATION = 200;

    /**
     * States that keep history: entering one of these from another state stores that state so Up,
     * cancel, back, menu or a suggestion dismissal can return to it.
     */
    private List<ActionBarState> acceptedHistoryStates = Arrays.asList(ActionBarState.TOP_SEARCH, ActionBarState.CONTACT_US);

    private View searchButton;

    private View menuButton;

    private View backButton;

    private View backButtonBg;

    private View cancelButton;

    private View cancelButtonBg;

    private View cogwheelButton;

    private View actionBarBackground;

    private View contactUsSendButton;

    private ViewFlipper titleFlipper;

    private TextView tvTitle;

    private ImageView titleLogo;

    private SkySearchView searchPlate;

    /**
     * Animates the background view's alpha from 0 to 1. Its duration is reset in release and
     * changed for the PDP and transaction states.
     */
    private ObjectAnimator alphaAnimator;

    private ObjectAnimator logoFlipInAnimation;

    private BrowseSearchMenuEnabler menuEnableListener;

    private OnSkyActionItemClickListener onSkyActionItemClickListener;

    private ActionBarSearchListener actionBarSearchListener;

    private View dropShadow;

    /**
     * Current state; it is null until the first setActionBarState call and is cleared during
     * restoreActionBarState.
     */
    private ActionBarState state;

    // Saved states
    private ActionBarState savedState;

    /**
     * Last title stored by setTitle. It is only updated when the text view is actually shown, and
     * it is compared against new text to skip redundant state changes.
     */
    private CharSequence title;

    private CharSequence savedTitle;

    /**
     * Orientation cached at each full state change; setPdpState reads this cached value, while
     * most other routines query isLandscape() directly.
     */
    private boolean isLandscape;

    /**
     * True only for PHONE screens; it decides the PDP title, the search plate animation and
     * whether onMeasure resizes the search plate.
     */
    private boolean isPhoneSize;

    private boolean runningLogoAnimation;

    /**
     * Mode last applied by setLogoDisplayMode, or -1 after a restore has begun; it is copied into
     * savedLogoDisplayMode when history is saved.
     */
    private int logoDisplayMode;

    /**
     * -1 means no saved mode; the restore path passes -1 through, so the default logo mode is
     * used.
     */
    private int savedLogoDisplayMode = -1;

    /**
     * Query stored through setQuery(..., true). The focus listener puts it back on blur, and text
     * equal to it does not trigger suggestions.
     */
    private String submittedQuery;

    /**
     * Text the user typed before moving to a suggestion; onQueryTextSelected puts it back into the
     * plate.
     */
    private String userKeyedQuery;

    /**
     * True between a full state change and the next release; the focus listener ignores events
     * while it is false.
     */
    private boolean isActive = false;

    private Toolbar toolbar;

    private View castButtonBg;

    /**
     * Set by setVisibilityCastingComponents; setPdpState reads it to widen the cast background
     * when entering PDP via search.
     */
    private boolean isChromeCastVisible = false;

    /**
     * Used when built from code: it delegates to the two-argument constructor with null attributes
     * and then calls onFinishInflate itself. Android only calls onFinishInflate for views inflated
     * from XML, and the child fields stay null without it.
     */
    public SkyActionBar(Context context) {
        this(context, (AttributeSet) null /* attrs */);
        onFinishInflate();
    }

    /**
     * Code-built variant with an explicit screen size instead of the one from the screen size
     * module. It also binds the children itself through onFinishInflate.
     */
    public SkyActionBar(Context context, ScreenSize screenSize) {
        super(context);
        initialize(screenSize);
        onFinishInflate();
    }

    /**
     * XML constructors rely on the framework calling onFinishInflate once inflation finishes.
     */
    public SkyActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(getScreenSize());
    }

    public SkyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(getScreenSize());
    }

    private ScreenSize getScreenSize() {
        // In the layout editor preview the screen size module is bypassed and PHONE is assumed.
        return isInEditMode() ? PHONE : screenSize();
    }

    private void initialize(ScreenSize screenSize) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The layout is attached to this view, so findViewById in onFinishInflate can locate its
        // children.
        mInflater.inflate(R.layout.view_action_bar, this, true);
        isPhoneSize = screenSize == PHONE;
        // A no-op default means calls to hideSearchSuggestions and setMenuEnabled work before a
        // real listener is set.
        menuEnableListener = BrowseSearchMenuEnabler.NO_OP;
    }

    /**
     * Set the state of the action bar
     */
    public void setActionBarState(ActionBarState state) {
        // Only records the state. Unlike the overloads below, it changes no views, saves no
        // history and does not call release.
        this.state = state;
    }

    /**
     * Set the state of the action bar
     *
     * @param state The state of the action bar
     * @param text  The title text
     */
    public void setActionBarState(ActionBarState state, CharSequence text) {
        // If the current state has not changed, do not reset everything
        if (null != this.state && this.state.equals(state) && (title == null ? text == null : title.equals(text))) {
            // Example: a second call with (PDP, "Film") while already in PDP titled "Film" returns
            // here. A different title or state goes on to the full reset.
            return;
        }
        // -1 selects the default logo mode; false marks a fresh state change, so the normal states
        // play the logo flip.
        setActionBarState(state, text, -1, false);
    }

    /**
     * Set the state of the action bar
     *
     * @param state      The state of the action bar
     * @param text       The title text
     * @param dropShadow True to hide the drop shadow, otherwise false
     */
    public void setActionBarState(ActionBarState state, CharSequence text, boolean dropShadow) {
        // The shadow is set before the state is applied. PDP, FDP, transaction, RRD and contract
        // states then hide it again whatever was passed. The shadow also changes when the state
        // call below returns early.
        if (dropShadow) {
            this.dropShadow.setVisibility(GONE);
        } else {
            this.dropShadow.setVisibility(VISIBLE);
        }

        setActionBarState(state, text);
    }

    /**
     * Set the listener for the main click events in the action bar
     */
    public void setOnSkyActionItemClickListener(OnSkyActionItemClickListener onSkyActionItemClickListener) {
        this.onSkyActionItemClickListener = onSkyActionItemClickListener;
    }

    /**
     * Set the listener that handles the menu enabling and disabling
     */
    public void setOnMenuEnabledListenerListener(BrowseSearchMenuEnabler menuEnableListener) {
        this.menuEnableListener = menuEnableListener;
    }

    /**
     * Set the mediator (presenter) which is listening to the search state of the action bar.
     */
    public void setOnSearchActionListener(ActionBarSearchListener actionBarSearchListener) {
        // Setting a new mediator clears both remembered queries, so later focus and text-change
        // checks compare against an empty string.
        this.actionBarSearchListener = actionBarSearchListener;
        userKeyedQuery = "";
        submittedQuery = "";
    }

    /**
     * Set the alpha of the title
     */
    public void setTitleAlpha(float alpha) {
        tvTitle.setAlpha(alpha);
        // The button backgrounds fade opposite to the title: alpha 1 gives a fully opaque title
        // with transparent backgrounds, and alpha 0.25 gives backgrounds at 0.75.
        backButtonBg.setAlpha(1 - alpha);
        castButtonBg.setAlpha(1 - alpha);
        cancelButtonBg.setAlpha(1 - alpha);
    }

    public void hideSendUsEmailButton() {
        contactUsSendButton.setVisibility(GONE);
    }

    public void showSendUsEmailButton() {
        contactUsSendButton.setVisibility(VISIBLE);
    }

    public void setTitle(CharSequence title, boolean replaceLogo) {
        // The text view is updated when asked to replace the logo or when the logo is not visible.
        // Otherwise the text is hidden and the stored title keeps its old value.
        if (replaceLogo || titleLogo.getVisibility() != VISIBLE) {
            tvTitle.setVisibility(VISIBLE);
            // A null title clears the stored title and the text, then returns before the content
            // description is set and before any flip animation.
            if (title == null) {
                this.title = null;
                tvTitle.setText("");
                return;
            } else {
                this.title = title;
                tvTitle.setText(title);
            }
        } else {
            tvTitle.setVisibility(GONE);
        }
		
		/*
         * This is used as accessibility interface item to describe the action to the screen reader
		 */
        titleLogo.setContentDescription(title);

        // Only a logo-replacing call plays the flip animation on the title flipper.
        if (replaceLogo) {
            FlipLogoAnimation.logoFlip(this.getContext(), titleFlipper, getResources());
        }
    }

    /**
     * Go back to the previous state if press Up button
     *
     * @return true if a previous state was restored
     */
    public boolean pressUpAndGetHistory() {
        // Returns true only when the state is a history state and a previous state was saved.
        if (acceptedHistoryStates.contains(state) && null != savedState) {
            // Restoring reapplies the saved state with its saved title and logo mode, then clears
            // the saved values. A second Up press then returns false.
            restoreActionBarState();
            return true;
        }
        return false;
    }

    /**
     * Hide the progress displayed in the search plate whilst search is being performed and await a response
     */
    public void hideSearchProgress() {
        searchPlate.hideProgress();
    }

    /**
     * Release the search plate
     */
    public void release() {

        // Removing the listeners here means every search-state entry can add them again without
        // duplicates, since each full state change calls release first.
        searchPlate.removeOnLayoutChangeListener(onSearchViewLayoutChangeListener);

        searchPlate.setOnQueryTextListener(null);
        searchPlate.setOnSuggestionListener(null);
        searchPlate.setOnQueryTextFocusChangeListener(null);
        searchPlate.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        backButton.setVisibility(GONE);
        contactUsSendButton.setVisibility(View.GONE);
        // The background, the animator and the buttons return to a baseline. The menu, cogwheel,
        // drop shadow, logo visibility and toolbar layout rules are not reset here, so each state
        // routine sets those itself.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        alphaAnimator.cancel();
        alphaAnimator.setDuration(getResources().getInteger(R.integer.submenu_background_anim_duration_ms));
        titleFlipper.setClickable(true);

        // With this false, focus changes caused by hiding the plate do not rewrite its query.
        isActive = false;
    }

    /**
     * Set the user keyed query for remembering when they set focus to an item we set the query value
     *
     * @param query The query to set
     */
    public void setUserKeyedQuery(String query) {
        this.userKeyedQuery = query;
    }

    /**
     * Set the value of the search view
     *
     * @param query           The query to set as the text
     * @param storeAsSubmited Whether to also store the query as the submitted query
     */
    public void setQuery(String query, boolean storeAsSubmited) {
        if (storeAsSubmited) {
            // Only submitted queries are remembered; the focus listener and onQueryTextChange both
            // compare against this value.
            submittedQuery = query;
        }
        searchPlate.setQuery(query, storeAsSubmited);
    }

    /**
     * Clear focus from the search view
     */
    public void clearSearchFocus() {
        searchPlate.clearFocus();
    }

    /**
     * Make the search plate view in the action bar visible to the user
     */
    private void showSearchPlate() {
        if (searchPlate.isShown()) {
            return;
        }
        searchPlate.setVisibility(VISIBLE);
    }

    private void restoreActionBarState() {
        // State and title are cleared first. The state change below then sees no current state, so
        // it cannot store anything as history. The empty title also ensures no comparison skips
        // the update.
        state = null;
        title = null;
        logoDisplayMode = -1;

        if (null != savedState) {
            setActionBarState(savedState, savedTitle, savedLogoDisplayMode, true);
        }

        savedState = null;
        savedTitle = null;
        savedLogoDisplayMode = -1;
    }

    /**
     * Set the state of the action bar
     *
     * @param state              The state of the action bar
     * @param text               The title text
     * @param logoDisplayMode    Whether to show the logo or the title, or -1 for the default
     * @param restoringSavedState Whether we are restoring the saved state
     */
    private void setActionBarState(ActionBarState state, CharSequence text, int logoDisplayMode, boolean restoringSavedState) {
        // Every full state change starts from the reset in release and fixes the orientation used
        // by the state routines.
        release();
        isLandscape = isLandscape();
        isActive = true;

        // History is saved only when moving into a history state from a known state. Example: PDP
        // then TOP_SEARCH stores PDP, its title and its logo mode. Going from TOP_SEARCH to
        // CONTACT_US replaces the saved state with TOP_SEARCH.
        if (null != this.state && acceptedHistoryStates.contains(state)) {
            savedState = this.state;
            savedTitle = title;
            savedLogoDisplayMode = this.logoDisplayMode;
        }

        this.state = state;

        if (state != ActionBarState.TOP_SEARCH) {
            // Suggestions are hidden for every state except TOP_SEARCH, where the plate may still
            // be showing them.
            menuEnableListener.hideSearchSuggestions();
        }

        // Example: -1 becomes DISPLAY_TITLE_THEN_LOGO, so the logo shows. An explicit 1 from a
        // restore is kept and shows the title text.
        int _logoDisplayMode = logoDisplayMode != -1 ? logoDisplayMode : DISPLAY_TITLE_THEN_LOGO;

        switch (state) {
            case NORMAL:
                // NORMAL ignores the given text; the null title clears the text view. The flip
                // animation plays only on a fresh entry, not when a saved state is restored.
                setNormalState(null, _logoDisplayMode, !restoringSavedState);
                break;
            case NORMAL_NO_MENU:
                setNormalState(text, _logoDisplayMode, !restoringSavedState);
                menuButton.setVisibility(GONE);
                break;
            case HOME:
                if (logoDisplayMode == -1) {
                    logoDisplayMode = DISPLAY_TITLE_THEN_LOGO;
                }
                setNormalState(text, logoDisplayMode, !restoringSavedState);
                break;
            case HOME_NO_MENU:
                if (logoDisplayMode == -1) {
                    logoDisplayMode = DISPLAY_TITLE_THEN_LOGO;
                }
                setNormalState(text, logoDisplayMode, !restoringSavedState);
                menuButton.setVisibility(GONE);
                break;
            case CATALOG_VIA_SEARCH:
                setCatalogWithHistoryState(text, _logoDisplayMode);
                break;
            case SEARCH:
                // SEARCH passes true, which hides the menu and shows back. TOP_SEARCH passes
                // false, which keeps the menu but makes it unclickable.
                setSearchState(null, true);
                break;
            case TOP_SEARCH:
                setSearchState(null, false);
                break;
            case PDP_VIA_SEARCH:
                setPdpState(text, true);
                break;
            case PDP:
                setPdpState(text, false);
                break;
            case SIGN_IN:
            case WEB_EXTERNAL:
                setCancelState(text, _logoDisplayMode);
                break;
            case TRANSACT_SUMMARY:
            case TRANSACT_PROCESSING:
            case TRANSACT_CONFIRMATION:
                // this.state already equals state here, so the routine can tell summary,
                // processing and confirmation apart.
                setTransactState(this.state);
                break;
            case ADDRESS:
                setContractMode();
                break;
            case HELP:
                setBackState(text, _logoDisplayMode);
                break;
            case SETTINGS:
                setBackState(text, _logoDisplayMode);
                break;
            case CONTACT_US:
                setContactUsMode(text);
                break;
            case FDP:
                setFdpState(text, false);
                break;
            case RRD_JOURNEY:
                setRRDState();
                break;
            case DEV_INFO:
            case DEV_ADMIN:
                setDevToolsState(text);
                break;
            case CONTRACT:
                setContractMode();
                break;
            default:
                break;
        }
    }

    private void setContractMode() {
        hideSearchAndMenuButtons();

        // Only the cancel button stays. The logo is hidden and the background is transparent and
        // unclickable, so content behind the bar shows through.
        cancelButton.setVisibility(View.VISIBLE);
        dropShadow.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        titleLogo.setVisibility(View.GONE);
        actionBarBackground.setAlpha(0.0f);
        actionBarBackground.setClickable(false);

        invalidate();
    }

    private void setBackState(CharSequence text, int logoDisplayMode) {
        hideSearchAndMenuButtons();
        backButton.setVisibility(VISIBLE);
        setLogoDisplayMode(logoDisplayMode);
        setTitle(text, false);
    }

    /**
     * Show the opaque action bar background.
     */
    private void showMenuBackground() {
        // The opaque drawable is applied fully visible and clickable, so touches on the bar's
        // empty area do not pass through.
        actionBarBackground.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_color));
        actionBarBackground.setAlpha(1.0f);
        actionBarBackground.setClickable(true);
    }

    private void setCancelState(CharSequence title, int logoDisplayMode) {
        hideSearchAndMenuButtons();
        showMenuBackground();
        setLogoDisplayMode(logoDisplayMode);
        cancelButton.setVisibility(VISIBLE);
        setTitle(title, false);
    }

    private void setSearchState(CharSequence title, boolean showMenu) {
        showSearchPlate();
        expandSearch();
        // For TOP_SEARCH the plate is expanded with true, and for SEARCH with false.
        searchPlate.expandSearchView(!showMenu);
        setLogoDisplayMode(SkyActionBar.DISPLAY_TITLE_THEN_LOGO);
        showMenuBackground();
        setTitle(title, false);

        // The menu is made unclickable and the external menu is disabled while searching. The
        // flipper is unclickable too, so the logo cannot navigate away.
        menuButton.setClickable(false);
        menuEnableListener.setMenuEnabled(false);
        titleFlipper.setClickable(false);

        if (showMenu) {
            menuButton.setVisibility(GONE);
            backButton.setVisibility(VISIBLE);
        }

        cancelButton.setVisibility(VISIBLE);
        // These listeners are attached only while in a search state; release removes them on the
        // next state change.
        searchPlate.addOnLayoutChangeListener(onSearchViewLayoutChangeListener);
        searchPlate.setQueryHint(getContext().getResources().getString(R.string.searchHint));
        searchPlate.setOnQueryTextListener(onQueryTextListener);
        searchPlate.setOnSuggestionListener(onSuggestionListener);
        searchPlate.setOnQueryTextFocusChangeListener(onFocusChangeListener);
    }

    private void setRRDState() {
        hideSearchAndMenuButtons();
        cancelButton.setVisibility(View.VISIBLE);
        dropShadow.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        titleLogo.setVisibility(View.GONE);
        actionBarBackground.setAlpha(0.0f);
        actionBarBackground.setClickable(false);
        invalidate();
    }

    private void setTransactState(ActionBarState state) {
        hideSearchAndMenuButtons();
        // Cancel shows only on confirmation and back only on summary; during processing neither
        // button is shown.
        cancelButton.setVisibility(state == ActionBarState.TRANSACT_CONFIRMATION ? View.VISIBLE : View.GONE);
        cancelButtonBg.setVisibility(state == ActionBarState.TRANSACT_CONFIRMATION ? View.VISIBLE : View.GONE);
        backButton.setVisibility(state == ActionBarState.TRANSACT_SUMMARY ? View.VISIBLE : View.GONE);
        dropShadow.setVisibility(View.GONE);
        titleFlipper.setClickable(false);

        setLogoDisplayMode(DISPLAY_LOGO_THEN_TITLE);
        actionBarBackground.setBackgroundColor(getResources().getColor(R.color.dark_blue_2_95));
        // The dark background starts fully transparent and unclickable. The alpha animator, with
        // the duration set below, runs it from 0 to 1.
        actionBarBackground.setAlpha(0.0f);
        actionBarBackground.setClickable(false);

        alphaAnimator.setDuration(getResources().getInteger(R.integer.actionbar_background_anim_duration_ms));
        setTitle("", false);
        tvTitle.setText("");

        // Example: SUMMARY in portrait gives VISIBLE. PROCESSING, CONFIRMATION or any landscape
        // case gives GONE.
        backButtonBg.setVisibility(!isLandscape() && (state != ActionBarState.TRANSACT_PROCESSING) ? (state == ActionBarState.TRANSACT_SUMMARY ? View.VISIBLE : View.GONE) : View.GONE);
        // The cancel background is first cleared and then set again below, so only confirmation in
        // portrait ends with it visible.
        cancelButtonBg.setVisibility(View.GONE);
        castButtonBg.setVisibility(View.GONE);

        // Show the cancel button on the confirmation page, with its background in portrait
        if (state == ActionBarState.TRANSACT_CONFIRMATION && isLandscape()) {
            // Example: CONFIRMATION in landscape shows the cancel button without its background.
            // In portrait both are shown.
            cancelButton.setVisibility(View.VISIBLE);
        } else if (state == ActionBarState.TRANSACT_CONFIRMATION && !isLandscape()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButtonBg.setVisibility(View.VISIBLE);
        }
    }

    private void setFdpState(CharSequence title, boolean movedFromSearchPlate) {
        hideSearchAndMenuButtons();
        // The only caller passes false, so FDP never shows cancel and always shows back.
        cancelButton.setVisibility(movedFromSearchPlate ? VISIBLE : GONE);
        backButton.setVisibility(VISIBLE);
        backButtonBg.setVisibility(GONE);
        dropShadow.setVisibility(GONE);
        titleFlipper.setClickable(false);

        setLogoDisplayMode(DISPLAY_TITLE_THEN_LOGO);

        actionBarBackground.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_color));
        actionBarBackground.setAlpha(1.0f);
        actionBarBackground.setClickable(false);

        // True makes setTitle show the text and play the logo flip.
        setTitle(title, true);
    }

    private void setPdpState(CharSequence title, boolean pdpViaSearch) {
        hideSearchAndMenuButtons();
        cancelButton.setVisibility(pdpViaSearch ? VISIBLE : GONE);
        backButton.setVisibility(VISIBLE);
        dropShadow.setVisibility(GONE);
        titleFlipper.setClickable(false);

        // Mode 1 makes the flipper show the text view, which is then cleared below, so the PDP bar
        // carries no visible title.
        setLogoDisplayMode(DISPLAY_LOGO_THEN_TITLE);
        actionBarBackground.setBackgroundColor(getResources().getColor(R.color.dark_blue_2_95));
        actionBarBackground.setAlpha(0.0f);
        actionBarBackground.setClickable(false);
        alphaAnimator.setDuration(getResources().getInteger(R.integer.actionbar_background_anim_duration_ms));

        // The cached orientation decides whether the given title is stored. Only phones in
        // portrait keep it; other layouts store an empty title.
        if (isPhoneSize && !isLandscape) {
            setTitle(title, false);
        } else {
            setTitle("", false);
        }

        tvTitle.setText("");
        if (!isLandscape()) {
            backButtonBg.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the cancel background's space when not via search. With casting
            // visible via search, the cast background is widened and the cancel background hidden.
            cancelButtonBg.setVisibility(pdpViaSearch ? View.VISIBLE : View.INVISIBLE);
            if (isChromeCastVisible && pdpViaSearch) {
                updateCastBgPDPViaSearch();
            }
        } else {
            backButtonBg.setVisibility(View.INVISIBLE);
        }

        // Rules are set on the toolbar's existing layout params.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) toolbar.getLayoutParams();
        if (pdpViaSearch) {
            // A rule value of 0 removes the rule. Via search, the toolbar sits left of the cancel
            // button instead of at the parent's right edge. The other branch does the reverse.
            layoutParams.addRule(ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.LEFT_OF, cancelButton.getId());
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * Show the settings cogwheel instead of the menu and search buttons
     */
    private void showAsPlayer() {
        // The cogwheel takes the place of the menu and search buttons, and the toolbar is pinned
        // to the right edge.
        cogwheelButton.setVisibility(VISIBLE);
        menuButton.setVisibility(GONE);
        searchButton.setVisibility(GONE);
        cogwheelButton.setClickable(true);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) toolbar.getLayoutParams();
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        toolbar.setLayoutParams(layoutParams);
    }

    private void setNormalState(CharSequence title, int logoDisplayMode, boolean replaceLogo) {
        showMenuBackground();
        setLogoDisplayMode(logoDisplayMode);
        collapseSearch();
        // The menu is made visible before the player check, so showAsPlayer can hide it again in
        // player mode.
        menuButton.setVisibility(VISIBLE);
        backButton.setVisibility(GONE);

        //Show the cogwheel when acting as a player
        if (NavigationController.getInstance().isActAsPlayer()) {
            showAsPlayer();
        }
        menuButton.setClickable(true);
        titleFlipper.setClickable(true);
        menuEnableListener.setMenuEnabled(true);

        // replaceLogo is true on fresh entry and false on restore; it decides whether setTitle
        // updates the text when the logo is showing and whether the flip plays.
        setTitle(title, replaceLogo);
    }

    private void setCatalogWithHistoryState(CharSequence title, int logoDisplayMode) {
        showMenuBackground();
        hideSearchAndMenuButtons();
        // INVISIBLE rather than GONE keeps the cancel slot's space in the RelativeLayout while
        // showing only back.
        cancelButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(VISIBLE);

        setLogoDisplayMode(logoDisplayMode);
        setTitle(title, true);
    }

    private void setContactUsMode(CharSequence title) {
        // Only search and cancel are hidden here, and CONTACT_US is a history state. Back or a
        // suggestion dismissal therefore returns to the screen that opened it.
        searchButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        backButton.setVisibility(VISIBLE);
        contactUsSendButton.setVisibility(VISIBLE);
        setTitle(title, false);
    }

    private void setDevToolsState(CharSequence title) {
        hideSearchAndMenuButtons();
        cancelButton.setVisibility(VISIBLE);
        setLogoDisplayMode(SkyActionBar.DISPLAY_LOGO_THEN_TITLE);
        setTitle(title, true);
        invalidate();
    }

    private void hideSearchAndMenuButtons() {
        searchButton.setVisibility(GONE);
        menuButton.setVisibility(GONE);
        contactUsSendButton.setVisibility(GONE);
        cogwheelButton.setVisibility(GONE);
    }

    private void setLogoDisplayMode(int logoDisplayMode) {
        // The mode is stored before the check, so values other than 0 and 1 (such as -1) are
        // recorded without changing the flipper.
        this.logoDisplayMode = logoDisplayMode;

        if (logoDisplayMode == DISPLAY_TITLE_THEN_LOGO) {
            titleFlipper.setDisplayedChild(titleFlipper.indexOfChild(titleLogo));
        } else if (logoDisplayMode == DISPLAY_LOGO_THEN_TITLE) {
            titleFlipper.setDisplayedChild(titleFlipper.indexOfChild(tvTitle));
        }
    }

    private void expandSearch() {
        searchButton.setVisibility(View.INVISIBLE);
        if (!isPhoneSize) {
            // On larger screens the plate grows horizontally from zero to full width, pivoting on
            // its right edge. Height stays unscaled. Phones show the plate with no animation.
            Animation scale = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            scale.setDuration(EXPAND_COLLAPSE_ANIM_DURATION);
            searchPlate.startAnimation(scale);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds every child once and routes all button clicks to one shared listener. State
        // routines and public methods assume these fields are set.
        searchButton = findViewById(R.id.img_action_search);
        menuButton = findViewById(R.id.img_action_burger);
        cogwheelButton = findViewById(R.id.img_action_cogwheel);
        titleFlipper = (ViewFlipper) findViewById(R.id.container_action_title);
        tvTitle = (TextView) findViewById(R.id.txt_action_title);
        titleLogo = (ImageView) findViewById(R.id.img_title_logo);
        searchPlate = (SkySearchView) findViewById(R.id.search_action_widget);
        backButton = findViewById(R.id.img_action_back);
        backButtonBg = findViewById(R.id.bg_action_back);
        cancelButtonBg = findViewById(R.id.bg_action_cancel);
        cancelButton = findViewById(R.id.img_action_cancel);
        actionBarBackground = findViewById(R.id.action_bar_background);
        contactUsSendButton = findViewById(R.id.btn_sent_email);
        dropShadow = findViewById(R.id.action_bar_drop_shadow);
        searchButton.setOnClickListener(mOnClickListener);
        menuButton.setOnClickListener(mOnClickListener);
        cogwheelButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        cancelButton.setOnClickListener(mOnClickListener);
        contactUsSendButton.setOnClickListener(mOnClickListener);
        titleFlipper.setOnClickListener(mOnClickListener);
        // Targets the background's alpha property from 0 to 1; the state routines only change its
        // duration, and release cancels it.
        alphaAnimator = ObjectAnimator.ofFloat(actionBarBackground, "alpha", 0, 1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        castButtonBg = findViewById(R.id.bg_action_cast);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    private void collapseSearch() {
        searchButton.setVisibility(VISIBLE);
        // Shows the search button again and asks the plate to collapse; used by the normal states.
        searchPlate.collapseSearchView();
    }

    public void setVisibilityCastingComponents(boolean visible) {
        // The flag is stored first so setPdpState can still widen the cast background when PDP via
        // search is entered later.
        isChromeCastVisible = visible;
        if (visible) {
            toolbar.setVisibility(VISIBLE);
            // The switch uses the current state, so a state must have been set before this is
            // called.
            switch (state) {
                case HOME:
                case NORMAL:
                    castButtonBg.setVisibility(View.GONE);
                    break;
                case PDP_VIA_SEARCH:
                    if (!isLandscape()) {
                        // Example: PDP via search in portrait widens the cast background and hides
                        // the cancel background, then shows the cast one. Landscape leaves both as
                        // they were.
                        updateCastBgPDPViaSearch();
                        castButtonBg.setVisibility(View.VISIBLE);
                    }
                    break;
                case PDP:
                    if (!isLandscape()) {
                        castButtonBg.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    castButtonBg.setVisibility(View.GONE);
                    break;
            }


        } else {
            //We need to show again the cancel buttonBg
            toolbar.setVisibility(GONE);
            castButtonBg.setVisibility(View.GONE);
            // Hiding casting reverses the earlier swap: the cast background goes away and, for PDP
            // via search, the cancel background comes back.
            if (state == ActionBarState.PDP_VIA_SEARCH) {
                cancelButtonBg.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateCastBgPDPViaSearch() {
        cancelButtonBg.setVisibility(View.GONE);
        int width = getResources().getDimensionPixelSize(R.dimen.action_bar_action_icon_width);
        ViewGroup.LayoutParams layoutParams = castButtonBg.getLayoutParams();
        if (layoutParams != null) {
            // Example: an icon width of 48 px makes the cast background 96 px wide. When the view
            // has no layout params yet, only the cancel background is hidden.
            layoutParams.width = width * 2;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On larger screens the search plate's width is measured again to a fixed value after the
        // normal pass.
        if (!isPhoneSize) {
            int searchSize = screenWidth();
            // Example: a 1280 px screen gives 640 - 200 = 440. With a maximum dimension of 400 px
            // the plate is measured at exactly 400 px.
            int calculatedSize = (searchSize / 2) - 200;
            int maxSize = (int) getResources().getDimension(R.dimen.search_widget_max_width);
            searchPlate.measure(MeasureSpec.makeMeasureSpec(Math.min(calculatedSize, maxSize),
                    MeasureSpec.EXACTLY), heightMeasureSpec);
        }

    }

    /**
     * This listener triggers when the size of the search plate changes to enable the search suggest modal to resize
     */
    protected final OnLayoutChangeListener onSearchViewLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            if (null != actionBarSearchListener) {
                // Each layout change of the plate reports its current x position and width, so the
                // mediator can fit the suggestion panel to it.
                actionBarSearchListener.onUpdateSearchSuggestionLayout(getSearchPlateX(), getSearchPlateWidth());
            }
        }
    };

    private int getSearchPlateWidth() {
        // Example: a 48 px cancel button plus a 400 px plate minus 16 px padding gives 432.
        return cancelButton.getWidth() + searchPlate.getWidth() - getResources().getDimensionPixelSize(R.dimen.action_text_padding);
    }

    private int getSearchPlateX() {
        // getX includes any translation and is relative to the plate's parent, truncated to whole
        // pixels.
        return (int) searchPlate.getX();
    }

    /**
     * This listener handles clicks on the action bar buttons, restoring the saved state where needed
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state is read before any restore, so cancel in TOP_SEARCH still reports
            // TOP_SEARCH_CLOSE after the bar has gone back to the saved state.
            ActionBarState state = SkyActionBar.this.state;

            // In a history state with saved history, cancel, back and menu restore the saved state
            // first. The ActionItem callback below then fires as well.
            if ((v == cancelButton || v == backButton || v == menuButton) && acceptedHistoryStates.contains(SkyActionBar.this.state) && !(null == savedState)) {
                restoreActionBarState();
            }

            if (v == searchButton) {
                ((MainApp) ApplicationModule.application()).setPendingToCleanProgramStack(true);
                onSkyActionItemClickListener.onActionItemClicked(ActionItem.SEARCH_OPEN);

            } else if (v == menuButton) {
                onSkyActionItemClickListener.onActionItemClicked(ActionItem.MENU);

            } else if (v == cogwheelButton) {
                onSkyActionItemClickListener.onActionItemClicked(ActionItem.SETTINGS);

            } else if (v == titleFlipper) {
                onSkyActionItemClickListener.onActionItemClicked(ActionItem.LOGO);

            } else if (v == backButton) {
                onSkyActionItemClickListener.onActionItemClicked(ActionItem.BACK);

            } else if (v == cancelButton) {
                if (state == ActionBarState.TOP_SEARCH) {
                    onSkyActionItemClickListener.onActionItemClicked(ActionItem.TOP_SEARCH_CLOSE);
                } else {
                    onSkyActionItemClickListener.onActionItemClicked(ActionItem.CLOSE);
                }

            } else if (v == contactUsSendButton) {
                onSkyActionItemClickListener.onActionItemClicked(ActionItem.SEND_MESSAGE);
            }
        }
    };

    /**
     * This listener is used when the focus of the search view changes to enable us to set the display query to the submitted query
     */
    protected final OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Ignored between release and the next full state change, so hiding the plate cannot
            // trigger a query rewrite.
            if (!isActive) {
                return;
            }
            // When focus leaves the plate and none of its children holds focus, the last submitted
            // query is shown again. Passing false means it is not submitted anew.
            if (!hasFocus && null != submittedQuery && searchPlate.getFocusedChild() == null) {
                searchPlate.setQuery(submittedQuery, false);
            }
        }
    };

    /**
     * This listener fires events from the suggestion layout above the search plate
     */
    protected final SkySearchView.OnSuggestionListener onSuggestionListener = new SkySearchView.OnSuggestionListener() {
        @Override
        public boolean onDismissSuggestions() {
            if (null != actionBarSearchListener) {
                actionBarSearchListener.onDismissSuggestions();
            }

            // After the mediator is told, a history state such as TOP_SEARCH goes back to the
            // state saved before it. Otherwise nothing changes.
            pressUpAndGetHistory();
            return true;
        }
    };

    /**
     * This listener handles the search plate inbuilt events converting them to mediator commands.
     */
    protected final SkySearchView.OnQueryTextListener onQueryTextListener = new SkySearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSetKeyedQuery(String query) {
            setUserKeyedQuery(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (null != newText && null != actionBarSearchListener) {
                // An emptied field dismisses suggestions and forgets the typed text instead of
                // requesting suggestions for an empty query.
                if (newText.isEmpty()) {
                    actionBarSearchListener.onDismissSuggestions();
                    setUserKeyedQuery("");
                    return true;
                }

                if (!Strings.isNullOrEmpty(newText)) {
                    // Suggestions are requested only for text that differs from the submitted
                    // query. Example: with "news" submitted, typing "news" does nothing, while
                    // "new" calls onSearchSuggest and shows progress.
                    if (!android.text.TextUtils.equals(submittedQuery, newText)) {
                        actionBarSearchListener.onSearchSuggest(newText);
                        searchPlate.showProgress();
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSelected() {
            if (!Strings.isNullOrEmpty(userKeyedQuery) && null != actionBarSearchListener) {
                // The typed text goes back into the plate without being stored as submitted, and
                // suggestions are fetched for it again.
                searchPlate.setQuery(userKeyedQuery, false);
                actionBarSearchListener.onSearchSuggest(userKeyedQuery);
            }

            // Progress shows only when the typed text has some non-whitespace character; "  "
            // shows no progress.
            if (android.text.TextUtils.getTrimmedLength(userKeyedQuery) > 0) {
                searchPlate.showProgress();
            }
            return true;
        }

        @Override
        public void onNewQuery(String query) {
            if (null != actionBarSearchListener) {
                actionBarSearchListener.onNewSearch(query);
            }
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (null != actionBarSearchListener) {
                // Suggestions are dismissed before the submit is forwarded, and the plate is
                // passed along with the query.
                actionBarSearchListener.onDismissSuggestions();
                actionBarSearchListener.onSearchSubmit(query, searchPlate);
            }
            return true;
        }
    };

    /**
     * Listener that enables the menu and hides search suggestions
     */
    public interface BrowseSearchMenuEnabler {
        /**
         * Default used from construction until setOnMenuEnabledListenerListener replaces it; both
         * calls do nothing.
         */
        public static final BrowseSearchMenuEnabler NO_OP = new BrowseSearchMenuEnabler() {
            @Override
            public void setMenuEnabled(boolean enabled) {

            }

            @Override
            public void hideSearchSuggestions() {

            }
        };

        /**
         * Turns menu on or off
         */
        public void setMenuEnabled(boolean enabled);

        /**
         * Hide suggestions
         */
        public void hideSearchSuggestions();
    }

    /**
     * A listener for when the user interacts with the main action bar icons
     */
    public interface OnSkyActionItemClickListener {
        /**
         * Listener that ignores every action item; it can be passed to
         * setOnSkyActionItemClickListener when no handling is wanted.
         */
        public static final OnSkyActionItemClickListener NO_OP = new OnSkyActionItemClickListener() {
            @Override
            public void onActionItemClicked(ActionItem item) {

            }
        };

        /**
         * Triggered when action items are clicked
         */
        public void onActionItemClicked(ActionItem item);
    }

    /**
     * The enumerated action items to be triggered via the listener
     */
    public enum ActionItem {
        /**
         * Clicking the portrait app menu button
         */
        MENU,

        /**
         * Clicking the logo flipper
         */
        LOGO,

        /**
         * Clicking the search icon from outisde search
         */
        SEARCH_OPEN,

        /**
         * Clicking the X button from within search
         */
        TOP_SEARCH_CLOSE,

        /**
         * Clicking the back button
         */
        BACK,

        /**
         * Clicking the X button from outside search
         */
        CLOSE,

        /**
         * Clicking the send email button
         */
        SEND_MESSAGE,

        /**
         * Sent when the cogwheel shown in player mode is clicked.
         */
        SETTINGS

    }

    public interface SkyActionBarProvider {
        /**
         * Provider that returns null, so callers of getSkyActionBar must handle a missing bar.
         */
        public static final SkyActionBarProvider NO_OP = new SkyActionBarProvider() {
            @Override
            public SkyActionBar getSkyActionBar() {
                return null;
            }
        };

        public SkyActionBar getSkyActionBar();
    }

    public void addHDDrawableToTitle() {
        // Puts the HD drawable at the end side of the title: right in left-to-right layouts, left
        // in right-to-left ones. Any start, top or bottom drawables are removed.
        tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_linear_hd, 0);
    }

}
