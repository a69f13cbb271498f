/*
 * Shows one download button per remote download option, two buttons to a row, and turns taps into
 * dispatcher calls. A button fires firePerformRemoteDownload with the option stored in its tag.
 * The find-out-more link fires fireOnFindOutMore, and back or close fires fireClosePage. The
 * option list is the only state; saveScreenState writes it to the Bundle and the private Bundle
 * constructor reads it back.
 */
package com.welravel.skystore.presentation.remotedownload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

import java.util.ArrayList;
import java.util.List;

class RemoteDownloadOptionsScreen extends ScreenController<CTAHandler.Dispatcher> {
    public static final Creator<RemoteDownloadOptionsScreen> CREATOR = RemoteDownloadOptionsScreen::new;
    private static final String OPTIONS_KEY = "RemoteDownloadOptionsScreen.Options";

    private final List<RemoteDownloadOption> options;

    RemoteDownloadOptionsScreen(List<RemoteDownloadOption> options) {
        this.options = options;
    }

    @Override
    public void onShow(PageController pageController) {
        // The layout is set again on every show, and every findViewById lookup below depends on
        // it.
        pageController.setContentView(R.layout.activity_rrd_main);
        SkyActionBar appActionBar = (SkyActionBar) pageController.findViewById(R.id.action_bar);
        appActionBar.setActionBarState(ActionBarState.RRD_JOURNEY, "");
        appActionBar.setOnSkyActionItemClickListener(new SkyActionBar.OnSkyActionItemClickListener() {

            @Override
            public void onActionItemClicked(SkyActionBar.ActionItem item) {
                if (item == SkyActionBar.ActionItem.BACK || item == SkyActionBar.ActionItem.CLOSE) {
                    ctaDispatcher.fireClosePage();
                }
            }
        });
        // All buttons share this listener, which reads the option from the clicked view's tag, so
        // every button needs its tag set before it can be tapped.
        View.OnClickListener optionSelectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctaDispatcher.firePerformRemoteDownload((RemoteDownloadOption) v.getTag());
            }
        };
        LinearLayout mainLayout = (LinearLayout) pageController.findViewById(R.id.rrd_buttons_root);
        LayoutInflater inflater = LayoutInflater.from(pageController);
        // Starts from an empty container, so only the rows built below are shown.
        mainLayout.removeAllViews();

        // Steps two options at a time. With 3 options, i=0 builds a two-button row for options 0
        // and 1. At i=2 there is no option 3, so option 2 gets a single-button row. With 0 options
        // no rows are added.
        for (int i = 0; i < options.size(); i += 2) {
            View group;

            if (options.size() > i + 1) {
                // 2 button line is required here
                group = inflater.inflate(R.layout.view_rrd_multiple_button_line, mainLayout, false);
                ViewGroup multiButtonView = (ViewGroup) group;
                // Each child j takes option i+j, so the row layout must hold no more than two
                // TextView children.
                for (int j = 0; j < multiButtonView.getChildCount(); ++j) {
                    TextView btnDownload = (TextView) multiButtonView.getChildAt(j);
                    // The label is the rrdPageDownloadActionText format string filled with the
                    // option's video content as text.
                    btnDownload.setText(pageController.getResources().getString(R.string.rrdPageDownloadActionText, options.get(i + j).getContent().getVideo().toString()));
                    btnDownload.setTag(options.get(i + j));
                    btnDownload.setOnClickListener(optionSelectionListener);
                }
            } else {
                // 1 button line is required here
                group = inflater.inflate(R.layout.view_rrd_single_button_line, mainLayout, false);
                SkyButton btnDownload = (SkyButton) group;
                btnDownload.setTag(options.get(i));
                btnDownload.setText(pageController.getResources().getString(R.string.rrdPageDownloadActionText, options.get(i).getContent().getVideo().toString()));
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setOnClickListener(optionSelectionListener);
            }
            mainLayout.addView(group);
        }

        // Find out more.
        TextView findOutMore = (TextView) pageController.findViewById(R.id.rrd_find_more);
        findOutMore.setOnClickListener(v -> ctaDispatcher.fireOnFindOutMore());
    }

    @Override
    public void saveScreenState(Bundle outState) {
        // Copies into an ArrayList because putParcelableArrayList takes that type, which needs
        // RemoteDownloadOption to be Parcelable.
        outState.putParcelableArrayList(OPTIONS_KEY, new ArrayList<RemoteDownloadOption>(options));
    }

    private RemoteDownloadOptionsScreen(Bundle outState) {
        // Reads the key written by saveScreenState; a Bundle without that key leaves options null.
        options = outState.getParcelableArrayList(OPTIONS_KEY);
    }
}
