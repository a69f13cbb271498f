// Stand-in for the media player of the Cast device's receiver app (part of the Cast device stand-in, see
// CastModule): a session's RemoteMediaClient plays what is loaded as the device would, by the clock.
package castdevice;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class ReceiverPlayer {
    private ReceiverPlayer() {
    }

    /** The media client of a new Cast session: the receiver's player, with nothing loaded. */
    public static RemoteMediaClient newClient() {
        throw new UnsupportedOperationException("the receiver's player is not in yet");
    }

    /** The session of this client ended: its player stops and tells no one any more. */
    public static void end(RemoteMediaClient client) {
    }
}
