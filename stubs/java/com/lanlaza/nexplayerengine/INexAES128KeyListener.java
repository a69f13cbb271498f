// Stand-in for the NexPlayer engine's AES-128 key listener (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public interface INexAES128KeyListener {
    byte[] onKeyRequest();
}
