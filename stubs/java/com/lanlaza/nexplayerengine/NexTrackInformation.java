// Stand-in for the NexPlayer engine's track information (com.lanlaza.nexplayerengine): the fields the app reads.
package com.lanlaza.nexplayerengine;

public class NexTrackInformation {
    public int mTrackID;
    public int mBandWidth;
}
