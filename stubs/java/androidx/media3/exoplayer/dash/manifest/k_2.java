// Stand-in for the engine's forked media3 helper that reaches the DASH segment bases' package-private fields (stock media3 1.8.0 has no such helper).
package androidx.media3.exoplayer.dash.manifest;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads the fields a segment base is built from, and writes the final ones through the fields the
 * caller looked up.
 */
public final class k_2 {

  private k_2() {}

  /** The start of a timeline element, in milliseconds on the base's timescale. */
  public static long p(SegmentBase.SegmentTimelineElement element, SegmentBase.MultiSegmentBase base) {
    return Util.scaleLargeTimestamp(element.startTime, C.MILLIS_PER_SECOND, base.timescale);
  }

  /** The duration of a timeline element, in milliseconds on the base's timescale. */
  public static long c(SegmentBase.SegmentTimelineElement element, SegmentBase.MultiSegmentBase base) {
    return Util.scaleLargeTimestamp(element.duration, C.MILLIS_PER_SECOND, base.timescale);
  }

  public static List<SegmentBase.SegmentTimelineElement> k(SegmentBase.MultiSegmentBase base) {
    return base.segmentTimeline;
  }

  public static RangedUri e(SegmentBase base) {
    return base.initialization;
  }

  public static long r(SegmentBase base) {
    return base.timescale;
  }

  public static long j(SegmentBase base) {
    return base.presentationTimeOffset;
  }

  public static long n(SegmentBase.MultiSegmentBase base) {
    return base.startNumber;
  }

  public static long duration(SegmentBase.MultiSegmentBase base) {
    return base.duration;
  }

  public static long d(SegmentBase.SegmentTemplate template) {
    return template.endNumber;
  }

  public static UrlTemplate f(SegmentBase.SegmentTemplate template) {
    return template.initializationTemplate;
  }

  public static UrlTemplate h(SegmentBase.SegmentTemplate template) {
    return template.mediaTemplate;
  }

  public static List<RangedUri> g(SegmentBase.SegmentList list) {
    return list.mediaSegments;
  }

  public static long a(SegmentBase.MultiSegmentBase base, Field field) {
    return readLong(base, field);
  }

  public static long q(SegmentBase.MultiSegmentBase base, Field field) {
    return readLong(base, field);
  }

  public static long i(SegmentBase.MultiSegmentBase base, Field field) {
    return readLong(base, field);
  }

  public static void m(SegmentBase.MultiSegmentBase base, Field field, long value) {
    write(base, field, value);
  }

  public static void l(
      SegmentBase.MultiSegmentBase base, Field field, List<SegmentBase.SegmentTimelineElement> value) {
    write(base, field, value);
  }

  private static long readLong(Object target, Field field) {
    try {
      return field.getLong(target);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void write(Object target, Field field, Object value) {
    try {
      field.set(target, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
