// Stand-in for the device's own DRM (the platform's MediaDrm and its DRM plugin), which is not rebuilt: a
// Robolectric shadow of android.media.MediaDrm's property getters, which src/test/resources/robolectric.properties
// registers for the tests and the start command (unshadowed, the native getters answer null). A byte-array
// property, such as the device id the player SDK reads, is computed from the device's build and the property's
// name: the same on every run of the device, another for each name (the SDK names its property by a hidden
// string, so every name is one). The security level is L3 (software DRM); other string properties answer null.
package devicedrm;

import android.media.MediaDrm;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

@Implements(MediaDrm.class)
public final class DeviceMediaDrm {
    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        String property = Build.FINGERPRINT + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + name;
        try {
            return MessageDigest.getInstance("SHA-256").digest(property.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected String getPropertyString(String name) {
        return name.equals("securityLevel") ? "L3" : null;
    }
}
