// Stand-in for the engine's forked media3 source of the media a bitrate is estimated for; stock media3 1.8.0 has none, so nothing implements it.
package androidx.media3.exoplayer.upstream;

/** The media a bitrate estimate is made for. */
public interface e_2 {
  /** Duration of the media in microseconds, or C.TIME_UNSET when unknown. */
  long b();
}
