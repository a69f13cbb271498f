/*
 * Map-like store keyed by String: values are Java-serialized to bytes and held by native methods,
 * keyed by the key's bytes. get, put, remove, containsKey and clear map onto native calls, while
 * enumeration, size and emptiness queries throw UnsupportedOperationException. put and remove
 * first check for an existing entry and fetch it, so each one does an extra native lookup plus a
 * deserialization in order to return the previous value.
 */
package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * DRM Secure Store Implementation.
 *
 */
public class DRMSecureStoreImpl implements ObjectStore<String, Object>
{

	@Override
	public Object remove( Object aKey )
	{
		// A key that is not a String passes this check but then fails the cast with
		// ClassCastException.
		AesCtrUtil.checkNotNull( "key", aKey );

		Object prevObject = null;

		// Get previous value
		if( containsKey( aKey ) )
		{
			prevObject = get( aKey );
		}

		// The returned object comes only from the earlier lookup; the boolean result of
		// nativeRemoveEntry does not affect it.
		nativeRemoveEntry( ((String) aKey).getBytes() );

		return prevObject;
	}

	@Override
	public void clear()
	{
		nativeClearAllEntries();
	}

	@Override
	public boolean containsKey( Object aKey )
	{
		AesCtrUtil.checkNotNull( "key", aKey );
		return nativeIsEntryStored( ((String) aKey).getBytes() );
	}

	@Override
	public Set<String> keySet()
	{
		throw new UnsupportedOperationException( "Not supported by API" );
	}

	@Override
	public boolean containsValue( Object aValue )
	{
		throw new UnsupportedOperationException( "Not supported by API" );
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet()
	{
		throw new UnsupportedOperationException( "Not supported by API" );
	}

	@Override
	public Object get( Object aKey )
	{
		AesCtrUtil.checkNotNull( "key", aKey );

		// A null buffer means no entry is stored; putEntry rejects null values, so a null result
		// here signals absence.
		byte[] buffer = nativeRetrieveEntry( ((String) aKey).getBytes() );
		if( buffer == null )
		{
			return null;
		}
		return deserialize( buffer );
	}

	@Override
	public boolean isEmpty()
	{
		throw new UnsupportedOperationException( "Not supported by API" );
	}

	@Override
	public Object put( String aKey, Object aValue )
	{
		return putEntry( aKey, aValue );
	}

	@Override
	public void putAll( Map<? extends String, ? extends Object> aMapToStore )
	{
		// Entries are stored one at a time, so a failure partway through leaves the earlier
		// entries stored.
		for( Map.Entry<? extends String, ? extends Object> mapEntry : aMapToStore.entrySet() )
		{
			putEntry( mapEntry.getKey(), mapEntry.getValue() );
		}
	}

	@Override
	public int size()
	{
		throw new UnsupportedOperationException( "Not supported by API" );
	}

	@Override
	public Collection<Object> values()
	{
		throw new UnsupportedOperationException( "Not supported by API" );
	}

	/**
	 * Store a serializable Java object under the given key.
	 *
	 * @param aKey   A Java String key
	 * @param aValue a Java Object
	 * @return previous object or null
	 * @throws DRMAgentException if the value could not be serialized
	 */
	private Object putEntry( String aKey, Object aValue )
	{
		AesCtrUtil.checkNotNull( "key", aKey );
		AesCtrUtil.checkNotNull( "value", aValue );

		// Get previous value
		Object prevObject = null;

		if( containsKey( aKey ) )
		{
			prevObject = get( aKey );
		}

		// serialize runs as an argument, before nativeStoreEntry, so a value that cannot be
		// serialized throws and leaves any old entry untouched.
		nativeStoreEntry( aKey.getBytes(), serialize( aValue ) );
		return prevObject;
	}

	private static byte[] serialize( Object aObj )
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream( bos );
			o.writeObject( aObj );
			o.flush();
			o.close();
			bos.flush();
			bos.close();
			// toByteArray still returns the written bytes after close, because closing a
			// ByteArrayOutputStream has no effect.
			return bos.toByteArray();
		}
		catch( Exception e )
		{
			throw new DRMAgentException( "Could not serialize object: " + e.getMessage(), DRMError.IO_ERROR, e );
		}
	}

	private static Object deserialize( byte[] aBytes )
	{
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream( aBytes );
			ObjectInputStream oi = new ObjectInputStream( bis );
			// Corrupt bytes or a class that cannot be found end up in the catch and are rethrown
			// as IO_ERROR.
			return oi.readObject();
		}
		catch( Exception e )
		{
			throw new DRMAgentException( "Could not deserialize object: " + e.getMessage(), DRMError.IO_ERROR, e );
		}
	}

	private native byte[] nativeRetrieveEntry( byte[] aKey );

	private native int nativeStoreEntry( byte[] aKey, byte[] aValue );

	private native boolean nativeIsEntryStored( byte[] aKey );

	private native boolean nativeRemoveEntry( byte[] aKey );

	private native boolean nativeClearAllEntries();
}
