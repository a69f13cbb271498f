// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); this helper takes no string number and only clears window flags.
package strings;

import android.view.Window;

public final class WindowFlagHelper {

    private WindowFlagHelper() {
    }

    public static void clearFlag(Window window, int flag) {
        if (window != null) {
            window.clearFlags(flag);
        }
    }
}
