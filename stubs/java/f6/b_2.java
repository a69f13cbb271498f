// Stand-in for the logging facade (Timber's shape: a Forest and tagged Trees) under the obfuscated name the app's video player uses; it writes to android.util.Log.
package f6;

import android.util.Log;

/** The logger: static calls, the shared forest (a) and tagged trees (a.H(tag)). */
public final class b_2 {
    private static final String TAG = "b_2";

    /** The shared forest. */
    public static final Forest a = new Forest();

    private b_2() {
    }

    /** Logs message. */
    public static void a(String message) {
        Log.d(TAG, message);
    }

    /** Logs message as an error. */
    public static void d(String message) {
        Log.e(TAG, message);
    }

    /** Logs through the untagged tree. */
    public static final class Forest extends Tree {
        Forest() {
            super(TAG);
        }

        /** A tree that logs under tag. */
        public Tree H(String tag) {
            return new Tree(tag);
        }
    }

    /** Logs under one tag. */
    public static class Tree {
        private final String tag;

        Tree(String tag) {
            this.tag = tag;
        }

        /** Logs message, formatted with args when there are any. */
        public void a(String message, Object... args) {
            Log.d(tag, args.length == 0 ? message : String.format(message, args));
        }
    }
}
