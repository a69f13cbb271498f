// Stand-in for the statistics of the engine's forked media3 disk-backed allocator; stock media3 1.8.0 has no such allocator, so nothing implements it.
package androidx.media3.exoplayer.upstream;

/** An allocator that also reports its memory and disk cache use and its read/write throughput. */
public interface g_2 extends Allocator {
  /** Bytes allocated in all. */
  int k();
  /** Bytes reserved. */
  int p();
  /** Size of the cache in bytes. */
  int n();
  /** Bytes held in memory. */
  int o();
  /** Bytes held in the disk cache. */
  int j();
  /** Network reads: bytes, count and Mbps. */
  long m();
  long d();
  long l();
  /** Storage writes: bytes, count and Mbps. */
  long c();
  long e();
  long a();
}
