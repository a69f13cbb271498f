package com.welravel.skystore.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.adapter.BaseGridAdapter;
import com.welravel.skystore.presentation.adapter.MyLibraryGridAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library's My Movies tab (the browse pager's library page, as the app opens My Library for a
 * signed-in user): it lists the films the user owns, from the server's entitlements (not their
 * TV), as packshots under the library's header; a film opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class MyLibraryGridFragmentTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        shadowOf(AccountManager.get(app.application)).addAccount(new Account("viewer@local", app.application.getString(R.string.account_type)));
    }

    @After
    public void stop() {
        app.close();
    }

    private static MyLibraryGridFragment library(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MyLibraryGridFragment && fragment.getView() != null && fragment.getUserVisibleHint()) return (MyLibraryGridFragment) fragment;
            MyLibraryGridFragment child = library(fragment.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /** The titles of the films the tab's grid lists, in its order. */
    private static List<String> films(RecyclerView grid) {
        List<String> films = new ArrayList<>();
        BaseGridAdapter adapter = (BaseGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i < adapter.getData().size() && adapter.getItem(i) instanceof CatalogItemVO) films.add(((CatalogItemVO) adapter.getItem(i)).getLabel());
        }
        return films;
    }

    @Test
    public void myMoviesListsTheOwnedFilmsAndAFilmOpensItsDetails() {
        BrowseActivity browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.MyMovies));
        MyLibraryGridFragment tab = LocalApp.await(() -> library(browse.getFragmentManager()), "the My Movies tab");
        RecyclerView grid = tab.getView().findViewById(R.id.catalog_recycler_view);
        List<String> films = LocalApp.await(() -> films(grid).isEmpty() ? null : films(grid), "the owned films");
        assertEquals(List.of("The Long Harbour", "Paper Moons Collection", "Night Orchard"), films);

        // drawn under the header and the section's name, each with its size, then the find-more tile,
        // and the grid settles (no layout pass asks for another)
        LocalApp.settle();
        assertEquals(app.application.getString(R.string.txtEmptyBodyMovies), ((TextView) grid.findViewById(R.id.my_library_header)).getText().toString());
        assertEquals("My Movies", ((TextView) grid.findViewById(R.id.header_text_view)).getText().toString());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            LocalApp.settle();
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(i + " shown", item.isShown() && item.getHeight() > 0 && item.getWidth() > 0);
            // a film's picture fills its tile's width at the packshot's proportions (2:3), not at the picture's own size
            ImageView picture = item.findViewById(R.id.pack_shot_image);
            if (picture != null) assertEquals(i + " picture", item.getWidth() * 3 / 2, picture.getHeight(), 2);
        }
        assertTrue(grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.getId() == R.id.find_out_more_container);
        assertFalse(grid.isLayoutRequested());

        // the first film's packshot (under the library's header) opens its details
        int first = ((BaseGridAdapter) grid.getAdapter()).getData().indexOf(((BaseGridAdapter) grid.getAdapter()).getData().stream()
                .filter(item -> item instanceof CatalogItemVO).findFirst().get());
        grid.scrollToPosition(first);
        LocalApp.await(() -> grid.findViewHolderForAdapterPosition(first), "the first film's packshot").itemView.performClick();
        Intent details = shadowOf(browse).getNextStartedActivity();
        assertEquals(ProgrammeDetailsSingletaskActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.toUri(0), details.toUri(0).contains("m-1001"));
    }

    /** How many global layout listeners the window (whose observer this is) holds. */
    private static int globalLayoutListeners(ViewTreeObserver observer) throws Exception {
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(observer);
        if (listeners == null) return 0;
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    /** The grid's data refreshed again and again, with the find-more tile shown, leaves the window no more layout listeners than before. */
    @Test
    public void refreshingTheGridAddsNoLayoutListeners() throws Exception {
        BrowseActivity browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.MyMovies));
        MyLibraryGridFragment tab = LocalApp.await(() -> library(browse.getFragmentManager()), "the My Movies tab");
        RecyclerView grid = tab.getView().findViewById(R.id.catalog_recycler_view);
        LocalApp.await(() -> !films(grid).isEmpty(), "the owned films");
        int last = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(last);
        LocalApp.settle();
        assertEquals(R.id.find_out_more_container, grid.findViewHolderForAdapterPosition(last).itemView.getId());

        int before = globalLayoutListeners(grid.getViewTreeObserver());
        for (int i = 0; i < 5; i++) {
            grid.getAdapter().notifyDataSetChanged();
            LocalApp.settle();
        }
        assertEquals(R.id.find_out_more_container, grid.findViewHolderForAdapterPosition(last).itemView.getId());
        assertEquals(before, globalLayoutListeners(grid.getViewTreeObserver()));
    }

    /** The find-more tile, shown, set shown again (as every refresh does), then hidden twice: the grid hears of its removal alone. */
    @Test
    public void theFindMoreTileIsReportedOnlyWhenItComesOrGoes() {
        BrowseActivity browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.MyMovies));
        MyLibraryGridFragment tab = LocalApp.await(() -> library(browse.getFragmentManager()), "the My Movies tab");
        RecyclerView grid = tab.getView().findViewById(R.id.catalog_recycler_view);
        LocalApp.await(() -> !films(grid).isEmpty(), "the owned films");
        MyLibraryGridAdapter adapter = (MyLibraryGridAdapter) grid.getAdapter();
        List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { changes.add("inserted " + start); }
            @Override public void onItemRangeRemoved(int start, int count) { changes.add("removed " + start); }
        });

        adapter.setFindMore(true);
        adapter.setFindMore(false);
        adapter.setFindMore(false);
        assertEquals(List.of("removed " + adapter.getData().size()), changes);
    }
}
