/*
 * Shows a progress indicator while the remote download request runs. It sets the shared layout,
 * hides the buttons, title, info label and find-out-more link, and shows the progress view. It
 * keeps no state and offers no way out through the action bar.
 */
package com.welravel.skystore.presentation.remotedownload;

import android.os.Bundle;
import android.view.View;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

class RemoteDownloadSpinnerScreen extends ScreenController<CTAHandler.Dispatcher> {
    public static final Creator<RemoteDownloadSpinnerScreen> CREATOR = RemoteDownloadSpinnerScreen::new;

    RemoteDownloadSpinnerScreen() {
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.activity_rrd_main);
        pageController.findViewById(R.id.rrd_download_layout).setVisibility(View.INVISIBLE);
        pageController.findViewById(R.id.rrd_main_title).setVisibility(View.INVISIBLE);
        pageController.findViewById(R.id.rrd_find_more).setVisibility(View.INVISIBLE);
        pageController.findViewById(R.id.rrd_info_label).setVisibility(View.INVISIBLE);
        pageController.findViewById(R.id.prg_rrd_main).setVisibility(View.VISIBLE);
        pageController.findViewById(R.id.rrd_find_more).setVisibility(View.INVISIBLE);
        SkyActionBar skyActionBar = pageController.tryGetSkyActionBar();
        skyActionBar.setActionBarState(ActionBarState.RRD_JOURNEY, "");
        // This empty listener replaces the earlier one, so back and close in the action bar are
        // ignored until the controller moves to another screen or finishes.
        skyActionBar.setOnSkyActionItemClickListener(new SkyActionBar.OnSkyActionItemClickListener() {
            @Override
            public void onActionItemClicked(SkyActionBar.ActionItem item) {
                // Disabled
            }
        });
    }

    @Override
    public void saveScreenState(Bundle outState) {
        // No data to save
    }

    /**
     * The Bundle is ignored because saveScreenState writes nothing.
     */
    private RemoteDownloadSpinnerScreen(Bundle savedState) {
    }
}
