package com.welravel.skystore.presentation.filteringpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.view.ExpandableLayout;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.fragment.CatalogGridFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The filtering page as the browse screen opens it: the server's Movies page is a discovery page
 * whose filter template the navigation loads; the refine button of the bar above the grid, and the
 * grid's own, start the filtering page
 * for a result, which lists the template's filter groups and options with their counts. Choosing
 * an option asks the server for the template with that filter and shows the new count; applying
 * hands the template back, and the grid lists only the titles the filter matches. Several options
 * of a group count together; clearing all counts every title again; a failed update leaves the last
 * answer's count and choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class FilteringPageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        LocalApp.await(() -> NavigationController.getInstance().getFilter(app.base() + "/api/template/movies").isPresent(), "the movies' filter template");
    }

    @After
    public void stop() {
        app.close();
    }

    private BrowseActivity browse;
    private ShadowActivity.IntentForResult started;

    /** Opens browse on Movies and, from its grid's refine button, the filtering page. */
    private FilteringPageController openFiltering() {
        browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.Movies));
        LocalApp.await(() -> LocalApp.texts(browse).contains("Night Orchard"), "the movies");
        assertTrue(LocalApp.texts(browse).toString(), LocalApp.texts(browse).contains("7 results"));

        // the bar above the grid (the browse screen's submenu) refines the grid's titles too
        browse.findViewById(R.id.submenu_placeholder).findViewById(R.id.filtering_button).performClick();
        assertEquals(FilteringPageController.class.getName(), shadowOf(browse).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // the grid's own submenu: its refine button
        TextView refine = LocalApp.await(() -> grid(browse.getFragmentManager()), "the movies' grid").getView().findViewById(R.id.filtering_button);
        assertEquals("Refine", refine.getText().toString());
        refine.performClick();
        started = shadowOf(browse).getNextStartedActivityForResult();
        assertEquals(FilteringPageController.class.getName(), started.intent.getComponent().getClassName());
        return app.open(FilteringPageController.class, started.intent);
    }

    /** Taps an option and waits for the page's count of the titles the filters chosen match. */
    private static void choose(FilteringPageController filtering, String option, String count) {
        optionButton(filtering.getWindow().getDecorView(), option).performClick();
        TextView results = filtering.findViewById(R.id.filters_results);
        LocalApp.await(() -> count.equals(results.getText().toString()), count);
    }

    @Test
    public void choosingAGenreCountsItsTitlesAndApplyingItFiltersTheGrid() {
        FilteringPageController filtering = openFiltering();
        List<String> texts = LocalApp.texts(filtering);
        assertTrue(texts.toString(), texts.contains("Genre"));
        assertTrue(texts.toString(), texts.contains("Year"));
        assertTrue(texts.toString(), texts.contains("Western"));
        assertTrue(texts.toString(), texts.contains("7 results"));

        choose(filtering, "Western", "3 results");

        filtering.findViewById(R.id.filters_apply_button).performClick();
        assertTrue(filtering.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filtering).getResultCode());
        Intent result = shadowOf(filtering).getResultIntent();
        Template chosen = result.getParcelableExtra("template");
        assertEquals("western", chosen.getSelectedFilters().get(0).getValue());

        shadowOf(browse).receiveResult(started.intent, Activity.RESULT_OK, result);
        List<String> filtered = LocalApp.await(() -> {
            List<String> shown = LocalApp.texts(browse);
            return shown.contains("3 results") && shown.contains("Copper Sky: Dust") && !shown.contains("Night Orchard") ? shown : null;
        }, "the westerns");
        assertTrue(filtered.toString(), filtered.containsAll(List.of("Copper Sky", "Copper Sky: Dust", "Copper Sky: Rain", "Refine (1)")));
    }

    @Test
    public void severalYearsOfAGenreCountTogetherAndClearingAllCountsEveryTitle() {
        FilteringPageController filtering = openFiltering();
        choose(filtering, "Western", "3 results");
        // years may be chosen together: each is sent, the titles of either year count
        choose(filtering, "2020", "1 results");
        choose(filtering, "2021", "2 results");
        assertEquals(List.of("Western", "2020", "2021"), chips(filtering));

        filtering.findViewById(R.id.filter_clear_all_button).performClick();
        TextView results = filtering.findViewById(R.id.filters_results);
        LocalApp.await(() -> "7 results".equals(results.getText().toString()), "every title's count");
        assertEquals(List.of(), chips(filtering));
    }

    /** The chosen area opened again while it closes (two updates in quick succession) stays open and keeps the choice. */
    @Test
    public void theChosenAreaOpenedAgainWhileClosingKeepsTheChoice() {
        FilteringPageController filtering = openFiltering();
        choose(filtering, "Western", "3 results");
        LocalApp.settle();
        ExpandableLayout area = filtering.findViewById(R.id.filters_selected_container);
        area.collapse();
        area.expand();
        LocalApp.settle();
        assertTrue(area.isExpanded() && area.isShown());
        assertEquals(List.of("Western"), chips(filtering));
        assertEquals("3 results", ((TextView) filtering.findViewById(R.id.filters_results)).getText().toString());
    }

    /** The page's cancel closes it. */
    @Test
    public void cancelClosesThePage() {
        FilteringPageController filtering = openFiltering();
        LocalApp.tap(filtering, R.id.filters_cancel);
        assertTrue(filtering.isFinishing());
    }

    @Test
    public void aFailedUpdateKeepsTheLastCountAndChoice() {
        FilteringPageController filtering = openFiltering();
        choose(filtering, "Western", "3 results");
        app.server.stop();

        View year = optionButton(filtering.getWindow().getDecorView(), "2020");
        year.performClick();
        // the update fails: the options are shown again from the last answer (new rows), with its count and choice
        LocalApp.await(() -> optionButton(filtering.getWindow().getDecorView(), "2020") != year, "the options shown again");
        assertEquals(List.of("Western"), chips(filtering));
        assertEquals("3 results", ((TextView) filtering.findViewById(R.id.filters_results)).getText().toString());
        assertTrue(filtering.findViewById(R.id.filters_apply_button).isEnabled());
    }

    /** The labels of the chosen filters' chips. */
    private static List<String> chips(FilteringPageController filtering) {
        List<String> chips = new java.util.ArrayList<>();
        collectChips(filtering.findViewById(R.id.filters_selected_layout), chips);
        return chips;
    }

    private static void collectChips(View view, List<String> chips) {
        if (view.getId() == R.id.name) chips.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectChips(((ViewGroup) view).getChildAt(i), chips);
        }
    }

    private static CatalogGridFragment grid(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof CatalogGridFragment && fragment.getView() != null) return (CatalogGridFragment) fragment;
            CatalogGridFragment child = grid(fragment.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /** The button of the option row that shows this label. */
    private static View optionButton(View view, String label) {
        if (view.getId() == R.id.filter_name && label.equals(((TextView) view).getText().toString())) {
            View button = view;
            while (button.getId() != R.id.filter_button) button = (View) button.getParent();
            return button;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = optionButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
