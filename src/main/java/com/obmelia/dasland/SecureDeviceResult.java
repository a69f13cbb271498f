/*
 * Turns the integer bitmask returned by the native root checks in Dasland into eight boolean
 * failure flags, one for each of bits 0 to 7. Equality, hashing, the text form and the overall
 * secure verdict are all computed from those eight flags alone, so two results built from
 * different integers compare equal when their low eight bits match. For example, 65 (bits 0 and 6)
 * sets mPropertyCheckFailed and mEmulatorCheckFailed, and isSecureDevice then returns false. The
 * SafetyNet outcome enum is nested here as well.
 */
package com.obmelia.dasland;

/**
 * Secure device check result definition.
 *
 */
public class SecureDeviceResult
{

	/**
	 * Content of the bit-wise result integer from JNI return values.
	 */

	// Possible failures reported by the native checks.
	private static final int JNI_ROOT_DETECTION_PROPERTY_CHECK_FAILED = 1 << 0;
	private static final int JNI_ROOT_DETECTION_FILE_SYSTEM_CHECK_FAILED = 1 << 1;
	private static final int JNI_ROOT_DETECTION_EXECUTABLE_CHECK_FAILED = 1 << 2;
	private static final int JNI_ROOT_DETECTION_DIRECTORY_PERMISSION_CHECK_FAILED = 1 << 3;
	private static final int JNI_ROOT_DETECTION_PACKAGES_AND_APKS_CHECK1_FAILED = 1 << 4;
	private static final int JNI_ROOT_DETECTION_RUNTIME_CHECK1_FAILED = 1 << 5;
	private static final int JNI_ROOT_DETECTION_EMULATOR_CHECK_FAILED = 1 << 6;
	private static final int JNI_ROOT_DETECTION_RUNTIME_CHECK2_FAILED = 1 << 7;

	/**
	 * Public, mutable and false by default; a flag set to true marks that the matching check
	 * failed.
	 */
	public boolean mPropertyCheckFailed;
	public boolean mFileSystemCheckFailed;
	public boolean mExecutableCheckFailed;
	public boolean mDirectoryPermissionCheckFailed;
	public boolean mPackagesAndApksCheck1Failed;
	public boolean mRuntimeCheck1Failed;
	public boolean mEmulatorCheckFailed;
	public boolean mRuntimeCheck2Failed;

	/**
	 * Leaves every flag false, so the result equals new SecureDeviceResult(0) and reports a secure
	 * device.
	 */
	public SecureDeviceResult()
	{

	}

