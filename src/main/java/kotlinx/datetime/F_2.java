/*
 * TemporalQuery that pulls a ZoneOffset from any temporal object; ZoneOffset.from throws
 * DateTimeException when the temporal has no offset.
 */
package kotlinx.datetime;

import java.time.ZoneOffset;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQuery;

public final class F_2 implements TemporalQuery {
    @Override // java.time.temporal.TemporalQuery
    public final Object queryFrom(TemporalAccessor temporal) {
        return ZoneOffset.from(temporal);
    }
}
