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

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An agent that the player and download-list tests hand DrmAgentModule (the others run the app's own
 * agent): the store server's streams are plain media files, which the agent's HLS reader takes as one
 * rendition without a picture size, so the player and the downloads' progress need this one. It answers the secure-device check (secure unless
 * told the device is rooted) and asks the licence URL it is given for a licence over HTTP, as a
 * device's agent does: a refused request reports NO_RIGHTS. Its download manager downloads the
 * content's file from its URL in SEGMENTS parts, reporting each part to the content's download
 * listener as the agent does, one part each time the test lets one go (downloadSegments).
 */
public final class DeviceDrm {
    public boolean rooted;
    public static final int SEGMENTS = 4;
    public final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<>());
    /** The bytes the downloads have fetched. */
    public final AtomicLong downloadedBytes = new AtomicLong();
    private final Semaphore segmentsLetGo = new Semaphore(0);
    private volatile URI contentUri;
    private volatile DownloadManager.DownloadEventListener downloadListener;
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
        final DRMContent[] contents = new DRMContent[1];
        final DownloadManager downloadManager = proxy(DownloadManager.class, (name, args) -> {
            switch (name) {
                case "getCacheState": return DRMCacheState.NONE;
                case "download": return download(contents[0]);
                default: return null;
            }
        });
        final DRMContent content = proxy(DRMContent.class, (name, args) -> {
            switch (name) {
                case "setDownloadEventListener": downloadListener = (DownloadManager.DownloadEventListener) args[0]; return null;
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
                case "getDRMContent": contentUri = (URI) args[0]; contents[0] = content; return content;
                case "getDownloadManager": return downloadManager;
                case "getDRMAgentConfiguration": return configuration;
                default: return null;
            }
        });
    }

    /** Lets this many parts of the downloads go. */
    public void downloadSegments(int count) {
        segmentsLetGo.release(count);
    }

    private UUID download(DRMContent content) {
        final URI uri = contentUri;
        final DownloadManager.DownloadEventListener listener = downloadListener;
        final Thread thread = new Thread(() -> {
            try {
                final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                try (InputStream in = connection.getInputStream()) {
                    final byte[] media = in.readAllBytes();
                    final int part = (media.length + SEGMENTS - 1) / SEGMENTS;
                    for (int i = 1; i <= SEGMENTS; i++) {
                        segmentsLetGo.acquire();
                        downloadedBytes.addAndGet(Math.min(part, media.length - (long) (i - 1) * part));
                        listener.segmentDownloaded(content, SEGMENTS - i, i, SEGMENTS, 0);
                    }
                }
                listener.complete(content, SEGMENTS, 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                listener.error(content, DRMError.IO_NETWORK_ERROR);
            }
        }, "device-drm-download");
        thread.setDaemon(true);
        thread.start();
        return UUID.randomUUID();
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
