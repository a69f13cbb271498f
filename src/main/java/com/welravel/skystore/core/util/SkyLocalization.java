/*
 * Resolves display text for a key in order: the label map set by setLabels, then an Android string
 * resource, then the key itself. It fills "{{name}}" placeholders with argument values, plural
 * variants, or clickable spans. The debugLabels and disableLabels preference flags are read at
 * construction and kept current through the preference listener. In debug mode, labels found in
 * the map or listed in the labels.xml asset show as "{{key}}". The flags and the asset key list
 * are static, so every instance shares them.
 */
package com.welravel.skystore.core.util;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.support.arrow.functions.Operation;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkyLocalization implements LocalizationLabels, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These are regex-escaped because the delimiters are used in replaceAll patterns. The key
     * between them goes in unquoted, so regex syntax in a key acts as a pattern; SkyResources
     * passes "\\w+" to match any placeholder.
     */
    public static final String BEGIN_ARGUMENT_SEQUENCE = "\\{\\{";
    public static final String END_ARGUMENT_SEQUENCE = "\\}\\}";

    private static final String TAG = "SkyLocalization";

    /**
     * setLabels replaces the whole map instead of changing it, and volatile makes each new map
     * visible to reader threads.
     */
    private volatile Map<String, String> labels = new HashMap<>();
    private static ArrayList<String> localLabelList;
    private static final String LABELS_FILE = "labels.xml";
    private static boolean isDebug = false;
    private static boolean disableLabels = false;

    public SkyLocalization() {
        SkyPreferences preferences = SkyPreferencesModule.skyPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        isDebug = SkyPreferencesModule.skyPreferences().getBoolean("debugLabels");
        disableLabels = SkyPreferencesModule.skyPreferences().getBoolean("disableLabels");
        setLocalLabelList(preferences);
    }

    /**
     * The list is loaded only while debugLabels is on. Turning the flag off leaves any earlier
     * list in place, but getLabel uses it only when isDebug is true.
     */
    private void setLocalLabelList(SkyPreferences preferences) {
        if (preferences.getBoolean("debugLabels", false)) {
            localLabelList = getLocalLabels();
        }
    }

    @Override
    public String getLocalizedString(Integer textResId, String key, PluralArgument pluralArgument, Argument... args) {
        String labelString = getLabel(textResId, key);

        if (!TextUtils.isEmpty(labelString)) {
            // The plain contains check on the bare key is a cheap filter; replaceAll then matches
            // only the braced form.
            if (pluralArgument != null && labelString.contains(pluralArgument.getKey())) {
                String pluralString = pluralizeLabel(pluralArgument);
                if (!TextUtils.isEmpty(pluralString)) {
                    // The plural text is quoted, so "$" and "\" in it stay literal.
                    labelString = labelString.replaceAll(BEGIN_ARGUMENT_SEQUENCE + pluralArgument.getKey() + END_ARGUMENT_SEQUENCE, Matcher.quoteReplacement(pluralString));
                }
            }
            // Arguments are applied after the plural text, so placeholders inside that text are
            // filled too. For example, with label "{{films}} left", pluralArg("films", 2) and a
            // "films_n" text of "{{count}} films", arg("count", 2) gives "2 films left".
            labelString = applyArguments(labelString, args);
        }

        // A null key with no map entry and no resource id reaches here as null and becomes "".
        return labelString == null ? "" : labelString;
    }

    private String getLabel(Integer textResId, String key) {
        String labelString;
        // With disableLabels on, the map is ignored and lookup falls back to resources.
        boolean hasLabel = !disableLabels && labels.containsKey(key);
        boolean isLocalLabel = isLocalLabel(key);
        if (isDebug && (hasLabel || isLocalLabel)) {
            labelString = "{{" + key + "}}";
        } else {
            if (hasLabel) {
                labelString = labels.get(key);
            } else {
                if (textResId != null) {
                    // This reads the stock resource through getStringByBypass.
                    // SkyResources.getText would route label-named ids back into this class and
                    // recurse.
                    labelString = MainAppModule.resources().getStringByBypass(textResId);
                } else {
                    labelString = key;
                }
            }
        }
        return labelString;
    }

    @Override
    public SpannableString getLocalizedSpannableString(Integer textResId, String key, PluralArgument pluralArgument, SpanArgument... args) {
        // Returns null when the label is empty or args is null, because applySpanArguments returns
        // null for null args. A call with no span arguments gets an empty array, not null.
        SpannableString labelString = null;
        String newString = getLabel(textResId, key);
        if (!TextUtils.isEmpty(newString)) {

            if (pluralArgument != null && newString.contains(pluralArgument.getKey())) {
                String pluralString = pluralizeLabel(pluralArgument);
                if (!TextUtils.isEmpty(pluralString)) {
                    newString = newString.replaceAll(BEGIN_ARGUMENT_SEQUENCE + pluralArgument.getKey() + END_ARGUMENT_SEQUENCE, Matcher.quoteReplacement(pluralString));
                }
            }

            labelString = applySpanArguments(newString, args);
        }

        return labelString;
    }

    private boolean isLocalLabel(String key) {
        return localLabelList != null && localLabelList.contains(key);
    }

    private ArrayList<String> getLocalLabels() {
        // Captures the name attribute of a string element, for example play_now from <string
        // name="play_now">. Only the first match on each line is taken, so each entry must start
        // on its own line.
        Pattern pattern = Pattern.compile("(?:<string.+name)=\"([A-Za-z0-9_]+)\"");
        ArrayList<String> list = new ArrayList<>();
        Matcher matcher;
        Charset cs = Charset.forName("UTF-8");
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(
                    ApplicationModule.application().getAssets().open(LABELS_FILE), cs));
            String line;
            while ((line = reader.readLine()) != null) {
                matcher = pattern.matcher(line);
                if (matcher.find()) {
                    list.add(matcher.group(1));
                }
            }
        } catch (IOException e) {
            // On a read error, the keys collected so far are still returned.
            Log.i(TAG, "Error reading labels file", e);
            return list;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    Log.i(TAG, "Error reading labels file", ioException);
                }
            }
        }
        return list;
    }

    @Override
    public String applyArguments(String originalString, Argument... args) {
        String stringWithReplacedArgs = originalString;

        if (args != null) {
            for (Argument argument : args) {
                // Each argument replaces every occurrence of its placeholder, with the value
                // quoted. Arguments run in order, so a value containing a later argument's
                // placeholder gets filled by that later argument.
                stringWithReplacedArgs = stringWithReplacedArgs.replaceAll(BEGIN_ARGUMENT_SEQUENCE + argument.getKey() + END_ARGUMENT_SEQUENCE, Matcher.quoteReplacement(argument.getValue()));
            }
        }

        return stringWithReplacedArgs;
    }

    @Override
    public SpannableString applySpanArguments(String originalString, SpanArgument... args) {

        SpannableString spannable = null;

        if (args != null) {

            String stringWithReplacedArgs = applyArguments(originalString, args);
            // Raw newlines would collapse into spaces under Html.fromHtml, so they become line
            // breaks first.
            String escapedString = !TextUtils.isEmpty(stringWithReplacedArgs) ? stringWithReplacedArgs.replaceAll("\n", "<br />") : stringWithReplacedArgs;

            spannable = new SpannableString(Html.fromHtml(escapedString));
            for (final SpanArgument argument : args) {
                String replaceKey = "{{" + argument.getKey() + "}}";
                String replaceValue = argument.getValue();
                SkyClickableSpan clickableSpan = null;
                if (argument.getOperation() != null) {
                    clickableSpan = new SkyClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Operation operation = argument.getOperation();
                            if (operation != null) {
                                operation.apply();
                            }
                        }
                    };
                }
                // String.replace swaps all occurrences at once, so the span is set only at the
                // first occurrence. The span runs from one character before the placeholder start
                // to start plus the value length, clamped to the spannable. For example, "Tap
                // {{link}}" with "here" gives start 4 and span [3, 8).
                while (originalString.contains(replaceKey)) {
                    int start = originalString.indexOf(replaceKey);
                    originalString = originalString.replace(replaceKey, replaceValue);
                    if (start >= 0 && clickableSpan != null) {
                        int max = Math.max(0, start - 1);
                        int min = Math.min(spannable.length(), start + replaceValue.length());
                        spannable.setSpan(clickableSpan, max, min, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Offsets for the next argument are taken from the rendered text of the spannable.
                originalString = spannable.toString();
            }
        }
        return spannable;
    }


    /**
     * The lookup order is base_value in the map, then base_value as a resource, then base_n in the
     * map, then base_n as a resource; the result is null if none is found. For example,
     * pluralArg("films", 1) tries "films_1", then "films_n". A value equal to N_INTEGER skips the
     * exact lookup.
     */
    private String pluralizeLabel(PluralArgument pluralArgument) {
        String stringToReturn = null;
        String baseKey = pluralArgument.getKey();
        int pluralKeyInt = pluralArgument.getValue();

        String pluralKeyString = baseKey + "_" + pluralArgument.getValue();

        if (pluralKeyInt != N_INTEGER) {
            // An empty map value for the exact key falls through. For "_n", only containsKey is
            // checked, so an empty map value is returned, and the caller then makes no
            // substitution.
            if (!disableLabels && labels.containsKey(pluralKeyString) && !TextUtils.isEmpty(labels.get(pluralKeyString))) {
                stringToReturn = labels.get(pluralKeyString);
            } else if (!TextUtils.isEmpty(MainAppModule.resources().getStringByBypass(pluralKeyString))) {
                stringToReturn = MainAppModule.resources().getStringByBypass(pluralKeyString);
            }
        }

        if (!TextUtils.isEmpty(stringToReturn)) {
            return stringToReturn;
        }

        String defaultPlural = baseKey + "_n";
        if (!disableLabels && labels.containsKey(defaultPlural)) {
            stringToReturn = labels.get(defaultPlural);
        } else if (!TextUtils.isEmpty(MainAppModule.resources().getStringByBypass(defaultPlural))) {
            stringToReturn = MainAppModule.resources().getStringByBypass(defaultPlural);
        }

        return stringToReturn;
    }

    public static Argument arg(String key, Object value) {
        return new Argument(key, value);
    }

    public static SpanArgument spanArg(String key, Object value, Operation aOperation) {
        return new SpanArgument(key, value, aOperation);
    }

    /**
     * The key is the resource entry name and the value is that resource's stock string.
     */
    public static Argument arg(int keyId) {
        Resources res = ApplicationModule.resources();
        String key = res.getResourceEntryName(keyId);
        String value = res.getString(keyId);
        return new Argument(key, value);
    }

    public static SpanArgument spanArg(int keyId, Operation aOperation) {
        Resources res = ApplicationModule.resources();
        String key = res.getResourceEntryName(keyId);
        String value = res.getString(keyId);
        return new SpanArgument(key, value, aOperation);
    }

    public static Argument arg(int keyId, Object value) {
        Resources res = ApplicationModule.resources();
        String key = res.getResourceEntryName(keyId);
        return new Argument(key, value);
    }

    public static SpanArgument spanArg(int keyId, Object value, Operation operation) {
        Resources res = ApplicationModule.resources();
        String key = res.getResourceEntryName(keyId);
        return new SpanArgument(key, value, operation);
    }

    public static PluralArgument pluralArg(int keyId, int value) {
        Resources res = ApplicationModule.resources();
        String key = res.getResourceEntryName(keyId);
        return new PluralArgument(key, value);
    }

    public static PluralArgument pluralArg(String key, int value) {
        return new PluralArgument(key, value);
    }

    public void setLabels(Map<String, String> labels) {
        // The copy keeps later changes to the caller's map from reaching this instance.
        this.labels = new HashMap<>(labels);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener's sharedPreferences argument is ignored and values are re-read from
        // SkyPreferences. Keys other than the two flags are ignored.
        SkyPreferences preferences = SkyPreferencesModule.skyPreferences();
        if ("debugLabels".equals(key)) {
            setLocalLabelList(preferences);
            isDebug = preferences.getBoolean(key, false);
        } else if ("disableLabels".equals(key)) {
            disableLabels = preferences.getBoolean(key, false);
        }
    }
}
