// Stand-in for the engine's forked media3 ProducerReferenceTime (a DASH/CMAF 'prft' box); stock media3 1.8.0 has no such type.
package androidx.media3.common;

/** A producer reference time: an NTP timestamp paired with a media time of one track. */
public final class N_2 {

  /** The NTP timestamp: whole seconds in the upper 32 bits, the binary fraction in the lower. */
  public final long b;

  /** The media time the timestamp refers to, in {@link #d} units. */
  public final long c;

  /** The timescale of {@link #c}, in units per second. */
  public final long d;

  /** The reference flags; 0 is an encoder-input reference. */
  public final int e;

  /** The format of the track the box belongs to. */
  public final Format f;

  public N_2(long b, long c, long d, int e, Format f) {
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
  }
}
