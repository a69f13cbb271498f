// Stand-in for the DRM agent library's DRMAgentInitializationData, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

/** What the native layer is initialised with. */
public final class DRMAgentInitializationData {
    public final AppInfo appInfo;
    public final String deviceInfo;
    public final String manufacturer;
    public final String model;
    public final String deviceIdentifier;
    public final int logLevel;
    public final byte[] runtimeActivationData;
    public final boolean pkiInstalled;
    public final int flags;
    public final boolean doNotInstallPKIFiles;
    public final RADInfo radInfo;
    public final CoreAgentInfo coreInfo;

    public DRMAgentInitializationData(AppInfo appInfo, String deviceInfo, String manufacturer, String model,
                                      String deviceIdentifier, int logLevel, byte[] runtimeActivationData,
                                      boolean pkiInstalled, int flags, boolean doNotInstallPKIFiles,
                                      RADInfo radInfo, CoreAgentInfo coreInfo) {
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
        this.manufacturer = manufacturer;
        this.model = model;
        this.deviceIdentifier = deviceIdentifier;
        this.logLevel = logLevel;
        this.runtimeActivationData = runtimeActivationData;
        this.pkiInstalled = pkiInstalled;
        this.flags = flags;
        this.doNotInstallPKIFiles = doNotInstallPKIFiles;
        this.radInfo = radInfo;
        this.coreInfo = coreInfo;
    }

    public static final class AppInfo {
        public final String filesDirectory;
        public final String libraryDirectory;
        public final String packageName;
        public final String apiVersion;
        public final int platformVersion;
        public final int targetSdkVersion;

        public AppInfo(String filesDirectory, String libraryDirectory, String packageName, String apiVersion,
                       int platformVersion, int targetSdkVersion) {
            this.filesDirectory = filesDirectory;
            this.libraryDirectory = libraryDirectory;
            this.packageName = packageName;
            this.apiVersion = apiVersion;
            this.platformVersion = platformVersion;
            this.targetSdkVersion = targetSdkVersion;
        }
    }
}
