/*
 * Runs the main browsing screen, which holds a navigation drawer with the menu fragment, a custom
 * action bar, a content area driven by a content controller, and an overlay for a consent widget.
 * Callers build launch intents with the static factories. onCreate and onNewIntent pass those
 * extras to initialiseMenu, which pre-selects a menu entry, applies a template or starts a
 * deep-link download, and removes the extras it consumes. onStart loads the navigation menu
 * asynchronously, and the result reaches the menu fragment through onMenuLoaded. The first time
 * content loads, a reveal animation runs once per app run; the drawer is then unlocked, signed-in
 * users get their pending actions, and a rate-app check runs. Local broadcasts for sign-in,
 * sign-out and missing entitlement feed back into the same menu and navigation paths.
 */
package com.welravel.skystore.core.controller.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.BrowseContentController;
import com.welravel.skystore.core.controller.ChromeCast.ChromeCastActivity;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RateAppController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.fragment.BrowseMenuFragment;
import com.welravel.skystore.core.controller.fragment.DeepLinkDownloadFragment;
import com.welravel.skystore.core.controller.fragment.MyLibraryDownloadFragment;
import com.welravel.skystore.core.controller.fragment.SearchSuggestionsFragment;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.DeepLinkListener;
import com.welravel.skystore.core.controller.listener.OnBackPressedListener;
import com.welravel.skystore.core.controller.listener.OnBrowseMenuEventListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadListener;
import com.welravel.skystore.core.controller.listener.OnSubMenuEventListener;
import com.welravel.skystore.core.controller.presenter.BrowsePresenter;
import com.welravel.skystore.core.controller.view.BrowseView;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.analytics.GDPRConsentLibController;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.BrowseContentControllerModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.controller.RateAppControllerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.DeepLinkAction;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.MyLibraryUtils;
import com.welravel.skystore.core.util.PlayStoreUtils;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.fragment.CatalogGridFragment;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

/**
 * Implements many listener interfaces so that the menu fragment, action bar, content fragments,
 * animations, dialogs and consent controller all call back into this one activity. Collaborators
 * are held in final fields that the constructor sets.
 */
