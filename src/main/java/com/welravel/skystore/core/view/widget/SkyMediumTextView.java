/*
 * An AppCompatTextView that sets the medium font from TypefaceModule.skyMediumFont() during
 * construction, except in layout-editor preview; the constructors that take XML attributes then
 * pass them to ViewUtils.queryAndSetDynamic.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welravel.skystore.core.module.view.TypefaceModule;
import com.welravel.skystore.core.util.ViewUtils;

/**
 * {@link android.widget.TextView} wrapper which ensures the font is set properly.
 */
@SuppressWarnings("unused")
public class SkyMediumTextView extends AppCompatTextView {

    public SkyMediumTextView(final Context context) {
        super(context);
        postConstruct();
    }

    public SkyMediumTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        postConstruct();
        ViewUtils.queryAndSetDynamic(this, context, attrs);
    }

    public SkyMediumTextView(final Context context, final int textAppearanceResId) {
        super(context);
        // The appearance is applied before postConstruct, so the medium font replaces any typeface
        // the appearance sets.
        setTextAppearance(context, textAppearanceResId);
        postConstruct();
    }


    public SkyMediumTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        postConstruct();
        ViewUtils.queryAndSetDynamic(this, context, attrs);
    }

    private void postConstruct() {
        // isInEditMode() is true only in layout-editor preview, so the font lookup is skipped
        // there.
        if (!isInEditMode()) {
            this.setTypeface(TypefaceModule.skyMediumFont());
        }
    }
}
