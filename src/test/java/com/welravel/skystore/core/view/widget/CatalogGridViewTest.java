/*
 * Builds a CatalogGridView in a bare Robolectric activity with 40 one-line title rows and
 * registers the view as its own scroll listener. It then measures and lays it out at exactly 300
 * by 400 pixels and scrolls it by 1000 pixels. The test passes when the first visible position has
 * moved past 0, so the view's own scroll callbacks must not stop the list from scrolling.
 */
package com.welravel.skystore.core.view.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The catalogue list registered as its own scroll listener, as its OnScrollListener invites:
 * laying out and scrolling a list of titles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogGridViewTest {

    @Test
    public void aListWithItselfAsScrollListenerLaysOutAndScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> titles = new ArrayList<>();
        // Forty rows reach well past the 400-pixel height, so the scroll is not clamped at the
        // top.
        for (int i = 0; i < 40; i++) {
            titles.add("Title " + i);
        }
        CatalogGridView grid = new CatalogGridView(activity);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        grid.setOnScrollListener(grid);
        activity.setContentView(grid, new ViewGroup.LayoutParams(300, 400));
        // Measured and laid out by hand at the exact size, so the list has a size and its rows are
        // created before the scroll.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 400);

        // The scroll distance is in pixels. Position 0 staying first would mean the list never
        // moved.
        grid.scrollListBy(1000);
        assertTrue(grid.getFirstVisiblePosition() > 0);
    }
}
