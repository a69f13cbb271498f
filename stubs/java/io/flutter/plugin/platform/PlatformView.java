// Stand-in for Flutter's io.flutter.plugin.platform.PlatformView (io.flutter is served by no registry).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
