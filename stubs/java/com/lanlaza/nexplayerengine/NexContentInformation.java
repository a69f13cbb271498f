// Stand-in for the NexPlayer engine's content information (com.lanlaza.nexplayerengine): the fields the app reads.
package com.lanlaza.nexplayerengine;

public class NexContentInformation {
    public int mMediaType;
    public int mVideoBitRate;
    public int mAudioBitRate;
    public int mStreamNum;
    public NexStreamInformation[] mArrStreamInformation = new NexStreamInformation[0];
    public NexID3TagInformation mID3Tag;
}
