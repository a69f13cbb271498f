package com.obmelia.dasland;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obmelia.dasland.SecureDeviceResult.SafetyNetCheckResult;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Java entry point to the native device checks. The static block loads the JNI library before any
 * native method of this class can run.
 */
public class Dasland
{

	static
	{
		// Without this load, the first call to any native method below fails with
		// UnsatisfiedLinkError.
		DaslandNativeLibManager.loadLibrary();
	}

	private final Context mContext;

	public Dasland( Context aContext )
	{
		this( aContext, true );
	}

	public Dasland( Context aContext, boolean aEnableJniPersistentRootDetection )
	{
		// A null Context fails here with NullPointerException instead of reaching native code.
		mContext = Objects.requireNonNull( aContext, "Dasland: Context is null!" );
	}

	// Collect Report.
	private static native byte[] nativeReport( Context aContext );

	// Check device secure state natively, using a lookup table.
	private static native int nativeIsSecureDeviceWithLookup();

	// Native check if device is secure.
	private static native int nativeIsSecureDevice( Context aContext );

	// Native check if device is secure including a special random check.
	private static native int nativeIsSecureDeviceRandom( Context aContext );

	// Second part of SafetyNet check, native function
	private static native boolean nativeIsDeviceCompatible( byte[] aResponseBytes );

	// First part of SafetyNet check, native function
	private static native byte[] nativeGenerateNonce();

	// Version, native function
	private static native String nativeVersion();

	// Checks the JWS attestation result natively.
	private static boolean parseAttestResult( String aEncodeJws )
	{
		// Encodes the JWS with the platform default charset before the native layer checks it.
		byte[] data = aEncodeJws.getBytes();
		return nativeIsDeviceCompatible( data );
	}

	/**
	 * Package-private, and unlike the public checks it needs no Context.
	 */
	static SecureDeviceResult secureDeviceCheckWithLookup()
	{
		return new SecureDeviceResult( nativeIsSecureDeviceWithLookup() );
	}

	/**
	 * Collect the native device report.
	 *
	 * @return the report produced by the native layer
	 */
	public byte[] collectReport()
	{
		return nativeReport( mContext );
	}

	/**
	 * Perform SafetyNet check.
	 *
	 * <p> The component uses {@link com.google.android.gms.safetynet.SafetyNet#getClient(Context) SafetyNet.getClient(Context)}
	 * to perform the check and blocks until the attestation has completed.</p>
	 *
	 * @param apiKey SafetyNet API key
	 * @return SafetyNetCheckResult, UNKNOWN if Google Play services are not available
	 */
	public SafetyNetCheckResult safetyNetCheck( String apiKey ) throws Exception
	{
		GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
		int playServiceState = googleApi.isGooglePlayServicesAvailable( mContext );
		// Any state other than SUCCESS returns UNKNOWN without generating a nonce or contacting
		// SafetyNet.
		if( playServiceState != ConnectionResult.SUCCESS )
		{
			return SafetyNetCheckResult.UNKNOWN;
		}

		byte[] nonce = nativeGenerateNonce();
		// Count 1: only the single onComplete call releases the waiting caller.
		CountDownLatch latch = new CountDownLatch( 1 );
		AttestationCallback callback = new AttestationCallback( latch );
		SafetyNetClient respClient = SafetyNet.getClient(mContext);
		Task<SafetyNetApi.AttestationResponse> resp = respClient.attest(nonce, apiKey);
		// Without an executor, Task listeners run on the main thread. Calling this method on the
		// main thread would therefore block forever.
		resp.addOnCompleteListener(callback);

		// Wait until the attestation completes, ignoring interruptions
		do
		{
			// Interrupts are swallowed and await is retried, so this returns only after the
			// callback has counted down.
			try
			{
				latch.await();
			}
			catch( InterruptedException e )
			{
			}
		}
		while( latch.getCount() > 0 );

		// Task failures and parse failures are rethrown on the caller's thread. When error is set,
		// result stays null.
		if( callback.error != null )
		{
			throw callback.error;
		}

		// Written on the callback thread. The countDown/await pair makes the write visible here.
		return callback.result;
	}

	/**
	 * Sets either result or error, never both, then releases the latch exactly once.
	 */
	static class AttestationCallback implements OnCompleteListener<SafetyNetApi.AttestationResponse>
	{

		private final CountDownLatch latch;
		SafetyNetCheckResult result;
		Exception error;

		AttestationCallback( CountDownLatch aLatch )
		{
			latch = aLatch;
		}

		@Override
		public void onComplete( Task<SafetyNetApi.AttestationResponse> aTask )
		{
			if( aTask.isSuccessful() )
			{
				try
				{
					SafetyNetApi.AttestationResponse resp = aTask.getResult();
					String jwsResult = resp.getJwsResult();
					boolean compatible = parseAttestResult( jwsResult );
					result = compatible ? SafetyNetCheckResult.SECURE : SafetyNetCheckResult.INSECURE;
				}
				catch( Exception e )
				{
					// Covers getResult and the native parse. The caller then rethrows it instead
					// of returning a result.
					error = e;
				}
			}
			else
			{
				error = aTask.getException();
			}
			// Reached on every path, so the waiting caller always wakes.
			latch.countDown();
		}
	}

	/**
	 * Perform local checks on the device to check if it is rooted.
	 *
	 * @return SecureDeviceResult
	 */
	public SecureDeviceResult secureDeviceCheck()
	{
		return new SecureDeviceResult( nativeIsSecureDevice(mContext) );
	}

	/**
	 * Perform local checks on the device to check if it is rooted, including randomized checks.
	 *
	 * @return SecureDeviceResult
	 */
	public SecureDeviceResult secureDeviceCheckRandom()
	{
		return new SecureDeviceResult( nativeIsSecureDeviceRandom( mContext ) );
	}

	/**
	 * Get Dasland component version.
	 *
	 * @return the Dasland component version
	 */
	public String version()
	{
		return nativeVersion();
	}
}
