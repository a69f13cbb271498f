/*
 * Reports scroll movement and a coarse position to one listener. Each scroll change first forwards
 * the new offset and its delta. It then reclassifies the position from the last child's distance
 * to the viewport end and the first child's top. The listener hears about the state only when it
 * differs from the previous one. The state starts as TOP, and injectScrollState can overwrite it,
 * which changes what the next scroll compares against.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view that allows other components to observe its scrolling
 */
public class ObservableScrollView extends NestedScrollView {

	private ScrollViewListener scrollViewListener = null;
	private ScrollState scrollState = ScrollState.TOP;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void injectScrollState(ScrollState scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	protected void onScrollChanged(int l, int y, int oldl, int oldy) {
		super.onScrollChanged(l, y, oldl, oldy);
		if (scrollViewListener != null) {
			// dy is positive when scrolling down: from oldy 100 to y 130 gives dy 30.
			scrollViewListener.onScrollChanged(y, y - oldy);
		}

		// Scroll State modification
		ScrollState oldScrollState = scrollState;
		// Assumes at least one child; with a single child it is both the tracked view and the
		// header.
		View trackedView = getChildAt(getChildCount() - 1); // Last child
		View headerView = getChildAt(0);
		// Example: child top 0, bottom 2000, height 800, scrollY 1180 gives 2000 - 1980 = 20,
		// which is within 30 and so ALMOST_BOTTOM.
		int distanceToEnd = (trackedView.getBottom() - (getHeight() + getScrollY() + trackedView.getTop()));
		// The bottom checks run first, so content short enough to be at top and end at once
		// reports BOTTOM.
		if (distanceToEnd <= 0) {
			scrollState = ScrollState.BOTTOM;
		} else if (distanceToEnd <= 30) {
			// Progression warning to BOTTOM
			scrollState = ScrollState.ALMOST_BOTTOM;
		} else if ((getScrollY() + headerView.getTop()) <= 0) {
			scrollState = ScrollState.TOP;
		} else {
			scrollState = ScrollState.NORMAL;
		}

		if (scrollViewListener != null && oldScrollState != scrollState) {
			scrollViewListener.onScrollStateChanged(scrollState);
		}
	}

	public ScrollState getScrollState() {
		return scrollState;
	}

	/**
	 * Without the super call, NestedScrollView does not scroll to bring a newly focused child into
	 * view.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		// override to do nothing;
	}

	public interface ScrollViewListener {
		void onScrollChanged(int y, int dy);
		void onScrollStateChanged(ScrollState scrollState);
	}

	public enum ScrollState {
		NORMAL,
		TOP,
		BOTTOM,
		ALMOST_BOTTOM
	}
}
