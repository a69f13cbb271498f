/*
 * Turns three CvsdkVideoPlayer event forwards into Function1 callbacks: the instance remembers the
 * player and a kind, and invoke casts the event to the type that forward expects and returns its
 * result.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player;

import app.error.PlayerError;
import functions.Function1;
import kotlin.Unit;

public final class PlayerFunctionDispatcher implements Function1 {

    public final CvsdkVideoPlayer delegate;
    public final int kind;

    public PlayerFunctionDispatcher(CvsdkVideoPlayer cvsdkVideoPlayer, int i) {
        this.kind = i;
        this.delegate = cvsdkVideoPlayer;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Unboxing means a null argument for kind 0 throws NullPointerException instead of
                // reaching forwardPipMode.
                return CvsdkVideoPlayer.forwardPipMode(this.delegate, ((Boolean) obj).booleanValue());
            case 1:
                return CvsdkVideoPlayer.forwardStart(this.delegate, (Unit) obj);
            default:
                return CvsdkVideoPlayer.forwardError(this.delegate, (PlayerError) obj);
        }
    }
}
