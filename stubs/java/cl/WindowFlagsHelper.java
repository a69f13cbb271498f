// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); this helper takes no string number and only clears window flags.
package cl;

import android.view.Window;

public final class WindowFlagsHelper {

    private WindowFlagsHelper() {
    }

    public static void clearFlags(Window window, int flags) {
        if (window != null) {
            window.clearFlags(flags);
        }
    }
}
