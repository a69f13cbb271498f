/*
 * Turns an API result string into a localized label. It keeps the part after the last "/", joins
 * hyphen-separated words into one key by passing each word after the first through
 * StringUtils.capitalizeWord, and looks up "<prefix>_<key>". If that lookup returns null or throws
 * NotFoundException, it falls back to "<prefix>_default"; a null result goes straight to the
 * default key.
 */
package com.welravel.skystore.presentation.transact;

import android.content.res.Resources;

import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.StringUtils;

import javax.annotation.Nullable;

public class ApiErrorUtils {

    /**
     * Key suffix used for a null result and for every fallback lookup.
     */
    private static final String DEFAULT_RESULT = "default";

    public static String getLabelFor(SkyResources skyResources, @Nullable String result, String labelKeyPrefix) {
        String resultLabel = DEFAULT_RESULT;

        if (result != null) {
            // With no "/", lastIndexOf gives -1 and the +1 makes it 0, so the whole string is
            // used; a trailing "/" leaves an empty key.
            int index = result.lastIndexOf("/") + 1;
            String resultLabelKey = result.substring(index, result.length());

            // Splitting an empty string still yields one empty element, so index 0 is always
            // present.
            String[] resultKeyWords = resultLabelKey.split("-");
            StringBuilder sb = new StringBuilder();
            sb.append(resultKeyWords[0]);

            for (int i = 1; i < resultKeyWords.length; i++) {
                sb.append(StringUtils.capitalizeWord(resultKeyWords[i]));
            }

            resultLabel = sb.toString();
        }

        String errorLabelResourceId = labelKeyPrefix + "_" + resultLabel;

        String label;

        // The fallback lookup in the catch block is outside the try, so an exception it raises is
        // not caught here.
        try {
            label = skyResources.getLocalizedString(errorLabelResourceId);
            if (label == null) {
                label = skyResources.getLocalizedString(labelKeyPrefix + "_" + DEFAULT_RESULT);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(skyResources.getClass().getSimpleName(), "Invalid resource identifier for identifier key = " + errorLabelResourceId);
            label = skyResources.getLocalizedString(labelKeyPrefix + "_" + DEFAULT_RESULT);
        }
        return label;
    }
}
