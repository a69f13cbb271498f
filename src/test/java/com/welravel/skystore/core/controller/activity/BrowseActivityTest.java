package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The browse screen as StartupActivity opens it after boot: the pager's catalogue grid lists the server's titles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class BrowseActivityTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void theGridListsTheServersTitlesAndATitleOpensItsDetails() {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "catalogue titles");
        assertTrue(LocalApp.texts(browse).toString(), LocalApp.texts(browse).contains("Copper Sky"));
        // the action bar draws its menu button, logo and search button
        for (int id : new int[] {R.id.img_action_burger, R.id.img_title_logo, R.id.img_action_search}) {
            assertTrue(browse.getResources().getResourceEntryName(id), browse.findViewById(id).getGlobalVisibleRect(new Rect()));
        }

        RecyclerView grid = browse.findViewById(R.id.catalog_recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(browse).getNextStartedActivity();
        assertEquals(ProgrammeDetailsSingletaskActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("endpoint") + "", details.toUri(0).contains("m-1001"));
    }
}
