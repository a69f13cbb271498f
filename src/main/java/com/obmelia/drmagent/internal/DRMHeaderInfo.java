/*
 * Holds DRM header bytes together with a key id, track ids and an IV size, plus a native handle
 * value in which 0 means unbound. bind stores a handle, unbind resets it to 0, and isBound tests
 * it for non-zero.
 */
package com.obmelia.drmagent.internal;

import java.util.List;

public class DRMHeaderInfo
{

	public byte[] headerData;
	public String keyId;
	public int[] trackIDs;
	/**
	 * Default of 8 is kept only by the byte-array and no-argument constructors; the other two
	 * constructors overwrite it.
	 */
	public int ivSize = 8;
	private long nativeHandlePointer = 0;

	public DRMHeaderInfo( String keyID, int trackid, int aIvSize, byte[] data )
	{
		headerData = data;
		keyId = keyID;
		trackIDs = new int[] { trackid };

		ivSize = aIvSize;
	}

	public DRMHeaderInfo( String keyID, List<Integer> trackIDList, int aIvSize, byte[] data )
	{
		headerData = data;
		keyId = keyID;
		int i = 0;
		// Sized from the list and filled in iteration order; a null element throws
		// NullPointerException when it is unboxed.
		trackIDs = new int[trackIDList.size()];

		for( int tid : trackIDList )
		{
			trackIDs[i++] = tid;
		}

		ivSize = aIvSize;
	}

	public DRMHeaderInfo( byte[] pData )
	{
		headerData = pData;
	}

	public long getNativeHandlePointer()
	{
		return nativeHandlePointer;
	}

	public void unbind()
	{
		Long.valueOf( nativeHandlePointer );
		nativeHandlePointer = 0;
	}

	public boolean isBound()
	{
		return nativeHandlePointer != 0;
	}

	/**
	 * Overwrites any existing handle; afterwards isBound is true unless pPointer is 0.
	 */
	public void bind( long pPointer )
	{
		Long.valueOf( pPointer );
		long previous = nativeHandlePointer;

		if( previous != 0 )
		{
			Long.valueOf( previous );
			Long.valueOf( pPointer );
		}

		nativeHandlePointer = pPointer;
	}

	@Override
	protected void finalize() throws Throwable
	{
		long pointer = nativeHandlePointer;
		if( pointer != 0 )
		{
			Long.valueOf( pointer );
		}
		super.finalize();
	}

	public DRMHeaderInfo()
	{
	}

	private static String TAG = "DRMHeaderInfo";
}
