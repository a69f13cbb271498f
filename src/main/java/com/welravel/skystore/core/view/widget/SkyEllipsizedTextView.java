/*
 * A SkyTextView that, after each layout with changed bounds, replaces its text with a copy cut by
 * TextUtils.ellipsize to fit the width inside its horizontal padding, ending in an ellipsis.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Essentially a replacement for TextView. When the layout is measured, the text is ellipsized to fit the view.
 */
public class SkyEllipsizedTextView extends SkyTextView {

	public SkyEllipsizedTextView(Context context) {
		this(context, null);
	}

	public SkyEllipsizedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkyEllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Only runs when bounds change, so the setText below does not re-ellipsize on every later
		// pass with the same size.
		if (changed && getText() != null) {
			// Bounds 0 to 300 with 10 px padding on each side give 280 px.
			int width = right - left - getPaddingRight() - getPaddingLeft();
			setText(TextUtils.ellipsize(getText(), getPaint(), width, TextUtils.TruncateAt.END, false, null));
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
	}

}
