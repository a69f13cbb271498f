/*
 * Hosts search results and catalog grids as fragments that replace one another in a single
 * placeholder, each pushed onto the back stack. Static factories build the launch intent, and
 * onCreate reads the same extras back to choose the first fragment. Later searches, catalogs,
 * programme pages and downloads arrive through the SearchListener callbacks. Back pops fragments
 * until one remains, then finishes the activity. Each search fragment is kept as a finish listener
 * and is told when the activity finishes or is closed from the action bar.
 */
package com.welravel.skystore.core.controller.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.fragment.SearchResultsFragment;
import com.welravel.skystore.core.controller.listener.SearchListener;
import com.welravel.skystore.core.model.search.SearchType;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.fragment.FranchiseGridFragment;

import java.util.ArrayList;

import java8.util.stream.StreamSupport;

public class SearchActivity extends BaseActivity implements SearchListener, SkyActionBar.OnSkyActionItemClickListener {

    /**
     * Extra keys shared by the intent factories and onCreate; the two public keys can also be read
     * from outside this class.
     */
    public static final String PARAM_SEARCH_QUERY = "query";
    private static final String PARAM_CATALOG_ENDPOINT = "catalogendpoint";
    private static final String PARAM_ASSET_TYPE = "assetType";
    private static final String PARAM_CATALOG_SECTION_TYPE = "catalogSectionType";
    public static final String PARAM_KEYED_IN_QUERY = "keyboard_query";

    private static final String PARAM_TITLE = "title";
    private static final String PARAM_SLUG = "slug";
    private static final String PARAM_SEARCH_TYPE = "searchtype";

    private boolean bLockUI; // blocks repeated clicks from opening several detail screens until resumed

    public interface OnFinishSearchListener {
        void onFinishSearch();
    }

    /**
     * Filled by onNewSearch. Nothing in this class removes entries, so every search fragment shown
     * during this activity's life is notified, including fragments already popped.
     */
    private ArrayList<OnFinishSearchListener> onFinishSearchListeners;

    private final NavigationController navigationController;

    /**
     * The no-argument constructor below is the one the system uses to create the activity; this
     * one takes the controller as a parameter.
     */
    public SearchActivity(NavigationController navigationController) {
        this.navigationController = navigationController;
        onFinishSearchListeners = new ArrayList<>();

    }

    public SearchActivity() {
        this(NavigationController.getInstance());
    }

    public static Intent getSearchIntent(Context context, String query) {
        // Example: getSearchIntent(ctx, "x") stores query x and the TYPED ordinal, but no keyboard
        // query.
        return getSearchIntent(context, query, query, SearchType.TYPED);
    }

    /**
     * The keyboard query is stored only for searches that are not TYPED, so for TYPED it reads
     * back as null in onCreate. The type travels as its ordinal and is decoded with
     * SearchType.values(), so both sides depend on the enum's declaration order.
     */
    public static Intent getSearchIntent(Context context, String query, String keyboardQuery, SearchType searchType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(PARAM_SEARCH_QUERY, query);
        if (searchType != SearchType.TYPED) {
            intent.putExtra(PARAM_KEYED_IN_QUERY, keyboardQuery);
        }
        intent.putExtra(PARAM_SEARCH_TYPE, searchType.ordinal());

        return intent;
    }

    /**
     * An endpoint extra is what makes onCreate open a catalog instead of a search. The two enum
     * values are stored as Serializable and cast back when read.
     */
    public static Intent getSearchCatalogIntent(Context context, String title, String slug, String url, AssetType assetType, CatalogSectionType catalogSectionType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_SLUG, slug);
        intent.putExtra(PARAM_CATALOG_ENDPOINT, url);
        intent.putExtra(PARAM_ASSET_TYPE, assetType);
        intent.putExtra(PARAM_CATALOG_SECTION_TYPE, catalogSectionType);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        overridePendingTransition(R.anim.search_slide_in, R.anim.stay);
        getSkyActionBar().setOnSkyActionItemClickListener(this);
        // On a fresh start, a catalog endpoint extra selects catalog mode. Otherwise a search is
        // started, defaulting to TYPED when no type was given. A restored state keeps its fragments.
        if (savedInstanceState == null && (getIntent().getStringExtra(PARAM_CATALOG_ENDPOINT) != null)) {
            onNewCatalog(getIntent().getStringExtra(PARAM_TITLE), getIntent().getStringExtra(PARAM_SLUG), getIntent()
                            .getStringExtra(PARAM_CATALOG_ENDPOINT), (AssetType) getIntent().getSerializableExtra(PARAM_ASSET_TYPE),
                            (CatalogSectionType) getIntent().getSerializableExtra(PARAM_CATALOG_SECTION_TYPE)
            );
        } else if (savedInstanceState == null) {
            onNewSearch(getIntent().getStringExtra(PARAM_SEARCH_QUERY), getIntent().getStringExtra(PARAM_KEYED_IN_QUERY),
                    SearchType.values()[getIntent().getIntExtra(PARAM_SEARCH_TYPE, SearchType.TYPED.ordinal())]
            );
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        bLockUI = false;
    }

