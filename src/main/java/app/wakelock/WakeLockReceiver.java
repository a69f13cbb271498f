package app.wakelock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import strings.StringDecoder;

/**
 * Starts services while holding a partial wake lock, and releases the lock
 * once the work for the intent is complete.
 */
@Deprecated
public abstract class WakeLockReceiver extends BroadcastReceiver {
    private static final String action = null;

    static {
        StringDecoder.initClass(WakeLockReceiver.class, 168);
    }

    /**
     * Maps intent ids to held locks. Both methods use this map's monitor as the lock for it and
     * for nextId.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    /**
     * Ids start at 1 because 0 in the extra means no lock was taken.
     */
    private static int nextId = 1;

    /**
     * Releases the wake lock that {@link #startWakefulService(Context, Intent)}
     * acquired for the given {@link Intent}.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        String name = StringDecoder.decode(33405);

        int id = intent.getIntExtra(StringDecoder.decode(33406), 0);
        // No id extra means the intent was not started through startWakefulService.
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wl = wakeLocks.get(id);
            if (wl != null) {
                wl.release();
                wakeLocks.remove(id);
            } else {
                // No entry means the id was already completed or is unknown. It is only logged and
                // still reported as true.
                Log.w(StringDecoder.decode(33407), name + id);
            }
        }

        return true;
    }

    /**
     * Starts the service and holds a partial wake lock for up to a minute
     * while it is launching.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        String namePrefix = StringDecoder.decode(33408);
        synchronized (wakeLocks) {
            int id = nextId;
            nextId++;
            // After Integer.MAX_VALUE the counter wraps negative, so reset to 1 and never issue 0
            // or a negative id.
            if (nextId <= 0) {
                nextId = 1;
            }

            // The id goes into the intent before the start, so the service can hand it back on
            // completion.
            intent.putExtra(StringDecoder.decode(33409), id);
            ComponentName cn = context.startService(intent);
            // No lock is taken when the service could not be started.
            if (cn != null) {
                PowerManager pm = (PowerManager) context.getSystemService(StringDecoder.decode(33410));
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        namePrefix + cn.flattenToShortString());
                // Not reference counted, so a single release frees it.
                wl.setReferenceCounted(false);
                // Caps the hold at 60,000 ms if completeWakefulIntent is never called.
                wl.acquire(60 * 1000);
                wakeLocks.put(id, wl);
            }

            return cn;
        }
    }
}
