// Stand-in for the NexPlayer engine's log switch (com.lanlaza.nexplayerengine).
package com.lanlaza.nexplayerengine;

public class NexLog {
    public static boolean Debug = false;
}
