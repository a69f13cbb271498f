/*
 * Listener for a catalogue request, which ends in one of three ways: the catalogue data with its
 * banners, a maintenance notice, or the inherited error callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;

import java.util.List;

public interface CatalogDispatcherListener extends RequestDispatcherListener {

    /**
     * Passes the converted CatalogVO list alongside the source CatalogContentDto and two separate
     * banner lists, one for the website and one for STB.
     */
    void onDispatchFinished(List<CatalogVO> catalogContentVoList, CatalogContentDto catalogDto, BannerListDto websiteBanners, BannerListDto stbBanners);

    /**
     * A separate outcome from both success and error, carrying the MaintenanceInfo the implementer
     * needs to show a maintenance page.
     */
    void onMaintenancePage(MaintenanceInfo maintenanceInfo);

    /**
     * Ignores all three outcomes; use it as a placeholder instead of null.
     */
    CatalogDispatcherListener NO_OP = new CatalogDispatcherListener() {
        @Override
        public void onDispatchFinished(List<CatalogVO> catalogContentVoList, CatalogContentDto catalogDto, BannerListDto websiteBanners, BannerListDto stbBanners) {

        }

        @Override
        public void onMaintenancePage(MaintenanceInfo maintenanceInfo) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}
