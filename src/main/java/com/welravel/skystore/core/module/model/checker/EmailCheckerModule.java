/*
 * Supplies an email checker: each call returns a new AndroidEmailChecker, which takes no
 * dependencies.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.AndroidEmailChecker;
import com.welravel.skystore.core.model.checker.EmailChecker;

public class EmailCheckerModule {
    public static EmailChecker androidEmailChecker() {
        return new AndroidEmailChecker();
    }
}
