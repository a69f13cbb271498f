/*
 * Declares a single query reporting whether any restricted app is installed.
 */
package com.welravel.skystore.core.model.checker;

public interface InstalledAppChecker {

    boolean hasRestrictedAppsInstalled();
    
}