	/**
	 * Each mask is tested independently, and bits 8 and above, including the sign bit, are
	 * ignored; for example, 36 (4 + 32) sets only mExecutableCheckFailed and mRuntimeCheck1Failed.
	 */
	public SecureDeviceResult( int jniDetectionResult )
	{
		if( (jniDetectionResult & JNI_ROOT_DETECTION_PROPERTY_CHECK_FAILED) != 0 )
		{
			mPropertyCheckFailed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_FILE_SYSTEM_CHECK_FAILED) != 0 )
		{
			mFileSystemCheckFailed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_EXECUTABLE_CHECK_FAILED) != 0 )
		{
			mExecutableCheckFailed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_DIRECTORY_PERMISSION_CHECK_FAILED) != 0 )
		{
			mDirectoryPermissionCheckFailed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_PACKAGES_AND_APKS_CHECK1_FAILED) != 0 )
		{
			mPackagesAndApksCheck1Failed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_RUNTIME_CHECK1_FAILED) != 0 )
		{
			mRuntimeCheck1Failed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_EMULATOR_CHECK_FAILED) != 0 )
		{
			mEmulatorCheckFailed = true;
		}
		if( (jniDetectionResult & JNI_ROOT_DETECTION_RUNTIME_CHECK2_FAILED) != 0 )
		{
			mRuntimeCheck2Failed = true;
		}
	}

	/**
	 * Compares all eight flags, though not in declaration order; because the test is instanceof, a
	 * subclass instance can compare equal to a base instance.
	 */
	@Override
	public boolean equals( Object aObj )
	{
		if( this == aObj )
		{
			return true;
		}

		if( !(aObj instanceof SecureDeviceResult) )
		{
			return false;
		}

		SecureDeviceResult otherObj = (SecureDeviceResult)aObj;
		if( this.mPropertyCheckFailed != otherObj.mPropertyCheckFailed )
		{
			return false;
		}
		if( this.mFileSystemCheckFailed != otherObj.mFileSystemCheckFailed )
		{
			return false;
		}
		if( this.mExecutableCheckFailed != otherObj.mExecutableCheckFailed )
		{
			return false;
		}
		if( this.mDirectoryPermissionCheckFailed != otherObj.mDirectoryPermissionCheckFailed )
		{
			return false;
		}
		if( this.mRuntimeCheck1Failed != otherObj.mRuntimeCheck1Failed )
		{
			return false;
		}
		if( this.mPackagesAndApksCheck1Failed != otherObj.mPackagesAndApksCheck1Failed )
		{
			return false;
		}
		if( this.mEmulatorCheckFailed != otherObj.mEmulatorCheckFailed )
		{
			return false;
		}
		if( this.mRuntimeCheck2Failed != otherObj.mRuntimeCheck2Failed )
		{
			return false;
		}

		return true;
	}

	/**
	 * Folds the eight flags in declaration order with multiplier 31, which keeps it consistent
	 * with equals; only mRuntimeCheck2Failed set gives 1, and only mPropertyCheckFailed set gives
	 * 31^7.
	 */
	@Override
	public int hashCode()
	{
		int result = (mPropertyCheckFailed ? 1 : 0);
		result = 31 * result + (mFileSystemCheckFailed ? 1 : 0);
		result = 31 * result + (mExecutableCheckFailed ? 1 : 0);
		result = 31 * result + (mDirectoryPermissionCheckFailed ? 1 : 0);
		result = 31 * result + (mPackagesAndApksCheck1Failed ? 1 : 0);
		result = 31 * result + (mRuntimeCheck1Failed ? 1 : 0);
		result = 31 * result + (mEmulatorCheckFailed ? 1 : 0);
		result = 31 * result + (mRuntimeCheck2Failed ? 1 : 0);
		return result;
	}

	public boolean isSecureDevice()
	{
		// True only when every flag is false; the non-short-circuit OR gives the same answer as ||
		// because every operand is a plain boolean.
		return !(mPropertyCheckFailed | mFileSystemCheckFailed | mExecutableCheckFailed | mDirectoryPermissionCheckFailed |
				mPackagesAndApksCheck1Failed | mRuntimeCheck1Failed | mEmulatorCheckFailed | mRuntimeCheck2Failed);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "SecureDeviceResult: " );

		sb.append( "{mPropertyCheckFailed=" ).append( mPropertyCheckFailed ).append( ", " );
		sb.append( "mFileSystemCheckFailed=" ).append( mFileSystemCheckFailed ).append( ", " );
		sb.append( "mExecutableCheckFailed=" ).append( mExecutableCheckFailed ).append( ", " );
		sb.append( "mDirectoryPermissionCheckFailed=" ).append( mDirectoryPermissionCheckFailed ).append( ", " );
		sb.append( "mPackagesAndApksCheck1Failed=" ).append( mPackagesAndApksCheck1Failed ).append( ", " );
		sb.append( "mRuntimeCheck1Failed=" ).append( mRuntimeCheck1Failed ).append( ", " );
		sb.append( "mEmulatorCheckFailed=" ).append( mEmulatorCheckFailed ).append( ", " );
		sb.append( "mRuntimeCheck2Failed=" ).append( mRuntimeCheck2Failed ).append( "}" );

		return sb.toString();
	}

	/**
	 * Enum value for result of Google SafetyNet Attestation check.
	 *
	 */
	public enum SafetyNetCheckResult
	{
		/**
		 * SafetyNet Attestation check not performed, Google Play services unavailable
		 */
		UNKNOWN,
		/**
		 * Device attested as compatible
		 */
		SECURE,
		/**
		 * Device not attested as compatible
		 */
		INSECURE,
	}


}
