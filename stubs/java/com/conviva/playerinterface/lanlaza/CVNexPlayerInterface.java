// Stand-in for Conviva's NexPlayer integration module (CVNexPlayerInterface), which no registry serves: hands the tree's CVNexPlayerListener reports to the player state manager.
package com.conviva.playerinterface.lanlaza;

import android.util.Log;

import com.conviva.api.Client;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.sdk.ConvivaSdkConstants;

public class CVNexPlayerInterface extends CVNexPlayerListener {

    private static final String TAG = "CVNexPlayerInterface";

    private PlayerStateManager stateManager;

    public CVNexPlayerInterface(PlayerStateManager stateManager, Object player) {
        super(player);
        this.stateManager = stateManager;
    }

    @Override
    protected void setPlayerState(ConvivaSdkConstants.PlayerState newState) {
        if (stateManager != null) stateManager.setPlayerState(newState);
    }

    @Override
    protected void setPlayerSeekStart(int newPosition) {
        try {
            if (stateManager != null) stateManager.setPlayerSeekStart(newPosition);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    protected void setPlayerSeekEnd() {
        try {
            if (stateManager != null) stateManager.setPlayerSeekEnd();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    protected void setCDNServerIP(String newIp) {
        if (stateManager != null) stateManager.setCDNServerIP(newIp);
    }

    @Override
    protected void setDuration(int newDuration) {
        if (stateManager != null) stateManager.setDuration(newDuration);
    }

    @Override
    protected void setRenderedFrameRate(int newVideoFrameRate) {
        if (stateManager != null) stateManager.setRenderedFrameRate(newVideoFrameRate);
    }

    @Override
    protected void setEncodedFrameRate(int newVideoFrameRate) {
        if (stateManager != null) stateManager.setEncodedFrameRate(newVideoFrameRate);
    }

    @Override
    protected void setBitrate() {
        if (stateManager != null) stateManager.setBitrateKbps(getBitrate());
    }

    @Override
    protected void setVideoResolution(int width, int height) {
        if (stateManager != null) stateManager.setVideoResolution(width, height);
    }

    @Override
    protected void sendError(String errorMessage, ConvivaSdkConstants.ErrorSeverity severity) {
        if (stateManager != null) {
            stateManager.sendError(errorMessage,
                    severity == ConvivaSdkConstants.ErrorSeverity.FATAL ? Client.ErrorSeverity.FATAL : Client.ErrorSeverity.WARNING);
        }
    }

    @Override
    protected void Log(String logMessage, SystemSettings.LogLevel level) {
        Log.d(TAG, logMessage);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        stateManager = null;
    }
}
