/*
 * A Resources subclass built from another instance's assets, metrics and configuration. String
 * lookups for ids in its own package whose entry names fit the label pattern go to the shared
 * SkyLocalization from DynamicLabelsModule; other lookups fall back to stock text.
 * getStringByBypass reads stock text directly, and SkyLocalization uses it for resource fallback
 * without re-entering this class. Quantity and array lookups pass through but print a stack trace
 * for ids in the app's package.
 */
package com.welravel.skystore.core.util;

import android.content.res.Resources;
import android.text.SpannableString;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.DynamicLabelsModule;

public class SkyResources extends Resources {

    private static final String PLURAL_SUFFIX_REGULAR_EXPRESSION = "^/w_[0-9n]$";
    /**
     * Uses matches(), so the whole name must fit: "play", "play_now", "play_now_2" and "films_n"
     * pass, while "play_now_later" fails.
     */
    private static final String LABELS_REGEX_PATTERN = "([A-Za-z0-9]+[_]){0,1}[A-Za-z0-9]+([_][0-9]+|[n]){0,1}";

    public final String packageName;

    public SkyResources(Resources resources, String packageName) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.packageName = packageName;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence result = null;
        if (isResourceALabel(id, null)) {
            result = getLocalizedString(id);
        }
        // When localization yields null, the stock text is returned.
        return result != null ? result : super.getText(id);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        logErrorIfOnContext(id);
        return super.getQuantityText(id, quantity);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        logErrorIfOnContext(id);
        return super.getTextArray(id);
    }

    private void logErrorIfOnContext(int id) {
        String packageName = getResourcePackageName(id);
        // The error is printed, not thrown, so the lookup still goes ahead.
        if (packageName.equals(MainAppModule.mainAppContext().getPackageName()))
            new IllegalAccessError("You should not use resource : \"" + getResourceEntryName(id) + "\" as it goes against our dynamic label system.").printStackTrace();
    }

    public String getLocalizedString(int textResId, LocalizationLabels.Argument... args) throws NotFoundException {
        return getLocalizedString(textResId, null, args);
    }

    public SpannableString getLocalizedSpannableString(int textResId, LocalizationLabels.SpanArgument... args) throws NotFoundException {
        return getLocalizedSpannableString(textResId, null, args);
    }

    public SpannableString getLocalizedSpannableString(int textResId, LocalizationLabels.PluralArgument pluralArgument, LocalizationLabels.SpanArgument... args) throws NotFoundException {
        String key = getResourceEntryName(textResId);

        if (key.matches(PLURAL_SUFFIX_REGULAR_EXPRESSION) && getResourcePackageName(textResId).equals(packageName)) {
            throw new IllegalAccessError("You should never directly access plural strings, use a PluralArgument. Exception was thrown because of direct access to string res : " + key);
        } else {
            // Unlike getText, an id that is not a label gives null here.
            return isResourceALabel(textResId, key) ? DynamicLabelsModule.dynamicLabelsChecker().getSkyLocalization().getLocalizedSpannableString(textResId, key, pluralArgument, args) : null;
        }
    }

    /**
     * This method will try to find a resource with the given string
     *
     * @param key  : key String of the resource
     * @param args : Argument list
     * @return The localized String, null if it has not attribute.
     * @throws NotFoundException
     */
    public String getLocalizedString(String key, LocalizationLabels.PluralArgument pluralArgument, LocalizationLabels.Argument... args) throws NotFoundException {
        if (key != null && isResourceALabel(0, key)) {
            // getIdentifier returns 0 when no string resource has this key, and that 0 is passed
            // on as the resource id.
            int textResId = getIdentifier(key, "string", packageName);
            return DynamicLabelsModule.dynamicLabelsChecker().getSkyLocalization().getLocalizedString(textResId, key, pluralArgument, args);
        }
        return null;
    }

    /**
     * This method will try to find a resource with the given string
     *
     * @param key  : key String of the resource
     * @param args : Argument list
     * @return The localized String, null if it has not attribute.
     * @throws NotFoundException
     */
    public String getLocalizedString(String key, LocalizationLabels.Argument... args) throws NotFoundException {
        if (key != null && isResourceALabel(0, key)) {
            int textResId = getIdentifier(key, "string", packageName);
            return DynamicLabelsModule.dynamicLabelsChecker().getSkyLocalization().getLocalizedString(textResId, key, null, args);
        }
        return null;
    }


    public String getLocalizedString(int textResId, LocalizationLabels.PluralArgument pluralArgument, LocalizationLabels.Argument... args) throws NotFoundException {
        String key = getResourceEntryName(textResId);
        if (key.matches(PLURAL_SUFFIX_REGULAR_EXPRESSION) && getResourcePackageName(textResId).equals(packageName)) {
            throw new IllegalAccessError("You should never directly access plural strings, use a PluralArgument. Exception was thrown because of direct access to string res : " + key);
        } else {
            return isResourceALabel(textResId, key) ? DynamicLabelsModule.dynamicLabelsChecker().getSkyLocalization().getLocalizedString(textResId, key, pluralArgument, args) : null;
        }
    }

    private boolean isResourceALabel(int textResId, String key) {
        if (key == null) {
            key = getResourceEntryName(textResId);
        }
        // An id of 0 marks a key-only lookup and skips the package check.
        return (textResId == 0 || getResourcePackageName(textResId).equals(packageName)) &&
                key != null &&
                key.matches(LABELS_REGEX_PATTERN);
    }

    /**
     * Call with caution, it only supports a single argument, which replaces every {{...}} placeholder
     */
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        String result = null;
        if (isResourceALabel(id, null)) {
            // With no format arguments, the label system is skipped and stock getString is used.
            // With more than one argument, the call is flagged and falls back the same way.
            if (formatArgs != null && formatArgs.length > 0) {
                if (formatArgs.length > 1) {
                    logErrorIfOnContext(id);
                } else {
                    // "\\w+" is a regex key, so the single value fills every word placeholder. For
                    // example, "{{name}} ({{year}})" with "X" becomes "X (X)".
                    result = getLocalizedString(id, SkyLocalization.arg("\\w+", formatArgs[0]));
                }
            }
        }
        return result != null ? result : super.getString(id, formatArgs);
    }

    public String getLocalizedString(int textResId, int quantity, LocalizationLabels.Argument... args) {
        // The plural key is this resource's entry name, so the label must hold a "{{entryName}}"
        // placeholder.
        LocalizationLabels.PluralArgument pluralArgument = SkyLocalization.pluralArg(textResId, quantity);
        return getLocalizedString(textResId, pluralArgument, args);
    }


    public String getStringByBypass(int textResId) {
        return String.valueOf(super.getText(textResId));
    }

    public String getStringByBypass(String key) {
        int textResId = getIdentifier(key, "string", packageName);
        // getIdentifier returns 0 for a missing name, so this returns null instead of throwing.
        if (textResId > 0) {
            return getStringByBypass(textResId);
        }
        return null;
    }

    public int getRawResourceByName(String name) {
        return getIdentifier(name, "raw", packageName);
    }

}
