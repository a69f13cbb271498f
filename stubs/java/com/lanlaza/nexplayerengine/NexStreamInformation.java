// Stand-in for the NexPlayer engine's stream information (com.lanlaza.nexplayerengine): the fields the app reads.
package com.lanlaza.nexplayerengine;

public class NexStreamInformation {
    public int mID;
    public int mType;
    public int mCurrTrackID;
    public NexID3TagText mName;
    public NexTrackInformation[] mArrTrackInformation = new NexTrackInformation[0];
}
