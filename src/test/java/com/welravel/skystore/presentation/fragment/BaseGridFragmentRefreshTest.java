/*
 * Robolectric tests of the browse grid's two ways of loading again. The first stops the local
 * server before the browse screen opens, so the grid's first catalogue fetch fails and shows the
 * error view. It then starts a new server on the same port and taps retry. The second rewrites the
 * request cache's stored catalogue page and calls the grid's refresh, expecting the rewritten
 * title to be shown. Each test gets a fresh LocalApp from start, which stop closes.
 */
package com.welravel.skystore.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.nio.charset.StandardCharsets;
import stubs.server.StoreServer;

/**
 * Refreshing the browse grid: a grid whose catalogue could not be fetched shows the loading
 * error; once the server answers again, its Try again button (the swipe layout's refresh) reloads
 * the navigation and the catalogue, and the titles are listed. A page the
 * server finds unchanged (its ETag) opens from the request cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class BaseGridFragmentRefreshTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Searches depth first through each fragment and its child fragment manager, returning the
     * first BaseGridFragment that already has a view, or null when there is none yet; the view
     * check matters because callers look up views in it straight away.
     */
    private static BaseGridFragment grid(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseGridFragment && fragment.getView() != null) return (BaseGridFragment) fragment;
            BaseGridFragment child = grid(fragment.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void retryingAfterAFailedLoadListsTheTitles() throws Exception {
        // The port is read before stopping, so the server restarted below answers at the same
        // address the app already requests.
        int port = app.server.port();
        app.server.stop();
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        BaseGridFragment grid = LocalApp.await(() -> grid(browse.getFragmentManager()), "the grid");
        View error = grid.getView().findViewById(R.id.content_error);
        // The error view's visibility is polled, since the failed fetch is reported after the grid
        // is found.
        LocalApp.await(() -> error.getVisibility() == View.VISIBLE, "the loading error");
        // With no titles listed yet, the titles awaited after the retry can only have come from
        // the retry's load.
        assertFalse(LocalApp.texts(browse).contains("The Long Harbour"));

        StoreServer back = StoreServer.start(StoreServer.findRoot(), port);
        try {
            SwipeRefreshLayout pull = grid.getView().findViewById(R.id.swipe_refresh_layout);
            // The retry button, tapped once the server is back, makes the grid fetch again.
            LocalApp.tap(browse, R.id.btn_retry);
            LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "the titles");
            // Once the titles are in, the swipe layout must have stopped its spinner and the error
            // view must be gone, not merely covered.
            assertFalse(pull.isRefreshing());
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            back.stop();
        }
    }

    @Test
    public void aPageTheServerFindsUnchangedOpensFromTheCache() {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        BaseGridFragment grid = LocalApp.await(() -> grid(browse.getFragmentManager()), "the grid");
        LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "the titles");

        // marks the stored page, so that only an answer from the cache shows the mark
        Cache cache = RequestQueueModule.requestQueue().getCache();
        // The cache is keyed by the catalogue request's full URL on the local server.
        String page = app.base() + "/api/catalog/all";
        Cache.Entry entry = cache.get(page);
        // The stored body is decoded as UTF-8, one title is replaced, and the text is encoded
        // back, so the page's other data stays as it was.
        entry.data = new String(entry.data, StandardCharsets.UTF_8).replace("The Long Harbour", "The Cached Harbour")
                .getBytes(StandardCharsets.UTF_8);
        cache.put(page, entry);
        try {
            // The refresh is called directly, without a swipe gesture.
            grid.onRefresh();
            LocalApp.await(() -> LocalApp.texts(browse).contains("The Cached Harbour"), "the cached page");
        } finally {
            cache.remove(page); // the process's cache outlives the test
        }
    }
}
