// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public class SecureDeviceResult {

    public enum SafetyNetCheckResult {
        SECURE,
        INSECURE
    }

    public boolean mPropertyCheckFailed;
    public boolean mFileSystemCheckFailed;
    public boolean mExecutableCheckFailed;
    public boolean mDirectoryPermissionCheckFailed;
    public boolean mPackagesAndApksCheck1Failed;
    public boolean mRuntimeCheck1Failed;
    public boolean mRuntimeCheck2Failed;
    public boolean mEmulatorCheckFailed;
    public SafetyNetCheckResult mSafetyNetCheckStatus;
    public byte[] mRootCheckReport;

    public SecureDeviceResult() {
    }

    /** True when none of the checks failed and the SafetyNet status, if any, is not INSECURE. */
    public boolean isSecureDevice() {
        return !(mPropertyCheckFailed || mFileSystemCheckFailed || mExecutableCheckFailed
                || mDirectoryPermissionCheckFailed || mPackagesAndApksCheck1Failed
                || mRuntimeCheck1Failed || mRuntimeCheck2Failed || mEmulatorCheckFailed
                || mSafetyNetCheckStatus == SafetyNetCheckResult.INSECURE);
    }
}
