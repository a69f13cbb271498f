/*
 * Carries developer diagnostics as plain strings: app and API versions, device details, user
 * profile, configuration values and a label version. Instances are either assembled with the
 * nested Builder, obtained from anDevInfo and finished with build, or rebuilt from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must handle the nineteen fields in one
 * fixed order, because a Parcel stores values by position and not by name. Nothing validates or
 * defaults a value, so any field may be null.
 */
package com.welravel.skystore.core.phenix.devtools.info;

import android.os.Parcel;
import android.os.Parcelable;

public class DevInfo implements Parcelable {

    private String appVersion;
    private String apiVersion;
    private String apiReleaseDate;
    private String apiEnvironment;
    private String deviceId;
    private String deviceHardware;
    /**
     * Builder has no deviceIp setter, so only the Parcel constructor fills this field; instances
     * made with build leave it null.
     */
    private String deviceIp;
    private String deviceUserAgent;
    private String deviceStatus;
    private String userProfileUsername;
    private String userProfileEmail;
    private String userProfileId;
    private String userOutOfLocale;
    private String configApiKey;
    private String configBaseUrl;
    private String configShopName;
    private String configShopKey;
    private String configSkyIdUrl;
    private String labelVersion;

    /**
     * Copies each builder value; unlike the Parcel path, the order of these assignments does not
     * matter.
     */
    private DevInfo(Builder builder) {
        appVersion = builder.appVersion;
        apiVersion = builder.apiVersion;
        apiReleaseDate = builder.apiReleaseDate;
        apiEnvironment = builder.apiEnvironment;
        deviceId = builder.deviceId;
        deviceHardware = builder.deviceHardware;
        deviceUserAgent = builder.deviceUserAgent;
        deviceStatus = builder.deviceStatus;
        userProfileId = builder.userProfileId;
        userProfileUsername = builder.userProfileUsername;
        userProfileEmail = builder.userProfileEmail;
        userOutOfLocale = builder.userOutOfLocale;
        configShopName = builder.configShopName;
        configApiKey = builder.configApiKey;
        configBaseUrl = builder.configBaseUrl;
        configShopKey = builder.configShopKey;
        configSkyIdUrl = builder.configSkyIdUrl;
        labelVersion = builder.labelVersion;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on one side only shifts every later value into the wrong field; for example, reading
     * deviceUserAgent before deviceIp here would put the IP string into deviceUserAgent.
     */
    public DevInfo(Parcel in) {
        appVersion = in.readString();
        apiVersion = in.readString();
        apiReleaseDate = in.readString();
        apiEnvironment = in.readString();
        deviceId = in.readString();
        deviceHardware = in.readString();
        deviceIp = in.readString();
        deviceUserAgent = in.readString();
        deviceStatus = in.readString();
        userProfileId = in.readString();
        userProfileUsername = in.readString();
        userProfileEmail = in.readString();
        userOutOfLocale = in.readString();
        configApiKey = in.readString();
        configBaseUrl = in.readString();
        configShopName = in.readString();
        configShopKey = in.readString();
        configSkyIdUrl = in.readString();
        labelVersion = in.readString();
    }

    /**
     * Getters return the stored references unchanged, so callers must handle null for any field
     * that was never set.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * The build-date getter and the builder's apiBuildDate setter both map to apiReleaseDate;
     * there is no separate build-date field.
     */
    public String getApiBuildDate() {
        return apiReleaseDate;
    }

    public String getApiEnvironment() {
        return apiEnvironment;
    }

    public String getDeviceId () {
        return deviceId;
    }

    public String getDeviceHardware() {
        return deviceHardware;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceUserAgent() {
        return deviceUserAgent;
    }

    public String getDeviceStatus(){
        return deviceStatus;
    }

    public String getUserProfileUsername() {
        return userProfileUsername;
    }

    public String getUserProfileEmail() {
        return userProfileEmail;
    }

    public String getUserProfileId() {
        return userProfileId;
    }

    public String getUserOutOfLocale() {
        return userOutOfLocale;
    }

    public String getConfigApiKey() {
        return configApiKey;
    }

    public String getConfigBaseUrl() {
        return configBaseUrl;
    }

    public String getConfigShopName() {
        return configShopName;
    }

    public String getConfigShopKey() {
        return configShopKey;
    }

    public String getConfigSkyIdUrl() {
        return configSkyIdUrl;
    }

    public String getLabelVersion() {
        return labelVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersion);
        dest.writeString(apiVersion);
        dest.writeString(apiReleaseDate);
        dest.writeString(apiEnvironment);
        dest.writeString(deviceId);
        dest.writeString(deviceHardware);
        dest.writeString(deviceIp);
        dest.writeString(deviceUserAgent);
        dest.writeString(deviceStatus);
        dest.writeString(userProfileId);
        dest.writeString(userProfileUsername);
        dest.writeString(userProfileEmail);
        dest.writeString(userOutOfLocale);
        dest.writeString(configApiKey);
        dest.writeString(configBaseUrl);
        dest.writeString(configShopName);
        dest.writeString(configShopKey);
        dest.writeString(configSkyIdUrl);
        dest.writeString(labelVersion);
    }

    /**
     * Required by Parcelable so the framework can rebuild DevInfo objects and arrays, for example
     * from an Intent extra or a Bundle.
     */
    public static final Creator<DevInfo> CREATOR = new Creator<DevInfo>() {
        @Override
        public DevInfo createFromParcel(Parcel in) {
            // Delegates to the public Parcel constructor, which does the positional reads.
            return new DevInfo(in);
        }

        @Override
        public DevInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new DevInfo[size];
        }
    };

