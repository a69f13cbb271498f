/*
 * Shows a heading and a row of packshot tiles for titles related to a programme, and sends taps to
 * a listener. The constructors inflate the layout and bind the heading and the tile container.
 * initialize then sets the heading text and the listener. setData either hides both views for an
 * empty list or rebuilds one tile per item. initialize should run before any tap, since every
 * click handler reads the listener field when the tap happens.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnFranchiseViewEventListener;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class FranchiseContainerView extends LinearLayout {

    private TextView relatedItemsText;
    private LinearLayout franchiseContainer;

    /**
     * Obtained once at construction and reused for every tile image.
     */
    private ImageUrlGenerator imageUrlGenerator;
    private OnFranchiseViewEventListener onFranchiseViewEventListener;

    public FranchiseContainerView(Context context) {
        this(context, null);
    }

    public FranchiseContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FranchiseContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // All three constructors end here, so the layout is inflated once per instance.
        postConstruct(ImageUrlGeneratorModule.imageUrlGenerator());
    }

    private void postConstruct(ImageUrlGenerator imageUrlGenerator) {

        this.imageUrlGenerator = imageUrlGenerator;
        // Passing true attaches the inflated children to this LinearLayout, which the findViewById
        // calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_franchise_container, this, true);

        relatedItemsText = findViewById(R.id.txt_related_items);
        franchiseContainer = findViewById(R.id.franchise_container);
    }

    public void initialize(final OnFranchiseViewEventListener listener, final ProgrammeDetailsWrapperVO programmeDetailWrapperVO, final FranchiseVO franchiseVO) {
        if (programmeDetailWrapperVO != null) {
            // With no programme the heading keeps the text the layout gives it; only the listener
            // and click handler are set.
            relatedItemsText.setText(getResources().getString(R.string.relatedItemsText, programmeDetailWrapperVO.getTitle()));
        }
        // The click lambdas read this field at tap time, not when they are created, so a later
        // initialize call also changes where taps on existing tiles go.
        onFranchiseViewEventListener = listener;

        // Listener associated to link, to allow it to navigate
        relatedItemsText.setOnClickListener(v -> onFranchiseViewEventListener.onFranchiseItemClicked(franchiseVO));
    }


    public void setData(int currentProgrammeId, List<ProgrammeDetailsWrapperVO> franchiseItemsList, final FranchiseVO franchiseVO) {
        // Null and empty lists are handled the same way: both views are hidden and any tiles
        // already built stay in the container, unseen.
        if (franchiseItemsList == null || franchiseItemsList.isEmpty()) {

            // We do not have any related content to show
            franchiseContainer.setVisibility(View.GONE);
            relatedItemsText.setVisibility(View.GONE);

        } else {

            // Related Items is available
            franchiseContainer.setVisibility(View.VISIBLE);
            relatedItemsText.setVisibility(View.VISIBLE);
            updateFranchise(currentProgrammeId, franchiseItemsList, franchiseVO);
        }
    }

    private void updateFranchise(int currentProgrammeId, List<ProgrammeDetailsWrapperVO> franchiseItemsList, final FranchiseVO franchiseVO) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Clearing first means that calling setData twice with three items leaves three tiles, not
        // six.
        franchiseContainer.removeAllViews();

        for (int i = 0; i < franchiseItemsList.size(); i++) {

            ProgrammeDetailsWrapperVO franchisePeerVo = franchiseItemsList.get(i);

            // The tile is inflated with attachToRoot false, so its layout params come from the
            // container, and it is added explicitly below.
            View packshotView = layoutInflater.inflate(R.layout.franchise_item_packshot, franchiseContainer, false);

            // Each tile passes the same franchise value to the listener, whichever item was
            // tapped.
            packshotView.setOnClickListener(view -> onFranchiseViewEventListener.onFranchiseItemClicked(franchiseVO));

            final BridgePackshotModule packshotImage = packshotView.findViewById(R.id.img_packshot);
            loadPackshotImage(franchisePeerVo, packshotImage);
            packshotImage.setTitle(franchisePeerVo.getTitle());

            franchiseContainer.addView(packshotView);
        }

        franchiseContainer.requestLayout();
    }

    /**
     * Resets the packshot, then binds the asset with the catalog packshot type, leaving both
     * Optional arguments absent.
     */
    public void loadPackshotImage(AssetDetailModel asset, BridgePackshotModule packshotImage) {
        packshotImage.initialize();
        packshotImage.setAssetInfo(asset, Optional.absent(), imageUrlGenerator, ConfigUI.PackshotType.packshotCatalog, Optional.absent());
    }
}
