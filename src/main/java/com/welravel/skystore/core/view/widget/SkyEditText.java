/*
 * An AppCompatEditText that sets the shared font from TypefaceModule.skyFont() during
 * construction, except in layout-editor preview, and whose two-argument constructor then hands the
 * XML attributes to ViewUtils.queryAndSetDynamic.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.welravel.skystore.core.module.view.TypefaceModule;
import com.welravel.skystore.core.util.ViewUtils;

/**
 * {@link android.widget.TextView} wrapper which ensures the font is set properly.
 */
@SuppressWarnings("unused")
public class SkyEditText extends AppCompatEditText {

	public SkyEditText(Context context) {
		super(context);
		postConstruct();
	}

	public SkyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		postConstruct();
		ViewUtils.queryAndSetDynamic(this, context, attrs);
	}

	/**
	 * This constructor applies only the text appearance and does not call postConstruct.
	 */
	public SkyEditText(Context context, int textAppearanceResId) {
		super(context);
		setTextAppearance(context, textAppearanceResId);
	}

	public SkyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		postConstruct();
	}

	private void postConstruct() {
		// isInEditMode() is true only in layout-editor preview, so the font lookup is skipped
		// there.
		if(!isInEditMode()) {
			this.setTypeface(TypefaceModule.skyFont());
		}
	}
}
