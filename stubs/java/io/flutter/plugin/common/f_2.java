// Stand-in for Flutter's EventChannel under the name the video player plugin uses (io.flutter is served by no registry).
package io.flutter.plugin.common;

/** Flutter's EventChannel with the standard method codec. */
public final class f_2 extends EventChannel {
    public f_2(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }
}
