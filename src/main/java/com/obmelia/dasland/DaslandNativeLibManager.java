package com.obmelia.dasland;

/**
 * This class ensures the JNI library is loaded only once.
 */
public class DaslandNativeLibManager
{

	private static boolean mLibraryLoaded = false;

	/**
	 * Here we load our native library
	 */
	static synchronized void loadLibrary()
	{
		// Synchronized and flag-guarded, so System.loadLibrary runs at most once.
		if( !mLibraryLoaded )
		{
			System.loadLibrary( "dasland_jni" );

			// Set only after a successful load, so a failed load is retried next call.
			setLibraryLoaded();
		}
	}

	/**
	 * Mark native library as loaded.
	 */
	public static synchronized void setLibraryLoaded()
	{
		mLibraryLoaded = true;
	}
}
