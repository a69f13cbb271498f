/*
 * Shows the confirmation after a remote download request succeeds. It reuses the options layout,
 * hides the download buttons and the find-out-more link, sets the title and info text, and shows
 * an OK button. OK, back and close all fire fireClosePage, which the controller handles by
 * finishing the page. Nothing is saved, so both constructors are empty.
 */
package com.welravel.skystore.presentation.remotedownload;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

class RemoteDownloadRequestedScreen extends ScreenController<CTAHandler.Dispatcher> {
    public static final Creator<RemoteDownloadRequestedScreen> CREATOR = RemoteDownloadRequestedScreen::new;

    RemoteDownloadRequestedScreen() {
    }

    @Override
    public void onShow(PageController pageController) {

        pageController.setContentView(R.layout.activity_rrd_main);
        // INVISIBLE, not GONE, so the hidden views keep their space in the layout.
        pageController.findViewById(R.id.rrd_download_layout).setVisibility(View.INVISIBLE);
        TextView title = (TextView) pageController.findViewById(R.id.rrd_main_title);
        title.setText(R.string.rrdConfirmationPageDownloadingLabel);
        pageController.findViewById(R.id.rrd_find_more).setVisibility(View.INVISIBLE);
        TextView rrdInfoLabel = (TextView) pageController.findViewById(R.id.rrd_info_label);
        Button okButton = (Button) pageController.findViewById(R.id.btn_rrd_ok);
        // The text comes from the application's resources, not the page controller's.
        rrdInfoLabel.setText(MainAppModule.mainApp().getResources().getString(R.string.rrdConfirmationPageInfoLabel));
        rrdInfoLabel.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(v -> ctaDispatcher.fireClosePage());
        // Unlike the options screen, this screen gets the action bar from tryGetSkyActionBar
        // rather than looking up R.id.action_bar.
        SkyActionBar skyActionBar = pageController.tryGetSkyActionBar();
        skyActionBar.setActionBarState(ActionBarState.RRD_JOURNEY, "");
        skyActionBar.setOnSkyActionItemClickListener(new SkyActionBar.OnSkyActionItemClickListener() {
            @Override
            public void onActionItemClicked(SkyActionBar.ActionItem item) {
                if (item == SkyActionBar.ActionItem.BACK || item == SkyActionBar.ActionItem.CLOSE) {
                    ctaDispatcher.fireClosePage();
                }
            }
        });

    }

    @Override
    public void saveScreenState(Bundle outState) {
        // No data to save
    }

    /**
     * Used on restore; the Bundle is ignored because saveScreenState writes nothing.
     */
    private RemoteDownloadRequestedScreen(Bundle savedState) {
    }
}
