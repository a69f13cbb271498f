/*
 * One Function1 class standing in for many one-argument functions: the kind chosen at construction
 * picks which static method invoke forwards its argument to, and invoke returns that method's
 * result unchanged. Most kinds cast the argument to f0_2 first; kind 19 casts to String, kinds 20
 * to 23 cast to D_2, and kind 24 and the default pass it uncast. A wrong argument type throws
 * ClassCastException at the cast, before the target runs. Because kind is final, one instance
 * always maps to the same target.
 */
package app.belnoren;

import functions.Function1;

import com.welravel.skystore.storecastapi.BelnorenPlugin;
import com.welravel.skystore.storecastapi.castchannel.BelnoRenChannel;
import com.welravel.skystore.storecastapi.listeners.BelnorenMediaRouterListener;
import com.welravel.skystore.storecastapi.listeners.BelnorenSessionManagerListener;
import com.welravel.skystore.storecastapi.utils.MessageBus;
import com.lorrefen.cmplibrary.data.network.model.optimized.includeData.IncludeDataKt;

import kotlin.f0_2;

import kotlinx.serialization.json.D_2;

public final class BelnorenDispatcher implements Function1 {

    /**
     * Fixed at construction; values 0 to 28 each pick one target, and every other value, negatives
     * included, falls to the default branch.
     */
    public final int kind;

    public BelnorenDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object p0) {
        // Example: new BelnorenDispatcher(19).invoke("x") returns
        // MessageBus.createListenerList("x"), while kind 40 sends its argument uncast to
        // acknowledgeCloseEventSubscription.
        switch (kind) {
            case 0: return BelnoRenChannel.acceptChannelCallbackUnit((f0_2) p0);
            case 1: return BelnorenMediaRouterListener.ignoreRouteRemovedCallback((f0_2) p0);
            case 2: return BelnorenMediaRouterListener.ignoreRouteAddedCallback0((f0_2) p0);
            case 3: return BelnorenMediaRouterListener.ignoreRouteAddedCallback1((f0_2) p0);
            case 4: return BelnorenSessionManagerListener.sessionStartingNoOp8((f0_2) p0);
            case 5: return BelnorenSessionManagerListener.sessionEndedNoOp2((f0_2) p0);
            case 6: return BelnorenSessionManagerListener.sessionEndedNoOp3((f0_2) p0);
            case 7: return BelnorenSessionManagerListener.sessionEndedNoOp4((f0_2) p0);
            case 8: return BelnorenSessionManagerListener.sessionEndedNoOp5((f0_2) p0);
            case 9: return BelnorenSessionManagerListener.sessionSuspendedNoOp9((f0_2) p0);
            case 10: return BelnorenSessionManagerListener.sessionResumeFailedNoOp10((f0_2) p0);
            case 11: return BelnorenSessionManagerListener.sessionResumeFailedNoOp11((f0_2) p0);
            case 12: return BelnorenSessionManagerListener.sessionResumedNoOp6((f0_2) p0);
            case 13: return BelnorenSessionManagerListener.sessionResumedNoOp7((f0_2) p0);
            case 14: return BelnorenSessionManagerListener.sessionStartedNoOp0((f0_2) p0);
            case 15: return BelnorenSessionManagerListener.sessionStartedNoOp1((f0_2) p0);
            case 16: return BelnorenSessionManagerListener.sessionStartFailedNoOp12((f0_2) p0);
            case 17: return BelnorenSessionManagerListener.sessionStartFailedNoOp13((f0_2) p0);
            case 18: return BelnorenSessionManagerListener.sessionResumingNoOp14((f0_2) p0);
            // Only this kind takes a String, so passing an f0_2 or a D_2 here throws
            // ClassCastException.
            case 19: return MessageBus.createListenerList((String) p0);
            // Kinds 20 to 23 share the D_2 cast but call different IncludeDataKt methods, in the
            // order c, d, b, a.
            case 20: return IncludeDataKt.c((D_2) p0);
            case 21: return IncludeDataKt.d((D_2) p0);
            case 22: return IncludeDataKt.b((D_2) p0);
            case 23: return IncludeDataKt.a((D_2) p0);
            // No cast, so any object, null included, reaches the target; a null argument on the
            // casting kinds also passes the cast as null.
            case 24: return BelnorenPlugin.acknowledgeCloseEventValue(p0);
            case 25: return BelnorenPlugin.acknowledgeCloseEventCallback((f0_2) p0);
            case 26: return BelnorenPlugin.acknowledgePlayPositionCallback((f0_2) p0);
            case 27: return BelnorenPlugin.acknowledgeInitialiseCallback((f0_2) p0);
            case 28: return BelnorenPlugin.acknowledgeLoadMediaCallback((f0_2) p0);
            // The catch-all branch, like kind 24, passes its argument without a cast.
            default: return BelnorenPlugin.acknowledgeCloseEventSubscription(p0);
        }
    }
}
