/*
 * Inflates a layout chosen by the subclass and fills its offer header: price, description, a
 * primary call-to-action button, a secondary button, and a see-all button that asks the detail
 * listener to scroll to the top. Either initOffer or initPostPurchaseHeader fills the header for a
 * given entitlement state. Both store the detail listener that onClick later uses. The listener
 * and controller setters are no-ops, so only the values passed into the two init methods take
 * effect.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;
import com.welravel.skystore.presentation.pdp.listeners.OffersHeaderActions;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;
import java.util.Set;

@Deprecated
public abstract class BaseScrollingBehaviours extends FrameLayout implements ScrollingBehaviourLayout, OffersHeaderActions, View.OnClickListener {
    private OfferModel offerSelected;
    private TextView offerDescription;
    private TextView offerPrice;
    protected SkyButton primaryButton;
    protected SkyButton secondaryButton;
    protected View seeAllOptionsButton;
    /**
     * Set by either init method and read by onClick; while it is null, see-all clicks do nothing.
     */
    private OnDetailActionListener onDetailActionListener;

    public BaseScrollingBehaviours(Context context) {
        this(context, null);
    }

    public BaseScrollingBehaviours(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScrollingBehaviours(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, because the shorter ones delegate with null attrs and style
        // 0.
        init(context);
    }

    public void init(final Context context) {
        // getLayout runs from the superclass constructor, before subclass field initializers, so
        // its result must not depend on subclass instance fields. The layout must contain all five
        // ids looked up below.
        inflate(context, getLayout(), this);
        offerDescription = (TextView) findViewById(R.id.offer_description_text_view);
        offerPrice = (TextView) findViewById(R.id.offer_price_text_view);
        primaryButton = (SkyButton) findViewById(R.id.btn_primary);
        secondaryButton = (SkyButton) findViewById(R.id.btn_secondary);
        seeAllOptionsButton = findViewById(R.id.btn_see_all);
        // Only see-all is routed to this view's onClick; the primary and secondary buttons get
        // their listeners from the init methods.
        seeAllOptionsButton.setOnClickListener(this);
    }

    @Override
    public void setActionListener(final OnDetailActionListener onDetailActionListener) {
        //NoOp
    }

    @Override
    public void initOffer(final OfferModel offerSelected, final OnDetailActionListener onDetailActionListener, final OfferSelectionListener offerCallback, boolean blinkOfferCTA, EntitlementStateVO state) {
        this.offerSelected = offerSelected;
        // A null offer hides only the description; the price text and primary button keep whatever
        // they showed before.
        if (this.offerSelected != null) {
            offerPrice.setText(OfferUtils.getFormattedPrice(this.offerSelected));
            // state must be non-null whenever an offer is given. When its header actions include
            // PLAY, neither the description nor the CTA listener is set here.
            if (!state.postHeaderActions().contains(Action.PLAY)) {
                this.setDescription(offerSelected);
                primaryButton.setOnClickListener(v -> {
                    // Reads the field at click time, not the captured argument, so if a later
                    // initOffer clears the offer, a listener installed earlier does nothing.
                    if (BaseScrollingBehaviours.this.offerSelected != null && offerCallback != null) {
                        offerCallback.onOfferCTAPressed(BaseScrollingBehaviours.this.offerSelected);
                    }
                });
            }
        } else {
            offerDescription.setVisibility(View.GONE);
        }
        // The secondary button is hidden in this flow whatever the offer or state.
        secondaryButton.setVisibility(View.GONE);
        this.onDetailActionListener = onDetailActionListener;
    }

    @Override
    public void initPostPurchaseHeader(final OfferModel offer, EntitlementStateVO state, final OnDetailActionListener onDetailActionListener, final ButtonHolderController buttonHolderController) {
        Set<Action> actions = state.postHeaderActions();
        int actionCount = 0;
        if (offer != null) {
            offerPrice.setVisibility(GONE);
            // setDescription also sets the primary text to the offer's CTA label, which the PLAY
            // branch below overwrites.
            this.setDescription(offer);

            if(actions.contains(Action.PLAY)) {
                primaryButton.setText(state.isPlaybackInProgress() ? R.string.btnResume : R.string.play);
                primaryButton.setOnClickListener(v -> {
                    // Uses the controller passed to this call; the value given to
                    // setButtonHolderController is ignored.
                    buttonHolderController.onPlayResumeClicked();
                });
                actionCount++;
            } else {
                // Nothing in this class makes a hidden button visible again, so a button hidden by
                // an earlier call stays hidden.
                primaryButton.setVisibility(GONE);
            }

            if(actions.contains(Action.SEND_TO_STB)) {
                secondaryButton.setText(R.string.sendToStb);
                secondaryButton.setOnClickListener(v -> {
                    buttonHolderController.onSendToSTBClicked();
                });
                actionCount++;
            } else {
                secondaryButton.setVisibility(GONE);
            }

            // Example: actions {PLAY, SEND_TO_STB} show both buttons, actionCount reaches 2 of 2,
            // and see-all is hidden. Actions {PLAY, BUY} give a count of 1 of 2, so see-all stays.
            if(actions.size() == actionCount) {
                seeAllOptionsButton.setVisibility(View.GONE);
            }
        }
        this.onDetailActionListener = onDetailActionListener;
    }

    @Override
    public void setData(final AssetDetailModel model, final Optional<UserOptionsContent> userOptions, final List<OfferModel> offers, OfferModel alternateOffer) {
        //NOOP
    }

    @Override
    public void setButtonHolderController(ButtonHolderController buttonHolderController) {
        //NoOp
    }

    private void setDescription(final OfferModel offerModel) {
        // Only the CTA label is taken from these offer labels.
        final OfferUtils.OfferLabels o = OfferUtils.getOfferLabels(offerModel, (SkyResources) getResources());
        // The description shows only a present, non-empty title; otherwise it is hidden and is not
        // made visible again by this class.
        if (offerModel.getTitle().isPresent() && !offerModel.getTitle().get().isEmpty()) {
            offerDescription.setText(offerModel.getTitle().get());
        } else {
            offerDescription.setVisibility(View.GONE);
        }
        primaryButton.setText(o.getCTA());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the see-all id is handled, matching the single view registered with this listener
        // in init.
        if (i == R.id.btn_see_all) {
            if (onDetailActionListener != null) {
                onDetailActionListener.onScrollTop();
            }
        }
    }

    /**
     * Layout resource inflated into this view by init during construction.
     */
    public abstract int getLayout();

    @Override
    public void setOnOfferSelectionListener(OfferSelectionListener listener) {
        //NoOp
    }
}
