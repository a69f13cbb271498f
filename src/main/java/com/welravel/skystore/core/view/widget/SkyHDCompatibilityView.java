package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.HDStyledLabelFactory;

/**
 * Widget which displays the HD compatibility message, highlighting the part marked with square brackets and
 * showing the HD label at the start of the text.
 */
public class SkyHDCompatibilityView extends SkyTextView {
	public static final String CLOSE_CLICKABLE = "]";
	public static final String OPEN_CLICKABLE = "[";

	public SkyHDCompatibilityView(Context context) {
		this(context, null);
	}

	public SkyHDCompatibilityView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkyHDCompatibilityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The highlighted part of the message is marked with square brackets: "[]". Example: "My link with [HD] in the middle".
	 */
	private void init() {
		final String message = getResources().getString(R.string.hdCompatibilityWarning);

		// The last bracket pair is used. Removing "[" shifts every later character one place left.
		final int openLinkIndex = message.lastIndexOf(OPEN_CLICKABLE);
		// The -1 turns the "]" position into the exclusive span end in the bracket-free text. In
		// "ab [HD] c", "[" is at 3 and "]" at 6; in "ab HD c" the span 3 to 5 covers "HD".
		final int closeLinkIndex = message.lastIndexOf(CLOSE_CLICKABLE) - 1;

		// Using > 0 means a "[" at index 0 counts as absent; position 0 is kept for the HD label.
		if (openLinkIndex > 0 && closeLinkIndex > 0) {

			this.setTextColor(getResources().getColor(R.color.grey));

			final String plainText = message.replace(OPEN_CLICKABLE, "").replace(CLOSE_CLICKABLE, "");
			final SpannableString spannable = new SpannableString(plainText);

			spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue_1)), openLinkIndex, closeLinkIndex,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			// The message's first character is drawn as the HD label image.
			spannable.setSpan(HDStyledLabelFactory.getHDStyledImageSpan(getContext()), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			setText(spannable);
			setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			setText(message);
		}
	}
}
