// Stand-in for the older Conviva client API (com.conviva.api.Client), which the served conviva-core-sdk no longer has: builds each session's report from its content metadata and player events, and sends nothing.
package com.conviva.api;

import android.util.Log;

import com.conviva.api.player.PlayerStateManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Client {

    public enum ErrorSeverity { FATAL, WARNING }

    private static final String TAG = "ConvivaClient";

    private final ClientSettings settings;
    private final Map<Integer, Map<String, Object>> reports = new HashMap<>();
    private int nextSessionKey = 0;

    public Client(ClientSettings settings, SystemFactory systemFactory) {
        if (settings == null || settings.customerKey == null || settings.customerKey.isEmpty()) {
            throw new IllegalArgumentException("A customer key is required");
        }
        if (systemFactory == null) {
            throw new IllegalArgumentException("A system factory is required");
        }
        this.settings = settings;
    }

    public synchronized int createSession(ContentMetadata metadata) throws ConvivaException {
        int sessionKey = nextSessionKey++;
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("customerKey", settings.customerKey);
        report.put("sessionKey", sessionKey);
        reports.put(sessionKey, report);
        applyMetadata(report, metadata);
        return sessionKey;
    }

    public synchronized void updateContentMetadata(int sessionKey, ContentMetadata metadata) throws ConvivaException {
        applyMetadata(reportOf(sessionKey), metadata);
    }

    public synchronized void attachPlayer(int sessionKey, PlayerStateManager playerStateManager) throws ConvivaException {
        if (playerStateManager == null) {
            throw new ConvivaException("No player state manager to attach");
        }
        playerStateManager.attach(reportOf(sessionKey));
    }

    public synchronized void cleanupSession(int sessionKey) throws ConvivaException {
        Map<String, Object> report = reports.remove(sessionKey);
        if (report == null) {
            throw new ConvivaException("No session " + sessionKey);
        }
        // The finished report is only written to the Android log, whereas the Conviva client sends
        // session data to Conviva's service while a session runs.
        Log.i(TAG, "session report " + report);
    }

    public PlayerStateManager getPlayerStateManager() throws ConvivaException {
        return new PlayerStateManager();
    }

    private Map<String, Object> reportOf(int sessionKey) throws ConvivaException {
        Map<String, Object> report = reports.get(sessionKey);
        if (report == null) {
            throw new ConvivaException("No session " + sessionKey);
        }
        return report;
    }

    private static void applyMetadata(Map<String, Object> report, ContentMetadata metadata) throws ConvivaException {
        if (metadata == null) {
            throw new ConvivaException("No content metadata");
        }
        report.put("assetName", metadata.assetName);
        report.put("viewerId", metadata.viewerId);
        report.put("applicationName", metadata.applicationName);
        report.put("streamUrl", metadata.streamUrl);
        report.put("streamType", metadata.streamType);
        report.put("duration", metadata.duration);
        if (metadata.custom != null) {
            report.put("tags", new LinkedHashMap<>(metadata.custom));
        }
    }
}
