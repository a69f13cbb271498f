// Stand-in for the NexPlayer engine's ID3 picture (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public class NexID3TagPicture {
    private byte[] mPictureData = new byte[0];

    public byte[] getPictureData() {
        return mPictureData;
    }
}
