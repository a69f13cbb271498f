/*
 * Sets the app typeface and a default extra line spacing when constructed. The constructors that
 * take attributes also pass them to ViewUtils.queryAndSetDynamic. All of this is skipped in the
 * layout editor's edit mode.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.view.TypefaceModule;
import com.welravel.skystore.core.util.ViewUtils;

public class SkyTextView extends AppCompatTextView {

    public SkyTextView(Context context) {
        super(context);
        postConstruct();
    }

    public SkyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        postConstruct();
        if (!isInEditMode()) {
            // Runs after postConstruct, so whatever it sets is applied after the typeface and line
            // spacing.
            ViewUtils.queryAndSetDynamic(this, context, attrs);
        }
    }

    public SkyTextView(Context context, int style) {
        super(context);
        // The style is applied before postConstruct, so the typeface set there replaces any
        // typeface from the style.
        setTextAppearance(context, style);
        postConstruct();
    }

    public SkyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postConstruct();
        if (!isInEditMode()) {
            ViewUtils.queryAndSetDynamic(this, context, attrs);
        }
    }

    private void postConstruct() {
        if (!isInEditMode()) {
            setTypeface(TypefaceModule.skyFont());

            // Apply the default line spacing when none is set
            if (getLineSpacingExtra() == 0) {
                setLineSpacing(getResources().getDimension(R.dimen.default_line_extra), 1f);
            }
        }
    }

}
