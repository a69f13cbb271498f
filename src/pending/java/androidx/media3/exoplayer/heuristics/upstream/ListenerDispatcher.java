/*
 * Routes each network type change to one of three handlers, chosen by the type code given at
 * construction. Codes 0 and 1 pick specific handlers, and any other value falls to the third.
 * target is cast to the class that code expects, so a mismatched pair throws ClassCastException
 * when an event arrives.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.upstream.n_2;
import androidx.media3.exoplayer.upstream.experimental.d_2;

/** Forwards network type changes to a target, chosen by {@code type}. */
public final class ListenerDispatcher implements NetworkTypeObserver.Listener {

  public final int type;
  public final Object target;

  public ListenerDispatcher(Object target, int type) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onNetworkTypeChanged(int networkType) {
    switch (type) {
      case 0:
        ContentPlayer.dispatchEvent((ContentPlayer) target, networkType);
        return;
      case 1:
        n_2.j((n_2) target, networkType);
        return;
      default:
        d_2.j((d_2) target, networkType);
        return;
    }
  }
}
