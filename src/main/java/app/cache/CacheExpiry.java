package app.cache;

import java.util.Date;

public final class CacheExpiry {
    private final Date date;

    private CacheExpiry(Date date) {
        this.date = date;
    }

    /**
     * Creates a new {@link CacheExpiry} from a given offset from the current time.
     *
     * @param inMilliseconds The offset in milliseconds.
     * @return new {@link CacheExpiry} from the current time.
     */
    public static CacheExpiry fromNow(long inMilliseconds) {
        // The offset is added to the current time. For example, fromNow(60000) expires one minute
        // after the call, and a negative offset is already expired.
        return new CacheExpiry(
                new Date(System.currentTimeMillis() + inMilliseconds));
    }

    /**
     * Creates a new {@link CacheExpiry} at a given {@link Date}.
     *
     * @param date The date at which the cache should expire
     * @return new {@link CacheExpiry} at a given {@link Date}.
     */
    public static CacheExpiry at(Date date) {
        // The Date is stored without copying, so mutating it later moves the expiry. Passing null
        // behaves like never().
        return new CacheExpiry(date);
    }

    /**
     * Creates a new cache {@link CacheExpiry} which will indicate it is
     * never expired.
     *
     * @return new cache {@link CacheExpiry} which will indicate it is
     * never expired.
     */
    public static CacheExpiry never() {
        return new CacheExpiry(null);
    }

    /**
     * Gets the underlying date object used to calculate expiry.
     *
     * @return The date object used to calculate expiry or {@code null} if this
     * entry does not expire.
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * Indicates whether this cache entry is considered expired.
     *
     * @return {@code true} if this expiry indicates it is expired,
     * otherwise {@code false}
     */
    public boolean isExpired() {
        // A null date never expires. Otherwise the entry counts as expired from the exact expiry
        // millisecond onward, because the comparison is >=.
        return this.date != null && System.currentTimeMillis() >= this.date.getTime();
    }
}
