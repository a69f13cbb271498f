/*
 * Adds a tappable title to ExpandingLinearLayout. init inflates the title layout into the view and
 * makes any tap on it call toggleExpanded(). The expand, collapse and setCollapsed overrides set
 * the title's trailing arrow to the up or down icon after the superclass call. getMinimumHeight
 * adds the title's height and vertical padding to the superclass value.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.welravel.skystore.core.R;

public class ExpandingTextView extends ExpandingLinearLayout {

    private SkyTextView txtTitle;

    public ExpandingTextView(Context context) {
        super(context);
    }

    public ExpandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View group = inflater.inflate(R.layout.view_expanding_text_view, this, true);
        txtTitle = group.findViewById(R.id.txt_title);
        setOnClickListener(click -> {
            toggleExpanded();
        });
    }

    public void setText(String text) {
        txtTitle.setText(text);
    }

    @Override
    public void expand() {
        super.expand();
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_linear_arrow_up_small, 0);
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
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_linear_arrow_down_small, 0);
    }

    @Override
    public int getMinimumHeight() {
        // Before the title has been laid out its height is 0, so only padding is added. Once laid
        // out, a base of 0, a 40 px title and 8 px padding on each side give 56.
        return super.getMinimumHeight() + txtTitle.getHeight() + getPaddingBottom() + getPaddingTop();
    }
}
