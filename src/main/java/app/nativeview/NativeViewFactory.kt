/*
 * Creates Flutter platform views from creation arguments decoded by the standard message codec,
 * reading a start position in milliseconds from a map and passing it to the supplied callback,
 * which builds the view.
 */
package app.nativeview

import android.content.Context
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.PositionMs
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import strings.StringDecoder

internal class NativeViewFactory(
    private val viewCallback: (PositionMs) -> PlatformView
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null arguments are rejected with IllegalArgumentException; the map must hold the
        // position under the decoded key.
        val createParams = args as Map<*, *>? ?: throw IllegalArgumentException(StringDecoder.decode(15731))

        // The position arrives as an Int, e.g. 90000, and is widened to Long, giving
        // PositionMs(90000L).
        val position = createParams[StringDecoder.decode(15729)] as Int?
            ?: throw IllegalArgumentException(StringDecoder.decode(15730))

        return viewCallback(PositionMs(position.toLong()))
    }
}
