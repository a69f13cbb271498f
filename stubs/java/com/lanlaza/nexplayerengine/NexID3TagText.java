// Stand-in for the NexPlayer engine's ID3 tag text (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public class NexID3TagText {
    private byte[] mTextData = new byte[0];

    public byte[] getTextData() {
        return mTextData;
    }
}
