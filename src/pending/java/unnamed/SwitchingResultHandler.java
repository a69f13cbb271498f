/*
 * Implements a Flutter channel reply that forwards the received message, together with a stored
 * tag string and callback function, to one of twenty-three static reply handlers selected by kind.
 * The handlers are grouped by owner class, namely FlutterConsentApi, DownloadsApi2,
 * BelnoRenAnalyticsObserver and BelnoRenManagerObserver, and each takes the same three arguments
 * in the order callback, tag, message. All three fields are fixed at construction, so one instance
 * completes replies for one call type.
 */
package unnamed;

import com.welravel.skystore.downloadsapi.DownloadsApi2;
import com.welravel.skystore.storecastapi.BelnoRenAnalyticsObserver;
import com.welravel.skystore.storecastapi.BelnoRenManagerObserver;

import functions.Function1;

import io.flutter.plugin.common.BasicMessageChannel;

public final class SwitchingResultHandler implements BasicMessageChannel.Reply {

    /**
     * 0–6 select FlutterConsentApi callbacks, 7–11 DownloadsApi2, 12–16
     * BelnoRenAnalyticsObserver, and 17 and above BelnoRenManagerObserver.
     */
    public final int kind;
    
    /**
     * Passed to whichever handler kind selects; this class does not call it itself.
     */
    public final Function1 callback;
    
    /**
     * Passed unchanged to every handler as its second argument.
     */
    public final String tag;

    /**
     * Constructor arguments arrive as tag, kind, callback, while the handlers receive callback,
     * tag, message; keep both orders straight when adding call sites.
     */
    public SwitchingResultHandler(
        String tag,
        int kind,
        Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public final void reply(Object message) {
        // Case numbers do not follow handler names: in DownloadsApi2, kind 8 calls
        // handleThirdReply and kind 9 calls handleSecondReply, so check the target method rather
        // than inferring it from the number.
        switch (kind) {
            case 0:
                    FlutterConsentApi.CallbackConsentStatus(callback, tag, message);
                break;
            case 1:
                    FlutterConsentApi.CallbackError(callback, tag, message);
                break;
            case 2:
                    FlutterConsentApi.CallbackAcceptAll(callback, tag, message);
                break;
            case 3:
                    FlutterConsentApi.CallbackConsent(callback, tag, message);
                break;
            case 4:
                    FlutterConsentApi.CallbackConsentRecord(callback, tag, message);
                break;
            case 5:
                    FlutterConsentApi.CallbackConsentAction(callback, tag, message);
                break;
            case 6:
                    FlutterConsentApi.CallbackUrl(callback, tag, message);
                break;
            case 7:
                    DownloadsApi2.handleFirstReply(callback, tag, message);
                break;
            case 8:
                    DownloadsApi2.handleThirdReply(callback, tag, message);
                break;
            case 9:
                    DownloadsApi2.handleSecondReply(callback, tag, message);
                break;
            case 10:
                    DownloadsApi2.handleFifthReply(callback, tag, message);
                break;
            case 11:
                    DownloadsApi2.handleFourthReply(callback, tag, message);
                break;
            case 12:
                    BelnoRenAnalyticsObserver.handleFifthReply(callback, tag, message);
                break;
            case 13:
                    BelnoRenAnalyticsObserver.handleSixthReply(callback, tag, message);
                break;
            case 14:
                    BelnoRenAnalyticsObserver.handleThirdReply(callback, tag, message);
                break;
            case 15:
                    BelnoRenAnalyticsObserver.handleFourthReply(callback, tag, message);
                break;
            case 16:
                    BelnoRenAnalyticsObserver.handleFirstReply(callback, tag, message);
                break;
            case 17:
                    BelnoRenManagerObserver.handleSeventhReply(callback, tag, message);
                break;
            case 18:
                    BelnoRenManagerObserver.handleSixthReply(callback, tag, message);
                break;
            case 19:
                    BelnoRenManagerObserver.handleFirstReply(callback, tag, message);
                break;
            case 20:
                    BelnoRenManagerObserver.handleThirdReply(callback, tag, message);
                break;
            case 21:
                    BelnoRenManagerObserver.handleFifthReply(callback, tag, message);
                break;
            // Kind 22 and above, and any negative kind, end up in BelnoRenManagerObserver's
            // handleFourthReply.
            default:
                    BelnoRenManagerObserver.handleFourthReply(callback, tag, message);
        }
    }
}
