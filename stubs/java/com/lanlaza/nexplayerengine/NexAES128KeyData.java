// Stand-in for the NexPlayer engine's AES-128 key holder (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public class NexAES128KeyData {
    public byte[] keyData;
}
