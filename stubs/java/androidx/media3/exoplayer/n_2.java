// Stand-in for the engine's forked media3 constant playback speed policy; stock media3 1.8.0 has no speed policies.
package androidx.media3.exoplayer;

/** A speed policy that keeps normal speed whatever is buffered. */
public final class n_2 implements q0_2 {

  /** The policy's mode; the constant policy has only one. */
  public final int mode;

  public n_2(int mode) {
    this.mode = mode;
  }

  @Override
  public float a(long bufferedDurationUs) {
    return 1f;
  }
}
