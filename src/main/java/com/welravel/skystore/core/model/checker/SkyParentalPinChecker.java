/*
 * Decides whether an asset needs the adult PIN and checks entered PINs, keeping a count of wrong
 * attempts and a timed lockout. All state lives in the preferences store: readFromStore copies it
 * into fields, and checkPin and isUnlockPin write counters and timestamps back. Each wrong offline
 * PIN raises offlineAttempts. When the count reaches availableAttempts, the current GMT time is
 * stored as the lock start. isPinLocked then reports locked until blockDurationInSeconds have
 * passed, after which the counters are reset. Online checks rely on a match result supplied by the
 * caller, and offline checks compare a keyed hash of the PIN with the stored one.
 */
package com.welravel.skystore.core.model.checker;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.catalog.RatingRule;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Crypto;
import com.welravel.skystore.support.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SkyParentalPinChecker implements ParentalPinChecker {
    private static final String TAG = SkyParentalPinChecker.class.getSimpleName();

    private static final String PATTERN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Default lock duration of 600 seconds, used when the store holds no blockDurationInSeconds.
     */
    private static final long UNLOCK_TIMEOUT = TimeUnit.MINUTES.toSeconds(10);
    private final SkyPreferences sharedPreferences;
    private final Resources resources;

    private boolean pinEnabled;
    private String offlinePinHash;
    private String offlineHashKey;
    /**
     * Rating threshold for the adult PIN; when a rating has no time rules, an empty value means
     * the PIN is not required.
     */
    private String verificationRateLimit;
    /**
     * Wrong attempts allowed before locking; a negative value (the default is -1) turns off
     * counting and locking.
     */
    private int availableAttempts;
    private int totalAttempts;
    /**
     * Wrong offline PINs since the last success or unlock.
     */
    private int offlineAttempts;
    /**
     * Shared by getDiffDate and getGMTDate, which each set GMT before use, because the pattern's
     * 'Z' is a quoted literal and carries no zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_DATE_FORMAT, Locale.getDefault());

    public SkyParentalPinChecker(SkyPreferences sharedPreferences, Resources resources) {
        this.sharedPreferences = sharedPreferences;
        this.resources = resources;
        // Loads the fields now, so isPinLocked and checkPin have values even if isAdultPinRequired
        // is never called.
        readFromStore();
    }

    @Override
    public void calculateAndSaveOffLinePinHash(String pin) {
        // A null key makes calculateHash use the resource key, not the stored offlineHashKey.
        String newHash = calculateHash(pin, null);
        saveApiKeyHash(newHash);
    }

    @Override
    public boolean isAdultPinRequired(String assetRating) {
        // Reloads first so that preference changes written elsewhere are seen.
        readFromStore();

        if (pinEnabled) {
            RatingModel rating = RatingsModule.ratingChecker().findRating(verificationRateLimit, assetRating);

            if (null == rating) {
                return false;
            }

            List<RatingRule> rules = rating.getRules();

            // With no time rules, the PIN is required only when some rating threshold is set.
            if (null == rules || 0 == rules.size()) {
                if (null != verificationRateLimit && false == verificationRateLimit.isEmpty()) {
                    return true;
                }
                return false;
            }

            // Local time of day, zero-padded, so string order matches clock order within one day.
            String currentTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
            return checkRatingRules(rules, currentTime);
        }

        return false;
    }

    /**
     * Returns true when the time falls in any rule's half-open window [appliedFrom, appliedTo);
     * e.g. 21:30:00 matches 21:00:00–23:59:59, but 23:59:59 itself does not. Bounds must use the
     * same HH:mm:ss form, and a window whose start is later than its end matches no time.
     */
    private boolean checkRatingRules(List<RatingRule> rules, String currentTime) {
        for (RatingRule rule : rules) {
            if (currentTime.compareTo(rule.getAppliedFrom()) >= 0
                    && currentTime.compareTo(rule.getAppliedTo()) < 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isPinLocked() {
        // isUnlockPin returns false while a stored lock is still within its duration; when the
        // lock has expired, it resets the counters as a side effect.
        if (isUnlockPin()) {
            int availableAttempts = this.availableAttempts;
            // Uses the fields as last loaded or updated; with availableAttempts 3 and
            // offlineAttempts 3, this reports locked even when no lock date is stored.
            if (availableAttempts >= 0) {
                int offlineAttempts = this.offlineAttempts;
                if (offlineAttempts >= 0 && offlineAttempts >= availableAttempts) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean checkPin(String pin, String userId, boolean idMatchComparisonResult,
                            OnShowPinError onShowPinError, OnShowPinLocked onShowPinLocked) {
        String hash = calculateHash(pin, offlineHashKey);

        // Recorded for every attempt, whether it succeeds or not.
        storeLastAttemptDate();

        boolean isConnected = ConnectivityCheckerModule.androidConnectivityChecker().isConnected();

        // Online, the caller's idMatchComparisonResult decides; offline, the keyed hash must equal
        // the stored hash.
        if (isConnected && idMatchComparisonResult || !isConnected && hash.equals(offlinePinHash)) {
            // Success clears the counter and the lock timestamp.
            offlineAttempts = 0;
            storeOrClearUnlockPinDate(true);

            if (availableAttempts >= 0) {
                availableAttempts = totalAttempts;
                storeOfflineAttempts();
            }

            return true;
        }

        // With no limit configured, the error callback receives the negative value and nothing is
        // counted.
        if (availableAttempts < 0) {
            onShowPinError.execute(availableAttempts);

            return false;
        }

        offlineAttempts++;
        storeOfflineAttempts();

        // E.g. with availableAttempts 3, the first wrong PIN reports 2 remaining; the third makes
        // offlineAttempts 3, fires the locked callback and stores the lock start.
        if (offlineAttempts >= availableAttempts) {
            onShowPinLocked.execute();

            storeOrClearUnlockPinDate(false);

            return false;
        }

        onShowPinError.execute(availableAttempts - offlineAttempts);

        return false;
    }

    /**
     * Hashes pin + ":" + key, using hashKey unless it is null or empty, in which case it uses the
     * key from resources; returns null if the resource lookup or the hashing throws.
     */
    private String calculateHash(String pin, String hashKey) {
        String key;
        try {
            if (null != hashKey && !hashKey.isEmpty()) {
                key = hashKey;
            } else {
                key = resources.getString(R.string.offline_parental_pin_key);
            }

            return Crypto.computeHash(pin + ":" + key);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to compute sha1 hash", ex);
        }

        return null;
    }

    private void saveApiKeyHash(String hash) {
        sharedPreferences.addOrUpdateString("offLinePinHash", hash);
    }

    private String getApiKeyHash() {
        return sharedPreferences.getString("offLinePinHash", "");
    }

    /**
     * Defaults: PIN enabled, hash key from resources, no threshold, availableAttempts -1 (no
     * limit), and no wrong attempts.
     */
    private void readFromStore() {
        pinEnabled = sharedPreferences.getBoolean("offlinePinEnabled", true);
        offlinePinHash = getApiKeyHash();
        offlineHashKey = sharedPreferences.getString("offlineHashKey", resources.getString(R.string.offline_parental_pin_key));
        verificationRateLimit = sharedPreferences.getString("verificationRateLimit", "");
        availableAttempts = sharedPreferences.getInt("availableAttempts", -1);
        totalAttempts = sharedPreferences.getInt("totalAttemptsAdultPin");
        offlineAttempts = sharedPreferences.getInt("offlineAttempts", 0);
    }

    private void storeOfflineAttempts() {
        sharedPreferences.addOrUpdateInt("offlineAttempts", offlineAttempts);
    }

    private void storeLastAttemptDate() {
        String currentDate = getGMTDate();

        sharedPreferences.addOrUpdateString("lastAttemptDateAdultPin", currentDate);
    }

    /**
     * false stores the current GMT time as the lock start; true overwrites it with null, which
     * isUnlockPin reads as no lock.
     */
    private void storeOrClearUnlockPinDate(final boolean clearUnlockPinDate) {
        String currentDate = !clearUnlockPinDate ? getGMTDate() : null;
        sharedPreferences.addOrUpdateString("unlockDateOfflineAdultPin", currentDate);
    }

    /**
     * Returns true when no lock start is stored, when it cannot be parsed, or when at least
     * blockDurationInSeconds have passed. E.g. locked at 12:00:00Z, a check at 12:07:00Z gives 420
     * < 600 and stays locked, while one at 12:10:00Z unlocks. On expiry it zeroes offlineAttempts,
     * clears the lock start and restores availableAttempts from totalAttemptsAdultPin.
     */
    private boolean isUnlockPin() {
        String unlockDate = sharedPreferences.getString("unlockDateOfflineAdultPin", null);
        boolean isUnlockPin = true;

        if (unlockDate != null) {
            Long unlockPin = getDiffDate(unlockDate);

            if (unlockPin != null) {
                long unlockPinInSeconds = TimeUnit.MILLISECONDS.toSeconds(unlockPin);
                String packageName = TAG;
                Log.i(packageName, String.format(Locale.getDefault(), "Unlock datetime:[%s]", unlockDate));
                Log.i(packageName, String.format(Locale.getDefault(), "Unlock pin in seconds:[%s]", unlockPinInSeconds));
                Log.i(packageName, String.format(Locale.getDefault(), "Offline Attempts:[%s]", offlineAttempts));
                Log.i(packageName, String.format(Locale.getDefault(), "Available Attempts:[%s]", availableAttempts));

                int unlockTimeout =
                        sharedPreferences.getInt("blockDurationInSeconds", (int) UNLOCK_TIMEOUT);

                isUnlockPin = unlockPinInSeconds >= unlockTimeout;

                if (isUnlockPin) {
                    offlineAttempts = 0;
                    storeOfflineAttempts();
                    storeOrClearUnlockPinDate(true);

                    availableAttempts = sharedPreferences.getInt("totalAttemptsAdultPin");
                    SkyPreferencesModule.skyPreferences().addOrUpdateInt("availableAttempts", availableAttempts);
                }
            }
        }

        return isUnlockPin;
    }

    /**
     * Milliseconds from the given GMT timestamp to now, or null when it does not parse; a
     * timestamp in the future gives a negative result, which keeps a lock in force.
     */
    private Long getDiffDate(String dateToStart) {
        Date startDate = null;

        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            startDate = dateFormat.parse(dateToStart);
        } catch (ParseException ex) {
            Log.e(TAG, "getDiffDate parse failed", ex);
        }

        if (startDate != null) {
            Date currentDate = new Date();

            return currentDate.getTime() - startDate.getTime();
        }

        return null;
    }

    /**
     * Current time as a GMT timestamp in the shared pattern, the form that getDiffDate parses.
     */
    private String getGMTDate() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        return dateFormat.format(date);
    }
}
