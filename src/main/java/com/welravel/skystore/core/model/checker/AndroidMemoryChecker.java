/*
 * Computes free storage on the internal or external volume through StatFsModule. It also computes
 * how much more space a given size needs once a fixed buffer is held back.
 */
package com.welravel.skystore.core.model.checker;

import android.os.StatFs;

import com.welravel.skystore.core.module.model.StatFsModule;

import java.util.ArrayList;

public class AndroidMemoryChecker implements MemoryChecker {

    /**
     * Bytes kept in reserve; getRequiredMemoryFor treats them as unavailable.
     */
    private final long buffer;

    public AndroidMemoryChecker(long buffer) {
        this.buffer = buffer;
    }

    @Override
    public long getRequiredMemoryFor(long size, boolean isExternal) {
        if (isExternal && !StatFsModule.isExternalStorageConnected()) {
            // Missing external storage returns 1 rather than a computed shortfall, so callers
            // still see a non-zero requirement.
            return 1l;
        }

        long availableSpace = getAvailableStorageSpace(isExternal);
        // For example, size 500, available 800 and buffer 100 give 500 - 700 = -200, which is
        // clamped to 0. With available 500, the result is 100.
        long requiredSpace = size - (availableSpace - buffer);

        if (requiredSpace < 0) {
            return 0;
        }
        return requiredSpace;
    }

    @Override
    public long getAvailableStorageSpace(boolean isExternal) {
        StatFs stat = isExternal ? StatFsModule.statFsExternal() : StatFsModule.statFsInternal();
        // The long cast before multiplying keeps blocks times block size from overflowing int.
        long availableSpace = stat.getAvailableBlocks() * (long) stat.getBlockSize();

        return availableSpace;
    }

    @Override
    public boolean isExternalStorageConnected() {
        return StatFsModule.isExternalStorageConnected();
    }

    @Override
    public ArrayList<Long> getAvailableStorageSpaces() {
        ArrayList<Long> availableSpaces = new ArrayList<>();

        long internalStorageSpace = getAvailableStorageSpace(false);
        long externalStorageSpace = 0;
        if (StatFsModule.isExternalStorageConnected()) {
            externalStorageSpace = getAvailableStorageSpace(true);
        }

        // Volumes reporting 0 bytes are left out, so the list holds zero, one or two entries, with
        // internal first.
        if (internalStorageSpace > 0) {
            availableSpaces.add(internalStorageSpace);
        }

        if (externalStorageSpace > 0) {
            availableSpaces.add(externalStorageSpace);
        }

        return availableSpaces;
    }

}
