/*
 * Contract for a messaging client: callers send bundles or arbitrary payloads to a namespace and
 * app name, dispatch MessageRecord entries, connect with a ResultCallback to obtain a
 * SessionCallback, and query counts, session info and session lists. Methods marked WorkerThread
 * are annotated for background threads, and Size bounds the namespace length on getCount,
 * notifyEvent and listSessions. The nested interfaces and the record class hold no logic, and
 * every member is marked Tracked.
 */
package app.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import app.annotations3.Tracked;
import app.callbacks.RegistersCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MessageClient {
    @Tracked
    void sendBundle(
            @NonNull String namespace, @NonNull String appName, @NonNull Bundle payload);

    /**
     * Never returns null; RegistersCallback marks this call as the one that registers the given
     * callback.
     */
    @RegistersCallback
    @NonNull
    @Tracked
    SessionCallback connect(
            @NonNull String namespace, @NonNull ResultCallback callback);

    @Tracked
    void post(@NonNull String namespace, @NonNull String appName, @NonNull Object payload);

    @Tracked
    void dispatch(@NonNull MessageRecord record);

    @NonNull
    @WorkerThread
    @Tracked
    Map<String, Object> getSessionInfo(boolean reimplemented);

    /**
     * namespace must be at least one character long; no upper length bound is declared here.
     */
    @WorkerThread
    @Tracked
    int getCount(
            @NonNull @Size(min = 1)
                    String namespace);

    /**
     * namespace must be 1 to 24 characters long; str and bundle may be null.
     */
    @Tracked
    void notifyEvent(
            @NonNull @Size(max = 24, min = 1)
                    String namespace,
            @Nullable String str,
            @Nullable Bundle bundle);

    /**
     * namespace may be null here, but when given it must be 1 to 23 characters long, one fewer
     * than notifyEvent allows.
     */
    @NonNull
    @WorkerThread
    @Tracked
    List<MessageRecord> listSessions(
            @NonNull String appName,
            @Nullable @Size(max = 23, min = 1)
                    String namespace);

    @Tracked
    interface ResultCallback {
        @Tracked
        void onResult(int code, @Nullable Bundle data);
    }

    @Tracked
    interface SessionCallback {
        @Tracked
        void onConnected();

        @Tracked
        void onDisconnected();

        /**
         * Receives a non-null set of strings.
         */
        @Tracked
        void onSubscribed(
                @NonNull Set<String> messageRecords);
    }

    /**
     * Plain mutable holder with public fields; NonNull marks the reference fields expected to be
     * set, while the long and boolean fields default to 0 and false.
     */
    @Tracked
    final class MessageRecord {
        @NonNull
        @Tracked
        public String tag;

        @NonNull
        @Tracked
        public String key;

        @NonNull
        @Tracked
        public Object payload;

        @NonNull
        @Tracked
        public String source;

        @Tracked
        public long timestamp;

        @NonNull
        @Tracked
        public String category;

        @NonNull
        @Tracked
        public Bundle categoryExtras;

        @NonNull
        @Tracked
        public String type;

        @NonNull
        @Tracked
        public Bundle data;

        @Tracked
        public long expiry;

        @NonNull
        @Tracked
        public String target;

        @NonNull
        @Tracked
        public Bundle extras;

        @Tracked
        public long size;

        @Tracked
        public boolean flag;

        @Tracked
        public long deadline;
    }
}
