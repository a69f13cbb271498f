/*
 * Creates a new screenshot restriction on every call, passing true to its constructor except in
 * debug builds, where the negated debug check makes it false.
 */
package com.welravel.skystore.core.module.model.restrictor;

import com.welravel.skystore.core.model.restrictor.AndroidScreenShotRestriction;
import com.welravel.skystore.core.model.restrictor.ScreenShotRestriction;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

public class ScreenShotRestrictionModule {

    public static ScreenShotRestriction androidScreenShotRestriction() {
        return new AndroidScreenShotRestriction(!EnvironmentHelper.isDebug());
    }

}
