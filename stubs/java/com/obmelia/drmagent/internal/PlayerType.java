// Stand-in for the DRM agent library's PlayerType, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

public enum PlayerType {
    NEXPLAYER(0),
    EXOPLAYER(1);

    private final int nativeValue;

    PlayerType(int nativeValue) {
        this.nativeValue = nativeValue;
    }

    public int getNativeValue() {
        return nativeValue;
    }

    /** The request's media player name; NexPlayer unless it names ExoPlayer. */
    public static PlayerType fromMediaPlayer(String name) {
        return "EXOPLAYER".equals(name) ? EXOPLAYER : NEXPLAYER;
    }

    /** The agent's own player (retrieveMediaPlayer) is ExoPlayer; NexPlayer, the app's, opens the content's URI. */
    public static boolean isNativePlayerType(PlayerType type) {
        return type == EXOPLAYER;
    }
}
