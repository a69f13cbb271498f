/*
 * Implements SkyPreferences by passing every read and write to one SharedPreferences instance.
 * Each write opens its own editor and saves asynchronously with apply. Per-account language
 * choices live in the same store under keys built by userKey, which lets removeAllUserPreferences
 * find them by prefix and leave other settings alone. Reads return the given default, or null,
 * false or 0, when a key is missing.
 */
package com.welravel.skystore.support.preferences;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SkyPreferences over one SharedPreferences store. Per-account choices are kept under
 * "user_pref:" + key + ":" + accountId.
 */
public class SkyDefaultSharedPreferences implements SkyPreferences {

    /**
     * Every per-account key starts with this prefix. Any plain setting whose key happened to start
     * with it would also be dropped by removeAllUserPreferences.
     */
    private static final String USER_PREFIX = "user_pref:";

    private final SharedPreferences sharedPreferences;

    public SkyDefaultSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return sharedPreferences.getStringSet(key, defaultValues);
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public void addOrUpdateString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background. A read
        // straight after sees the new value, but a process death before the disk write can lose
        // it.
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void addOrUpdateBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void addOrUpdateInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void addOrUpdateStringSet(String key, Set<String> values) {
        // SharedPreferences keeps the given set; store a copy so later changes to it don't leak in.
        sharedPreferences.edit().putStringSet(key, values == null ? null : new HashSet<>(values)).apply();
    }

    @Override
    public void addOrUpdateUserAudioPref(String key, String accountId, String value) {
        // Example: key "lang" and account "42" are stored under "user_pref:lang:42".
        // getUserAudioPreference builds the same key to read the value back.
        addOrUpdateString(userKey(key, accountId), value);
    }

    @Override
    public String getUserAudioPreference(String key, String accountId) {
        return getString(userKey(key, accountId));
    }

    @Override
    public void removeAllUserPreferences() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Queues every matching removal on one editor and writes them with a single apply, so the
        // whole clear is saved in one step. Keys without the prefix stay untouched.
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(USER_PREFIX)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    @Override
    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    @Override
    public boolean commit() {
        // Commits a fresh editor that holds no changes of its own, synchronously, and returns
        // commit's result.
        return sharedPreferences.edit().commit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference to
        // the listener or callbacks may stop.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static String userKey(String key, String accountId) {
        return USER_PREFIX + key + ":" + accountId;
    }
}
