package com.welravel.skystore.core.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.module.view.TypefaceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The medium text view made in code with a text appearance: it takes the appearance's styling
 * and keeps the medium font. The plain text view made so takes the styling too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SkyMediumTextViewTest {

    @Test
    public void aTextAppearanceStylesTheTextAndTheMediumFontStays() {
        Context context = RuntimeEnvironment.getApplication();
        TextView large = new TextView(context);
        large.setTextAppearance(android.R.style.TextAppearance_Large);

        SkyMediumTextView view = new SkyMediumTextView(context, android.R.style.TextAppearance_Large);
        assertEquals(large.getTextSize(), view.getTextSize(), 0f);
        assertSame(TypefaceModule.skyMediumFont(), view.getTypeface());
        assertEquals(large.getTextSize(), new SkyTextView(context, android.R.style.TextAppearance_Large).getTextSize(), 0f);
    }
}
