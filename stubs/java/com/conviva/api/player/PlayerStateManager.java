// Stand-in for the older Conviva player state manager (com.conviva.api.player.PlayerStateManager), which the served conviva-core-sdk no longer has: writes the player's events into the report of the session it is attached to.
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerStateManager {

    // Events reported before a session is attached are kept here and handed over on attach.
    private Map<String, Object> report = new LinkedHashMap<>();

    public synchronized void attach(Map<String, Object> sessionReport) {
        sessionReport.putAll(report);
        report = sessionReport;
    }

    public synchronized void setPlayerState(Object state) {
        report.put("playerState", String.valueOf(state));
    }

    public synchronized void setPlayerSeekStart(int position) throws ConvivaException {
        report.put("seekStart", position);
    }

    public synchronized void setPlayerSeekEnd() throws ConvivaException {
        report.put("seekEnd", report.get("seekStart"));
    }

    public synchronized void setCDNServerIP(String ip) {
        report.put("cdnServerIp", ip);
    }

    public synchronized void setDuration(int duration) {
        report.put("playerDuration", duration);
    }

    public synchronized void setRenderedFrameRate(int frameRate) {
        report.put("renderedFrameRate", frameRate);
    }

    public synchronized void setEncodedFrameRate(int frameRate) {
        report.put("encodedFrameRate", frameRate);
    }

    public synchronized void setBitrateKbps(int bitrateKbps) {
        report.put("bitrateKbps", bitrateKbps);
    }

    public synchronized void setVideoResolution(int width, int height) {
        report.put("resolution", width + "x" + height);
    }

    @SuppressWarnings("unchecked")
    public synchronized void sendError(String errorMessage, Client.ErrorSeverity severity) {
        List<String> errors = (List<String>) report.get("errors");
        if (errors == null) {
            errors = new ArrayList<>();
            report.put("errors", errors);
        }
        errors.add(severity + ": " + errorMessage);
    }

    public synchronized void cleanup() {
        report = new LinkedHashMap<>();
    }
}
