// Stand-in for the DRM agent library's DeviceIdentifier, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.utils;

import android.content.Context;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** The device's identity, kept in the app's files; made once and read back. */
public final class DeviceIdentifier {
    public static final class DeviceIdentity {
        final String identifier;

        DeviceIdentity(String identifier) {
            this.identifier = identifier;
        }
    }

    public static DeviceIdentity create(Context context, String filesDirectory, boolean allowSecureStoreUsed) {
        final File file = new File(filesDirectory, "drmagent.device-id");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new DeviceIdentity(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new DRMAgentException("Device identifier unavailable", DRMError.IO_ERROR, e);
        }
    }

    public static String getIdentifier(DeviceIdentity identity) {
        return identity.identifier;
    }

    public static void release(Context context, DeviceIdentity identity) {
    }
}
