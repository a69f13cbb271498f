/*
 * Adapts a Flutter message-channel reply into a one-argument function. invoke casts its argument
 * to f0_2 and hands it, together with the stored reply, to one of seventeen completion helpers
 * chosen by index across CmpHostApi, DownloadsApi, BelnoRenManagerApi and VideoPlayerApi. Each
 * instance is bound to one reply and one index for its lifetime, so a single class serves many
 * call sites that differ only in which helper completes the reply.
 */
package unnamed;

import com.welravel.skystore.downloadsapi.DownloadsApi;
import com.welravel.skystore.storecastapi.BelnoRenManagerApi;
import com.welravel.skystore.ui.plugins.videoplayercvsdk.VideoPlayerApi;

import kotlin.f0_2;

import functions.Function1;

import io.flutter.plugin.common.BasicMessageChannel;

public final class ManagerApiInvoker implements Function1 {

    /**
     * 0–1 select CmpHostApi, 2–10 DownloadsApi, 11–15 BelnoRenManagerApi, and any other value
     * VideoPlayerApi.
     */
    public final int index;

    /**
     * Reply handed on to the selected result handler.
     */
    public final BasicMessageChannel.Reply handler;
    public ManagerApiInvoker(BasicMessageChannel.Reply handler, int index) {
        this.index = index;
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object value) {
        // Any index outside 0–15, such as 16 or -1, reaches the default and completes through
        // VideoPlayerApi's replyError.
        switch (index) {
            case 0:
                // Every branch casts the argument to f0_2 before calling the helper, so an
                // argument of another type throws ClassCastException here rather than inside the
                // helper; the helper's return value becomes the result of invoke.
                return CmpHostApi.Companion.replyConsents(handler, (f0_2) value);
            case 1:
                return CmpHostApi.Companion.replyVoid(handler, (f0_2) value);
            case 2:
                return DownloadsApi.Setup.completeUpdatePolicy(handler, (f0_2) value);
            case 3:
                return DownloadsApi.Setup.completeListItems(handler, (f0_2) value);
            case 4:
                return DownloadsApi.Setup.completeGetDownloads(handler, (f0_2) value);
            case 5:
                return DownloadsApi.Setup.completeRemoveItem(handler, (f0_2) value);
            case 6:
                return DownloadsApi.Setup.completeSetEnabled(handler, (f0_2) value);
            case 7:
                return DownloadsApi.Setup.completePauseDownload(handler, (f0_2) value);
            case 8:
                return DownloadsApi.Setup.completeSendMessage(handler, (f0_2) value);
            case 9:
                return DownloadsApi.Setup.completeResumeDownload(handler, (f0_2) value);
            case 10:
                return DownloadsApi.Setup.completeStartDownload(handler, (f0_2) value);
            case 11:
                return BelnoRenManagerApi.Companion.connectToDeviceReply(handler, (f0_2) value);
            case 12:
                return BelnoRenManagerApi.Companion.disposeReply(handler, (f0_2) value);
            case 13:
                return BelnoRenManagerApi.Companion.initialiseReply(handler, (f0_2) value);
            case 14:
                return BelnoRenManagerApi.Companion.getDeviceListReply(handler, (f0_2) value);
            case 15:
                return BelnoRenManagerApi.Companion.disconnectReply(handler, (f0_2) value);
            default:
                return VideoPlayerApi.Companion.replyError(handler, (f0_2) value);
        }
    }
}
