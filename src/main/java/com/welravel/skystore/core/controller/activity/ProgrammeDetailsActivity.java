/*
 * Shows the detail page for one catalogue programme and builds the intent that opens it. A
 * ProgrammeDetailsFragmentController loads the data and calls back into this activity through
 * showDetailsFragment, setOfferAnchoring and the listener interfaces, and a ButtonHolderController
 * turns button presses into actions. The app bar's scroll offset decides whether the floating
 * offers header or the in-page call-to-action is shown, and whether the title sits in the action
 * bar. State survives rotation through a retained SavedInstanceFragment: onSaveInstanceState
 * pushes a copy and empties the platform bundle, and onCreate pops it before calling super.
 * Refreshes come from swipe, sign-in broadcasts registered between onResume and onPause, and
 * transaction or playback results.
 */
package com.welravel.skystore.core.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NavUtils;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ChromeCast.ChromeCastActivity;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.ProgrammeDetailsFragmentController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.fragment.SavedInstanceFragment;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.StickerUtils;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.PDPCTAView;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.core.view.widget.SkyMediumTextView;
import com.welravel.skystore.core.view.widget.SkyProgressSpinner;
import com.welravel.skystore.core.view.widget.SkySwipeRefreshLayout;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.pdp.PDPBehavior;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;
import com.welravel.skystore.presentation.pdp.listeners.AnchoringListener;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnProgressBarUpdate;
import com.welravel.skystore.presentation.pdp.views.ButtonHolder;
import com.welravel.skystore.presentation.pdp.views.PDPToolbarView;
import com.welravel.skystore.presentation.pdp.views.ScrollingBehaviourLayout;
import com.welravel.skystore.presentation.view.widget.TopHeaderImageView;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProgrammeDetailsActivity extends ChromeCastActivity implements SkyActionBar.OnSkyActionItemClickListener, OnProgrammeDetailsLoadedListener, AppBarLayout.OnOffsetChangedListener, OnDetailActionListener,
        SkySwipeRefreshLayout.OnRefreshListener, OnProgressBarUpdate, AnchoringListener, AlertDialogResultListener {

    /**
     * Key for the time of the last onCreate, saved so the next onCreate can report the rotation
     * delay to analytics.
     */
    private static final String STATE_LAST_ROTATION_TIMESTAMP = "lastRotationTimestamp";

    /**
     * Key for the selected offer, restored in onCreate only when the saved bundle contains it.
     */
    private static final String SELECTED_OFFER = "selectedOffer";

    public static final String SAVED_STATE_DETAILS = "stateDetails";

    public static final String SAVED_STATE_AVAILABLE_OFFERS = "availableOffers";

    /**
     * PARAM_ACTION to PARAM_ITEM_ASSET_ID name the extras written by getProgrammeDetailsIntent;
     * getBundle copies all of them except the genre.
     */
    public static final String PARAM_ACTION = "action";

    public static final String PARAM_CAMPAIGN = "campaignTracking";

    public static final String PARAM_CONTINUE_BROWSING_GENRE = "genre";

    public static final String PARAM_ENTITLEMENT = "entitlement";

    public static final String PARAM_ENDPOINT = "primaryEndpoint";

    /**
     * Appended after the title when HD is available, so the HD drawable added next to the title
     * follows a space.
     */
    public static final String WHITE_SPACE = " ";

    public static final String PARAM_ACTION_BAR_STATE = "actionBarState";

    public static final String PARAM_SEASON_ASSET_ID = "seasonAssetId";

    public static final String PARAM_ITEM_ASSET_ID = "itemAssetId";

    /**
     * Stored as the enum's ordinal (an int), not as the enum itself, so any reader must map the
     * index back.
     */
    private static final String PARAM_ASSET_TYPE = "assetType";

    private static final String PARAM_SECTION_TYPE = "sectionType";

    /**
     * Extra added to this activity's own intent to record how back was triggered, "navigation" or
     * "header"; finish() reports it to analytics only when present.
     */
    public static final String STATE_BACK = "back";

    /**
     * Loads the page data; onCreate registers the ButtonHolderController and then this activity as
     * its listeners.
     */
    private final ProgrammeDetailsFragmentController controller = new ProgrammeDetailsFragmentController();

    /**
     * Height reported by onBodyLoaded; updateScrollingFlags raises it to at least the screen
     * height.
     */
    private int bodyHeight;

    private AppBarLayout appBarLayout;

    private CollapsingToolbarLayout collapsingToolbar;

    private TopHeaderImageView topHeaderImageView;

    private SkyProgressSpinner progressSpinner;

    private SkyActionBar skyActionBar;

    private SkySwipeRefreshLayout swipeRefreshLayout;

    private DialogHelper dialogHelper;

    /**
     * Found only in portrait, so it stays null in landscape and is touched only behind an
     * isLandscape check.
     */
    private View fakeActionBar;

    /**
     * Read once in onCreate; portrait and landscape differ in which views exist and which are
     * shown.
     */
    private boolean isLandscape;

    private ButtonHolder buttonHolder;

    private long lastRotationTimestamp;

    /**
     * Bundle popped from the retained fragment in onCreate; null on a first launch, and also read
     * by onRestoreInstanceState.
     */
    private Bundle restoredState;

    /**
     * Set when a franchise page is opened to stop a second open; cleared in onResume.
     */
    private boolean bBlockUI;

    private ConnectivityChecker connectivityChecker;

    /**
     * Anchoring header view; cast to PDPToolbarView in landscape and to View in onOffsetChanged.
     */
    private ScrollingBehaviourLayout offersHeader;

    private NestedScrollView nestedScrollView;

    private EntitlementVO entitlement;

    /**
     * Weak references filled by setScrollReferences; null until then, so every use checks both the
     * reference and its target.
     */
    private WeakReference<PDPCTAView> pdpCtaViewRef;

    private WeakReference<View> txtTitleWeakRef;

    private final SkyAccountManager skyAccountManager;

    private ButtonHolderController buttonHolderController;

    private OfferModel selectedOffer;

    private final HeroHeightCalculator heightCalculator;

    /**
     * Recreated and registered in each onResume, and unregistered in onPause.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * A new intent carrying this extra makes onNewIntent restart the activity with it.
     */
    private static final String PARAM_DEEPLINK = "deeplink";

    /**
     * Overload with no entitlement, action, genre, campaign or season and item ids; because it
     * passes ActionBarState.PDP, it always targets the single-task variant.
     */
    public static Intent getProgrammeDetailsIntent(final Context context, String primaryEndpoint, AssetType assetType, CatalogSectionType sectionType) {
        return getProgrammeDetailsIntent(context, primaryEndpoint, null, null, null, null, ActionBarState.PDP, null, null, assetType, sectionType);
    }

    /**
     * Overload carrying an action, campaign and season and item ids; it also passes PDP, so it
     * always targets the single-task variant.
     */
    public static Intent getProgrammeDetailsIntent(final Context context, String primaryEndpoint, Action action, String campaignTracking, String seasonAssetId, String itemAssetId,
                                                   AssetType assetType, CatalogSectionType sectionType) {

        return getProgrammeDetailsIntent(context, primaryEndpoint, null, action, null, campaignTracking, ActionBarState.PDP, seasonAssetId, itemAssetId, assetType, sectionType);
    }

    /**
     * Full builder: picks the activity class, updates the application's program-stack flags and
     * packs every argument into extras.
     */
    public static Intent getProgrammeDetailsIntent(final Context context, String primaryEndpoint, EntitlementVO entitlement, Action action, String genre, String campaignTracking,
                                                   ActionBarState actionBarState, String seasonAssetId, String itemAssetId, AssetType assetType, CatalogSectionType sectionType) {

        /**
         * Non-PDP entry points open the standard activity unless a program stack clean-up is pending;
         * every other case opens the single-task variant.
         */
        MainApp mainApplication = MainApp.class.cast(ApplicationModule.application());

        // Trace: PDP state gives false and the single-task class; non-PDP with no clean-up pending
        // gives the standard class; non-PDP with a clean-up pending gives the single-task class.
        boolean isSectionQueueEntryPoint = actionBarState != ActionBarState.PDP && !mainApplication.isPendingToCleanProgramStack();
        Class<?> singleClass = isSectionQueueEntryPoint ? ProgrammeDetailsActivity.class : ProgrammeDetailsSingletaskActivity.class;

        Intent intent = new Intent(context, singleClass);

        // A pending clean-up clears the stored top activity intent before the flag is set again
        // below.
        if (mainApplication.isPendingToCleanProgramStack()) {
            mainApplication.setTopActivityIntent(null);
        }

        intent.putExtra(PARAM_ENDPOINT, primaryEndpoint);
        intent.putExtra(PARAM_ENTITLEMENT, entitlement);
        intent.putExtra(PARAM_ACTION, action);
        intent.putExtra(PARAM_CONTINUE_BROWSING_GENRE, genre);
        intent.putExtra(PARAM_CAMPAIGN, campaignTracking);
        intent.putExtra(PARAM_ACTION_BAR_STATE, actionBarState);
        intent.putExtra(PARAM_SEASON_ASSET_ID, seasonAssetId);
        intent.putExtra(PARAM_ITEM_ASSET_ID, itemAssetId);
        // assetType and sectionType must be non-null, since calling ordinal() on null throws a
        // NullPointerException.
        intent.putExtra(PARAM_ASSET_TYPE, assetType.ordinal());
        intent.putExtra(PARAM_SECTION_TYPE, sectionType.ordinal());
        // Set on every build, so a later non-PDP build also opens the single-task variant until
        // the flag is reset.
        mainApplication.setPendingToCleanProgramStack(true);
        return intent;
    }

    /**
     * When an intent reaches an existing instance, only one with a deep link is acted on: this
     * instance finishes and a fresh one starts with that intent. Other new intents are ignored,
     * and getIntent() still returns the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra(PARAM_DEEPLINK) != null) {
            finish();
            startActivity(intent);
        }
    }

    /**
     * No-argument constructor used when the platform creates the activity; it takes its
     * dependencies from the module factories.
     */
    public ProgrammeDetailsActivity() {
        this(AccountManagerModule.skyAccountManager(), HeroHeightCalculatorModule.heroHeightCalculator());
    }

    /**
     * Lets callers pass the account manager and hero height calculator in directly.
     */
    public ProgrammeDetailsActivity(final SkyAccountManager skyAccountManager, final HeroHeightCalculator heroHeightCalculator) {
        this.skyAccountManager = skyAccountManager;
        this.heightCalculator = heroHeightCalculator;
    }


    /**
     * Order matters: restoredState is popped before super.onCreate because the platform bundle was
     * cleared on save. The views are set up before the controller is initialized and this activity
     * registered, since the callbacks use offersHeader, swipeRefreshLayout and the spinner.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        restoredState = SavedInstanceFragment.getInstance(getFragmentManager()).popData();
        super.onCreate(restoredState);
        isLandscape = ScreenSizeModule.isLandscape(ApplicationModule.resources());
        connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
        dialogHelper = DialogHelperModule.skyDialogHelper();
        dialogHelper.initialize(this);
        setContentView(getLayout());
        setSkyActionBar();
        setOffersHeader();
        setSpinner();
        setSwipeToRefresh();
        setCollapsingToolbar();
        // Receives a copy of the launch extras and is registered before the activity itself.
        buttonHolderController = new ButtonHolderController(getBundle(), this);
        controller.addListener(buttonHolderController);
        controller.initialize(this, getIntent(), getAnalyticsContext(), skyAccountManager);
        controller.addListener(this);

        // Delay trace: on a first launch it is now minus now, about 0; after a rotation whose
        // previous onCreate ran at 10,000 ms and this one at 12,500 ms, it is 2,500 ms.
        long rotationDelay;
        if (restoredState == null) {
            rotationDelay = System.currentTimeMillis();
        } else {
            // A restored bundle without this key yields 0, so the reported delay would be the
            // current epoch time.
            rotationDelay = restoredState.getLong(STATE_LAST_ROTATION_TIMESTAMP);
            if (restoredState.containsKey(SELECTED_OFFER)) {
                setSelectedOffer(restoredState.getParcelable(SELECTED_OFFER));
            }
        }
        rotationDelay = System.currentTimeMillis() - rotationDelay;
        getAnalyticsContext().newContext()
                .put(AnalyticDataKey.SECTION_0, "pdp")
                .put(AnalyticDataKey.SECTION_1, "moviedetail")
                .put(AnalyticDataKey.ACTION, "rotate")
                .put(AnalyticDataKey.LINK_AREA, "orientation")
                .put(AnalyticDataKey.LINK_NAME, isLandscape ? "landscape" : "portrait")
                .put(AnalyticDataKey.TECHNICAL_MESSAGE, String.valueOf(rotationDelay))
                .trackAction();
        // Kept so onSaveInstanceState can pass it to the next onCreate.
        lastRotationTimestamp = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows a franchise page to be opened again after returning to this screen.
        bBlockUI = false;
        // Registered on each resume to pair with the unregister in onPause.
        setUpLoginReceiver();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Ignores the platform bundle, which onSaveInstanceState emptied, and restores from the
     * retained copy; nothing is restored when there is none.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /**
         * The saved state is kept in a retained fragment instead of the bundle.
         */
        Bundle savedInstance = restoredState;
        if (savedInstance != null) {
            super.onRestoreInstanceState(savedInstance);
        }
    }

    private int getLayout() {
        return R.layout.activity_pdp;
    }

    /**
     * The nested scroll view is kept so onScrollTop can scroll it back to the top.
     */
    private void setOffersHeader() {
        offersHeader = findViewById(R.id.pdp_anchoring);
        nestedScrollView = findViewById(R.id.pdp_scroll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setUpLoginReceiver in onResume, so no broadcast is handled while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any spinner left showing by onRefresh or onShowProgressBar.
        progressSpinner.setVisibility(View.GONE);
    }

    private void setSpinner() {
        progressSpinner = findViewById(R.id.prg_pdp);
    }

    /**
     * Starts without the refresh indicator; a swipe calls onRefresh through this activity.
     */
    private void setSwipeToRefresh() {
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Always returns a new bundle, left empty when there is no intent; genre, asset type and
     * section type are not copied.
     */
    private Bundle getBundle() {
        Bundle bundle;
        Intent intent = getIntent();
        bundle = new Bundle();
        if (intent != null) {
            bundle.putString(PARAM_ENDPOINT, intent.getStringExtra(PARAM_ENDPOINT));
            bundle.putParcelable(PARAM_ENTITLEMENT, intent.getParcelableExtra(PARAM_ENTITLEMENT));
            bundle.putSerializable(PARAM_ACTION, intent.getSerializableExtra(PARAM_ACTION));
            bundle.putString(PARAM_CAMPAIGN, intent.getStringExtra(PARAM_CAMPAIGN));
            bundle.putSerializable(PARAM_ACTION_BAR_STATE, intent.getSerializableExtra(PARAM_ACTION_BAR_STATE));
            bundle.putString(PARAM_SEASON_ASSET_ID, intent.getStringExtra(PARAM_SEASON_ASSET_ID));
            bundle.putString(PARAM_ITEM_ASSET_ID, intent.getStringExtra(PARAM_ITEM_ASSET_ID));
        }
        return bundle;
    }

    /**
     * Runs on every showDetailsFragment call; the banner height comes from the hero height
     * calculator and the given dimension.
     */
    private void setTopImage() {
        topHeaderImageView = findViewById(R.id.top_header_image_view);
        topHeaderImageView.setBannerHeight(heightCalculator, R.dimen.pdp_top_header_height);
    }

    /**
     * Installs PDPBehavior and listens for offsets; collapsingToolbar and fakeActionBar are looked
     * up only in portrait and stay null in landscape.
     */
    private void setCollapsingToolbar() {
        appBarLayout = findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new PDPBehavior());
        appBarLayout.addOnOffsetChangedListener(this);
        if (!isLandscape)
        {
            fakeActionBar = findViewById(R.id.fake_action_bar);
            collapsingToolbar = findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitleEnabled(true);
        }
    }

    /**
     * The bar stays invisible until populateSkyActionBar runs after data loads; its state comes
     * from the launch extra.
     */
    private void setSkyActionBar() {
        skyActionBar = getSkyActionBar();
        skyActionBar.setOnSkyActionItemClickListener(this);
        skyActionBar.setVisibility(View.INVISIBLE);
        ActionBarState actionBarState = (ActionBarState) getIntent().getSerializableExtra(PARAM_ACTION_BAR_STATE);
        skyActionBar.setActionBarState(actionBarState);
    }

    /**
     * Franchise assets keep the bar's default title; other assets get their title at alpha 0, and
     * onOffsetChanged fades it in. Example: "Film" with HD becomes "Film " plus the HD drawable.
     */
    private void populateSkyActionBar(final AssetType assetType, final String title, final boolean isHDAvailable) {
        ActionBarState actionBarState = (ActionBarState) getIntent().getSerializableExtra(PARAM_ACTION_BAR_STATE);
        skyActionBar.setActionBarState(actionBarState, title);
        if (isLandscape) {
            ((PDPToolbarView) offersHeader).setOnSkyActionItemClickListener(this);
        }
        if (assetType != AssetType.Franchise) {
            skyActionBar.setTitleAlpha(0f);
            if (isHDAvailable)
            {
                skyActionBar.setTitle(title + WHITE_SPACE, false);
                skyActionBar.addHDDrawableToTitle();
            }
            else
            {
                skyActionBar.setTitle(title, false);
            }
            if (!isLandscape) {
                collapsingToolbar.setTitle(title);
            }
        }
        skyActionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Wires a ButtonHolderController built from the given bundle to the buttons holder view, which
     * is hidden in landscape.
     */
    private void setButtonHolder(Bundle bundle) {
        buttonHolderController = new ButtonHolderController(bundle, this);
        controller.addListener(buttonHolderController);
        buttonHolder = (ButtonHolder) findViewById(R.id.buttons_holder);
        buttonHolder.setActionListener(buttonHolderController);
        if (isLandscape)
        {
            buttonHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The home button runs the same path as back, so the back analytics and the returned
     * entitlement apply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the controller once data has loaded. It stores the entitlement used by playback,
     * send-to-box and the back result, wires the header, stops both refresh indicators, loads the
     * banner and fills the action bar.
     */
    @Override
    public void showDetailsFragment(final AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userOptionsForAssetOptional, final ProgrammeDetailsWrapperVO wrapperVO,
                                    EntitlementVO entitlement, List<EntitlementType> entitlementTypes, UserSessionDto userSessionDto, FavoriteAssetDto favoriteAssetDto) {
        this.entitlement = entitlement;
        offersHeader.setActionListener(this);
        offersHeader.setOnOfferSelectionListener(controller);
        offersHeader.setButtonHolderController(buttonHolderController);

        swipeRefreshLayout.setRefreshing(false);
        onHideProgressBar();
        // A missing background link falls back to the href of HypermediaLink.EMPTY.
        String bannerUrl = assetDetailModel.getBackgroundImageLink().or(HypermediaLink.EMPTY).getHRef();
        setTopImage();
        topHeaderImageView.loadHeaderImage(bannerUrl, ScreenSizeModule.getAlias(false));
        // Assumes the asset type is present; get() on an absent Optional is not guarded here.
        AssetType assetType = assetDetailModel.getAssetType().get();
        populateSkyActionBar(assetType, wrapperVO.getCoreData().getTitle(), wrapperVO.getMetaData().isAvailableInHD());


        // STICKERS
        StickerUtils.STICKER_CLASS stickerClass = StickerUtils.fromAsset(assetDetailModel);
        FrameLayout stickerContainer = findViewById(R.id.stickerContainer);
        if (stickerContainer != null) {
            // Cleared first, so repeated loads do not stack stickers.
            stickerContainer.removeAllViews();
            // A sticker is shown only when the asset has a sticker class and the user holds no
            // entitlement for it, either because the options are absent or their entitlement list
            // is empty.
            if (stickerClass != null && (!userOptionsForAssetOptional.isPresent() || userOptionsForAssetOptional.get().getEntitlements().isEmpty())) {
                SkyMediumTextView stickerView = (SkyMediumTextView) View.inflate(this, stickerClass.getPdpLayoutResId(), null);
                stickerView.setText(assetDetailModel.getStickerTitle());
                stickerContainer.addView(stickerView);
            }
        }
    }

    /**
     * False when setScrollReferences has not run or the view has been collected.
     */
    private boolean haveValidPDPCTARef() {
        return pdpCtaViewRef != null && pdpCtaViewRef.get() != null;
    }

    /**
     * Marks the exit as "navigation" unless a caller, such as the header BACK item, already set a
     * source, and returns the latest entitlement with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra(STATE_BACK) == null) {
            getIntent().putExtra(STATE_BACK, "navigation");
        }
        final Intent returnData = new Intent();
        returnData.putExtra("extraUpdatedEntitlement", entitlement);
        setResult(RESULT_OK, returnData);
        super.onBackPressed();
    }

    /**
     * The search key opens the search screen with an empty query.
     */
    @Override
    public boolean onSearchRequested() {
        triggerSearch(null, null);
        return true;
    }


    @Override
    public void triggerSearch(String query, Bundle appSearchData) {
        // A null query becomes an empty string before the search intent is built.
        startActivity(NavigationController.getSearchIntent(this, Optional.fromNullable(query).or("")));
    }

    /**
     * Every exit goes through here. Back analytics are sent only when STATE_BACK was set. As task
     * root, the parent screen is started, on My Library when the app acts as a player; otherwise
     * the application consumes this intent only if it is the top one.
     */
    @Override
    public void finish() {
        if (getIntent().getStringExtra(STATE_BACK) != null) {
            getAnalyticsContext().newContext()
                    .put(AnalyticDataKey.SECTION_0, "pdp")
                    .put(AnalyticDataKey.SECTION_1, "moviedetail")
                    .put(AnalyticDataKey.LINK_NAME, "back")
                    .put(AnalyticDataKey.LINK_AREA, getIntent().getStringExtra(STATE_BACK))
                    .trackAction();
        }

        if (this.isTaskRoot()) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (NavigationController.getInstance().isActAsPlayer()) {
                upIntent.putExtra("initialMenuItem", ContentType.MyLibrary);
            }

            startActivity(upIntent);
        } else {
            /**
             * Only consume the intent if it is the top activity intent.
             */
            MainApp.class.cast(ApplicationModule.application()).consumeIfTop(getIntent());
        }
        super.finish();
        // Applied after super.finish() so the closing slide-out animation is used.
        overridePendingTransition(R.anim.stay, R.anim.search_slide_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Rotation time and selected offer are added after super so they join the framework's
        // saved state.
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_LAST_ROTATION_TIMESTAMP, lastRotationTimestamp);
        if (getSelectedOffer() != null) {
            outState.putParcelable(SELECTED_OFFER, getSelectedOffer());
        }

        /**
         * The saved state is kept in a retained fragment instead of the bundle.
         */
        SavedInstanceFragment.getInstance(getFragmentManager()).pushData((Bundle) outState.clone());
        outState.clear();
    }

    /**
     * BACK records "header" as the source and follows the normal back path; CLOSE and
     * TOP_SEARCH_CLOSE cancel and return to the application's top activity without going back.
     */
    @Override
    public void onActionItemClicked(SkyActionBar.ActionItem actionItem) {
        switch (actionItem) {
            case BACK:
                getIntent().putExtra(STATE_BACK, "header");
                onBackPressed();
                break;
            case TOP_SEARCH_CLOSE:
            case CLOSE:
                setResult(RESULT_CANCELED);
                MainApp.class.cast(ApplicationModule.application()).returnToTopActivity(this);
                break;
        }
    }

    /**
     * Offset is 0 when fully expanded and grows negative while collapsing; alphaPercent is
     * |offset| / range, so -300 of 600 gives 0.5, and 1 means fully collapsed. Swipe-to-refresh
     * works only at offset 0.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        float alphaPercent = (float) Math.abs(offset) / (float) totalScrollRange;
        swipeRefreshLayout.setEnabled(offset == 0);

        if (getLastVisibleCTAView() != null) {
            boolean headerVisible;
            final View view = getLastVisibleCTAView();
            final Rect viewRect = new Rect();
            final Rect actionBarRect = new Rect();
            final boolean viewVisible = view.getGlobalVisibleRect(viewRect);
            skyActionBar.getGlobalVisibleRect(actionBarRect);
            // The in-page CTA counts as visible while the bar is not fully collapsed and the CTA's
            // top is below the action bar's bottom, shifted by the offset when the CTA is off
            // screen. Then the CTA shows and the floating header hides; otherwise the reverse, and
            // in landscape the action bar follows the CTA.
            headerVisible = alphaPercent < 1 && (!viewVisible ?
                    (viewRect.top + offset > actionBarRect.bottom) : (viewRect.top > actionBarRect.bottom));
            ((View) offersHeader).setVisibility(headerVisible ? View.GONE : View.VISIBLE);
            pdpCtaViewRef.get().setVisibility(headerVisible ? View.VISIBLE : View.INVISIBLE);
            if (isLandscape) {
                skyActionBar.setVisibility(headerVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if (getTitleView() != null) {
            boolean titleShow;
            final View view = getTitleView();
            final Rect titleRect = new Rect();
            final Rect actionBarRect = new Rect();
            final boolean titleVisible = view.getGlobalVisibleRect(titleRect);
            skyActionBar.getGlobalVisibleRect(actionBarRect);
            // In landscape, before full collapse, the page title counts as shown only at full
            // expansion; otherwise it is shown while its top, shifted by the offset when off
            // screen, is not above the action bar's bottom.
            if (alphaPercent < 1 && isLandscape)
            {
                titleShow = offset == 0;
            }
            else
            {
                titleShow = !(!titleVisible ? (titleRect.top + offset < actionBarRect.bottom) : (titleRect.top < actionBarRect.bottom));
            }
            // The action bar title is opaque only while the page title is hidden, and in portrait
            // the fake action bar appears with it.
            skyActionBar.setTitleAlpha(!titleShow ? 1f : 0f);
            if (!isLandscape)
            {
                fakeActionBar.setVisibility(!titleShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Null when the CTA reference is missing or the CTA view has no last visible CTA; the returned
     * view may itself be null.
     */
    private View getLastVisibleCTAView() {
        if (haveValidPDPCTARef() && pdpCtaViewRef.get().getLastVisibleCTA() != null) {
            return pdpCtaViewRef.get().getLastVisibleCTA().get();
        }
        return null;
    }

    private View getTitleView() {
        if (txtTitleWeakRef != null && txtTitleWeakRef.get() != null) {
            return txtTitleWeakRef.get();
        }
        return null;
    }
    /**
     * Blocking disables the CTA view; does nothing before setScrollReferences has run.
     */
    @Override
    public void onUpdateButtonsRequested(boolean block) {
        if (haveValidPDPCTARef()) {
            pdpCtaViewRef.get().setEnabled(!block);
        }
    }

    @Override
    public void onSignInRequested() {
        // Sign-in starts only after the connectivity check passes.
        if (ViewUtils.connectivityForSignInCheck(connectivityChecker, dialogHelper, getResources())) {
            skyAccountManager.signIn();
        }
    }

    @Override
    public void onShowProgressBar() {
        progressSpinner.setVisibility(View.VISIBLE);
    }


    @Override
    public void onHideProgressBar() {
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Without sign-in it starts sign-in, and the login broadcast then refreshes the page. With an
     * entitlement it opens casting preparation when a Chromecast is connected (no connection state
     * counts as false), otherwise local playback, and onActivityResult handles the result. Without
     * one it shows an error dialog.
     */
    @Override
    public void onPlayRequested(final AssetPlayable assetPlayable) {
        if (!skyAccountManager.isSignedIn()) {
            skyAccountManager.signIn();
        } else {
            if (entitlement != null) {
                String campaignTracking = getIntent().getStringExtra(PARAM_CAMPAIGN);
                Intent playbackIntent;
                final boolean chromeCastActive = MainChromeCastApp.isConnected().or(false);
                if (chromeCastActive) {
                    playbackIntent = NavigationController.getCastingPreparationIntent(getApplicationContext(), assetPlayable, entitlement, campaignTracking);
                } else {
                    playbackIntent = NavigationController.getPlaybackPreparationIntent(getApplicationContext(), assetPlayable, entitlement, campaignTracking, false);
                }
                startActivityForResult(playbackIntent, RequestCodes.PLAYBACK_REQUEST_CODE);
            } else {
                startActivity(NavigationController.getSkyGenericDialogIntent(this, R.string.deeplinkErrorNoEntitlementPlayTitle, R.string.deeplinkErrorNoEntitlementPlayDetail, AlertType.ERROR));
            }
        }
    }

    @Override
    public void onSendToStbRequested() {
        // Uses the household set-top-box URL of the entitlement stored by showDetailsFragment.
        startActivityForResult(NavigationController.getSendSTBIntent(this, entitlement.getHouseholdStbsUrl()), RequestCodes.STB_REQUEST_CODE);
    }

    @Override
    public void onOpenFranchise(final String primaryEndpoint) {
        // Blocks repeat taps from opening more than one franchise page until onResume clears the
        // flag.
        if (!bBlockUI) {
            bBlockUI = true;
            final Intent franchisePage = NavigationController.getFranchisePageController(this, primaryEndpoint);
            franchisePage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(franchisePage);
        }
    }

    /**
     * Expands the bar and scrolls to the top, installs a new PDPBehavior, and posts an offset-0
     * update so visibility is recomputed after layout.
     */
    @Override
    public void onScrollTop() {
        appBarLayout.setExpanded(true, true);
        nestedScrollView.smoothScrollTo(0,0);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new PDPBehavior());
        appBarLayout.post(() -> onOffsetChanged(appBarLayout, 0));
    }

    @Override
    public void setOfferAnchoring(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userOptionsForAssetOptional, List<OfferModel> offers, OfferModel selectedOffer) {
        offersHeader.setData(assetDetailModel, userOptionsForAssetOptional, offers, selectedOffer);
    }

    /**
     * Stores the body height and recomputes the collapse flags against the current app bar height.
     */
    @Override
    public void onBodyLoaded(int height) {
        bodyHeight = height;
        updateScrollingFlags(appBarLayout.getHeight());
    }

    /**
     * Portrait only. Example: screen 1920, body 1200 raised to 1920, app bar 600 and status bar 72
     * give 2592, which is not below 1920, so the toolbar scrolls and collapses; a smaller total
     * would turn scrolling off.
     */
    private void updateScrollingFlags(int appbarHeight) {
        final int screenHeight = ViewUtils.getDisplaySize(this).y;
        if (!isLandscape) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            if (bodyHeight < screenHeight) {
                bodyHeight = screenHeight;
            }
            if ((bodyHeight + appbarHeight + ViewUtils.getStatusBarHeight(this)) < screenHeight) {
                params.setScrollFlags(0);
            } else {
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            }
            collapsingToolbar.setLayoutParams(params);
        }
    }

    /**
     * This activity takes no action on the controller's state callback.
     */
    @Override
    public void setState(AssetDetailModel assetDetailModel, ProgrammeDetailsWrapperVO wrapperVO, EntitlementVO entitlementVO, OfferModel offersModel, OfferModel selectedOfferModel, List<OfferModel> availableOffers,
                         boolean isHD, AssetPlayable assetPlayable, List<RemoteDownloadOption> remoteDownloadOptions , Optional<UserOptionsContent> userOptionsForAssetOptional) {
    }

    /**
     * Every result re-enables the buttons disabled by onRefresh. Transaction results of 3, OK or
     * canceled and playback results of canceled, 2 or 3 reload the page; other request codes only
     * re-enable.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onUpdateButtonsRequested(false);
        switch (requestCode) {
            case RequestCodes.TRANSACT_REQUEST_CODE:
                if (resultCode == 3 || resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    onRefresh();
                }
                break;
            // playback request
            case RequestCodes.PLAYBACK_REQUEST_CODE:
                if (resultCode == RESULT_CANCELED || resultCode == 2 || resultCode == 3) {
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Shows the spinner and disables the CTAs before asking the controller to reload;
     * showDetailsFragment later hides the spinner and stops the swipe indicator.
     */
    @Override
    public void onRefresh() {
        onShowProgressBar();
        onUpdateButtonsRequested(true);
        controller.onRefresh();
    }

    /**
     * Re-enables the buttons, then lets the controller handle the dialog result.
     */
    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean cancelable, Bundle extras) {
        onUpdateButtonsRequested(false);
        controller.onAlertDialogResult(requestCode, resultCode, cancelable, extras);
    }

    /**
     * Holds the title and CTA views only weakly, so this activity does not keep them alive; CTA
     * actions go to the button holder controller.
     */
    public void setScrollReferences(TextView title, PDPCTAView ctaView) {
        txtTitleWeakRef = new WeakReference<>(title);
        pdpCtaViewRef = new WeakReference<>(ctaView);
        ctaView.setActionListener(buttonHolderController);
    }

    /**
     * If the user is signed in on any of the three actions, the page reloads. If not, a sign-in
     * failure goes to the controller, and any other action, including sign-out, shows the
     * authentication error popup.
     */
    private void setUpLoginReceiver() {
        // SkyLogin info
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // if logged user then get again the content
                if (skyAccountManager.isSignedIn()) {
                    onRefresh();
                } else {
                     if ("signInFail.action".equals(intent.getAction())) {
                        controller.onSignInFailed();
                    } else {
                        dialogHelper.showAuthenticationErrorPopup(getString(R.string.authenticatorErrorHeader), MainAppModule.mainApp().getString(R.string.authenticatorErrorUnknownError));
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("signInSuccess.action");
        intentFilter.addAction("signInFail.action");
        intentFilter.addAction("signOut.action");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Set from the restored bundle in onCreate; onSaveInstanceState saves it only when non-null.
     */
    public void setSelectedOffer(OfferModel offerVO) {
        this.selectedOffer = offerVO;
    }

    public OfferModel getSelectedOffer()
    {
        return selectedOffer;
    }
}
