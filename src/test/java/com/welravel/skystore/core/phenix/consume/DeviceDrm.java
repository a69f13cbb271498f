package com.welravel.skystore.core.phenix.consume;

import com.lannebex.drmagent.DRMAgent;
import com.lannebex.drmagent.DRMAgentConfiguration;
import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.SecureDeviceCheckCallback;
import com.lannebex.drmagent.SecureDeviceResult;
import com.lannebex.drmagent.download.DownloadManager;
import com.welravel.skystore.player.module.DrmAgentModule;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The device's DRM agent for the app's tests: the agent's native layer is a device's DRM, so the
 * test hands DrmAgentModule an agent of its own. It answers the secure-device check (secure unless
 * told the device is rooted) and asks the licence URL it is given for a licence over HTTP, as a
 * device's agent does: a refused request reports NO_RIGHTS.
 */
public final class DeviceDrm {
    public boolean rooted;
    public final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<>());
    private final DRMAgentConfiguration configuration = new DRMAgentConfiguration();
    private volatile String licenceUrl;

    /** Makes this agent the one DrmAgentModule hands out. */
    public DeviceDrm install() throws Exception {
        agentField().set(null, agent());
        return this;
    }

    public static void uninstall() {
        try {
            agentField().set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field agentField() throws NoSuchFieldException {
        final Field field = DrmAgentModule.class.getDeclaredField("drmAgent");
        field.setAccessible(true);
        return field;
    }

    private DRMAgent agent() {
        final DownloadManager downloadManager = proxy(DownloadManager.class, (name, args) ->
                name.equals("getCacheState") ? DRMCacheState.NONE : null);
        final DRMContent content = proxy(DRMContent.class, (name, args) -> {
            switch (name) {
                case "setLicenseAcquisitionURL": licenceUrl = (String) args[0]; return null;
                case "getAcquireRightsContext": return new DRMContent.AcquireRightsContext();
                case "acquireRightsAsync": {
                    final DRMContent.AcquireRightsRequest request = (DRMContent.AcquireRightsRequest) args[0];
                    final DRMContent.AcquireRightsResult result = new DRMContent.AcquireRightsResult();
                    result.mDRMErrorReport.mDRMError = requestLicence(licenceUrl);
                    request.mAcquireRightsCallback.acquireRightsComplete(result);
                    return CompletableFuture.completedFuture(result);
                }
                case "getSubtitleTracks": case "getAudioTracks": return new ArrayList<>();
                case "getVideoQualityLevels": {
                    final DRMContent.VideoQualityLevel level = new DRMContent.VideoQualityLevel();
                    level.mBitRate = 128000;
                    level.mWidth = 640;
                    level.mHeight = 360;
                    return Collections.singletonList(level);
                }
                default: return null;
            }
        });
        return proxy(DRMAgent.class, (name, args) -> {
            switch (name) {
                case "performSecureDeviceCheck": {
                    final SecureDeviceResult result = new SecureDeviceResult();
                    result.mExecutableCheckFailed = rooted;
                    ((SecureDeviceCheckCallback) args[1]).onCompleted(result);
                    return CompletableFuture.completedFuture(result);
                }
                case "getDRMContent": return content;
                case "getDownloadManager": return downloadManager;
                case "getDRMAgentConfiguration": return configuration;
                default: return null;
            }
        });
    }

    private DRMError requestLicence(String url) {
        licenceRequests.add(url);
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            final int status = connection.getResponseCode();
            connection.disconnect();
            return status / 100 == 2 ? DRMError.SUCCESS : DRMError.NO_RIGHTS;
        } catch (Exception e) {
            return DRMError.IO_NETWORK_ERROR;
        }
    }

    private interface Answer {
        Object answer(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName();
                }
            }
            final Object value = answer.answer(method.getName(), args);
            if (value == null && method.getReturnType() == boolean.class) return false;
            if (value == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) return 0;
            return value;
        });
    }
}
