package com.lannebex.drmagent;

/**
 * Holds information about the version of the {@link DRMAgent} and the
 * date when this version was built.
 */
public class DRMAgentVersionInfo {

    private String mAPIVersion;
    private String mAPIBuildDate;

    /**
     * Both values are stored as given and may be null. equals and hashCode treat two null fields
     * as equal.
     */
    public DRMAgentVersionInfo(String apiVersion, String apiBuildDate) {
        mAPIVersion = apiVersion;
        mAPIBuildDate = apiBuildDate;
    }

    /**
     * Version of the API
     *
     * @return Version of the API
     */
    public String getAPIVersion() {
        return mAPIVersion;
    }

    /**
     * Date of the API build
     *
     * @return Date of the API build
     */
    public String getAPIBuildDate() {
        return mAPIBuildDate;
    }

    @Override
    public String toString() {
        return "DRMAgentVersionInfo{" + "mAPIBuildDate='" + mAPIBuildDate + '\'' + ", mAPIVersion='" + mAPIVersion + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DRMAgentVersionInfo)) return false;

        DRMAgentVersionInfo that = (DRMAgentVersionInfo) o;

        if (mAPIBuildDate != null ? !mAPIBuildDate.equals(that.mAPIBuildDate) : that.mAPIBuildDate != null)
            return false;
        return mAPIVersion != null ? mAPIVersion.equals(that.mAPIVersion) : that.mAPIVersion == null;
    }

    @Override
    public int hashCode() {
        // Combined as 31 * hash(version) + hash(buildDate), using 0 for a null field. For example,
        // hashes 2 and 5 give 31 * 2 + 5 = 67.
        int result = mAPIVersion != null ? mAPIVersion.hashCode() : 0;
        result = 31 * result + (mAPIBuildDate != null ? mAPIBuildDate.hashCode() : 0);
        return result;
    }
}
