// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.mediaplayer;

/** Only passed on by the callers that compile here; the player implementation is not rebuilt. */
public interface MediaPlayer {
}
