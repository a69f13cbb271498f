// Stand-in for the NexPlayer engine's event receiver (com.lanlaza.nexplayerengine): every event does nothing unless overridden.
package com.lanlaza.nexplayerengine;

public abstract class NexEventReceiver implements NexPlayer.IListener {
    @Override public void onEndOfContent(NexPlayer nexPlayer) { }
    @Override public void onStartVideoTask(NexPlayer nexPlayer) { }
    @Override public void onTime(NexPlayer nexPlayer, int millisec) { }
    @Override public void onError(NexPlayer nexPlayer, NexPlayer.NexErrorCode errorCode) { }
    @Override public void onAsyncCmdComplete(NexPlayer nexPlayer, int command, int result, int param1, int param2) { }
    @Override public void onBufferingBegin(NexPlayer nexPlayer) { }
    @Override public void onBufferingEnd(NexPlayer nexPlayer) { }
    @Override public void onBuffering(NexPlayer nexPlayer, int progressInPercent) { }
    @Override public void onDataInactivityTimeOut(NexPlayer nexPlayer) { }
    @Override public void onDataInactivityTimeOutWarning(NexPlayer nexPlayer) { }
    @Override public void onTextRenderRender(NexPlayer nexPlayer, int trackIndex, NexClosedCaption textInfo) { }
    @Override public void onTimedMetaRenderRender(NexPlayer nexPlayer, NexID3TagInformation metaData) { }
    @Override public void onTrackDown(NexPlayer nexPlayer, int trackType, int trackId) { }
    @Override public void onRecovery(NexPlayer nexPlayer, int nexError, int statusCode, Object obj) { }
    @Override public void onSessionData(NexPlayer nexPlayer, NexSessionData[] sessionData) { }
    @Override public void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object rgbBuffer) { }
    @Override public void onVideoRenderRender(NexPlayer nexPlayer) { }
    @Override public void onStatusReport(NexPlayer nexPlayer, int msg, int param1) { }
}
