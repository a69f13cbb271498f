/*
 * Offers header for a detail page. It inflates offers_header_view and keeps the offer container
 * hidden until initOffer runs. After the base class has set up the offer, initOffer arranges the
 * primary and see-all buttons by whether an offer model is present and whether the device is a
 * tablet.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;

@Deprecated
public class OffersHeader extends BaseScrollingBehaviours {

    private View offerContainer;

    public OffersHeader(Context context) {
        this(context, null);
    }

    public OffersHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffersHeader(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Hidden at setup and shown once initOffer runs.
        offerContainer = findViewById(R.id.offer_container);
        offerContainer.setVisibility(GONE);
    }

    @Override
    public int getLayout() {
        return R.layout.offers_header_view;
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
        offerContainer.setVisibility(VISIBLE);

        // With an offer, see-all is hidden. On tablets the primary button's parent gets a fixed
        // width and its RIGHT_OF rule is given anchor 0, which RelativeLayout treats as no anchor.
        // The cast requires that parent to sit in a RelativeLayout.
        if (offerModel != null){
            seeAllOptionsButton.setVisibility(View.GONE);
            if (ViewUtils.isTablet(getContext())){
                View parent = (View) primaryButton.getParent();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.pdp_btn_offers_width);
                params.addRule(RelativeLayout.RIGHT_OF,0);
                parent.setLayoutParams(params);

            }
        }else{
            // Without an offer, see-all fills the row width on phones and the primary button is
            // hidden on every device.
            if(!ViewUtils.isTablet(getContext())){
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seeAllOptionsButton.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                seeAllOptionsButton.setLayoutParams(params);
            }
            primaryButton.setVisibility(View.GONE);
        }
    }

}
