// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.async;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.mediaplayer.MediaPlayer;

public interface DRMContentRetrievingPlayerListener {
    void onMediaPlayerRetrieved(DRMContent drmContent, MediaPlayer mediaPlayer);

    void onError(DRMContent drmContent, Exception error);
}
