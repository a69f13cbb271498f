/*
 * Supplies an expiry checker: each call creates a fresh LicenseExpiredChecker with no constructor
 * arguments.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.ExpiredChecker;
import com.welravel.skystore.core.model.checker.LicenseExpiredChecker;

public class ExpiredCheckerModule {
    public static ExpiredChecker licenseExpiredChecker() {
        return new LicenseExpiredChecker();
    }
}