public class BrowseActivity extends ChromeCastActivity implements OnBrowseMenuEventListener,
        OnSubMenuEventListener, OnContentLoadListener, SkyActionBar.OnSkyActionItemClickListener, DeepLinkListener,
        SkyActionBar.BrowseSearchMenuEnabler, AlertDialogResultListener, Animation.AnimationListener, BrowseView,
        GDPRConsentLibController.GDPRConsentLibListener {

    private String TAG = BrowseActivity.class.getName();

    /**
     * Extra keys read by initialiseMenu, onNewIntent and onCreate. The public keys can be used by
     * other components; the private sub-menu keys are written only by the factories and by
     * onCreate on recreation.
     */
    public static final String PARAM_INITIAL_MENU_ITEM = "initialMenuItem";
    public static final String PARAM_DEEPLINK_ACTION = "deepLinkAction";
    private static final String PARAM_INITIAL_SUB_MENU_ITEM = "initialSubMenuItem";
    private static final String PARAM_INITIAL_SUB_MENU_ID = "initialSubMenuItemId";
    /**
     * Used as a broadcast action, not as an extra: when the login receiver sees this action it
     * fires pending actions.
     */
    public static final String PARAM_SIGN_IN_SUCCESS = "signInSuccess.action";
    public static final String PARAM_TEMPLATE = "template";

    /**
     * Window in milliseconds for the second back press that leaves the screen. A press after a
     * longer gap only shows the exit toast again.
     */
    private static final int EXIT_ON_SECOND_BACK_PRESS_INTERVAL = 1500;
    /**
     * Saved-state keys that let a recreated activity keep the animation skip flag and restore the
     * current sub-menu position through the intent extra.
     */
    private static final String STATE_SKIP_ANIM = "stateSkipAnim";
    private static final String STATE_SUBMENU_POS = "submenuitempos";

    /**
     * Supplied by the constructor. The no-argument constructor takes each of them from its module
     * factory.
     */
    private final SkyAccountManager skyAccountManager;
    private final BrowseContentController browseContentController;
    private final AnalyticsContext defaultAnalyticsContext;
    private final MainApp mainApp;
    private final RateAppController rateAppController;
    private final DialogHelper dialogHelper;
    private final ConnectivityChecker connectivityChecker;
    private final NavigationController navigationController;
    private final ErrorHandler errorHandler;
    private final BrowsePresenter presenter;

    private SkyActionBar actionBar;
    private Animation logoFadeOut;
    /**
     * Secondary listener that runs after the reveal animation ends or is skipped. onCreate sets it
     * to a listener that runs the rate-app check.
     */
    private Animation.AnimationListener callbackListener;
    /**
     * True when the logo reveal should be skipped, for example when the activity is launched with
     * a menu item or a VIEW action. It is saved and restored across recreation.
     */
    private boolean skipInitialAnimation;
    private Animation revealActionbar;
    private View logo;
    private View progressBar;
    private DrawerLayout drawerLayout;
    /**
     * Time in epoch milliseconds of the last back press that showed the exit toast. It is 0 until
     * then, so the first press always shows the toast.
     */
    private long lastBackPress;
    /**
     * Set after every activity result so that the drawer closes the next time this window regains
     * focus.
     */
    private boolean bForceCloseDrawerOnFocus;

    /**
     * Receivers are kept in fields so they can be unregistered: the login receiver in onDestroy,
     * the no-entitlement receiver in onStop.
     */
    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver noEntitlementReceiver;
    /**
     * Set when the login receiver sees a sign-out broadcast. It is passed to the menu fragment on
     * the next menu load and then cleared.
     */
    private boolean isSignOutAction;

    //CMP Consent widget
    private ViewGroup cmpConsentView;
    /**
     * Container and dimming background for the consent UI; onCreate looks up both.
     */
    private View cmpTranslucentBackground;

    /**
     * Plain launch intent with no extras. With no menu type, initialiseMenu only re-selects the
     * menu fragment's current type, and no extra asks for the animation to be skipped.
     */
    public static Intent getBrowseIntent(Context context) {
        return new Intent(context, BrowseActivity.class);
    }

    /**
     * For My Library types, the caller's index is first looked up in the My Library tab index
     * table, so the stored extra is the looked-up tab position and not the raw argument.
     */
    public static Intent getBrowseIntent(Context context, ContentType menuItem, int subMenuIndex) {
        if (ContentType.isMyLibraryRelated(menuItem)) {
            subMenuIndex = new MyLibraryUtils().getMyLibraryTabsIndexes().get(Integer.valueOf(subMenuIndex));
        }

        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra(PARAM_INITIAL_MENU_ITEM, menuItem);
        intent.putExtra(PARAM_INITIAL_SUB_MENU_ITEM, subMenuIndex);

        return intent;
    }

    /**
     * Targets a sub-menu by its id instead of by position.
     */
    public static Intent getBrowseIntent(Context context, ContentType menuItem, String subMenuitemId) {
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra(PARAM_INITIAL_MENU_ITEM, menuItem);
        intent.putExtra(PARAM_INITIAL_SUB_MENU_ID, subMenuitemId);

        return intent;
    }

    /**
     * initialiseMenu checks Home, MyDownloads and StructuredSettings before the template, so for
     * those types the template is not applied to the filter.
     */
    public static Intent getBrowseIntent(Context context, ContentType menuItem, Template tplate) {
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra(PARAM_INITIAL_MENU_ITEM, menuItem);
        intent.putExtra(PARAM_TEMPLATE, tplate);

        return intent;
    }

    public static Intent getBrowseIntent(Context context, ContentType menuItem) {
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra(PARAM_INITIAL_MENU_ITEM, menuItem);

        return intent;
    }

    /**
     * initialiseMenu consumes the deep-link action and adds a download fragment for its asset,
     * season and item ids. It is only read when the menu item passed here is non-null.
     */
    public static Intent getBrowseIntent(Context context, ContentType menuItem, DeepLinkAction deepLinkAction) {
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra(PARAM_INITIAL_MENU_ITEM, menuItem);
        intent.putExtra(PARAM_DEEPLINK_ACTION, deepLinkAction);
        return intent;
    }

    @Override
    public void registerLoginReceiver() {
        // The receiver is stored in a field so that onDestroy can unregister it from the same
        // LocalBroadcastManager.
        loginReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A null action is treated as empty so the string comparisons below cannot throw.
                String action ="";
                if(null != intent.getAction()) {
                    action=intent.getAction();
                }
                if(action.equalsIgnoreCase(PARAM_SIGN_IN_SUCCESS)) {
                    BrowseActivity.this.firePendingActions();
                }
                // Payment processing on the menu runs for every broadcast received, sign-in and
                // sign-out alike.
                BrowseActivity.this.getMenuFragment().processPayment();
                // The flag stays true until onMenuLoaded hands it to the menu fragment, so the
                // redraw that follows a sign-out knows what caused it.
                isSignOutAction = !action.isEmpty() && action.equals("signOut.action");
                if (isSignOutAction) {
                    loadNavigation();
                }
            }
        };
        IntentFilter filter = new IntentFilter(PARAM_SIGN_IN_SUCCESS);
        filter.addAction("signOut.action");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    /**
     * setIntent comes first so that later getIntent calls see the new extras, including the
     * template lookup inside initialiseMenu. A sub-menu value of -1 means the extra is absent, and
     * the current highlight is kept.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int subMenuItem = getIntent().getIntExtra(PARAM_INITIAL_SUB_MENU_ITEM, -1);
        if (subMenuItem != -1) {
            browseContentController.highlightSubMenuItem(subMenuItem);
        }
        initialiseMenu(intent);
    }

    /**
     * Constructor the platform uses when it creates the activity; it wires each dependency from
     * its module factory.
     */
    public BrowseActivity() {
        this(AccountManagerModule.skyAccountManager(),
             BrowseContentControllerModule.browseContentController(),
             AnalyticsModule.analytics(),
             MainAppModule.mainApp(),
             RateAppControllerModule.skyRateAppController(),
             DialogHelperModule.skyDialogHelper(),
             ConnectivityCheckerModule.androidConnectivityChecker(),
             NavigationController.getInstance(),
             ErrorHandlerModule.errorHandler(50));
    }

    /**
     * Lets collaborators be supplied directly. Tags the default analytics context with a section
     * and creates the presenter with this activity as its view.
     */
    public BrowseActivity(final SkyAccountManager skyAccountManager, final BrowseContentController browseContentController,
                          final AnalyticsContext defaultAnalyticsContext, final MainApp mainApp,
                          final RateAppController rateAppController, final DialogHelper dialogHelper,
                          final ConnectivityChecker connectivityChecker, final NavigationController navigationController,
                          final ErrorHandler errorHandler) {
        this.skyAccountManager = skyAccountManager;
        this.browseContentController = browseContentController;
        this.defaultAnalyticsContext = defaultAnalyticsContext;
        this.mainApp = mainApp;
        this.rateAppController = rateAppController;
        this.dialogHelper = dialogHelper;
        this.connectivityChecker = connectivityChecker;
        this.navigationController = navigationController;
        this.errorHandler = errorHandler;

        // Every analytics event that falls back to the default context in
        // currentFragmentAnalyticsContext carries this section value.
        this.defaultAnalyticsContext.put(AnalyticDataKey.SECTION_0, "global_navigation");

        presenter = new BrowsePresenter(this, NavigationController.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse);
        actionBar = getSkyActionBar();
        actionBar.setOnSkyActionItemClickListener(this);
        actionBar.setOnMenuEnabledListenerListener(this);

        // From here on the controller owns the content fragments. Later calls such as
        // handleMenuItemSelected, getCurrentFragment and highlightSubMenuItem depend on this
        // initialisation.
        browseContentController.initialize(getFragmentManager(), actionBar, (ViewGroup) findViewById(android.R.id.content));

        //CMP Consent
        cmpConsentView = findViewById(R.id.cmp_consents);
        cmpTranslucentBackground = findViewById(R.id.translucent_bg);
        //Build consent lib as soon as the Activity is created
        GDPRConsentLibController.consentLibController().buildGDPRConsentLib();

        // On a fresh launch the animation is skipped when a menu item was requested or the
        // activity was opened with a VIEW action. On recreation the saved flag is used, and the
        // saved sub-menu position is written back as the initial sub-menu extra so the intent
        // carries it again.
        if (savedInstanceState == null) {
            skipInitialAnimation = getIntent().hasExtra(PARAM_INITIAL_MENU_ITEM)
                    || (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW));
        } else {
            skipInitialAnimation = savedInstanceState.getBoolean(STATE_SKIP_ANIM, false);
            getIntent().putExtra(PARAM_INITIAL_SUB_MENU_ITEM, savedInstanceState.getInt(STATE_SUBMENU_POS, -1));
        }

        // Must be set before any content callback, because beginAnimationSequence and
        // onAnimationEnd both invoke it.
        callbackListener = getAnimationCallbackListener();
        logoFadeOut = AnimationModule.logoFadeOut();
        revealActionbar = AnimationModule.contentReveal();
        // Only the action-bar reveal reports to this activity; its end marks the animation as
        // played and unlocks the drawer. The logo fade has no listener.
        revealActionbar.setAnimationListener(this);

        logo = this.findViewById(R.id.img_logo);
        progressBar = this.findViewById(R.id.prg_logo);
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(ApplicationModule.resources().getColor(R.color.drawer_dim_color));
        // The unconditional lock that follows overrides whatever resetDrawerLock chose, so the
        // drawer always starts locked closed. It is unlocked when the animation sequence ends.
        resetDrawerLock();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // On open, the menu's payment state is refreshed when the device is online and signed in.
        // The open and close calls inside the callbacks re-assert the state the drawer has just
        // reached.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.openDrawer(Gravity.START);
                SkyAccountManager skyAccountManager = AccountManagerModule.skyAccountManager();
                if (connectivityChecker.isConnected() && skyAccountManager.isSignedIn()) {
                    getMenuFragment().processPayment();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.closeDrawers();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // setup initial state (it stays hidden until the initial animation finishes)
        initialiseMenu(getIntent());
        // Both helpers receive this activity before any dialog or rate prompt can be shown.
        rateAppController.initialize(this);
        dialogHelper.initialize(this);

        presenter.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound with popup messages before loadNavigation, so a failed menu load passed to
        // onDispatchError can be displayed.
        errorHandler.initialize(this, ErrorMessageType.Popup);
        loadNavigation();

        final IntentFilter filterReceiver = new IntentFilter("deeplinkDownloadNoEntitlement");

        // Registered here and unregistered in onStop, so it only reacts while the activity is
        // started. Each broadcast opens a generic error dialog with the no-entitlement title and
        // detail.
        noEntitlementReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(BrowseActivity.this, R.string.deeplinkErrorNoEntitlementPlayTitle, R.string.deeplinkErrorNoEntitlementPlayDetail, AlertType.ERROR);
                startActivity(dialogIntent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(noEntitlementReceiver, filterReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noEntitlementReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag is cleared only when the drawer was actually open. If it was closed, the flag
        // stays set and a later focus gain with the drawer open closes it.
        if (bForceCloseDrawerOnFocus && hasFocus && isDrawerOpen()) {
            closeDrawer();
            bForceCloseDrawerOnFocus = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SKIP_ANIM, skipInitialAnimation);
        // onCreate puts this position back as the initial sub-menu extra when the activity is
        // recreated.
        outState.putInt(STATE_SUBMENU_POS, browseContentController.getCurrentSubMenuItem());
    }

    @Override
    public boolean onSearchRequested() {
        // toggles the search suggestions fragment
        FragmentManager manager = getFragmentManager();
        Fragment search = manager.findFragmentById(R.id.suggestions_placeholder);
        // A missing or hidden fragment counts as closed, so a new suggestions fragment replaces
        // whatever is in the placeholder. commitAllowingStateLoss lets the toggle run even after
        // state has been saved, but that change may not be restored.
        if (search == null || !search.isVisible()) {
            Fragment searchFragment = SearchSuggestionsFragment.newInstance();
            manager.beginTransaction().replace(R.id.suggestions_placeholder, searchFragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().remove(search).commitAllowingStateLoss();
        }
        // Always reports the request as handled, so the platform's default search is not started.
        return true;
    }

    /**
     * Requests the menu asynchronously from the navigation controller singleton. The success
     * result is dropped if the activity is finishing, and failures go to onDispatchError. Runs on
     * every onStart and after a sign-out broadcast.
     */
    public void loadNavigation() {
        Log.i(TAG, "loadNavigation");
        NavigationController.getInstance().loadNavigation(menuContent -> {
            if(!isFinishing()) {
                onMenuLoaded(menuContent);
            }
        }, this::onDispatchError);
    }

    /**
     * Returns the fragment in the menu placeholder and creates and commits a new one if the
     * placeholder is empty. commit is asynchronous, so a newly created fragment may not be
     * attached yet when it is returned.
     */
    private BrowseMenuFragment getMenuFragment() {
        FragmentManager manager = getFragmentManager();
        BrowseMenuFragment fragment = (BrowseMenuFragment) manager.findFragmentById(R.id.menu_placeholder);
        if (fragment == null) {
            fragment = BrowseMenuFragment.newInstance();
            manager.beginTransaction().replace(R.id.menu_placeholder, fragment, BrowseMenuFragment.TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onMenuItemSelected(ArrayList<MenuItemVO> menuItemContent, boolean userSelection) {
        // Only user-driven selections are tracked. The link name is the label of the first item in
        // the path, or null for an empty list.
        if (userSelection) {
            Optional<MenuItemVO> firstMenuItem = StreamSupport
                    .stream(menuItemContent)
                    .findFirst();

            currentFragmentAnalyticsContext()
                    .newContext()
                    .put(AnalyticDataKey.LINK_AREA, "burger_menu_navigation")
                    .put(AnalyticDataKey.LINK_NAME, firstMenuItem.isPresent() ? firstMenuItem.get().getLabel() : null)
                    .trackAction();
        }

        // The controller shows the selected content, then the drawer closes whether or not it was
        // open.
        browseContentController.handleMenuItemSelected(menuItemContent);
        closeDrawer();
    }

    @Override
    public void onSubMenuSelectionRequest(int index) {
        browseContentController.highlightSubMenuItem(index);
    }

    @Override
    public void refreshSubMenu(Fragment topFragment) {
        Log.i(TAG, "refreshSubMenu");
        browseContentController.refreshSubMenu(topFragment);
    }

    @Override
    public void onBackPressed() {
        // Back handling has three tiers: first the action bar's own history, then the current
        // fragment if it implements OnBackPressedListener, and only then the double-press exit.
        if (actionBar.pressUpAndGetHistory()) {
            return;
        }

        final Fragment fragment = browseContentController.getCurrentFragment();
        // give the fragments the chance to intercept the back press
        if (fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).handleBackPressed()) {
            return;
        }

        // With the 1500 ms window: the first press (lastBackPress 0) shows the toast at time t. A
        // press at t+1000 leaves the screen; a press at t+2000 shows the toast again.
        if (shouldShowExitToast(System.currentTimeMillis(), EXIT_ON_SECOND_BACK_PRESS_INTERVAL)) {
            showExitToast();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitToast() {
        ToasterModule.skyToaster().toastMessage(this.getString(R.string.backPressExitConfirmation));
        // Only the toast updates lastBackPress, so the exit window is measured from the press that
        // showed it.
        lastBackPress = System.currentTimeMillis();
    }

    private boolean shouldShowExitToast(long currentTimeStamp, long interval) {
        return currentTimeStamp - lastBackPress > interval;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The login receiver lives from registerLoginReceiver until here, unlike the
        // no-entitlement receiver, which follows onStart and onStop.
        unregisterLoginReceiver();
        errorHandler.cancelAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are checked in order, and result codes 33 and 54 are acted on whatever the
        // request code. For example, request 1004 with result 33 fails the first test and selects
        // settings. Only the final else calls super.
        if (requestCode == 1004
                && (resultCode == 10 || resultCode == 26)) {
            getMenuFragment().processPayment();
        } else if (resultCode == 33) {
            if (getMenuFragment() != null) {
                getMenuFragment().selectSettings();
            }
        } else if(resultCode == 54) {

            final Fragment fragment = browseContentController.getCurrentFragment();
            if(fragment != null && fragment instanceof MyLibraryDownloadFragment) {
                // The fallback download is played only when the current fragment is the download
                // list and the extra holds a DrmDownload; any other parcelable is ignored.
                final Parcelable p = data.getParcelableExtra("pdpVideoFallback");
                if(p!=null && p instanceof DrmDownload) {
                    MyLibraryDownloadFragment.class.cast(fragment)
                            .play(DrmDownload.class.cast(p));
                }
            }
        } else if (requestCode == RequestCodes.CHROME_CAST_UPDATE_PLAY_SERVICES && resultCode == 73) {
            // Opens the store page for the named package.
            PlayStoreUtils.goToAppInPlayStore(this, "com.google.android.gms");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Forwarded in every branch, including branches already handled above, so the current
        // fragment also sees each result.
        if (browseContentController.getCurrentFragment() != null) {
            browseContentController.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }

        // close the drawer once this activity regains window focus
        bForceCloseDrawerOnFocus = true;
    }

    @Override
    public boolean onLoginTextClicked() {
        // Returns whether the user was already signed in. For a signed-out user this is false even
        // when sign-in is started. If the connectivity check fails, nothing else happens.
        boolean isSignedIn = skyAccountManager.isSignedIn();

        if (!isSignedIn) {
            if (!ViewUtils.connectivityForSignInCheck(connectivityChecker, dialogHelper, ApplicationModule.resources())) {
                return isSignedIn;
            }

            // The drawer is closed before sign-in starts, and the attempt is tracked under the
            // burger menu area.
            closeDrawer();
            skyAccountManager.signIn();
            currentFragmentAnalyticsContext().newContext()
                    .put(AnalyticDataKey.LINK_AREA, "burger_menu_navigation")
                    .put(AnalyticDataKey.LINK_NAME, "sign_in")
                    .trackAction();
        }
        return isSignedIn;
    }

    @Override
    public void onSettingsButtonClicked(MenuItemVO selectedMenuItem, List<MenuItemVO> allsettingsItems) {
        closeDrawer();
        // The initial menu extras are removed before settings opens, so a later initialiseMenu on
        // this intent, for example after recreation, does not re-select the launch item.
        getIntent().removeExtra(PARAM_INITIAL_SUB_MENU_ITEM);
        getIntent().removeExtra(PARAM_INITIAL_MENU_ITEM);
        startActivityForResult(NavigationController.getSettingsIntent(this, null), RequestCodes.SETTINGS_REQUEST_CODE);
    }

    /**
     * Overload used by the action bar; unlike the listener version, it leaves the drawer and the
     * intent extras untouched.
     */
    public void onSettingsButtonClicked() {
        startActivityForResult(NavigationController.getSettingsIntent(this, null), RequestCodes.SETTINGS_REQUEST_CODE);
    }

    @Override
    public void onContentLoaded() {
        // A successful load runs the reveal unless it is skipped. A failure always takes the skip
        // path, so the action bar still appears.
        beginAnimationSequence(skipInitialAnimation);
    }

    @Override
    public void onContentFailed() {
        beginAnimationSequence(true);
    }

    private void beginAnimationSequence(boolean skipAnimation) {
        progressBar.setVisibility(View.INVISIBLE);
        // The animated path runs only when the animation is not skipped, has not been played yet
        // according to the app-wide flag, and the device is online; its end then arrives in
        // onAnimationEnd. The skip path performs the end steps directly but does not fire pending
        // actions.
        if (!skipAnimation && !mainApp.hasInitialAnimationBeenPlayed() && connectivityChecker.isConnected()) {
            logo.startAnimation(logoFadeOut);
            actionBar.startAnimation(revealActionbar);
        } else {
            logo.setVisibility(View.GONE);
            actionBar.setVisibility(View.VISIBLE);
            mainApp.setInitialAnimationHasBeenPlayed();
            resetDrawerLock();
            if (callbackListener != null) {
                // Passes null because no animation ran; the rate-app listener ignores its
                // argument.
                callbackListener.onAnimationEnd(null);
            }
        }
    }

    private void resetDrawerLock() {
        // Locked closed while acting as player or while the action bar is not shown, and unlocked
        // otherwise. isShown is false whenever the bar or any ancestor is hidden.
        if (NavigationController.getInstance().isActAsPlayer()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (actionBar.isShown()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Runs at the start of the action-bar reveal: the logo is hidden and the bar is made
        // visible so it can animate in.
        logo.setVisibility(View.INVISIBLE);
        actionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The order matters. The animation is marked as played, the drawer lock is recomputed now
        // that the bar is visible, the rate-app callback runs, and then signed-in users get the
        // pending-actions screen.
        mainApp.setInitialAnimationHasBeenPlayed();

        resetDrawerLock();
        if (callbackListener != null) {
            callbackListener.onAnimationEnd(animation);
        }

        if(AccountManagerModule.skyAccountManager().isSignedIn()) {
            this.firePendingActions();
        }
    }

    private void firePendingActions() {
        // Opened after the reveal animation for signed-in users, and on every sign-in broadcast.
        Intent pendingActionsIntent = NavigationController.getPendingActionsIntent(this,
                SkyUrlProviderModule.skyUrlProvider().pendingActionsUrl(),
                false, false);
        startActivity(pendingActionsIntent);
    }

    @Override
    public void onActionItemClicked(SkyActionBar.ActionItem actionItem) {
        switch (actionItem) {
            case MENU:
                toggleNavDrawer();
                break;
            case LOGO:
                // The logo does nothing while acting as player. On a catalog grid it scrolls to
                // the top; anywhere else it starts a new Home browse intent.
                if (!NavigationController.getInstance().isActAsPlayer()) {
                    if (browseContentController.getCurrentFragment() instanceof CatalogGridFragment) {
                        scrollToTop();
                    } else {
                        startActivity(NavigationController.getBrowseIntent(this, ContentType.Home));
                    }
                }
                break;
            case SEARCH_OPEN:
            // Both search actions toggle the suggestions fragment.
            case TOP_SEARCH_CLOSE:
                onSearchRequested();
                break;
            case SETTINGS:
                onSettingsButtonClicked();
                break;
            default:
                // no action necessary
                break;
        }
    }

    /**
     * Applies the launch request the intent carries. With no menu type, it re-selects the menu
     * fragment's current type. With a type, Home, MyDownloads and StructuredSettings are selected
     * directly. Otherwise a template replaces the filter, or the type's path in the loaded menu is
     * selected and shown; if neither is available, the menu extras are dropped.
     */
    private void initialiseMenu(Intent intent) {
        Log.i(TAG, "initialiseMenu");
        ContentType type = intent.getParcelableExtra(PARAM_INITIAL_MENU_ITEM);
        // Read from getIntent() and not from the parameter. onNewIntent calls setIntent first, so
        // both refer to the same intent there.
        Template template = getIntent().getParcelableExtra(PARAM_TEMPLATE);
        BrowseMenuFragment menuFragment = getMenuFragment();
        if (menuFragment.getSelectedContentType() != null && type == null) {
            menuFragment.selectMenuItem(false, menuFragment.getSelectedContentType());
        }

        if (type != null) {
            ArrayList<MenuItemVO> menuPath = null;
            // The path can only be found when menu content is already held. Without it, menuPath
            // stays null and a request without a template falls to the last branch, which removes
            // the extras.
            MenuContentVO menuContentVO = navigationController.getMenuContent();
            if (menuContentVO != null && menuContentVO.getMenu() != null) {
                menuPath = MenuItemVO.getChildPath(menuContentVO.getMenu(), type.getNavId());
            }

            if (type == ContentType.Home) {
                menuFragment.selectMenuItem(false, ContentType.Home);
            } else if (type == ContentType.MyDownloads) {
                menuFragment.selectMenuItem(false, ContentType.MyDownloads);
            } else if (type == ContentType.StructuredSettings) {
                menuFragment.selectSettings();
            } else if (template != null) {
                NavigationController.getInstance().replaceFilter(template);
                menuFragment.selectMenuItem(false, type);
                // Consumed extras are removed so that a later call does not apply the same
                // selection again.
                intent.removeExtra(PARAM_INITIAL_MENU_ITEM);
                intent.removeExtra(PARAM_INITIAL_SUB_MENU_ITEM);
                intent.removeExtra(PARAM_INITIAL_SUB_MENU_ID);
            } else if (menuPath != null && menuPath.size() > 0) {
                // The first element is the top-level item. Its content type selects the menu
                // entry, and the whole path goes to the controller.
                MenuItemVO menuItem = menuPath.get(0);
                ContentType filter = menuItem != null ? menuItem.getContentType() : null;
                if (filter != null) {
                    menuFragment.selectMenuItem(false, filter);
                }
                browseContentController.handleMenuItemSelected(menuPath);
            } else {
                intent.removeExtra(PARAM_INITIAL_MENU_ITEM);
                intent.removeExtra(PARAM_INITIAL_SUB_MENU_ITEM);
                intent.removeExtra(PARAM_INITIAL_SUB_MENU_ID);
            }

            DeepLinkAction action = intent.getParcelableExtra(PARAM_DEEPLINK_ACTION);
            if (action != null) {
                // Adds a fragment by tag with no container, for the deep link's asset, season and
                // item ids. The extra is then removed, so the download starts only once for this
                // intent.
                getFragmentManager().beginTransaction().add(DeepLinkDownloadFragment.newInstance(action.getAssetId(),
                        action.getSeasonId(), action.getItemId()), DeepLinkDownloadFragment.TAG).commit();
                intent.removeExtra(PARAM_DEEPLINK_ACTION);
            }

        }
    }

    private void toggleNavDrawer() {
        // Tracks expand or collapse in the current fragment's analytics context. Opening also
        // refreshes payment state when the device is online and signed in, as the drawer listener
        // does.
        AnalyticsContext context = currentFragmentAnalyticsContext().newContext()
                .put(AnalyticDataKey.LINK_AREA, "burger_menu");

        if (isDrawerOpen()) {
            context.put(AnalyticDataKey.LINK_NAME, "collapse");
            closeDrawer();
        } else {
            context.put(AnalyticDataKey.LINK_NAME, "expand");
            if (connectivityChecker.isConnected() && skyAccountManager.isSignedIn()) {
                getMenuFragment().processPayment();
            }
            openDrawer();
        }

        context.trackAction();
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    private boolean isDrawerOpen() {
        // Visible also covers a drawer that is only partly slid out, so a drawer that is still
        // animating counts as open.
        return drawerLayout.isDrawerVisible(Gravity.START);
    }

    private void scrollToTop() {
        final Fragment grid = browseContentController.getCurrentFragment();
        if (grid instanceof CatalogGridFragment) {
            ((CatalogGridFragment) grid).scrollToTop();
        }
    }

    /**
     * Prefers the current fragment's own context when the fragment is a BaseFragment with a
     * non-null context. Otherwise it falls back to the default context tagged in the constructor.
     */
    public AnalyticsContext currentFragmentAnalyticsContext() {
        Fragment currentFragment = browseContentController.getCurrentFragment();

        if (currentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currentFragment;

            if (baseFragment.getAnalyticsContext() != null) {
                return baseFragment.getAnalyticsContext();
            }
        }

        return defaultAnalyticsContext;
    }

    @Override
    public void onDownloadedAssetComplete() {
        // Switches the menu to My Downloads only if a menu fragment already exists; unlike
        // getMenuFragment, this never creates one.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.menu_placeholder);
        if (fragment instanceof BrowseMenuFragment) {
            ((BrowseMenuFragment) fragment).selectMenuItem(false, ContentType.MyDownloads);
        }
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean isPositiveClick, Bundle extras) {
        // Every dialog result goes to the error handler. Result code 14 also runs the sign-in
        // flow, as if the login text had been tapped.
        errorHandler.handleAlertDialogResult(requestCode, resultCode, isPositiveClick);
        if (resultCode == 14) {
            onLoginTextClicked();
        }
    }

    private Animation.AnimationListener getAnimationCallbackListener() {
        // Created lazily once. Only its end callback does anything, and that callback runs the
        // rate-app check.
        if (callbackListener == null) {
            callbackListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    checkDisplayRateApp();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        return callbackListener;
    }

    private void checkDisplayRateApp() {
        // Adds and validates the rate prompt only until mainApp reports that the initial check has
        // been done.
        if (!mainApp.hasCheckForInitialRateApp()) {
            rateAppController.add();
            rateAppController.validate();
        }
    }

    /*
     * BrowseSearchMenuEnabler implementation
     */

    @Override
    public void setMenuEnabled(boolean enabled) {
        // Lets the action bar lock or unlock the drawer directly, without the player and
        // visibility checks in resetDrawerLock.
        if (enabled) {
            unlockDrawer();
        } else {
            lockDrawer();
        }
    }

    @Override
    public void hideSearchSuggestions() {
        FragmentManager manager = getFragmentManager();
        Fragment search = manager.findFragmentById(R.id.suggestions_placeholder);
        // Removes the suggestions only while they are showing; unlike onSearchRequested, it never
        // adds them.
        if (search != null && search.isVisible()) {
            manager.beginTransaction().remove(search).commitAllowingStateLoss();
        }
    }

    public void onMenuLoaded(MenuContentVO menuContent) {
        Log.i(TAG, "onMenuLoaded");
        // Creates the menu fragment if needed, then hands it the content and the sign-out flag.
        // Clearing the flag marks only the first load after a sign-out.
        BrowseMenuFragment fragment = getMenuFragment();
        if (fragment != null) {
            fragment.selectionBeforeRedraw(menuContent, isSignOutAction);
            isSignOutAction = false;
        }
    }

    public void onDispatchError(final VolleyError error) {
        // Logs the status code when the error carries a network response, then always passes the
        // error, including null, to the error handler.
        if (error != null && error.networkResponse != null) {
            Log.e(TAG, String.format("Failed load Browse Menu. Status Code [%s]", error.networkResponse.statusCode));
        }
        errorHandler.handleError(error);
    }

    //CMP Consent
    private void showView(View view) {
        // The view is added only if it has no parent, so a repeated ready callback does not add it
        // twice. It gets wrap-content layout params before it is added to the consent container.
        if (view.getParent() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.bringToFront();
            view.requestLayout();
            cmpConsentView.addView(view);
        }
    }
    //CMP Consent
    private void removeView(View view) {
        // Removal is skipped for a view that is not attached.
        if(view.getParent() != null) {
            cmpConsentView.removeView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When CMP is enabled for this environment, this activity registers as a consent listener
        // and runs the consent flow on every resume. The UI arrives through onConsentUIReady and
        // leaves through onConsentUIFinished.
        if(EnvironmentHelper.getCmpEnabled(MainAppModule.mainAppContext())) {

            //Use cmp widget
            GDPRConsentLibController.consentLibController().addListener(this);
            GDPRConsentLibController.consentLibController().run();
        }
    }

    //CMP Consent
    @Override
    public void onConsentReady() {

    }

    @Override
    public void onConsentUIReady(View consentUI) {
        // The dimming background is shown before the consent view is added; onConsentUIFinished
        // reverses both steps.
        cmpTranslucentBackground.setVisibility(View.VISIBLE);
        showView(consentUI);
    }

    @Override
    public void onConsentUIFinished(View consentUI) {
        removeView(consentUI);
        cmpTranslucentBackground.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // On a consent error all listeners are cleared, so this activity gets no further consent
        // callbacks until the next resume registers it again.
        GDPRConsentLibController.consentLibController().clearListeners();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
