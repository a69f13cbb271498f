package com.welravel.skystore.core.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;

/**
 * Titles of HD offers: the title followed by a bold "HD" mark.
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
}
