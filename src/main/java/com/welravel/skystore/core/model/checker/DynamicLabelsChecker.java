/*
 * Declares the label-bundle lifecycle: fetching updates, resetting, loading from file and reading
 * the bundle version.
 */
package com.welravel.skystore.core.model.checker;

import com.welravel.skystore.core.util.SkyLocalization;

public interface DynamicLabelsChecker {

    void updateLabels(boolean isDeveloperInitiated);

    SkyLocalization getSkyLocalization();

    void reset(boolean isDeveloperInitiated);

    void readFile();

    Integer getVersionNumber();

}
