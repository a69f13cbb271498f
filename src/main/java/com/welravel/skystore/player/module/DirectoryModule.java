/*
 * Returns the app's external files directories, one per storage volume, as a fixed-size list over
 * the returned array.
 */
package com.welravel.skystore.player.module;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DirectoryModule {
    public static List<File> externalFileDirectories() {
        return Arrays.asList(ContextCompat.getExternalFilesDirs(ApplicationModule.application().getApplicationContext(), null));
    }
}
