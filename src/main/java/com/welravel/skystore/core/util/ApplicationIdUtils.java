package com.welravel.skystore.core.util;

import java.util.Locale;

/**
 * Tells which build of the app this is from its account type (the application id with the
 * build's suffix, e.g. "com.welravel.skystore.debug").
 */
public final class ApplicationIdUtils {

    public enum Environment {
        DEBUG, SNAPSHOT, RC, TRIAL_DE, TRIAL_UK, PROD_UK, PROD_DE, UNKNOWN_ENV
    }

    private ApplicationIdUtils() {
    }

    /**
     * By the last parts of the id: ".debug", ".snapshot", ".rc", ".trial.de", ".trial.uk",
     * ".de" and ".uk" (or no suffix) for the shops' production builds; anything else is unknown.
     */
    public static Environment getEnvironment(String accountType) {
        if (accountType == null || accountType.isEmpty()) {
            return Environment.UNKNOWN_ENV;
        }
        final String id = accountType.toLowerCase(Locale.ROOT);
        if (id.endsWith(".debug")) {
            return Environment.DEBUG;
        } else if (id.endsWith(".snapshot")) {
            return Environment.SNAPSHOT;
        } else if (id.endsWith(".rc")) {
            return Environment.RC;
        } else if (id.endsWith(".trial.de")) {
            return Environment.TRIAL_DE;
        } else if (id.endsWith(".trial.uk")) {
            return Environment.TRIAL_UK;
        } else if (id.endsWith(".de")) {
            return Environment.PROD_DE;
        } else if (id.endsWith(".uk") || id.endsWith(".skystore")) {
            return Environment.PROD_UK;
        }
        return Environment.UNKNOWN_ENV;
    }
}