    @Override
    public String toString() {
        // Lists all nineteen fields by name in declaration order, not Parcel order, and prints
        // unset fields as the text null.
        return "DevInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", apiReleaseDate='" + apiReleaseDate + '\'' +
                ", apiEnvironment='" + apiEnvironment + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceHardware='" + deviceHardware + '\'' +
                ", deviceIp='" + deviceIp + '\'' +
                ", deviceUserAgent='" + deviceUserAgent + '\'' +
                ", deviceStatus='" + deviceStatus + '\'' +
                ", userProfileUsername='" + userProfileUsername + '\'' +
                ", userProfileEmail='" + userProfileEmail + '\'' +
                ", userProfileId='" + userProfileId + '\'' +
                ", userOutOfLocale='" + userOutOfLocale + '\'' +
                ", configApiKey='" + configApiKey + '\'' +
                ", configBaseUrl='" + configBaseUrl + '\'' +
                ", configShopName='" + configShopName + '\'' +
                ", configShopKey='" + configShopKey + '\'' +
                ", configSkyIdUrl='" + configSkyIdUrl + '\'' +
                ", labelVersion='" + labelVersion + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each setter stores its value and returns this builder, so calls can be chained in any order,
     * and unset fields stay null. A DevInfo takes the builder's values at build time, so later
     * setter calls do not change instances already built.
     */
    public static final class Builder {

        private String appVersion;
        private String apiVersion;
        private String apiReleaseDate;
        private String apiEnvironment;
        private String deviceId;
        private String deviceHardware;
        private String deviceUserAgent;
        private String deviceStatus;
        private String userProfileUsername;
        private String userProfileEmail;
        private String userProfileId;
        private String userOutOfLocale;
        private String configApiKey;
        private String configBaseUrl;
        private String configShopName;
        private String configShopKey;
        private String configSkyIdUrl;
        private String labelVersion;

        /**
         * Calling a setter again overwrites the earlier value, so only the last argument is kept.
         */
        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * Named for the build date but stores apiReleaseDate, which is read back through
         * getApiBuildDate.
         */
        public Builder apiBuildDate(String apiBuildDate) {
            this.apiReleaseDate = apiBuildDate;
            return this;
        }

        public Builder apiEnvironment(String apiEnvironment) {
            this.apiEnvironment = apiEnvironment;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder deviceHardware(String deviceHardware) {
            this.deviceHardware = deviceHardware;
            return this;
        }

        public Builder deviceUserAgent(String deviceUserAgent) {
            this.deviceUserAgent = deviceUserAgent;
            return this;
        }

        public Builder userProfileEmail(String userProfileEmail) {
            this.userProfileEmail = userProfileEmail;
            return this;
        }

        public Builder deviceStatus(String deviceStatus){
            this.deviceStatus = deviceStatus;
            return this;
        }

        public Builder userProfileId(String userProfileId) {
            this.userProfileId = userProfileId;
            return this;
        }

        public Builder userProfileUsername(String userProfileUsername) {
            this.userProfileUsername = userProfileUsername;
            return this;
        }

        public Builder userOutOfLocale(String userOutOfLocale) {
            this.userOutOfLocale = userOutOfLocale;
            return this;
        }

        public Builder configApiKey(String configApiKey) {
            this.configApiKey = configApiKey;
            return this;
        }

        public Builder configShopName(String configShopName) {
            this.configShopName = configShopName;
            return this;
        }

        public Builder configBaseUrl(String configBaseUrl) {
            this.configBaseUrl = configBaseUrl;
            return this;
        }

        public Builder configShopKey(String configShopKey) {
            this.configShopKey = configShopKey;
            return this;
        }

        public Builder configSkyIdUrl(String configSkyIdUrl) {
            this.configSkyIdUrl = configSkyIdUrl;
            return this;
        }

        public Builder labelVersion(String labelVersion) {
            this.labelVersion = labelVersion;
            return this;
        }

        /**
         * Static entry point equivalent to new Builder(), typically used as
         * anDevInfo().appVersion(...).build().
         */
        public static Builder anDevInfo() {
            return new Builder();
        }

        /**
         * Each call creates a new DevInfo from the builder's current values.
         */
        public DevInfo build() {
            return new DevInfo(this);
        }
    }
}
