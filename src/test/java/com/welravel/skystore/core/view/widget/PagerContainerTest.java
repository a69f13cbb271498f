package com.welravel.skystore.core.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The loop pager as its container hosts it (PagerContainer over LoopViewPager, which pads the
 * pages with copies through LoopPagerAdapterWrapper): swiping pages through the real pages, past the
 * last one back to the first, and, once a swipe settles on the padding, the pager jumps back among
 * the real pages and reports the reorder. Swipes are drags of the pager, as a finger's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerContainerTest {
    private static final int WIDTH = 300;

    private PagerContainer container;
    private LoopViewPager pager;
    private final List<Integer> selected = new ArrayList<>();
    private int reorders;

    /** Three pages, each a text view with its name. */
    private final PagerAdapter pages = new PagerAdapter() {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            TextView page = new TextView(parent.getContext());
            page.setText("Page " + position);
            parent.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object page) {
            parent.removeView((View) page);
        }

        @Override
        public boolean isViewFromObject(View view, Object page) {
            return view == page;
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new PagerContainer(activity);
        container.addView(new LoopViewPager(activity));
        container.onFinishInflate();
        activity.setContentView(container, new ViewGroup.LayoutParams(WIDTH, 200));
        container.setAdapter(pages);
        container.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        container.setLoopViewPagerListener(() -> reorders++);
        pager = container.getViewPager();
        layout();
    }

    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, WIDTH, 200);
    }

    /** Drags the pager by one page (left for the next page, right for the previous), slowly, and lets go. */
    private void swipe(int direction) {
        assertTrue(pager.beginFakeDrag());
        for (int step = 0; step < 2; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pager.fakeDragBy(-direction * WIDTH / 2f);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        layout();
    }

    /** The text of the page the pager shows. */
    private String shownPage() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) return ((TextView) page).getText().toString();
        }
        return null;
    }

    @Test
    public void swipingPastTheLastPageLoopsToTheFirstAndSettlingOnThePaddingJumpsBack() {
        assertSame(pages, pager.getAdapter());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Page 0", shownPage());

        swipe(1);
        swipe(1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Page 2", shownPage());
        swipe(1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Page 0", shownPage());
        assertEquals(0, reorders);

        // the next swipe settles on the padding after the copies: the pager jumps back to the real page
        swipe(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Page 1", shownPage());
        assertEquals(1, reorders);
        assertEquals(List.of(1, 2, 0, 1), selected);

        // and backwards, from the first page to the last
        swipe(-1);
        swipe(-1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Page 2", shownPage());
    }
}
