/*
 * Holds the three collaborators a product detail scrolling layout receives through its setters and
 * gives subclasses read access to them wrapped in Optional, so a collaborator that was never set
 * reads as absent rather than null. initOffer and initPostPurchaseHeader do nothing here, so a
 * subclass that does not override them ignores those calls. Only the setters fill the fields, and
 * the listeners passed into the init methods are not kept.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * A base layout container for the actual ScrollingBehaviourLayout implementations that may mixin in common functionality.
 */
public abstract class BasePDPScrollingBehaviourLayout extends FrameLayout implements ScrollingBehaviourLayout {

    /**
     * Null until setActionListener runs; each setter simply replaces the previous value, and
     * passing null clears it.
     */
    private OnDetailActionListener actionListener;
    private OfferSelectionListener offerCallback;
    private ButtonHolderController buttonHolderController;

    public BasePDPScrollingBehaviourLayout(Context context) {
        super(context);
    }

    public BasePDPScrollingBehaviourLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePDPScrollingBehaviourLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setActionListener(OnDetailActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void setOnOfferSelectionListener(OfferSelectionListener listener) {
        offerCallback = listener;
    }

    @Override
    public void setButtonHolderController(ButtonHolderController listener) {
        buttonHolderController = listener;
    }

    /**
     * Empty by default; its listener arguments are not stored, so getActionListener and
     * getOfferCallback reflect only the setters.
     */
    @Override
    public void initOffer(OfferModel offer, OnDetailActionListener onDetailActionListener, OfferSelectionListener offerCallback, boolean blinkOfferCTA, EntitlementStateVO state){}

    @Override
    public void initPostPurchaseHeader(OfferModel offer, EntitlementStateVO state, OnDetailActionListener onDetailActionListener, ButtonHolderController controller){}

    /**
     * Returns an absent Optional while the field is null, so callers never need their own null
     * check on the listener.
     */
    public Optional<OnDetailActionListener> getActionListener() {
        return Optional.fromNullable(actionListener);
    }

    public Optional<OfferSelectionListener> getOfferCallback() {
        return Optional.fromNullable(offerCallback);
    }

    public Optional<ButtonHolderController> getButtonHolderController() {
        return Optional.fromNullable(buttonHolderController);
    }
}
