/*
 * Routes messages from the video player's Flutter channels to CvsdkVideoPlayerApi.Companion
 * handlers. Each instance is registered with one kind, and onMessage forwards the raw message, its
 * reply callback and the captured api to that handler. Decoding the message and answering through
 * reply are left to the handler, so this class keeps no state beyond the two fields set at
 * construction.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk;

import io.flutter.plugin.common.BasicMessageChannel;

public final class VideoPlayerMessageHandler implements BasicMessageChannel.MessageHandler {

    /**
     * Passed unchanged as the first argument of every handler, so all channels served through one
     * api value act on the same player api.
     */
    public final CvsdkVideoPlayerApi api;
    public final int kind;

    /**
     * kind selects among seventeen handlers, 0 to 15 by explicit case and anything else by the
     * default; it is not range-checked.
     */
    public VideoPlayerMessageHandler(CvsdkVideoPlayerApi cvsdkVideoPlayerApi, int i) {
        this.kind = i;
        this.api = cvsdkVideoPlayerApi;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // The numbers bind each kind to a handler, so renumbering or inserting a case redirects
        // every channel registered with the affected kinds.
        switch (this.kind) {
            case 0:
                CvsdkVideoPlayerApi.Companion.handleCreateMessage(this.api, message, reply);
                return;
            case 1:
                CvsdkVideoPlayerApi.Companion.handleDisposeMessage(this.api, message, reply);
                return;
            case 2:
                CvsdkVideoPlayerApi.Companion.handleSetDataSourceMessage(this.api, message, reply);
                return;
            case 3:
                CvsdkVideoPlayerApi.Companion.handlePlayMessage(this.api, message, reply);
                return;
            case 4:
                CvsdkVideoPlayerApi.Companion.handlePauseMessage(this.api, message, reply);
                return;
            case 5:
                CvsdkVideoPlayerApi.Companion.handleStopMessage(this.api, message, reply);
                return;
            case 6:
                CvsdkVideoPlayerApi.Companion.handleSeekToMessage(this.api, message, reply);
                return;
            case 7:
                CvsdkVideoPlayerApi.Companion.handleGetPositionMessage(this.api, message, reply);
                return;
            case 8:
                CvsdkVideoPlayerApi.Companion.handleGetDurationMessage(this.api, message, reply);
                return;
            case 9:
                CvsdkVideoPlayerApi.Companion.handleSetVolumeMessage(this.api, message, reply);
                return;
            case 10:
                CvsdkVideoPlayerApi.Companion.handleSetMutedMessage(this.api, message, reply);
                return;
            case 11:
                CvsdkVideoPlayerApi.Companion.handleSetSubtitleTrackMessage(this.api, message, reply);
                return;
            case 12:
                CvsdkVideoPlayerApi.Companion.handleSetAudioTrackMessage(this.api, message, reply);
                return;
            case 13:
                CvsdkVideoPlayerApi.Companion.handleEnterPipMessage(this.api, message, reply);
                return;
            case 14:
                CvsdkVideoPlayerApi.Companion.handleExitPipMessage(this.api, message, reply);
                return;
            case 15:
                CvsdkVideoPlayerApi.Companion.handleSetFullscreenMessage(this.api, message, reply);
                return;
            // Kind 16 and any unlisted value, including negatives, are treated as a
            // set-playback-rate message.
            default:
                CvsdkVideoPlayerApi.Companion.handleSetPlaybackRateMessage(this.api, message, reply);
                return;
        }
    }
}
