/*
 * Sets up a text view that is built in code: wrap-content LinearLayout params with right and
 * bottom margins, padding, a small text size, a selector text colour, and focusability.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.welravel.skystore.core.R;

public class DynamicTextView extends SkyTextView {

    public DynamicTextView(Context context) {
        super(context);

        LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixels, not scaled for density.
        marginLayoutParams.setMargins(0, 0, 20, 10);
        setLayoutParams(marginLayoutParams);
        setPadding(20, 0, 20, 15);
        // COMPLEX_UNIT_PX because getDimension already returns pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.pdp_txt_small));
        setTextColor(getResources().getColorStateList(R.color.pdp_text_color_lb3_selector));
        setFocusable(true);
    }

}
