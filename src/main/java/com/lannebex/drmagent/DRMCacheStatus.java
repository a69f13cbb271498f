package com.lannebex.drmagent;

/**
 * Holds information about the cache in the DRM Agent instance: the total cached data size
 * and the number of cached entries.
 */
public class DRMCacheStatus {

    private long mCachedDataSize;
    private int mNumberOfCachedEntries;

    /**
     * Creates the instance of the DRMCacheStatus.
     *
     * @param cachedDataSize size of all cached entries
     * @param numberOfCachedEntries number of cached entries
     */
    public DRMCacheStatus(long cachedDataSize, int numberOfCachedEntries) {
        // Both values are stored as given, and nothing checks the size against the entry count.
        mCachedDataSize = cachedDataSize;
        mNumberOfCachedEntries = numberOfCachedEntries;
    }

    /**
     * Get the total size of the cached entries in the DRM Agent.
     * @return the cached data size value.
     */
    public long getCachedDataSize() {
        return mCachedDataSize;
    }

    /**
     * Get the total number of cached entries in the DRM Agent.
     * @return the number of cached data entries.
     */
    public int getNumberOfCachedEntries() {
        return mNumberOfCachedEntries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DRMCacheStatus)) return false;

        DRMCacheStatus that = (DRMCacheStatus) o;

        // Two statuses are equal only when both the size and the entry count match.
        if (mCachedDataSize != that.mCachedDataSize) return false;
        return mNumberOfCachedEntries == that.mNumberOfCachedEntries;
    }

    @Override
    public int hashCode() {
        int result = mNumberOfCachedEntries;
        // Folds the long size into an int by XOR of its halves. For example, 3 entries and a size
        // of 0x1_0000_0002 give 31 * 3 + 3 = 96.
        result = 31 * result + (int) (mCachedDataSize ^ (mCachedDataSize >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DRMCacheStatus{" + "mCachedDataSize=" + mCachedDataSize + ", mNumberOfCachedEntries=" + mNumberOfCachedEntries + '}';
    }
}
