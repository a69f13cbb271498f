/*
 * Adapts one stored object to many callback interfaces: each method casts the delegate to the type
 * it needs and forwards its arguments to that object or to a static helper receiving it, while
 * invoke hands the delegate to the listener it is given. X, c, d, handle, invoke and onComplete
 * switch on kind to pick both cast and target; the rest ignore kind. Both fields are fixed at
 * construction, so a delegate paired with the wrong kind or interface fails with
 * ClassCastException at the cast.
 */
package app.bridge;

import android.os.Bundle;
import android.view.Display;
import android.view.View;

import androidx.media3.common.L_2;
import androidx.media3.common.g0_2;
import androidx.media3.common.s0_2;
import androidx.media3.common.s_2;
import androidx.media3.common.util.u_2;
import androidx.media3.exoplayer.audio.o_2;
import androidx.media3.exoplayer.drm.p_2;
import androidx.media3.exoplayer.source.H_2;
import androidx.media3.exoplayer.trackselection.n_2;
import androidx.media3.exoplayer.trackselection.q_2;
import androidx.media3.extractor.mp4.i_2;
import androidx.media3.extractor.y_2;
import androidx.webkit.N_2;
import androidx.webkit.U_2;

import coil3.h_2;

import com.welravel.skystore.MainActivity;
import com.comcast.helio.drm.HelioDrmSessionManagerProvider;
import com.comcast.helio.subscription.EventSubscriptionManager;
import com.google.android.datatransport.g_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.k_2;
import com.google.android.gms.tasks.f_2;
import com.google.firebase.crashlytics.internal.common.J_2;
import com.google.firebase.crashlytics.internal.common.M_2;
import com.google.firebase.sessions.w_2;

import io.flutter.plugin.common.m_2;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import kotlin.properties.e_2;

import kotlinx.coroutines.x_2;

import okhttp3.D_2;
import okhttp3.F_2;

