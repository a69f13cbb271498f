/*
 * Receives a click on a hero item, passing its banner model.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.models.platform.content.BannerModel;

public interface OnHeroClickListener {
    void onHeroItemClicked(BannerModel bannerModel);
}
