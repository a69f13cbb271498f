/*
 * Opens the browse activity on the box-set filter and waits for a CatalogGridFragment, searched
 * through the whole fragment tree, whose hero banner has a current banner; then checks the banner
 * titles and tab count. It drags the pager one page left with a fake drag, moving the paused main
 * looper's clock between steps, and checks that both the current banner and the selected tab moved
 * to index 1. Finally it sends a down and up at one point and waits for the intent that activity
 * starts, checking that it targets the single-task details activity for the banner's asset id.
 */
package com.welravel.skystore.presentation.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.fragment.CatalogGridFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hero carousel at the top of a catalogue grid whose menu item links a hero banner list (the
 * server's Box Sets page): it shows the server's banners, one tab each; a swipe pages to the next
 * banner, and a tap opens the shown banner's title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class HeroBannerTest {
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
     * Depth-first over the fragment tree: a CatalogGridFragment counts only once its view exists,
     * otherwise its child fragments are searched too; null when none qualifies, which the polling
     * lambda below treats as not ready.
     */
    private static CatalogGridFragment grid(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof CatalogGridFragment && fragment.getView() != null) return (CatalogGridFragment) fragment;
            CatalogGridFragment child = grid(fragment.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Advances the Robolectric main looper's clock by millis and runs whatever falls due in that
     * time, so delayed runnables and animations fire without real sleeping.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theHeroShowsTheServersBannersPagesOnASwipeAndATapOpensTheTitle() {
        BrowseActivity browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.FilterBoxset));
        // The lambda answers null until a grid has a view and its hero has a current banner, so
        // the wait keeps polling until both exist.
        HeroBanner hero = LocalApp.await(() -> {
            CatalogGridFragment grid = grid(browse.getFragmentManager());
            HeroBanner shown = grid == null ? null : grid.getView().findViewById(R.id.hero_banner);
            return shown != null && shown.getCurrentBanner() != null ? shown : null;
        }, "the hero");
        assertEquals("Copper Sky Trilogy", hero.getCurrentBanner().getAssetTitle());
        TabLayout tabs = hero.findViewById(R.id.hero_banner_tab_layout);
        // Three banners give three tabs; index 2 is the third one.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Harbour Lights", tabs.getTabAt(2).getText().toString());

        // a slow swipe to the left, a page wide
        ViewPager pager = hero.findViewById(R.id.hero_banner_pager);
        // beginFakeDrag answers false when the pager is already being dragged, so this checks that
        // the fake drag actually began.
        assertTrue(pager.beginFakeDrag());
        // Two moves of minus half the width make one page to the left, e.g. a 1080-pixel pager
        // moves -540 twice for -1080 in all. The one-second pauses keep the drag's velocity low,
        // so the page it settles on follows from the distance dragged.
        for (int step = 0; step < 2; step++) {
            idle(1000);
            pager.fakeDragBy(-pager.getWidth() / 2f);
        }
        idle(1000);
        pager.endFakeDrag();
        LocalApp.settle();
        assertEquals("Paper Moons Collection", hero.getCurrentBanner().getAssetTitle());
        // The tab selection follows the pager, so the second banner selects tab index 1.
        assertEquals(1, tabs.getSelectedTabPosition());

        // a tap (no second one follows) opens the shown banner's title
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point (20, 20), 50 ms apart, so the pager sees a tap rather than
        // a drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // The second of idling runs past the time in which a second tap could follow, so a handler
        // waiting out that window gets to fire.
        idle(1000);
        Intent details = LocalApp.await(() -> shadowOf(browse).getNextStartedActivity(), "the banner's title");
        assertEquals(ProgrammeDetailsSingletaskActivity.class.getName(), details.getComponent().getClassName());
        // toUri(0) includes the intent's data and extras, so the asset id b-2002 is found wherever
        // the intent carries it; the URI doubles as the failure message.
        assertTrue(details.toUri(0), details.toUri(0).contains("b-2002"));
    }
}
