/*
 * Offers toolbar for a detail page, holding the asset title, a back arrow and the offer buttons.
 * After the base class has set up the offer, initOffer shows the see-all button only when the page
 * is being configured and the primary button only when an offer model is present. Clicks reach
 * onClick, which hands them to the base class first and then reports the back arrow as a BACK
 * action item.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;

@Deprecated
public class OffersToolbar extends BaseScrollingBehaviours {

    private TextView assetTitle;
    /**
     * Optional; back taps are dropped while it is null.
     */
    private SkyActionBar.OnSkyActionItemClickListener onSkyActionItemClickListener;

    public OffersToolbar(Context context) {
        this(context, null);
    }

    public OffersToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffersToolbar(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        assetTitle = (TextView) findViewById(R.id.toolbar_title);
        // This view is the back arrow's click listener, so its taps come to onClick below.
        findViewById(R.id.img_action_back).setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.offer_toolbar;
    }

    public void setTitle(String title){
        assetTitle.setText(title);
    }

    @Override
    public void initOffer(OfferModel offerModel,
                   OnDetailActionListener onDetailActionListener,
                   OfferSelectionListener offerSelectionListener,
                   boolean configuringPdp,
                          EntitlementStateVO stateVo) {
        super.initOffer(offerModel,
                onDetailActionListener,
                offerSelectionListener,
                configuringPdp,
                stateVo);
        // See-all appears only while configuring the page; the primary button appears only with an
        // offer.
        seeAllOptionsButton.setVisibility(configuringPdp ? VISIBLE : GONE);
        primaryButton.setVisibility(offerModel == null ? GONE : VISIBLE);
    }

    public void setOnSkyActionItemClickListener(SkyActionBar.OnSkyActionItemClickListener onSkyActionItemClickListener) {
        this.onSkyActionItemClickListener = onSkyActionItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, then the back arrow is checked by id.
        super.onClick(v);
        if (v.getId() == R.id.img_action_back){
            if(this.onSkyActionItemClickListener != null){
                this.onSkyActionItemClickListener.onActionItemClicked(SkyActionBar.ActionItem.BACK);
            }
        }
    }
}
