// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec (io.flutter is served by no registry).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
