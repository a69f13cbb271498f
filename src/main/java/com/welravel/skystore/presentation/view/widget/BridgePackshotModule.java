/*
 * Contract for a packshot widget that callers initialize, then fill from an asset's details,
 * optional user options, an image URL generator, a packshot type and an optional parent title. The
 * widget can also be reset, shown or hidden, retitled, or asked for its image view.
 */
package com.welravel.skystore.presentation.view.widget;

import android.widget.ImageView;

import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;

public interface BridgePackshotModule {

    void initialize();

    void setAssetInfo(AssetDetailModel assetDetailModel,
                      Optional<UserOptionsContent> userOptionsContent,
                      ImageUrlGenerator generator,
                      ConfigUI.PackshotType packshotType,
                      Optional<String> parentTitle);

    void reset();

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    void setVisibility(int visibility);

    ImageView getPackShotImage();

    void setTitle(String title);

}