// Forwards each callback to the delegate selected by kind.
public final class DelegatingAdapter implements Stream.Factory, m_2.c_2, androidx.core.view.inputmethod.b_2.d_2, e_2, u_2.a_2, u_2.b_2,
        androidx.media3.exoplayer.audio.b_2.f_2, i_2, q_2.a_2, androidx.media3.exoplayer.video.i_2.b_2.a_2,
        androidx.media3.extractor.e_2.d_2, N_2.i_2, h_2.c_2, p_2.g_2, app.tracks.TrackIndex.Lookup, app.pending.Pending.Handler,
        com.google.android.gms.tasks.c_2, g_2, androidx.media3.exoplayer.offline.h_2.h_3,
        io.flutter.embedding.engine.systemchannels.d_2.a_2, f_2 {

  // Chooses which delegate type and call each callback uses.
  public final int kind;

  // The object calls are forwarded to; its runtime type depends on kind.
  public final Object delegate;

  /**
   * Stores both values as given with no check that they match; a wrong pairing only shows up when
   * a callback casts the delegate.
   */
  public DelegatingAdapter(Object delegate, int kind) {
    this.kind = kind;
    this.delegate = delegate;
  }

  @Override
  public Object X() {
    // Kinds 0x10 and 0x11 call an instance method on a persistence delegate; 0x12 and every
    // unlisted kind pass the delegate to a static method of its own class. For example, kind 0x11
    // returns d() of a persistence.c_2, while kind 0 falls to default and needs a k_2.
    switch (kind) {
      case 0x10:
        return ((com.google.android.datatransport.runtime.scheduling.persistence.d_2) this.delegate).H();
      case 0x11:
        return ((com.google.android.datatransport.runtime.scheduling.persistence.c_2) this.delegate).d();
      case 0x12:
        return com.google.android.datatransport.runtime.scheduling.jobscheduling.i_2.c((com.google.android.datatransport.runtime.scheduling.jobscheduling.i_2) this.delegate);
      default:
        return k_2.a((k_2) this.delegate);
    }
  }

  @Override
  public void a(androidx.media3.common.N_2 value) {
    ((H_2.a_2) this.delegate).F(value);
  }

  @Override
  public Object apply(Object input) {
    // The input must be a w_2; it is passed with the delegate to the static sessions g_2.b.
    return com.google.firebase.sessions.g_2.b((com.google.firebase.sessions.g_2) this.delegate, (w_2) input);
  }

  @Override
  public long b(long value) {
    return ((y_2) this.delegate).l(value);
  }

  @Override
  public Object c(com.google.android.gms.tasks.m_2 task) {
    Object target = this.delegate;
    // Kind 0x16 gives the task and the delegate to J_2.f; any other kind treats the delegate as a
    // CountDownLatch, ignores the task and returns null.
    switch (kind) {
      case 0x16:
        return J_2.f((J_2) target, task);
      default:
        {
          // Touches M_2 before releasing the latch.
          int c = M_2.c;
          ((CountDownLatch) target).countDown();
          return null;
        }
    }
  }

  @Override
  public void d(androidx.media3.exoplayer.audio.a_2 audio) {
    // Kind 0x07 forwards to k0 on an o_2 delegate; every other kind passes an
    // EventSubscriptionManager delegate and the audio value to ExoWrapper.attachAudio.
    switch (kind) {
      case 0x07:
        ((o_2) this.delegate).k0(audio);
        return;
      default:
        com.comcast.helio.player.wrappers.ExoWrapper.attachAudio((EventSubscriptionManager) this.delegate, audio);
        return;
    }
  }

  @Override
  public void handle(app.pending.Pending.Source source) {
    // Kind 0x14 needs a crashlytics b_2 delegate for b_2.f; all other kinds need a c_2 delegate,
    // routed through the static h_2.a.
    switch (kind) {
      case 0x14:
        com.google.firebase.crashlytics.internal.b_2.f((com.google.firebase.crashlytics.internal.b_2) this.delegate, source);
        return;
      default:
        com.google.firebase.crashlytics.internal.h_2.a((com.google.firebase.crashlytics.internal.c_2) this.delegate, source);
        return;
    }
  }

  @Override
  public boolean f(androidx.core.view.inputmethod.c_2 content, int flags, Bundle extras) {
    return androidx.core.view.inputmethod.b_2.a((View) this.delegate, content, flags, extras);
  }

  @Override
  public boolean contains(int first, int second, int third, int fourth) {
    return com.sky.core.player.sdk.downloads.DownloadTracks.containsTrackIndex((Map) this.delegate, first, second, third, fourth);
  }

  @Override
  public Object getValue(Object thisRef, kotlin.reflect.o_2 property) {
    return androidx.lifecycle.viewmodel.compose.g_2.d(this.delegate, thisRef, property);
  }

  @Override
  public void h(boolean enabled) {
    ((io.flutter.embedding.android.w_2.d_2.a_2) this.delegate).a(enabled);
  }

  @Override
  public androidx.media3.exoplayer.trackselection.k_2 i(androidx.media3.exoplayer.trackselection.k_2.a_2 definition) {
    return n_2.a_2.b((n_2.a_2) this.delegate, definition);
  }

  @Override
  public void invoke(Object value) {
    int kind = this.kind;
    // Here the argument is the listener and the delegate is the value sent to it, the reverse of
    // the other methods.
    L_2.g_2 listener = (L_2.g_2) value;
    // Kind 0x04 calls x1 with an s0_2 delegate; every other kind calls d0 with a C_2 delegate.
    switch (kind) {
      case 0x04:
        listener.x1((s0_2) this.delegate);
        return;
      default:
        listener.d0((androidx.media3.common.C_2) this.delegate);
        return;
    }
  }

  @Override
  public void j(Object listener, s_2 flags) {
    g0_2.d3((g0_2) this.delegate, (L_2.g_2) listener, flags);
  }

  @Override
  public void k(U_2 value) {
    // The delegate is cast to N_2.i_2, an interface this class also implements, so another
    // DelegatingAdapter can serve as the delegate here.
    N_2.c((N_2.i_2) this.delegate, value);
  }

  @Override
  public Stream newStream(F_2 request, StreamListener listener) {
    return Streams.create((D_2) this.delegate, request, listener);
  }

  @Override
  public void n(Display display) {
    androidx.media3.exoplayer.video.i_2.a((androidx.media3.exoplayer.video.i_2) this.delegate, display);
  }

  @Override
  public p_2 o(UUID uuid) {
    // The delegate must be the provider type named in the cast; uuid is forwarded to its static
    // getMediaDrm.
    return HelioDrmSessionManagerProvider.getMediaDrm((HelioDrmSessionManagerProvider) this.delegate, uuid);
  }

  @Override
  public void onComplete(com.google.android.gms.tasks.m_2 task) {
    // Kind 0x1b needs a firebase core g_2.g_3 delegate, kind 0x1c an m_2.d_2 result delegate, and
    // any other kind an x_2; each passes the task to a different static helper.
    switch (kind) {
      case 0x1b:
        io.flutter.plugins.firebase.core.d_2.C((io.flutter.plugins.firebase.core.g_2.g_3) this.delegate, task);
        return;
      case 0x1c:
        io.flutter.plugins.firebase.crashlytics.f_2.h((m_2.d_2) this.delegate, task);
        return;
      default:
        kotlinx.coroutines.tasks.b_2.b((x_2) this.delegate, task);
        return;
    }
  }

  @Override
  public void onMethodCall(io.flutter.plugin.common.l_2 call, m_2.d_2 result) {
    // The delegate must be the MainActivity; call and result go to its static onMethodCall, and
    // this adapter never answers result itself.
    MainActivity.onMethodCall((MainActivity) this.delegate, call, result);
  }

  @Override
  public h_2 p(coil3.request.f_2 request) {
    // The request is ignored: every call returns the delegate itself cast to h_2.
    return (h_2) this.delegate;
  }
}
