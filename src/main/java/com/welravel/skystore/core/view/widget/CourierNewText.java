/*
 * Text field that uses the Courier New typeface everywhere except in the layout editor.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.welravel.skystore.core.module.view.TypefaceModule;
import com.welravel.skystore.core.util.ViewUtils;

public class CourierNewText extends AppCompatEditText {

    public CourierNewText(Context context) {
        super(context);
        postConstruct();
    }

    /**
     * Only this constructor passes the XML attributes on to ViewUtils.queryAndSetDynamic.
     */
    public CourierNewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        postConstruct();
        ViewUtils.queryAndSetDynamic(this, context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context        Context for the view
     * @param textAppearance Text appearance to be used by the text view
     */
    public CourierNewText(Context context, int textAppearance) {
        super(context);
        // Applying the appearance before postConstruct means Courier New replaces any typeface the
        // appearance sets.
        setTextAppearance(context, textAppearance);
        postConstruct();
    }

    public CourierNewText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postConstruct();
    }

    private void postConstruct() {
        if (!isInEditMode()) {
            setTypeface(TypefaceModule.courierNewFont());
        }
    }
}
