// Stand-in for Flutter's io.flutter.plugin.common.FlutterException (io.flutter is served by no registry).
package io.flutter.plugin.common;

/** An error envelope read back by the caller of a method channel. */
public class FlutterException extends RuntimeException {
    public final String code;
    public final Object details;

    FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
