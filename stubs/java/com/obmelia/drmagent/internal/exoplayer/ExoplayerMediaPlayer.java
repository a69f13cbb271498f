// Stand-in for the DRM agent library's ExoplayerMediaPlayer, whose own file waits in src/pending (it runs on a modified ExoPlayer 2 that no registry serves); written from its callers.
package com.obmelia.drmagent.internal.exoplayer;

import com.lannebex.drmagent.mediaplayer.MediaPlayer;
import com.lannebex.drmagent.subtitles.Subtitle;

/** The agent's ExoPlayer-based player (its file waits out of the build, with the ExoPlayer it runs on); never made here. */
public abstract class ExoplayerMediaPlayer implements MediaPlayer {
    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract void showSubtitle(Subtitle subtitle);
}
