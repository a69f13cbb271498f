/*
 * Switches a library header between a row of plain tabs and a row of edit-mode buttons: the edit
 * button, or an outside call to handleEditClicked, shows the edit row, and cancel brings the tabs
 * back. Each constructor stores the screen size before inflation finishes, and onFinishInflate
 * then looks up the child views, wires this view as their click listener and builds an animator.
 * The animator depends on screen size. On phones it drives the edit button's layout weight from 0
 * to 1; on other sizes it fades the button's alpha. Its start and end callbacks hide and then
 * reveal the edit button and its separator. In layout-editor preview the size stays null, so the
 * non-phone branch is used.
 */
package com.welravel.skystore.core.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.ScreenSize;

public class MyLibraryTabsView extends FrameLayout implements View.OnClickListener, Animator.AnimatorListener {

	private ScreenSize screenSize;
	private ObjectAnimator editAnimator;

	private View simpleModeTabs, editModeButtons;
	private CheckedTextView downloadTab, purchasedTab, rentedTab;
	private View editSeparator, editButton;


	public MyLibraryTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The screen-size module is skipped in the layout editor preview, leaving screenSize null.
		if (!isInEditMode()) {
			postConstruct(ScreenSizeModule.screenSize());
		}
	}

	public MyLibraryTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			postConstruct(ScreenSizeModule.screenSize());
		}
	}

	public MyLibraryTabsView(Context context) {
		super(context);
		if (!isInEditMode()) {
			postConstruct(ScreenSizeModule.screenSize());
		}
	}

	private void postConstruct(ScreenSize screenSize) {
		this.screenSize = screenSize;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		simpleModeTabs = findViewById(R.id.simple_mode_tabs);
		editModeButtons = findViewById(R.id.edit_mode_buttons);

		downloadTab = (CheckedTextView) findViewById(R.id.btn_downloads);
		purchasedTab = (CheckedTextView) findViewById(R.id.btn_purchased);
		rentedTab = (CheckedTextView) findViewById(R.id.btn_rented);
		editSeparator = findViewById(R.id.edit_separator);
		editButton = findViewById(R.id.btn_edit);

		View editButtonBalancer = findViewById(R.id.btn_edit_balancer);
		View deleteButton = findViewById(R.id.btn_delete);
		View cancelButton = findViewById(R.id.btn_cancel);

		// ObjectAnimator finds setEditButtonWeight by the property name "editButtonWeight", so
		// renaming that method breaks the phone animation.
		if (screenSize == ScreenSize.PHONE) {
			editAnimator = ObjectAnimator.ofFloat(this, "editButtonWeight", 0, 1);
			editAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		} else {
			// Outside phones the weight is fixed at 1 and only the alpha moves. The balancer gets
			// the same weight so the layout stays symmetric. These casts require both views to sit
			// in a LinearLayout.
			editAnimator = ObjectAnimator.ofFloat(editButton, "alpha", 0, 1);
			editAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
			((LinearLayout.LayoutParams) editButton.getLayoutParams()).weight = 1;

			((LinearLayout.LayoutParams) editButtonBalancer.getLayoutParams()).weight = 1;
			editButtonBalancer.requestLayout();
		}
		// This view's onAnimationStart and onAnimationEnd toggle the edit button and separator
		// visibility around each run.
		editAnimator.addListener(this);

		downloadTab.setOnClickListener(this);
		purchasedTab.setOnClickListener(this);
		rentedTab.setOnClickListener(this);

		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the edit and cancel buttons' ids change the mode.
		if (v.getId() == R.id.btn_edit) {
			handleEditClicked();
		} else if (v.getId() == R.id.btn_cancel) {
			editModeButtons.setVisibility(View.GONE);
			simpleModeTabs.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Public so callers can enter edit mode without a real click; it only swaps visibility and
	 * does not touch the animator.
	 */
	public void handleEditClicked() {
		editModeButtons.setVisibility(View.VISIBLE);
		simpleModeTabs.setVisibility(View.GONE);
	}

	/**
	 * Animation target on phones: each frame writes the weight, and requestLayout makes the parent
	 * re-measure with it.
	 */
	public void setEditButtonWeight(float weight) {
		((LinearLayout.LayoutParams) editButton.getLayoutParams()).weight = weight;
		editButton.requestLayout();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Both conditions hold after a full 0 to 1 run on either branch, since one value is fixed
		// at 1 and the other is animated to 1.
		if (((LinearLayout.LayoutParams) editButton.getLayoutParams()).weight == 1
				&& editButton.getAlpha() == 1) {
			editSeparator.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// INVISIBLE rather than GONE keeps the button's space reserved while the weight animation
		// replays from a finished state.
		if (screenSize == ScreenSize.PHONE
				&& ((LinearLayout.LayoutParams) editButton.getLayoutParams()).weight == 1) {
			editSeparator.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
	}

}
