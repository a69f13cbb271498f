/*
 * Tests the search screen against the server that LocalApp starts before each test and closes
 * after it. Each test opens SearchActivity either from an intent made by
 * NavigationController.getSearchIntent or from the browse screen's keyboard search key. It then
 * waits for an answer and reads the result list's adapter items as titles. The results message (no
 * matches), a screen rebuilt as on rotation, and the browse screen's search hand-off are each
 * checked this way.
 */
package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Search, opened as the title details page opens it (NavigationController.getSearchIntent), on the server's titles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SearchActivityTest {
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
     * Returns the screen only once the results message has some text; the tests take that as the
     * search's answer having come, whether it lists matches or says there are none.
     */
    private SearchActivity search(String query) {
        SearchActivity screen = app.open(SearchActivity.class, NavigationController.getSearchIntent(MainAppModule.mainAppContext(), query));
        TextView message = screen.findViewById(R.id.txt_search_results_message);
        LocalApp.await(() -> message.getText().length() > 0, "search answer");
        return screen;
    }

    private static List<String> titles(SearchActivity screen) {
        ListView results = screen.findViewById(R.id.list_search);
        List<String> titles = new ArrayList<>();
        // The adapter is checked on every pass because the list may have none when nothing has
        // come back; with no adapter the loop ends at once and the answer is an empty list.
        for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
            titles.add(((AssetDetailModel) results.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void aQueryListsTheMatchingTitles() {
        SearchActivity screen = search("copper");
        assertTrue(titles(screen).toString(), titles(screen).contains("Copper Sky"));
    }

    @Test
    public void theBrowseScreensKeyboardSearchKeyOpensTheResults() {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        LocalApp.await(() -> LocalApp.texts(browse).contains("Copper Sky"), "catalogue titles");
        browse.findViewById(R.id.img_action_search).performClick();
        LocalApp.settle();
        // The search action widget's first child is taken as its text field.
        EditText plate = (EditText) ((ViewGroup) browse.findViewById(R.id.search_action_widget)).getChildAt(0);
        plate.setText("harb");
        // The keyboard's search action makes the browse screen ask for SearchActivity; that intent
        // is read back from the shadow and opened by the test.
        plate.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LocalApp.settle();

        SearchActivity screen = app.open(SearchActivity.class, shadowOf(browse).getNextStartedActivity());
        LocalApp.await(() -> titles(screen).contains("The Long Harbour"), "results for harb");
    }

    /** Turned, the screen keeps its one page of results: back leaves search. */
    @Test
    public void afterARotationBackLeavesTheResults() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                NavigationController.getSearchIntent(MainAppModule.mainAppContext(), "copper")).setup();
        LocalApp.await(() -> titles(controller.get()).contains("Copper Sky"), "results for copper");

        // recreate() destroys and rebuilds the activity as a configuration change does, so
        // controller.get() then gives the new instance, and back must still finish it.
        controller.recreate();
        LocalApp.settle();
        SearchActivity turned = controller.get();
        turned.onBackPressed();

        assertTrue(turned.isFinishing());
    }

    @Test
    public void aQueryWithNoMatchSaysSo() {
        SearchActivity screen = search("zzzz");
        ListView results = screen.findViewById(R.id.list_search);
        // A list with no adapter counts as zero results.
        assertEquals(0, results.getAdapter() == null ? 0 : results.getAdapter().getCount());
        assertEquals("No results for zzzz", ((TextView) screen.findViewById(R.id.txt_search_results_message)).getText().toString());
    }

    /** A "$" in the query is named as typed. */
    @Test
    public void aQueryWithADollarSignIsNamedAsTyped() {
        SearchActivity screen = search("ca$h");
        // The message quotes the query exactly; a "$" appears in the text unchanged.
        assertEquals("No results for ca$h", ((TextView) screen.findViewById(R.id.txt_search_results_message)).getText().toString());
    }
}
