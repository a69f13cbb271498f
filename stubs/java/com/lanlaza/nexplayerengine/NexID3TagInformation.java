// Stand-in for the NexPlayer engine's ID3 tag information (com.lanlaza.nexplayerengine): the picture the app shows for audio-only content.
package com.lanlaza.nexplayerengine;

public class NexID3TagInformation {
    private NexID3TagPicture mPicture;

    public NexID3TagPicture getPicture() {
        return mPicture;
    }
}
