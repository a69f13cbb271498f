/*
 * Contract for a packshot widget with a favorite control. Callers initialize it, then fill it from
 * an asset's details, optional user options, an image URL generator, a packshot type and an
 * optional parent title. Its image can be cleared apart from a full reset.
 */
package com.welravel.skystore.presentation.view.widget;

import android.view.View;
import android.widget.ImageView;

import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;

public interface BridgePackshotWishlistModule {

    void initialize();

    void setAssetInfo(AssetDetailModel assetDetailModel,
                      Optional<UserOptionsContent> userOptionsContent,
                      ImageUrlGenerator generator,
                      ConfigUI.PackshotType packshotType,
                      Optional<String> parentTitle);

    void reset();

    void setVisibility(int visibility);

    void cleanImage();

    ImageView getPackShotImage();

    /**
     * Returns the view that serves as the favorite click area; this interface sets no listener on
     * it.
     */
    View getFavoriteClickableArea();

    void setTitle(String title);
}
