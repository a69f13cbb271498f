/*
 * Shows a menu item's catalog as a paged grid. The content is requested through a catalog request
 * dispatcher and drawn by an adapter and a row list that subclasses supply. Results arrive in
 * onDispatchFinished and pass through the inner PagingController, which appends each later page
 * onto the first page's DTO. The merged data is stored on the fragment, so a resume or a
 * configuration change can redraw without fetching again. Scroll listeners ask for further pages
 * and fade a hero banner, and the view switches between progress, grid, empty and error panels.
 * Arguments built by getBundle must be set before onCreate runs.
 */
package com.welravel.skystore.presentation.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.fragment.BrowseMenuFragment;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadListener;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.controller.listener.SearchListener;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.dispatcher.CatalogRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.CatalogDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.NavigationDispatcherListener;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsLogger;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.module.view.GridSizeCalculatorModule;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkySwipeRefreshLayout;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.PagingInfo;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.adapter.BaseGridAdapter;
import com.welravel.skystore.presentation.adapter.GridSpacingItemDecoration;
import com.welravel.skystore.presentation.view.widget.MyLibraryPackShot;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridFragment extends BaseFragment implements CatalogDispatcherListener, OnContentLoadErrorListener,
    OnSubMenuItemSelectedListener, SkySwipeRefreshLayout.OnRefreshListener, NavigationDispatcherListener{

  /**
   * Intent extra keys. Other screens use them to return an updated entitlement, a filter template
   * and a content type, which onActivityResult reads back.
   */
  public static final String EXTRA_CONTENT_TYPE = "contentType";
  public static final String EXTRA_TEMPLATE = "template";
  public static final String EXTRA_FILTER_BUTTON_POSITION = "filterButtonPosition";
  public static final String EXTRA_UPDATED_ENTITLEMENT = "extraUpdatedEntitlement";
  /**
   * Fragment tag of the context-menu dialog, which onConfigurationChanged dismisses when the
   * configuration changes.
   */
  static final String CONTEXT_MENU_TAG = "contextMenu";
  protected static final String PARAM_CONTENT_TYPE = "contentType";
  protected static final String PARAM_WAIT_PAGER_CALLBACK = "waitPagerCallback";
  protected static final String PARAM_MENU_ITEM = "menuItem";
  protected static final String PARAM_MENU_PATH = "menuPath";
  protected static final String PARAM_TEMPLATE = "template";
  protected static final String PARAM_PART_OF_GROUP = "partOfGroup";
  /**
   * Argument flag that loadContent sets to true on every load.
   */
  protected static final String PARAM_INCLUDE_BANNERS = "paramIncludeBanners";
  /**
   * Nav id that marks a banner link as the hero banner in hasHeroBanner.
   */
  protected static final String HERO_BANNER_NAV_ID = "hero";
  /**
   * Passed to setItemViewCacheSize, so this many off-screen rows are kept without rebinding.
   */
  private static final int NUMBER_OF_OFFSCREEN_VIEWS_TO_RETAIN = 20;
  /**
   * Replaced by resetPagingController. Any page merging state it holds is lost at that point, and
   * the next result counts as a first page.
   */
  private PagingController pagingController = new PagingController();
  /**
   * Must be non-null by onCreate, which calls initialize on it with this fragment as listener.
   */
  protected CatalogRequestDispatcher catalogRequestDispatcher;
  protected boolean hasSubMenu;
  protected MenuItemVO selectedItem;
  protected ContentType contentType;
  protected int numColumns;
  protected BaseGridAdapter adapter;
  protected int selectedIndex = 0;
  protected ViewStub emptyContainer;
  protected ViewGroup subMenuHolder;
  protected Template template;
  /**
   * True until setTitle first pushes a title to the action bar. It is passed along as that call's
   * second argument.
   */
  private boolean isInitialLoad = true;
  /**
   * Starts as NO_OP so load success and failure can always be reported, even when the host
   * activity is not a listener.
   */
  private OnContentLoadListener onContentLoadListener = OnContentLoadListener.NO_OP;
  private Animation animationReveal;
  private SkySwipeRefreshLayout swipeToRefreshList;
  /**
   * These four fields hold the last data shown. onResume, onActivityResult and
   * redisplayDataAfterConfigChange reuse them instead of reloading.
   */
  private List<CatalogVO> catalogData;
  private CatalogContentDto catalogDto;
  private BannerListDto heroDto;
  private BannerListDto promoContent;
  private RecyclerView catalogRecyclerView;
  private GridLayoutManager gridLayoutManager;
  private View progress;
  private View contentError;
  private TextView txtError;
  private TextView txtErrorDetail;
  private View goToDownloads;
  private String title;
  private ConnectivityChecker connectivityChecker;
  private AnalyticsLogger analyticsLogger;
  private SkyAccountManager skyAccountManager;
  private DownloadsRepository downloadsRepository;
  /**
   * Set before a sort or filter reselects the menu, so that loadContent shows progress even when
   * the action bar is hidden. It is cleared when the next dispatch finishes.
   */
  private boolean isAFiltersUpdate;
  /**
   * Set in onPause and cleared in onResume. While it is set, configuration changes are queued in
   * config instead of being applied to the app resources.
   */
  private boolean isPaused = false;
  /**
   * The configuration change that arrived while paused, waiting for onResume to apply it. Null
   * when nothing is pending.
   */
  private Configuration config;

  /**
   * Builds the arguments that onCreate, onViewCreated, hasHeroBanner and onSubmenuSelected read
   * back. The menu item must be non-null, because onResume, setTitle and hasHeroBanner dereference
   * it.
   */
  protected static Bundle getBundle(MenuItemVO menuItem, ArrayList<MenuItemVO> menuPath, Template template, ContentType contentType, boolean partOfGroup, boolean waitPagerCallback) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(PARAM_MENU_ITEM, menuItem);
    bundle.putParcelableArrayList(PARAM_MENU_PATH, menuPath);
    bundle.putParcelable(PARAM_TEMPLATE, template);
    bundle.putParcelable(PARAM_CONTENT_TYPE, contentType);
    bundle.putBoolean(PARAM_PART_OF_GROUP, partOfGroup);
    bundle.putBoolean(PARAM_WAIT_PAGER_CALLBACK, waitPagerCallback);
    return bundle;
  }

  /**
   * Turns the stored catalog, hero and promo data into the row list given to the adapter. It is
   * also called from redisplayDataAfterConfigChange with whatever data is stored, which may be
   * null before the first load.
   */
  public abstract List<Object> getFormattedList(List<CatalogVO> catalogData, CatalogContentDto catalogDto, BannerListDto heroDto, BannerListDto promoContent);

  /**
   * Return true to stop onResume from loading or redrawing content itself.
   */
  public abstract boolean delegateLoadContent();

  /**
   * Called in onViewCreated after emptyContainer is found and before the grid is built.
   */
  public abstract void loadEmptyView();

  /**
   * Supplies the grid adapter. The adapter must also give span sizes per position, because the
   * layout manager asks it for them.
   */
  public abstract BaseGridAdapter getAdapter(Context context, int mNumColumns, Optional<String> navClass);

  /**
   * Layout resource that onCreateView inflates. An override must still contain every view id
   * looked up in onViewCreated and initializeContentErrorViews.
   */
  protected int getFragmentCatalogId() {
    return R.layout.fragment_recycler_catalog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selectedItem = getArguments().getParcelable(PARAM_MENU_ITEM);
    template = getArguments().getParcelable(PARAM_TEMPLATE);
    contentType = getArguments().getParcelable(PARAM_CONTENT_TYPE);
    // The column count comes from the grid size calculator, not from this fragment.
    // redisplayDataAfterConfigChange reads it again after a configuration change.
    numColumns = GridSizeCalculatorModule.catalogGridSizeCalculator().getColumnCount();
    catalogRequestDispatcher.initialize(this);
    skyAccountManager = AccountManagerModule.skyAccountManager();
    downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
    analyticsLogger = new AnalyticsLogger();
    animationReveal = AnimationModule.revealContent();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // When the activity does not implement the listener, the NO_OP default stays in place.
    if (activity instanceof OnContentLoadListener) {
      onContentLoadListener = (OnContentLoadListener) activity;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Apply a configuration change that arrived while paused
    if (config != null) {
      // Clears the pause flag only around this call, so onConfigurationChanged applies the change
      // to resources instead of queuing it again. The flag is then set back so the branch below
      // just clears it.
      Configuration pendingConfig = config;
      config = null;
      isPaused = false;
      onConfigurationChanged(pendingConfig);
      isPaused = true;
    }

    // After any pause, resume only clears the flag. Action bar setup and loading happen on a
    // resume that follows no pause.
    if (isPaused) {
      isPaused = false;

    } else {

      if (getActivityOverride() instanceof SearchListener) {
        // Launched via search
        getSkyActionBar().setActionBarState(ActionBarState.CATALOG_VIA_SEARCH, title);

      } else {

        // A fragment shown inside a tab group leaves the action bar alone unless its item is Home.
        final boolean alreadyInBrowseMenuFragment = getArguments().getBoolean(PARAM_PART_OF_GROUP, false);

        if (ContentType.Home.equals(selectedItem.getContentType())) {
          getSkyActionBar().setActionBarState(getHomeActionBarState(), title);
        } else if (!alreadyInBrowseMenuFragment) {
          getSkyActionBar().setActionBarState(getDefaultActionBarState(), title);
        }
      }

      // With no stored data it loads from the network. Otherwise it redraws the stored data
      // without the reveal animation and without clearing views.
      if (!isPaused && !delegateLoadContent()) {

        if (catalogDto == null && catalogData == null) {
          loadContent();
        } else {
          showCatalogData(catalogData, catalogDto, heroDto, promoContent, RevealContentAnimation.DISABLED, false);
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(getFragmentCatalogId(), container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Read again here, so the adapter's nav class in setRecyclerView uses the argument value.
    selectedItem = getArguments().getParcelable(PARAM_MENU_ITEM);

    progress = view.findViewById(R.id.prg_catalog);
    subMenuHolder = view.findViewById(R.id.submenu_placeholder_frag);
    emptyContainer = view.findViewById(R.id.empty_container);

    swipeToRefreshList = view.findViewById(R.id.swipe_refresh_layout);
    // Swipe and the retry button both end up in onRefresh.
    swipeToRefreshList.setOnRefreshListener(this);

    // Swipe-to-refresh is only enabled once the data has loaded
    swipeToRefreshList.setEnabled(false);

    loadEmptyView();
    setRecyclerView(view);
    initializeContentErrorViews(view, this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
  }

  private void initializeContentErrorViews(View view, OnContentLoadErrorListener onContentLoadErrorListener) {
    contentError = view.findViewById(R.id.content_error);
    txtError = view.findViewById(R.id.txt_error_message);
    txtErrorDetail = view.findViewById(R.id.txt_error_detail);
    goToDownloads = view.findViewById(R.id.btn_downloads);

    View retryButton = view.findViewById(R.id.btn_retry);

    // Retry reuses the refresh path, so it may reload navigation first when no template exists.
    retryButton.setOnClickListener(v -> onRefresh());

    goToDownloads.setOnClickListener(v -> onContentLoadErrorListener.goToDownloads());
  }

  @Override
  public void onPause() {
    super.onPause();
    isPaused = true;
  }

  @Override
  public void onStop() {

    catalogRequestDispatcher.cancelAll();

    super.onStop();
  }

  private void setRecyclerView(View view) {

    final boolean alreadyInBrowseMenuFragment = getArguments().getBoolean(PARAM_PART_OF_GROUP, false);

    Context mContext = view.getContext();
    // The adapter must be assigned before the layout manager is built, because its span lookup
    // calls the adapter.
    adapter = getAdapter(mContext, numColumns, Optional.fromNullable(selectedItem != null ? selectedItem.getNavClass() : null));
    gridLayoutManager = getLayoutManager(getActivity());

    catalogRecyclerView = view.findViewById(R.id.catalog_recycler_view);
    // Spacing decoration built from the adapter, so gaps can follow each row's kind.
    catalogRecyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), adapter, true));
    catalogRecyclerView.setAdapter(adapter);
    catalogRecyclerView.setLayoutManager(gridLayoutManager);
    catalogRecyclerView.setNestedScrollingEnabled(false);
    // The default is false, so change that
    catalogRecyclerView.setHasFixedSize(true);

    catalogRecyclerView.setItemViewCacheSize(NUMBER_OF_OFFSCREEN_VIEWS_TO_RETAIN);
    catalogRecyclerView.setDrawingCacheEnabled(true);
    catalogRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    // Adjust positioning to allow for submenu if applicable
    if (hasSubMenu || alreadyInBrowseMenuFragment) {
      int topMargin = 0;

      if (hasSubMenu) {
        topMargin += getResources().getDimensionPixelSize(R.dimen.sub_menu_height);
      }

      if (alreadyInBrowseMenuFragment) {
        topMargin += getResources().getDimensionPixelSize(R.dimen.my_library_tab_menu_height);
      }

      if(hasHeroBanner()){
          topMargin -= getResources().getDimensionPixelSize(R.dimen.hero_banner_negative_top_padding);
      }

      // Assumes the swipe layout sits in a FrameLayout, since its params are cast to that type.
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) swipeToRefreshList.getLayoutParams();
      params.setMargins(0, topMargin, 0, 0);
      swipeToRefreshList.setLayoutParams(params);
    }
  }

  /**
   * True when any banner link of the argument menu item has the hero nav id. The menu item
   * argument must be present.
   */
  private boolean hasHeroBanner() {
    final MenuItemVO menuItem = getArguments().getParcelable(PARAM_MENU_ITEM);
    final List<MenuItemLinkVO> bannerList = menuItem.getAllItemsLinksByRel(MenuItemLinkVO.REL.BANNER);

    for(MenuItemLinkVO menuItemLinkVO : bannerList){
      if(menuItemLinkVO.getNavId().equals(HERO_BANNER_NAV_ID)){
        return true;
      }
    }
    return false;
  }

  /**
   * Each position takes as many of the numColumns spans as the adapter reports, so full-width rows
   * and single tiles can share one grid.
   */
  private GridLayoutManager getLayoutManager(Context context) {
    final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numColumns);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return adapter.getSpanSize(position);
      }
    });
    return gridLayoutManager;
  }

  protected ActionBarState getDefaultActionBarState() {
    return ActionBarState.NORMAL;
  }

  protected ActionBarState getHomeActionBarState() {
    return ActionBarState.HOME;
  }

  @Override
  public void loadContent() {
    // The full-screen progress only shows when the action bar is visible or a filter update is
    // running. Otherwise any spinner is cleared and the grid stays visible.
    if (getSkyActionBar().isShown() || isAFiltersUpdate) {
      showProgress();
    } else {
      hideProgress();
    }
    getArguments().putBoolean(PARAM_INCLUDE_BANNERS, true);
    // dispatch comes from the base class. When it returns false, nothing is requested and the
    // empty view is shown.
    boolean allowDispatch = dispatch();
    if (!allowDispatch) {
      hideProgress();
      emptyContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void goToDownloads() {
    startActivity(NavigationController.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
  }

  @Override
  public void onDispatchFinished(List<CatalogVO> catalogData, CatalogContentDto catalogDto, BannerListDto heroDto, BannerListDto promoContent) {
    isAFiltersUpdate = false;

    // Java evaluates arguments left to right, so getCurrentCatalogData updates the page index
    // before isAtFirstPage is checked. A first page is revealed with animation and clears old
    // views, and later pages are appended without either.
    showCatalogData(catalogData,
        pagingController.getCurrentCatalogData(catalogDto),
        pagingController.getCurrentHeroData(heroDto),
        pagingController.getCurrentPromoData(promoContent),
        pagingController.isAtFirstPage() ? RevealContentAnimation.ENABLED : RevealContentAnimation.DISABLED,
        pagingController.isAtFirstPage());
  }

  public void resetPagingController() {
    pagingController = new PagingController();
  }

  protected void showCatalogData(List<CatalogVO> catalogData, CatalogContentDto catalogDto, BannerListDto heroDto, BannerListDto promoContent, RevealContentAnimation animate, boolean clearExistingViews) {
    // Called on every display. Each call adds another hero scroll listener and another paging
    // scroll listener to the grid.
    setHero(heroDto != null);
    setTitle();
    setPagingListener();
    this.catalogData = catalogData;
    this.catalogDto = catalogDto;
    this.heroDto = heroDto;
    this.promoContent = promoContent;

    // Runs the reveal animation unless DISABLED was passed.
    if (animate != RevealContentAnimation.DISABLED) {
      catalogRecyclerView.startAnimation(animationReveal);
    }

    if (clearExistingViews) {
      catalogRecyclerView.removeAllViews();
    }

    // The adapter always gets a fresh formatted list built from the complete stored data.
    adapter.setData(getFormattedList(catalogData, catalogDto, heroDto, promoContent));
    onContentLoadListener.onContentLoaded();

    hideProgress();
    manageEmptyState();
    // Swipe-to-refresh is turned on only after the first successful display.
    swipeToRefreshList.setEnabled(true);
  }

  public void manageEmptyState() {
    // The empty view follows the adapter's item count, so a list that formats to zero rows shows
    // it.
    emptyContainer.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
  }

  private void setHero(boolean isHeroSet) {
    if (isHeroSet) {
      catalogRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          // Only the first child is moved, and only while it is adapter position 0. For example,
          // with top -200 the shift is (-top) / 2 = 100 in integer division. With a layout height
          // of 400 the alpha is 1 - 100 / 200 = 0.5, and the view reaches alpha 0 once it has
          // scrolled its full height.
          View view = recyclerView.getChildAt(0);
          if (view != null) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            if (childAdapterPosition == 0) {
              // Move and fade the first item while it scrolls away
              float scrollScale = (-view.getTop()) / 2;
              view.setTranslationY(scrollScale);
              view.setAlpha(1f - (scrollScale / (view.getLayoutParams().height / 2)));
            }
          }
        }
      });
    }
  }

  private void setTitle() {
    // The title is set only on non-phone screens, for Home content, outside a tab group. The
    // stored title is reused by onResume when it sets the action bar state.
    if (ScreenSize.PHONE != ScreenSizeModule.screenSize() && ContentType.Home.equals(selectedItem.getContentType()) && !getArguments().getBoolean(PARAM_PART_OF_GROUP, false)) {
      final String catalogTitle = selectedItem.getTitle();
      if (!(getActivityOverride() instanceof SearchListener)) {
        getSkyActionBar().setTitle(catalogTitle, isInitialLoad);
      }
      title = catalogTitle;
      isInitialLoad = false;
    }

  }

  private void setPagingListener() {
    catalogRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls can trigger paging. The progress bar shows when the last loaded
        // items are almost in view.
        if (dy > 0) {
          int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
          if (pagingController.getNextPage(catalogRequestDispatcher, lastVisibleItemPosition)) {
            // Next page request dispatched, reflect this on the UI by showing progress bar.
            showProgress();
          }
        }
      }
    });
  }

  @Override
  public void onMaintenancePage(MaintenanceInfo info) {
    showGeneralError(info);
  }

  @Override
  public void onDispatchError(VolleyError error, Request<?> request) {

    // The host is told about the failure before the error panel is shown.
    onContentLoadListener.onContentFailed();

    if (error instanceof NoConnectionError) {
      showOfflineError();
    } else {
      showGeneralError(null);
    }
  }

  private void showGeneralError(MaintenanceInfo info) {
    // Skipped once the fragment is detached, since the strings come from the activity.
    if (isAdded() && getActivity() != null) {
      if (info != null) {
        // A maintenance response shows its two headline fields on separate lines. Otherwise a
        // generic detail string is shown.
        showError(R.string.problemLoadingPageMessage, info.h1 + "\n" + info.h2);
      } else {
        showError(R.string.problemLoadingPageMessage, getActivity().getString(R.string.problemLoadingPageDetail));
      }
      swipeToRefreshList.setRefreshing(false);
    }
  }

  private void showError(int errorMessageId, String errorDetail) {
    if (isAdded() && getActivity() != null) {
      txtError.setText(errorMessageId);
      txtErrorDetail.setText(errorDetail);

      contentError.setVisibility(View.VISIBLE);
      progress.setVisibility(View.GONE);
      catalogRecyclerView.setVisibility(View.GONE);

      // The downloads shortcut appears only for a signed-in user who has downloads.
      goToDownloads.setVisibility(skyAccountManager.isSignedIn() && downloadsRepository.hasDownloads() ? View.VISIBLE : View.GONE);
    }
  }

  private void showOfflineError() {
    if (isAdded() && getActivity() != null) {
      hideProgress();
      // Progress is hidden first so the grid is restored, and showError then hides it behind the
      // error panel.
      showError(R.string.transactNoConnectionError, getString(R.string.transactNoConnectionErrorDetail));
    }
  }

  /**
   * Hooks for subclasses with a submenu. navigationDidReload calls both, in this order, before
   * reloading.
   */
  protected void clearSubMenu() {
  }

  protected void setupSubMenu() {
  }

  @Override
  public void onSubmenuSelected(MenuItemVO menuItem) {
    MenuItemVO parentMenuItem = getArguments().getParcelable(PARAM_MENU_ITEM);

    // The index is the item's position in the parent item's list, or -1 if it is absent. It is 0
    // when there is no parent argument.
    selectedIndex = parentMenuItem != null ? parentMenuItem.getItems().indexOf(menuItem) : 0;
    loadContent();
  }

  @Override
  public void onFilterSelected(MenuItemVO menuItem, float currentFilterId) {
    // The filter screen opens only when a template exists. Its result is handled in
    // onActivityResult.
    if (template != null) {
      Intent intent = NavigationController.getFilteringActivityIntent(MainAppModule.mainApp(), template, menuItem.getContentType(), currentFilterId);
      startActivityForResult(intent, RequestCodes.FILTERING_ACTIVITY_REQUEST);
    }
  }

  @Override
  public void onSortedSelected(MenuItemVO menuItem, String sortUrl, String sortDescription) {
    // Assumes a template exists. The new sort lives on the template, and the menu fragment
    // reselecting its item causes the reload.
    template.setSort(sortUrl);
    analyticsLogger.fireAnalyticsSortOption(sortDescription, menuItem.getContentType());

    Fragment menuFragment = getFragmentManager().findFragmentByTag(BrowseMenuFragment.TAG);
    if (menuFragment != null) {
      isAFiltersUpdate = true;
      ((BrowseMenuFragment) menuFragment).selectMenuItem(false, menuItem.getContentType());
    }
  }

  @Override
  public void onRefresh() {
    swipeToRefreshList.setRefreshing(true);
    // With no template and a network connection, the navigation is reloaded first and
    // navigationDidReload then loads content. Otherwise content is loaded straight away.
    if (template == null && connectivityChecker.isConnected()) {
      showProgress();
      NavigationController.getInstance().reloadNavigation(this);
    } else {
      loadContent();
    }
  }

  @Override
  public void navigationDidReload() {
    // The template becomes null if navigation holds no filter for the selected item.
    this.template = NavigationController.getInstance().getFilter(selectedItem).orNull();
    clearSubMenu();
    setupSubMenu();
    loadContent();
  }

  public void showProgress() {

    // While the swipe spinner is showing, the full-screen progress is skipped and the grid stays
    // in place.
    if (!swipeToRefreshList.isRefreshing()) {
      progress.setVisibility(View.VISIBLE);
      catalogRecyclerView.setVisibility(View.GONE);
      contentError.setVisibility(View.GONE);
      emptyContainer.setVisibility(View.GONE);
    }
  }

  public void hideProgress() {
    swipeToRefreshList.setRefreshing(false);
    contentError.setVisibility(View.GONE);
    progress.setVisibility(View.GONE);
    catalogRecyclerView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // While resumed, the app resources take the new configuration and any open context menu is
    // dismissed. While paused, the change is kept for onResume. The grid is redrawn in both cases.
    if (!isPaused) {
      DisplayMetrics displayMetrics = ApplicationModule.resources().getDisplayMetrics();
      ApplicationModule.resources().updateConfiguration(newConfig, displayMetrics);

      DialogFragment fragmentByTag = (DialogFragment) getFragmentManagerOverride().findFragmentByTag(CONTEXT_MENU_TAG);
      if (fragmentByTag != null) {
        fragmentByTag.dismissAllowingStateLoss();
      }
    } else {
      config = newConfig;
    }

    redisplayDataAfterConfigChange();
  }

  private void redisplayDataAfterConfigChange() {
    // The column count is read again and pushed to both the layout manager and the adapter, then
    // the stored data is formatted again for the new width.
    numColumns = GridSizeCalculatorModule.catalogGridSizeCalculator().getColumnCount();

    gridLayoutManager.setSpanCount(numColumns);
    adapter.updateNumColumns(numColumns);

    adapter.setData(getFormattedList(catalogData, catalogDto, heroDto, promoContent));

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      // Updated entitlement
      case RequestCodes.PDP_REQUEST_CODE:
        // An updated entitlement is patched into the loaded data and its on-screen packshot. If
        // nothing is loaded yet, a full load runs instead.
        if (isAdded() && getView() != null && data != null) {
          EntitlementVO entitlementVO = data.getParcelableExtra(BaseGridFragment.EXTRA_UPDATED_ENTITLEMENT);
          if (entitlementVO != null) {
            if (catalogData == null) {
              loadContent(); // Data isn't loaded
            } else {
              catalogDataUpdateEntitlement(catalogData, entitlementVO);
            }
          }
        }
        break;

      // Filtering result
      case RequestCodes.FILTERING_ACTIVITY_REQUEST:
        if (resultCode == Activity.RESULT_OK) {
          Fragment menuFragment = getFragmentManager().findFragmentByTag(BrowseMenuFragment.TAG);
          if (menuFragment != null) {
            isAFiltersUpdate = true;
            // A returned template replaces the cached filter in the navigation controller before
            // the menu fragment reselects the returned content type.
            Template cachedTemplate = data.getParcelableExtra(EXTRA_TEMPLATE);
            if (cachedTemplate != null) {
              NavigationController.getInstance().replaceFilter(cachedTemplate);
            }
            ContentType selectMenuItem = data.getParcelableExtra(EXTRA_CONTENT_TYPE);
            ((BrowseMenuFragment) menuFragment).selectMenuItem(false, selectMenuItem);
          }
        }
        break;

      case RequestCodes.BROWSE_WISHLIST_CODE:
        // On this result code, the menu returns to Home without animation. The menu fragment must
        // exist here, because the cast result is used without a null check.
        if (resultCode == 79) {
          ((BrowseMenuFragment) getFragmentManager().findFragmentByTag(BrowseMenuFragment.TAG)).selectLeftSideMenuWithoutAnimation(false, ContentType.Home);
        }
        break;
    }
  }

  public void scrollToTop() {
    catalogRecyclerView.smoothScrollToPosition(0);
  }

  /**
   * Only an item that already had an entitlement is updated. Its view, tagged with the old id, is
   * refreshed before the new entitlement is stored.
   */
  private void catalogDataUpdateEntitlement(List<CatalogVO> mCatalogData, EntitlementVO entitlementVO) {
    Pair<CatalogVO, CatalogItemVO> catalogWithEntitlementId = getCatalogWithEntitlementId(mCatalogData, entitlementVO.getId());
    if (catalogWithEntitlementId != null) {
      CatalogVO catalogVO = catalogWithEntitlementId.first;
      CatalogItemVO catalogItemVO = catalogWithEntitlementId.second;

      EntitlementVO oldEntitlment = catalogItemVO.getEntitlementVO();
      if (oldEntitlment != null) {

        updatePackshotViewWithEntitlement(oldEntitlment, entitlementVO);

        catalogItemVO.setEntitlementVO(entitlementVO);

        int indexOf = catalogVO.getCatalogItems().indexOf(catalogItemVO);
        // Writes the same item object back at its own index, so the list contents stay unchanged.
        catalogVO.getCatalogItems().set(indexOf, catalogItemVO);
      }
    }
  }

  /**
   * Catalogs are searched in order and the first item whose entitlement id matches, ignoring case,
   * is returned. Returns null when none matches.
   */
  private Pair<CatalogVO, CatalogItemVO> getCatalogWithEntitlementId(List<CatalogVO> catalogs, String entitlementId) {
    for (CatalogVO catalogVO : catalogs) {
      CatalogItemVO catalogItemVO = ListHelper.find(catalogVO.getCatalogItems(), item -> item.getEntitlement() != null && entitlementId.equalsIgnoreCase(item.getEntitlement().getId()));
      if (catalogItemVO != null) {
        return new Pair<>(catalogVO, catalogItemVO);
      }
    }
    return null;
  }

  /**
   * Only a MyLibraryPackShot found by the old entitlement id is updated. Other views, or no view,
   * are left as they are.
   */
  private void updatePackshotViewWithEntitlement(EntitlementVO oldEntitlement, EntitlementVO newEntitlement) {
    View oldView = getView().findViewWithTag(oldEntitlement.getId());
    if (oldView instanceof MyLibraryPackShot) {
      MyLibraryPackShot packShot = (MyLibraryPackShot) oldView;
      packShot.updateEntitlement(newEntitlement);
      packShot.setState();
    }
  }

  public enum RevealContentAnimation {DISABLED, ENABLED}

  /**
   * Keeps the first page's DTO as the store for all pages and tracks the next page link and where
   * the next request should fire. It is reset only by replacing the instance.
   */
  class PagingController {

    private CatalogContentDto pagingCatalogData = null;
    private BannerListDto pagingHeroData = null;
    private BannerListDto pagingPromoData = null;
    private String nextEndpoint;
    private boolean nextPageEndpointPresent = false;
    /**
     * The asset count reported by the most recent page, and 0 after the first page. getNextPage
     * compares the last visible position against it.
     */
    private int nextPageItemIndex = 0;
    /**
     * Stays true once any response carried a next link, so later pages keep being merged even when
     * the final page has no next link.
     */
    private boolean isSupported = false;
    /**
     * Stops repeat requests while one is in flight. getCurrentCatalogData clears it when the next
     * result arrives.
     */
    private boolean nextPageRequested = false;

    public boolean isAtFirstPage() {
      return nextPageItemIndex == 0;
    }

    public CatalogContentDto getCurrentCatalogData(CatalogContentDto currentData) {

      this.nextEndpoint = getEndpoint(currentData);
      nextPageEndpointPresent = !TextUtils.isEmpty(nextEndpoint);

      isSupported = isSupported || nextPageEndpointPresent;

      if (isSupported) {

        // Example: page one has 20 assets and a next link, so the index is 0. Page two reports a
        // count of 20, so the index becomes 20 and the first DTO holds 40 assets.
        if (pagingCatalogData == null) { // If first page...
          nextPageItemIndex = 0;
          pagingCatalogData = currentData;
        } else {

          nextPageItemIndex += currentData.getMeta().getPaging().get().getCount();

          // Just keep adding data elements to our receiver
          pagingCatalogData.getContent().getAssets().addAll(currentData.getContent().getAssets());
        }

        // When paging is unsupported, the response is returned unchanged and no DTO is kept.
        currentData = pagingCatalogData;
      }

      hideProgress();

      nextPageRequested = false;

      return currentData;
    }

    /**
     * Keeps the last non-null banners, so later pages that carry none still show the first page's
     * hero and promo.
     */
    public BannerListDto getCurrentHeroData(BannerListDto heroData) {
      if (heroData != null) {
        pagingHeroData = heroData;
      }

      return pagingHeroData;
    }

    public BannerListDto getCurrentPromoData(BannerListDto promoData) {
      if (promoData != null) {
        pagingPromoData = promoData;
      }

      return pagingPromoData;
    }

    public boolean getNextPage(CatalogRequestDispatcher catalogRequestDispatcher, int lastVisibleItemPosition) {

      // With no next link, this returns false and sends nothing. When a link exists,
      // pagingCatalogData was already stored, because a link makes paging supported.
      boolean nextPageWillBeRequested = nextPageEndpointPresent;
      if (nextPageEndpointPresent) {

        // Don't send another page request until the previous one's result has come
        if (!nextPageRequested && lastVisibleItemPosition >= nextPageItemIndex) {
          // Turn on flag to signal that we have just requested next page.
          nextPageRequested = true;
          catalogRequestDispatcher.catalogNextPageRequest(nextEndpoint);
        }

        // See if last visible item index of data (indexed from 0) is within two from all the loaded items.
        nextPageWillBeRequested = lastVisibleItemPosition >= pagingCatalogData.getContent().getAssets().size() - 2;
      }

      return nextPageWillBeRequested;
    }

    /**
     * Returns the href of the Next link in the paging metadata. Returns null for missing data,
     * missing paging, no Next link or an empty href.
     */
    String getEndpoint(CatalogContentDto dataToSearch) {

      if (dataToSearch != null && dataToSearch.getMeta() != null && dataToSearch.getMeta().getPaging().isPresent()) {
        final Optional<HypermediaLink> found = HypermediaLink.findWithRelType(dataToSearch.getMeta().getPaging().get().getLinks(), RelType.Next);

        if (found.isPresent() && !TextUtils.isEmpty(found.get().getHRef())) {
          return found.get().getHRef();
        }
      }

      return null;
    }
  }
}
