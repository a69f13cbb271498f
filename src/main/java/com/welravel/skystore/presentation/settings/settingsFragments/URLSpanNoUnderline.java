package com.welravel.skystore.presentation.settings.settingsFragments;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn without the underline; a tap opens the URL like any link span.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
