package com.welravel.skystore.support.preferences;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's key-value settings. The one-argument getters default to null, false and 0.
 */
public interface SkyPreferences {

    String getString(String key);

    String getString(String key, String defaultValue);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValues);

    boolean contains(String key);

    void addOrUpdateString(String key, String value);

    void addOrUpdateBoolean(String key, boolean value);

    void addOrUpdateInt(String key, int value);

    void addOrUpdateStringSet(String key, Set<String> values);

    /** Stores a language choice (audio or subtitles, by key) for one account. */
    void addOrUpdateUserAudioPref(String key, String accountId, String value);

    /** The language choice stored for this key and account, or null. */
    String getUserAudioPreference(String key, String accountId);

    /** Removes every per-account choice stored through addOrUpdateUserAudioPref. */
    void removeAllUserPreferences();

    void remove(String key);

    /** Writes pending changes to storage at once. */
    boolean commit();

    void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