    /**
     * replace plus addToBackStack(null) makes each fragment a back-stack entry that
     * onBackRemoveFragment can pop. commitAllowingStateLoss lets the commit run even after the
     * activity state has been saved, in which case that change may not be restored.
     */
    private void addFragment(Fragment f) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frag_placeholder, f);
        transaction.setCustomAnimations(R.anim.fade_in, 0, 0, R.anim.fade_out);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onNewSearch(String searchTerm, String keyboardSearchTerm, SearchType searchType) {

        SearchResultsFragment searchFrag = SearchResultsFragment.newInstance(searchTerm, keyboardSearchTerm, searchType);

        // Track listener
        onFinishSearchListeners.add(searchFrag);

        // Display fragment
        addFragment(searchFrag);
    }

    @Override
    public void onNewPDP(String slug, String contentId, AssetType assetType, CatalogSectionType catalogSectionType) {

        // The lock is set before startActivity and cleared only in onResume, so taps in between
        // are ignored.
        if (!bLockUI) {
            bLockUI = true;


            startActivity(NavigationController.getProgrammeDetailsIntent(this, slug, null, null, contentId, null,
                    ActionBarState.PDP_VIA_SEARCH, assetType, catalogSectionType
            ));

        }
    }

    @Override
    public void onNewCatalog(String title, String slug, String endpoint, AssetType assetType,
                             CatalogSectionType sectionType) {
        // A null or empty slug maps to ContentType.Undefined; any other slug is looked up with
        // ContentType.getInstance.
        ContentType contentType = TextUtils.isEmpty(slug) ? ContentType.Undefined : ContentType.getInstance(slug);

        // Wraps the endpoint in a catalog-rel link on a MenuItemVO, the form in which
        // FranchiseGridFragment receives it.
        MenuItemLinkVO linkVO = MenuItemLinkVO.Builder.aMenuItemVO().rel(MenuItemLinkVO.REL.CATALOG.getKey())
                .href(endpoint)
                .build();

        MenuItemVO menuItem = MenuItemVO.Builder.aMenuItemVO()
                .label(title)
                .slug(slug)
                .contentType(contentType)
                .links(linkVO)
                .build();


        addFragment(FranchiseGridFragment.newInstance(menuItem, null, assetType));

    }

    @Override
    public void onGotoDownload() {
        startActivity(NavigationController.getBrowseIntent(this, ContentType.MyDownloads));

    }

    public void onBackRemoveFragment() {
        FragmentManager fm = getFragmentManager();
        // More than one entry means there is a previous fragment to return to. With one entry or
        // none, back closes the activity instead of leaving the placeholder empty.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();

        } else {
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        onBackRemoveFragment();

    }

    @Override
    public void finish() {

        super.finish();
        // Runs after super.finish, which only marks the activity as finishing, so the listeners
        // and the action bar release still run on a live activity; null entries are skipped.
        StreamSupport.stream(onFinishSearchListeners)
                .filter(onFinishSearchListener -> onFinishSearchListener != null)
                .forEach(onFinishSearchListener -> onFinishSearchListener.onFinishSearch());
        getSkyActionBar().release();

        // Called after finish so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.stay, R.anim.search_slide_out);
    }

    @Override
    public void onActionItemClicked(SkyActionBar.ActionItem actionItem) {

        switch (actionItem) {
            case BACK:
                // BACK takes the same path as the hardware back key.
                onBackPressed();
                break;
            case CLOSE:
            case TOP_SEARCH_CLOSE:
                // Closing notifies the finish listeners directly and then sends the user back to
                // the app's top activity. If the app has a program-stack clean pending, its stored
                // top-activity intent is cleared first.
                this.setResult(RESULT_CANCELED);
                MainApp app = (MainApp) ApplicationModule.application();
                StreamSupport.stream(onFinishSearchListeners)
                        .filter(onFinishSearchListener -> onFinishSearchListener != null)
                        .forEach(onFinishSearchListener -> onFinishSearchListener.onFinishSearch());
                if (app.isPendingToCleanProgramStack()) {
                    app.setTopActivityIntent(null);
                }

                ((MainApp) ApplicationModule.application()).returnToTopActivity(this);
                break;
            default:
                break;
        }

    }

}
