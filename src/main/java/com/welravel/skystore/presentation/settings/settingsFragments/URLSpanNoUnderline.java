package com.welravel.skystore.presentation.settings.settingsFragments;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span that opens its URL like URLSpan but draws the link without an underline (the legal
 * pages' links).
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
