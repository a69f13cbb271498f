package com.welravel.skystore.services.platform.user.video;

import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.services.SyncTransaction;

/**
 * Represents a synchronous GET of a title's video details. Turns the asynchronous callbacks
 * of the underlying {@link GetVideoDetails} into synchronous calls.
 */
public class GetVideoDetailsSync extends SyncTransaction.Adapter<VideoDetailDto> {

    public GetVideoDetailsSync(GetVideoDetails transaction) {
        super(transaction);
    }

    public void setAction(String action) {
        ((GetVideoDetails) getTransaction()).setAction(action);
    }

}
