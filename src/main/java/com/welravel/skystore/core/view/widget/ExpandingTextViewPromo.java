/*
 * Adds a tappable title to ExpandingLinearLayoutPromo, with the promo-code layout and arrow icons.
 * Each superclass constructor calls init, so the title is inflated and tap-to-toggle is set before
 * this class's constructors finish. The inflated views pass through addView while extendedHeight
 * is still null, so they count only through the first-layout height. The arrow follows expand,
 * collapse and the setCollapsed calls made from onLayout.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.welravel.skystore.core.R;

public class ExpandingTextViewPromo extends ExpandingLinearLayoutPromo {

    /**
     * Assigned in init during the superclass constructor; having no initializer, it is not
     * overwritten afterwards.
     */
    private SkyTextView txtTitle;

    public ExpandingTextViewPromo(Context context) {
        super(context);
    }

    public ExpandingTextViewPromo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingTextViewPromo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View group = inflater.inflate(R.layout.view_expanding_text_view_promo_code, this, true);
        txtTitle = group.findViewById(R.id.txt_title);
        setOnClickListener(click -> toggleExpanded());
    }

    public void setText(String text) {
        txtTitle.setText(text);
    }

    @Override
    public void expand() {
        super.expand();
        // The icon changes even when super.expand() did nothing, such as when already expanded.
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_linear_arrow_up_promo_code, 0);
    }

    @Override
    public void collapse() {
        super.collapse();
        setCollapsedArrow();
    }

    @Override
    protected void setCollapsed() {
        super.setCollapsed();
        setCollapsedArrow();
    }

    private void setCollapsedArrow() {
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_linear_arrow_down_promo_code, 0);
    }

    @Override
    public int getMinimumHeight() {
        // The superclass collapses to this height, so the title and padding stay visible: base 0,
        // title 40 and padding 8 + 8 give 56.
        return super.getMinimumHeight() + txtTitle.getHeight() + getPaddingBottom() + getPaddingTop();
    }
}
