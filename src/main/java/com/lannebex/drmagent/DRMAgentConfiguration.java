package com.lannebex.drmagent;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration for the {@link DRMAgent} engine.
 * It holds the HTTPConnectionHelper (through the {@link HTTPConnectionHelper} interface), the User agent
 * used for HTTP communication, the HTTP connection global Timeout (in seconds), the HTTP connection Data
 * Timeout (in seconds), the content cache path (absolute or relative), a trust-all SSL Certificates boolean value,
 * the current device properties (through the {@link DRMAgentConfiguration#setDeviceProperties(Map)} method),
 * the join domain friendly name, the offline mode flag, the analytics parameters
 * and an "acceptUnsupportedByteRangeServers" flag for HTTP servers that claim they
 * support byte-ranges but actually don't.
 */

public class DRMAgentConfiguration {

    /**
     * The Default HTTP connection timeout (in seconds).
     */
    public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 15;

    /**
     * The Default HTTP connection Data timeout (in seconds).
     */
    public static final int DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT = 15;

    /**
     * The analytics URL and subscriber ID are set together, only through setAnalytics, and both
     * start as null.
     */
    private String _analyticsServerURL;
    private String _analyticsSubscriberID;
    /**
     * Stays null until a helper is set. It takes part in equals and hashCode through the helper's
     * own equals and hashCode.
     */
    private HTTPConnectionHelper _httpConnectionHelper;
    private String _userAgent;
    /**
     * Setting this also clears _contentCachePath. Setting the absolute path does not clear this
     * one.
     */
    private String _relativeCachePath;
    /**
     * Both timeouts start at 15 seconds. Their setters store any int as given, with no range
     * check.
     */
    private int _httpConnectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT;
    private int _httpConnectionDataTimeout = DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT;
    private boolean _httpsTrustAllSSLCertificates = false;
    /**
     * By default, a repeated identical error within 3 seconds is treated as the same error.
     */
    private int _numSecondsToIgnoreSameError = 3;
    /**
     * Defaults to true. It takes part in equals, hashCode and toString like the other flags.
     */
    private boolean _ignoreMimetypeValidationErrors = true;
    private String _contentCachePath;
    private String _joinDomainFriendlyName;
    /**
     * Null until it is set or first read. getDeviceProperties replaces null with an empty map.
     */
    private Map<String, Object> _deviceProperties;

    private boolean _offlineMode = false;

    private boolean _acceptUnsupportedByteRangeServers  = false;

    /**
     * @return Get the HTTP connection Data Timeout timer (in seconds) value.
     */
    public int getHttpConnectionDataTimeout() {
        return _httpConnectionDataTimeout;
    }

    /**
     * Set the HTTP Data Timeout time value (in seconds).
     *
     * @param httpConnectionDataTimeout The HTTP connection Data Timeout (in seconds).
     */
    public void setHttpConnectionDataTimeout(int httpConnectionDataTimeout) {
        _httpConnectionDataTimeout = httpConnectionDataTimeout;
    }

    /**
     * In case this is an HTTPS connection, it will return if ALL SSL Certificates are trusted or not.
     *
     * @return True if it will trust all SSL certificates, even the untrusted ones, false otherwise.
     */
    public boolean isHttpsTrustAllSSLCertificates() {
        return _httpsTrustAllSSLCertificates;
    }

    /**
     * Set if the HTTP client will trust ALL the SSL certificates (even if they are untrusted)
     * or only the trusted SSL Certificate Authorities.
     *
     * @param httpsTrustAllSSLCertificates True if it should trust all SSL certificates, false otherwise.
     */
    public void setHttpsTrustAllSSLCertificates(boolean httpsTrustAllSSLCertificates) {
        _httpsTrustAllSSLCertificates = httpsTrustAllSSLCertificates;
    }

    /**
     * @return Get the HTTP Connection Timeout value.
     */
    public int getHttpConnectionTimeout() {
        return _httpConnectionTimeout;
    }

    /**
     * Set the HTTP Timeout time value (in seconds).
     *
     * @param httpConnectionTimeout The HTTP connection Timeout (in seconds).
     */
    public void setHttpConnectionTimeout(int httpConnectionTimeout) {
        _httpConnectionTimeout = httpConnectionTimeout;
    }

    /**
     * @return Get the custom User Agent. The return could be null if
     * no custom User Agent was previously set by the user.
     *
     * @see DRMAgentConfiguration#setUserAgent(String)
     */
    public String getUserAgent() {
        return _userAgent;
    }

    /**
     * Set a custom User Agent (optional).
     *
     * @param userAgent The custom User Agent that will be used during the HTTP communication.
     */
    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    /**
     * Gets the HTTPConnectionHelper instance set by the user of the SDK.
     * @return HTTPConnectionHelper used for making the HTTP(S) requests.
     */
    public HTTPConnectionHelper getHttpConnectionHelper() {
        return _httpConnectionHelper;
    }

    /**
     * Allows to set a concrete HTTPConnectionHelper implementation
     * which will make the HTTP TX operations for the DRM agent.
     *
     * @param httpConnectionHelper The HTTPConnectionHelper implementation.
     */
    public void setHttpConnectionHelper(HTTPConnectionHelper httpConnectionHelper) {
        _httpConnectionHelper = httpConnectionHelper;
    }

    /**
     * Get the absolute cache path where the encrypted content will be stored.
     *
     * @return Absolute cache Path.
     */
    @Deprecated
    public String getContentCachePath() {
        // The warning is logged on every call, not once, so frequent reads repeat it in the log.
        Log.w("DRMAgentConfiguration",
            "Please, consider using setContentRelativeCachePath()/getContentRelativeCachePath() methods instead of " +
            "setContentCachePath()/getContentCachePath() if you are targeting SDK level 29 or higher.");

        return _contentCachePath;
    }

    /**
     * Set the cache absolute path where the encrypted content will be stored.
     *
     * @param contentCachePath The cache absolute path where the encrypted content will be stored.
     * @deprecated {@link DRMAgentConfiguration#setContentRelativeCachePath(String)} method should be used to
     * set a relative cache path when targeting SDK 29 or higher.
     */
    @Deprecated
    public void setContentCachePath(String contentCachePath) {
        Log.w("DRMAgentConfiguration",
            "Please, consider using setContentRelativeCachePath()/getContentRelativeCachePath() methods instead of " +
            "setContentCachePath()/getContentCachePath() if you are targeting SDK level 29 or higher.");

        _contentCachePath = contentCachePath;
    }

    /**
     * Set the cache subfolder name where the encrypted content will be stored.
     * This clears any absolute cache path previously set.
     *
     * @param relativeCachePath - cache subfolder name where the encrypted content will be stored.
     */
    public void setContentRelativeCachePath(String relativeCachePath) {
        _relativeCachePath = relativeCachePath;
        // A later setContentCachePath call does not clear the relative path, so both can be set at
        // the same time.
        _contentCachePath = null; // absolute path is useless now
    }

    /**
     * Get the cache subfolder name where the encrypted content will be stored.
     *
     * @return Cache subfolder name.
     */
    public String getContentRelativeCachePath() {
        return _relativeCachePath;
    }

    /**
     * Time window (in seconds) in which the same HTTP error is considered as repeated.
     *
     * @return Time window (in seconds) to consider same errors as repeated.
     */
    public int getNumSecondsToIgnoreSameError() {
        return _numSecondsToIgnoreSameError;
    }

    /**
     * Time window (in seconds) to consider same errors as repeated.
     *
     * @see DRMAgentConfiguration#getNumSecondsToIgnoreSameError()
     *
     * @param numSecondsToIgnoreSameError Time window (in seconds) to consider same errors as repeated.
     */
    public void setNumSecondsToIgnoreSameError(int numSecondsToIgnoreSameError) {
        _numSecondsToIgnoreSameError = numSecondsToIgnoreSameError;
    }

    /**
     * Get the join domain friendly name.
     *
     * @return friendly name.
     */
    public String getJoinDomainFriendlyName() {
        return _joinDomainFriendlyName;
    }

    /**
     * Set the join domain friendly name
     *
     * @param joinDomainFriendlyName The name to be used in order to join a domain.
     */
    public void setJoinDomainFriendlyName(String joinDomainFriendlyName) {
        _joinDomainFriendlyName = joinDomainFriendlyName;
    }

    /**
     * Get the current device properties in a Map object (String key - Object value relation).
     * The map is created empty on first access if none was set.
     *
     * @return Map with current device properties.
     */
    public Map<String, Object> getDeviceProperties() {
        // Creating the map here means a read can change equals and hashCode, because a null map is
        // not equal to an empty one.
        if (_deviceProperties == null) {
            _deviceProperties = new HashMap<>();
        }
        // Returns the stored map itself, so a caller can add or remove properties in place.
        return _deviceProperties;
    }

    /**
     * Set the current device properties in a Map object (String key - Object value relation).
     * A copy of the given map is stored.
     *
     * @param deviceProperties Map with device properties to be set.
     */
    public void setDeviceProperties(Map<String, Object> deviceProperties) {
        // Copies the entries, so later changes to the caller's map are not seen here. A null
        // argument throws NullPointerException from the HashMap copy constructor.
        _deviceProperties = new HashMap<>(deviceProperties);
    }

    /**
     * Sets whether HTTP servers that claim to support byte-ranges but don't actually
     * send byte-range data are accepted.
     *
     * @param acceptUnsupportedByteRangeServers True to accept such (unsupported) HTTP byte-range servers.
     */
    public void setAcceptUnsupportedByteRangeServers(boolean acceptUnsupportedByteRangeServers) {
        _acceptUnsupportedByteRangeServers = acceptUnsupportedByteRangeServers;
    }

    /**
     * @return True if HTTP servers that claim to support byte-ranges but don't actually
     * send byte-range data are accepted.
     */
    public boolean isAcceptUnsupportedByteRangeServers() {
        return _acceptUnsupportedByteRangeServers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DRMAgentConfiguration)) return false;

        DRMAgentConfiguration that = (DRMAgentConfiguration) o;

        // Every field compared here also feeds hashCode, so equal configurations hash alike. When
        // adding a field, update both methods together.
        if (_httpConnectionDataTimeout != that._httpConnectionDataTimeout) return false;
        if (_httpConnectionTimeout != that._httpConnectionTimeout) return false;
        if (_httpsTrustAllSSLCertificates != that._httpsTrustAllSSLCertificates) return false;
        if (_ignoreMimetypeValidationErrors != that._ignoreMimetypeValidationErrors) return false;
        if (_numSecondsToIgnoreSameError != that._numSecondsToIgnoreSameError) return false;
        if (_offlineMode != that._offlineMode) return false;
        // Object fields use a null-safe check: two nulls are equal, and null is never equal to a
        // non-null value.
        if (_contentCachePath != null ? !_contentCachePath.equals(that._contentCachePath) : that._contentCachePath != null)
            return false;
        if (_relativeCachePath != null ? !_relativeCachePath.equals(that._relativeCachePath) : that._relativeCachePath != null)
            return false;
        if (_deviceProperties != null ? !_deviceProperties.equals(that._deviceProperties) : that._deviceProperties != null)
            return false;
        // Whether two helpers are equal is decided by the helper's own equals method.
        if (_httpConnectionHelper != null ? !_httpConnectionHelper.equals(that._httpConnectionHelper) : that._httpConnectionHelper != null)
            return false;
        if (_joinDomainFriendlyName != null ? !_joinDomainFriendlyName.equals(that._joinDomainFriendlyName) : that._joinDomainFriendlyName != null)
            return false;
        if (_userAgent != null ? !_userAgent.equals(that._userAgent) : that._userAgent != null)
            return false;
        if (_acceptUnsupportedByteRangeServers != that._acceptUnsupportedByteRangeServers) return false;
        if (_analyticsServerURL != null ? !_analyticsServerURL.equals(that._analyticsServerURL) : that._analyticsServerURL != null)
            return false;
        return _analyticsSubscriberID != null ? _analyticsSubscriberID.equals(that._analyticsSubscriberID) : that._analyticsSubscriberID == null;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + fieldHash. Booleans add 1 or 0 and null
        // references add 0. For example, a result of 2 followed by a timeout of 15 gives 31 * 2 +
        // 15 = 77.
        int result = _httpConnectionHelper != null ? _httpConnectionHelper.hashCode() : 0;
        result = 31 * result + (_userAgent != null ? _userAgent.hashCode() : 0);
        result = 31 * result + _httpConnectionTimeout;
        result = 31 * result + _httpConnectionDataTimeout;
        result = 31 * result + (_httpsTrustAllSSLCertificates ? 1 : 0);
        result = 31 * result + _numSecondsToIgnoreSameError;
        result = 31 * result + (_ignoreMimetypeValidationErrors ? 1 : 0);
        result = 31 * result + (_contentCachePath != null ? _contentCachePath.hashCode() : 0);
        result = 31 * result + (_relativeCachePath != null ? _relativeCachePath.hashCode() : 0);
        result = 31 * result + (_joinDomainFriendlyName != null ? _joinDomainFriendlyName.hashCode() : 0);
        result = 31 * result + (_deviceProperties != null ? _deviceProperties.hashCode() : 0);
        result = 31 * result + (_offlineMode ? 1 : 0);
        result = 31 * result + (_acceptUnsupportedByteRangeServers ? 1 : 0);
        result = 31 * result + (_analyticsServerURL != null ? _analyticsServerURL.hashCode() : 0);
        result = 31 * result + (_analyticsSubscriberID != null ? _analyticsSubscriberID.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DRMAgentConfiguration{" +
            ", _httpConnectionHelper=" + _httpConnectionHelper +
            ", _userAgent='" + _userAgent + '\'' +
            ", _httpConnectionTimeout=" + _httpConnectionTimeout +
            ", _httpConnectionDataTimeout=" + _httpConnectionDataTimeout +
            ", _httpsTrustAllSSLCertificates=" + _httpsTrustAllSSLCertificates +
            ", _numSecondsToIgnoreSameError=" + _numSecondsToIgnoreSameError +
            ", _ignoreMimetypeValidationErrors=" + _ignoreMimetypeValidationErrors +
            ", _contentCachePath='" + _contentCachePath + '\'' +
            ", _joinDomainFriendlyName='" + _joinDomainFriendlyName + '\'' +
            ", _deviceProperties=" + _deviceProperties +
            ", _offlineMode=" + _offlineMode +
            ", _acceptUnsupportedByteRangeServers=" + _acceptUnsupportedByteRangeServers +
            ", _analyticsServerURL=" + _analyticsServerURL +
            ", _analyticsSubscriberID=" + _analyticsSubscriberID +
            '}';
    }

    /**
     * Sets offline (local playback) mode.
     * @param offlineMode Offline mode (true if enabled, false if disabled)
     */
    public void setOfflineMode(boolean offlineMode) {
        _offlineMode = offlineMode;
    }

    /**
     * Returns true if the local playback mode is enabled, false otherwise
     */
    public boolean isOfflineMode() {
        return _offlineMode;
    }

    /**
     * Sets parameters needed for usage data reporting feature.
     * @param analyticsServerURL Base URL for analytics server.
     * @param analyticsSubscriberID Unique identifier of subscriber in analytics server.
     */
    public void setAnalytics(String analyticsServerURL, String analyticsSubscriberID) {
        // Both values are replaced together. Passing null for both leaves neither set.
        _analyticsServerURL = analyticsServerURL;
        _analyticsSubscriberID = analyticsSubscriberID;
    }

    /**
     * Returns base URL for analytics server.
     */
    public String getAnalyticsServerURL() {
        return _analyticsServerURL;
    }

    /**
     * Returns Unique identifier of subscriber in analytics server.
     */
    public String getAnalyticsSubscriberID() {
        return _analyticsSubscriberID;
    }
}
