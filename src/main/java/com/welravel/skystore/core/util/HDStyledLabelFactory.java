package com.welravel.skystore.core.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;

import com.welravel.skystore.core.R;

/**
 * Titles of HD offers: the title followed by a bold "HD" mark; the HD label image for a character of a text.
 */
public final class HDStyledLabelFactory {

    private static final String HD = "HD";

    private HDStyledLabelFactory() {
    }

    public static CharSequence getHDTitleStyledLabel(Context context, String title) {
        SpannableStringBuilder label = new SpannableStringBuilder(title == null ? "" : title);
        label.append(' ');
        int start = label.length();
        label.append(HD);
        label.setSpan(new StyleSpan(Typeface.BOLD), start, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return label;
    }

    /**
     * The HD label (the action bar's HD drawable) drawn in place of the characters it spans, on their baseline.
     */
    public static ImageSpan getHDStyledImageSpan(Context context) {
        return new ImageSpan(context, R.drawable.ic_linear_hd, ImageSpan.ALIGN_BASELINE);
    }
}
