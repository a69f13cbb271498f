// Stand-in for the DRM agent library's AgentState, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.state;

import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.cache.MediaCache;
import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The agent's download manager: it downloads a content's media files (an HLS playlist's segments) in
 * segments (ranges of SEGMENT_BYTES) one after another into the content's file in the content cache
 * (MediaCache, which keeps its state), telling the content's download listener of each. One content is
 * one download.
 */
public final class AgentState implements DownloadManager {
    /** The size of the segments that a download is fetched in. */
    static final int SEGMENT_BYTES = 16 * 1024;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<UUID, Future<?>> downloads = new ConcurrentHashMap<>();

    /** The content's download: the one that its download-and-play queued, else a new one. */
    @Override
    public UUID download(final DRMContent content) {
        final DRMContentImpl impl = (DRMContentImpl) content;
        if (impl.getDownloadAndPlayIdentifier() != null) return impl.getDownloadAndPlayIdentifier();
        final DownloadManager.DownloadEventListener listener = impl.getDownloadEventListener();
        return enqueue(impl, new DRMContent.DownloadAndPlayRequest(), new DownloadCallback() {
            public void onDownloadStarted(URL url, int trackType, int trackIndex, int trackSize) {
                if (listener != null) listener.started(content, trackType, trackIndex, trackSize);
            }

            public void onSegmentDownloaded(URL url, int trackType, int trackIndex, int segmentIndex, int segmentSize) {
                if (listener != null) listener.segmentDownloaded(content, trackType, trackIndex, segmentIndex, segmentSize);
            }

            public void onDownloadStopped(URL url, int trackType, int trackIndex, int segmentIndex) {
                if (listener != null) listener.stopped(content, trackType, trackIndex, segmentIndex);
            }

            public void onDownloadComplete(URL url, int downloadId, int total) {
                if (listener != null) listener.complete(content, downloadId, total);
            }

            public void onDownloadError(DRMError error) {
                if (listener != null) listener.error(content, error);
            }
        });
    }

    public UUID enqueueDownload(DRMContent.DownloadAndPlayRequest request, DRMContentImpl content, DownloadCallback callback) {
        return enqueue(content, request, callback);
    }

    /** Queues the content's download; a content that the cache holds complete is not fetched again. */
    private UUID enqueue(final DRMContentImpl content, DRMContent.DownloadAndPlayRequest request, final DownloadCallback callback) {
        final UUID id = UUID.randomUUID();
        final URI uri = content.getOriginalContentURI();
        final String key = MediaCache.getCacheKey(uri.toString());
        final File file = MediaCache.contentFile(key);
        final boolean cached = MediaCache.getState(key) == DRMCacheState.COMPLETE;
        if (!cached) MediaCache.write(file, request);
        downloads.put(id, executor.submit(() -> {
            try {
                if (cached) {
                    callback.onDownloadComplete(uri.toURL(), 0, 0);
                    return;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    callback.onDownloadStarted(uri.toURL(), 0, 0, 0);
                    int done = 0;
                    int segments = 0;
                    for (URL url : media(uri.toURL())) {
                        final int before = segments;
                        for (int i = 0; i == 0 || before + i < segments; i++) {
                            final long length = part(url, (long) i * SEGMENT_BYTES, out);
                            if (i == 0) segments += (int) Math.max(1, (length + SEGMENT_BYTES - 1) / SEGMENT_BYTES);
                            done++;
                            callback.onSegmentDownloaded(url, segments - done, done, segments, 0);
                        }
                    }
                    MediaCache.setState(file, DRMCacheState.COMPLETE);
                    callback.onDownloadComplete(uri.toURL(), segments, 0);
                }
            } catch (InterruptedIOException | InterruptedException e) {
                callback.onDownloadStopped(null, 0, 0, 0);
            } catch (Exception e) {
                MediaCache.clearCache(key, true);
                callback.onDownloadError(DRMError.IO_NETWORK_ERROR);
            } finally {
                downloads.remove(id);
            }
        }));
        return id;
    }

    /** The media files of a content: an HLS playlist's segments (of a master playlist's first variant), else the resource itself. */
    private static List<URL> media(URL url) throws IOException {
        final String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readNBytes(7), StandardCharsets.UTF_8).equals("#EXTM3U")
                    ? "#EXTM3U" + new String(in.readAllBytes(), StandardCharsets.UTF_8) : null;
        }
        final List<URL> media = new ArrayList<>();
        if (text == null) media.add(url);
        for (String line : text == null ? new String[0] : text.split("\\r?\\n")) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (text.contains("#EXT-X-STREAM-INF")) return media(new URL(url, line.trim()));
            media.add(new URL(url, line.trim()));
        }
        return media;
    }

    /** Fetches one segment (a range of the content) into out; gives the content's whole length. */
    private static long part(URL url, long from, OutputStream out) throws IOException, InterruptedException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Range", "bytes=" + from + "-" + (from + SEGMENT_BYTES - 1));
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            final String range = connection.getHeaderField("Content-Range");
            final long length = range != null ? Long.parseLong(range.substring(range.indexOf('/') + 1))
                    : from + connection.getContentLengthLong();
            final byte[] buffer = new byte[SEGMENT_BYTES];
            int read = 0;
            for (int n; read < SEGMENT_BYTES && (n = in.read(buffer, read, SEGMENT_BYTES - read)) != -1; read += n) {
                if (Thread.interrupted()) throw new InterruptedException();
            }
            out.write(buffer, 0, read);
            return length;
        } finally {
            connection.disconnect();
        }
    }

    public void resumeDownload(UUID id) {
    }

    @Override
    public void cancelDownload(UUID id) {
        final Future<?> download = downloads.remove(id);
        if (download != null) download.cancel(true);
    }

    @Override
    public void cancelAllPendingDownloads() {
        for (UUID id : downloads.keySet()) cancelDownload(id);
    }

    @Override
    public void clearCachedData(URI contentUri) {
        MediaCache.clearCache(MediaCache.getCacheKey(contentUri.toString()), true);
    }

    @Override
    public DRMCacheState getCacheState(URI contentUri) {
        return MediaCache.getState(MediaCache.getCacheKey(contentUri.toString()));
    }

    public void release() {
        executor.shutdownNow();
    }
}
