/*
 * Lays out purchase offers grouped by offer type, one group per type, in a grid whose column count
 * comes from a resource. setData clears earlier content, processRawOffers groups the offers, and
 * drawOffers builds rows of groups. fillOfferType builds a group with one entry per offer from
 * drawOfferEntry. Clicking an enabled entry button runs onOfferSelected, which checks only that
 * button and binds its offer to the group's header and root tag. The group's submit button reads
 * that tag and reports it through the listener.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingUtil;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.databinding.ViewOfferEntryBinding;
import com.welravel.skystore.core.databinding.ViewOfferGroupBinding;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.support.arrow.collections.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import java8.util.stream.StreamSupport;

@Deprecated
public class OffersView extends LinearLayout {

	private OfferSelectionListener offerCallback;

	/**
	 * Keys are the type enum names in first-seen order, so groups are drawn in input order.
	 */
	private LinkedHashMap<String, List<OfferModel>> offerLinkedMap;

	/**
	 * Holds the only offer, or the last one flagged preferred; it is not cleared between calls.
	 */
	private OfferModel preferedOffer;

	public OffersView(Context context) {
		this(context, null);
	}

	public OffersView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OffersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
	}

	public void setData(String offerPropositionCopy, List<OfferModel> offerModels) {
		// The map is null before the first call, so only later calls remove old views first.
		if (offerLinkedMap != null) {
			reset();
		}
		this.processRawOffers(offerModels);
		this.drawOffers(offerPropositionCopy);
	}

	public void reset() {
		this.removeAllViews();
		if (offerLinkedMap != null) {
			offerLinkedMap.clear();
		}
	}

	/**
	 * Example: types RENT, BUY, RENT give {RENT: [first, third], BUY: [second]}; an empty list
	 * gives an empty map and drawOffers adds nothing.
	 */
	public void processRawOffers(List<OfferModel> offerModels) {
		offerLinkedMap = new LinkedHashMap<>();
		for (OfferModel offerModel : offerModels) {
			String offerType = offerModel.getType().name();
			if (offerModels.size() == 1 || offerModel.isPreferred()) {
				// During processing and only when processing the (1) offer or the preferred offer, set the offer whose details will be shown
				// as the 'entry' offer that is styled and represented in the narrative zone
				preferedOffer = offerModel;
			}

			if (offerLinkedMap.containsKey(offerType)) {
				offerLinkedMap.get(offerType).add(offerModel);
			} else {
				offerLinkedMap.put(offerType, Lists.newArrayList(offerModel));
			}
		}
	}

	private void drawOffers(String offerPropositionCopy) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int offerColumnCount = getResources().getInteger(R.integer.offer_column_count);

		final String[] offerTypes = offerLinkedMap.keySet().toArray(new String[offerLinkedMap.keySet().size()]);
		// Example: 3 types and 2 columns give ceil(1.5) = 2 rows, the second holding one group.
		int rowCount = (int) Math.ceil((offerTypes.length) / (double) offerColumnCount);

		for (int row = 0; row < rowCount; ++row) {
			// With one column, groups go straight into this view and no row wrapper is inflated.
			LinearLayout currentLayoutRow = this;
			if (offerColumnCount > 1) {
				currentLayoutRow = (LinearLayout) inflater.inflate(R.layout.view_offer_line, this, false);
				addView(currentLayoutRow);
			}

			for (int column = 0; column < offerColumnCount; ++column) {

				int index = row * offerColumnCount + column;
				// Skips the empty trailing cells of a partly filled last row.
				if(offerTypes.length > index) {
					ViewGroup parentContainer = currentLayoutRow;
					if (offerColumnCount > 1) {
						View offerPaddingTwoColumns = inflater.inflate(R.layout.view_offer_padding, currentLayoutRow, false);
						currentLayoutRow.addView(offerPaddingTwoColumns);
						parentContainer = (ViewGroup) offerPaddingTwoColumns;
					}
	
					String offerType = offerTypes[index];
					ViewOfferGroupBinding offerGroupBinding = fillOfferType(inflater, offerType, parentContainer);
	
					// The narrative copy appears only on the first group and only when non-empty.
					// Focus is requested on every layout change of that text.
					if (!TextUtils.isEmpty(offerPropositionCopy) && row == 0 && column == 0) {
						offerGroupBinding.assetOfferNarrative.setText(offerPropositionCopy);
						offerGroupBinding.assetOfferNarrative.setVisibility(VISIBLE);
						offerGroupBinding.assetOfferNarrative.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> offerGroupBinding.assetOfferNarrative.requestFocus());
					}
					else
						offerGroupBinding.assetOfferNarrative.setVisibility((offerColumnCount > 1) ? INVISIBLE : GONE);
	
				}
			}

			// Add separator line, exclude last group and landscape
			if (row != offerLinkedMap.keySet().size() - 1 && !ScreenSizeModule.isLandscape(ApplicationModule.resources())) {
				// With one column, rows equal types, so the last group gets no separator. The
				// separator uses a 20 top margin and a 10 bottom margin from resources.
				View separator = new View(getContext());
				LinearLayout.LayoutParams separatorLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.separator_stroke_width));
				int sepMargin = getResources().getDimensionPixelOffset(R.dimen.env_margin_20);
				int bottomSepMargin = getResources().getDimensionPixelOffset(R.dimen.offset_separator_margin_10);
				separatorLp.setMargins(0, sepMargin, 0, bottomSepMargin);
				separator.setLayoutParams(separatorLp);
				separator.setBackgroundColor(getResources().getColor(R.color.white_20));

				addView(separator);
			}
		}
	}

	private boolean showAllOptionsCta() {
		return offerLinkedMap.size() > 1;
	}

	private ViewOfferGroupBinding fillOfferType(LayoutInflater layoutInflater, String offerType, ViewGroup parentContainer) {
		// Inflated attached to parentContainer, so it is already in the hierarchy when returned.
		ViewOfferGroupBinding offerGroupBinding = (ViewOfferGroupBinding) DataBindingUtil.inflate(layoutInflater, R.layout.view_offer_group, parentContainer, true);

		int offerOptionCount = offerLinkedMap.get(offerType).size();
		List<OfferModel> offersByType = offerLinkedMap.get(offerType);

		// Stays 0, the first entry, when no offer is preferred; if several are preferred, the last
		// one wins.
		int selectedIndex = 0;
		// Only enabled entries are added, so coming-soon offers never take part in the radio
		// behaviour.
		List<WeakReference<AppCompatRadioButton>> offersButtons = new ArrayList<>(offerOptionCount);
		for (OfferModel offerModel : offersByType) {
			ViewOfferEntryBinding offerEntryBinding = this.drawOfferEntry(layoutInflater, offerGroupBinding.offerGroup, offersByType, offerModel);
			// The lambda captures offersButtons while it is still being filled; the list is
			// complete by the first click, including the performClick below.
			offerEntryBinding.button.setOnClickListener(v -> onOfferSelected(offerGroupBinding, offersButtons, v));

			if (offerModel.isPreferred()) {
				selectedIndex = offersByType.indexOf(offerModel);
			}

			if (offerEntryBinding.button.isEnabled()) {
				offersButtons.add(new WeakReference<>(offerEntryBinding.button));
			}
		}

		// On phones the submit button takes a quarter of the screen width
		if (!ViewUtils.isTablet(getContext())) {
			// Example: a 1080 px screen gives 540, then 270, a quarter of the width.
			int marginLeftTablePlusSelectedOffer = ViewUtils.getScreenWidth(offerGroupBinding.offerSubmit.getContext()) / 2;
			int marginSubmitRequired = marginLeftTablePlusSelectedOffer / 2;

			offerGroupBinding.offerSubmit.getLayoutParams().width = marginSubmitRequired;
		}

		offerGroupBinding.offerSubmit.setOnClickListener(v -> {
			// Click Event on Offer CTA Button callback
			if (!ConnectivityCheckerModule.androidConnectivityChecker().isConnected()) {
				Context context = getContext();
				context.startActivity(NavigationController.getSkyGenericDialogIntent(context,
						R.string.errorCannotConnectToSkystore,
						R.string.genericANetworkConnectionIsRequired,
						AlertType.ERROR));
				return;
			}
			// The tag is set only by onOfferSelected, so it stays null until an enabled entry is
			// selected.
			if (offerCallback != null && offerGroupBinding.getRoot().getTag() != null) {
				offerCallback.onOfferCTAPressed(((OfferModel) offerGroupBinding.getRoot().getTag()));
			}
		});

		// Entries are added to offerGroup in offersByType order, so this index selects the
		// preferred or first entry as the starting choice.
		offerGroupBinding.offerGroup.getChildAt(selectedIndex).performClick();

		return offerGroupBinding;
	}

	private void onOfferSelected(ViewOfferGroupBinding offerGroupBinding, List<WeakReference<AppCompatRadioButton>> offersButtons, View radioButton) {
		// Radio behaviour on custom multi-selection layouts
		if (radioButton.isEnabled()) {
			StreamSupport.stream(offersButtons)
					.filter(radioButtonReference -> radioButtonReference != null && radioButtonReference.get() != null)
					.forEach(revocable -> {
						// Checks the clicked button and unchecks the rest; the parent's activated
						// state mirrors the check for styling.
						boolean newState = revocable.get().equals(radioButton);
	
						revocable.get().setChecked(newState);
						((View) revocable.get().getParent()).setActivated(newState);
	
						if (newState) {
							// The offer was stored on the button as its tag in drawOfferEntry.
							OfferModel offerTag = (OfferModel) radioButton.getTag();
							offerGroupBinding.getRoot().setTag(offerTag);
							offerGroupBinding.setOffer(offerTag);
							offerGroupBinding.setOfferLabel(OfferUtils.getOfferLabels(offerTag, (SkyResources) getResources()));
							// Setting null when there is no previous price clears any price left
							// from an earlier selection.
							offerGroupBinding.selectedPreviousPrice.setText(offerTag.getPreviousPrice().isPresent() ?
									getStrikethroughPreviousPrice(offerTag)
									: null);
						}
					});
		}
	}

	private ViewOfferEntryBinding drawOfferEntry(LayoutInflater layoutInflater, ViewGroup offerGroup, List<OfferModel> offersList, OfferModel offerModel) {
		final ViewOfferEntryBinding offerEntryView = (ViewOfferEntryBinding) DataBindingUtil.inflate(layoutInflater, R.layout.view_offer_entry, offerGroup, true);
		offerEntryView.setOffer(offerModel);

		if (offerModel.getPreviousPrice().isPresent()) {
			offerEntryView.previousPrice.setText(getStrikethroughPreviousPrice(offerModel));
		}

		boolean isComingSoon = Availability.ComingSoon.equals(offerModel.getAvailability());
		// Coming-soon offers get a disabled, hidden button, and their row does not forward clicks.
		offerEntryView.button.setEnabled(!isComingSoon);
		offerEntryView.setOfferLabel(OfferUtils.getOfferLabels(offerModel, (SkyResources) getResources()));

		if (!isComingSoon) {
			offerEntryView.radioEntry.setOnClickListener(v -> offerEntryView.button.performClick());
		}

		// The button shows only when the type has more than one offer.
		offerEntryView.button.setVisibility(offersList.size() > 1 && !isComingSoon ? VISIBLE : GONE);
		offerEntryView.button.setTag(offerModel);

		return offerEntryView;
	}

	private SpannableString getStrikethroughPreviousPrice(OfferModel offerModel) {
		SpannableString spannableString = new SpannableString(OfferUtils.getFormattedPrice(offerModel.getCurrencySymbol(), offerModel.getPreviousPrice().get()));
		StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();
		// The strike covers the whole formatted price, currency symbol included.
		spannableString.setSpan(strikeThroughSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}


	/**
	 * May be left null; the submit handler checks before calling it.
	 */
	public void setOnOfferSelectionListener(OfferSelectionListener offerSelectionListener) {
		this.offerCallback = offerSelectionListener;
	}

}
