// Stand-in for the NexPlayer engine's caption data (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public class NexClosedCaption {
    private int mTextType;

    public int getTextType() {
        return mTextType;
    }
}
