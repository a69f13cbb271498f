// Stand-in for the NexPlayer engine's session data (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public class NexSessionData {
}
