// Stand-in for the device's DRM: the native layer (JNI) under the DRM agent's Java code, which is not
// rebuilt. Robolectric shadows of the agent's native methods (src/test/resources/robolectric.properties
// registers them for the tests and the start command): the agent initialises, the device checks answer
// (secure unless a root-check result is set), a content's licence challenge is made from its header, and a
// licence that the licence server grants gives the content rights to play.
package devicedrm;

import android.content.Context;

import com.obmelia.drmagent.internal.DRMAgentInitializationData;
import com.obmelia.drmagent.internal.license.RightsAcquirer;
import com.obmelia.dasland.Dasland;
import com.lannebex.android.soloader.SoLoader;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeDrm {
    /** The root checks' result (Dasland's JNI bits; 0: every check passed). */
    public static volatile int rootDetection;
    private static final AtomicLong handles = new AtomicLong();
    /** The header of each bound header handle, and the headers that hold a licence. */
    private static final Map<Long, String> headers = new ConcurrentHashMap<>();
    private static final Set<String> licensed = ConcurrentHashMap.newKeySet();

    private NativeDrm() {
    }

    /** The device's DRM library is part of the system here: there is nothing to load. */
    @Implements(SoLoader.class)
    public static final class Loader {
        @Implementation
        public static void init(Context context, int flags) {
        }

        @Implementation
        public static boolean loadLibrary(String shortName) {
            return true;
        }
    }

    /**
     * The device's app class loader: its findLibrary is public, as a device's is, and finds no library
     * file (the DRM libraries are the system's here).
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static final class AppLoader extends ShadowContextImpl {
        private ClassLoader loader;

        @Implementation
        @Override
        protected ClassLoader getClassLoader() {
            if (loader == null) loader = new DeviceClassLoader(super.getClassLoader());
            return loader;
        }
    }

    public static final class DeviceClassLoader extends ClassLoader {
        DeviceClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        public String findLibrary(String name) {
            return null;
        }
    }

    @Implements(className = "com.obmelia.drmagent.internal.DRMAgentNativeBridge")
    public static final class Bridge {
        @Implementation
        protected static long nativeInitializeAgent(DRMAgentInitializationData data) {
            data.coreInfo.version = "device";
            return handles.incrementAndGet();
        }

        /** The licence store's reset: every licence goes. */
        @Implementation
        protected static int nativeDatabaseStoreReset() {
            licensed.clear();
            return 0;
        }

        @Implementation
        public static ByteBuffer createByteBuffer(int length) {
            return ByteBuffer.allocateDirect(length);
        }
    }

    @Implements(Dasland.class)
    public static final class RootChecks {
        @Implementation
        protected static int nativeIsSecureDevice(Context context) {
            return rootDetection;
        }
    }

    @Implements(className = "com.obmelia.drmagent.internal.DRMContentImpl")
    public static final class Content {
        @Implementation
        protected long nativeInitializeFromBytes(long agent, byte[] header, boolean persistent) {
            final long handle = handles.incrementAndGet();
            headers.put(handle, Base64.getEncoder().encodeToString(header));
            return handle;
        }

        /** A PlayReady licence challenge that carries the content's header. */
        @Implementation
        protected byte[] nativeGenerateLicenseChallenge(long agent, long header, String customData, int tokenType, String url) {
            final String challenge = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<AcquireLicense><Header>" + headers.get(header) + "</Header><CustomData>"
                    + (customData == null ? "" : customData) + "</CustomData></AcquireLicense></soap:Body></soap:Envelope>";
            return challenge.getBytes(StandardCharsets.UTF_8);
        }

        /** Play is VALID (2) under a licence, NO_RIGHTS (1) without. */
        @Implementation
        protected int nativeGetConstraint(long agent, long header,
                                          int permission, @ClassName("com.obmelia.drmagent.internal.DRMContentImpl$DRMConstraint") Object constraint)
                throws ReflectiveOperationException {
            final Field status = constraint.getClass().getDeclaredField("nativeRightsStatus");
            status.setAccessible(true);
            status.setInt(constraint, headers.containsKey(header) && licensed.contains(headers.get(header)) ? 2 : 1);
            return 0;
        }

        @Implementation
        protected int nativeDeleteRights(long agent, long header) {
            final String key = headers.get(header);
            if (key != null) licensed.remove(key);
            return 0;
        }
    }

    @Implements(RightsAcquirer.class)
    public static final class Licences {
        /** A licence answer gives the header rights. */
        @Implementation
        protected static int nativeProcessLicenseResponse(long header, byte[] response) {
            final String key = headers.get(header);
            if (key == null || response == null) return -1;
            licensed.add(key);
            return 0;
        }
    }
}
