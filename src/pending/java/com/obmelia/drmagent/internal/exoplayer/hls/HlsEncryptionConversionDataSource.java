/*
 * Serves HLS playlists and media segments to the player through an upstream source, passing
 * segment bytes through a native conversion layer. For a URI containing ".m3u8", open either
 * downloads the playlist or reuses the parser's cached text, and read then copies those bytes from
 * memory. For other URIs, open picks a conversion mode from key information when the content is
 * headless, makes sure rights are valid, and opens both the upstream source and a native handle.
 * It then pumps encrypted bytes into the handle until the plaintext length is known. Each public
 * call wraps itself in beginExecution and endExecution, which record the running thread so that
 * onStop can interrupt it.
 */
package com.obmelia.drmagent.internal.exoplayer.hls;

import android.net.Uri;

import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.internal.pool.ObjectPool;
import com.obmelia.drmagent.internal.source.hlssource.HlsMediaSource;
import com.obmelia.drmagent.internal.source.hlsparser.HlsManifestParser;
import com.obmelia.drmagent.internal.utils.Assertions;
import com.lannebex.android.xoplayer.upstream.DataSource;
import com.lannebex.android.xoplayer.upstream.DataSpec;
import com.lannebex.android.xoplayer.upstream.TransferListener;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMRights;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HlsEncryptionConversionDataSource implements DRMContentImpl.StopCallback, DataSource
{
	// staging buffer for encrypted bytes read from upstream
	private final byte[] buffer;
	
	private final DataSource upstream;
	protected DRMContentImpl content;
	
	private DataSpec       dataSpec;
	
	/**
	 * Non-null only while a playlist is open; read serves it from memory, using readOffset as the
	 * cursor, instead of calling the native layer.
	 */
	private byte[] playlistBytes;
	private int    readOffset = 0;
	
	/**
	 * Taken from the agent in the constructor; reset calls nativeConversionClose only when this is
	 * non-zero.
	 */
	private long nativeContext;
	private long nativeHandle;
	private boolean headless;
	private long totalLength;
	/**
	 * Encrypted bytes still expected from upstream, counted down by readFromUpstream; -1 means the
	 * length is unknown and reads are not capped by it.
	 */
	private long encryptedAvailable;
	/**
	 * Plaintext length reported by the native layer when open finishes, decremented on each read;
	 * -1 means unknown, and any other value at or below zero means end of data.
	 */
	private long plainAvailable;
	
	/**
	 * Lets close call upstream.close only when upstream.open was attempted; reset clears it.
	 */
	boolean sourceOpened;
	
	private long openStartTime;
	/**
	 * Set by onStop and never cleared here, so every later open fails with an IOException.
	 */
	private boolean cancelled;
	public Lock lock = new ReentrantLock();
	/**
	 * Non-null only while a public call runs; beginExecution rejects a second call that overlaps
	 * it.
	 */
	public WeakReference<Thread> executingThread;
	/**
	 * Per-thread content; the Krypton path swaps in the key's own content, and close reads it to
	 * wait for that content's pending rights request.
	 */
	public ThreadLocal<DRMContentImpl> threadContent = new ThreadLocal<>();
	
	/**
	 * Each mode's code is passed to every native call after setup, so all calls on one handle must
	 * use the same mode.
	 */
	private enum ConversionMode
	{
		ENVELOPE( 0 ),
		KRYPTON( 1 ),
		NONE( 2 );
		
		private final int code;
		
		ConversionMode( int code )
		{
			this.code = code;
		}
		
		public final int getCode()
		{
			return code;
		}
	}
	
	/**
	 * Restored to ENVELOPE by reset, so each open starts from this mode unless headless key lookup
	 * changes it.
	 */
	private ConversionMode conversionMode = ConversionMode.ENVELOPE;
	
	HlsEncryptionConversionDataSource( DataSource upstream, DRMContentImpl content )
	{
		this.upstream = upstream;
		this.content = content;
		// 256kb
		buffer = new byte[ 1024 * 256 ];
		
		nativeHandle = 0;
		nativeContext = content.getDrmAgent().getNativeContext();
		
		nativeConversionSetup( nativeContext );
		
		headless = content.isHeadlessHLS();
		
		// Registration lets the content call onStop, which cancels this source and interrupts any
		// blocked call.
		content.registerStopCallback( this );
	}
	
	/**
	 *  Marks this data source as cancelled and interrupts the currently executing thread, if any.
	 */
	@Override
	public final void onStop()
	{
		// The same lock guards executingThread in beginExecution and endExecution, so the
		// interrupt reaches only a thread that is still inside a call.
		lock.lock();
		try
		{
			cancelled = true;
			
			if ( executingThread != null )
			{
				final Thread t = executingThread.get();
				if ( t != null )
				{
					t.interrupt();
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Reads upstream until it returns -1, gathering the bytes into playlistBytes and totalLength.
	 * The first read asks for at most 0x2000 bytes and later reads for 0x4000, all into a pooled
	 * array of 0x4000 bytes.
	 */
	private int downloadPlaylist( DataSpec dataSpec )
			throws IOException
	{
		int totalDownloaded;
		// Set before upstream.open so that close still closes upstream if open throws.
		sourceOpened = true;
		upstream.open( dataSpec );
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final byte[] bucket = ObjectPool.getByteArrayObjectPool().acquireObject( Integer.valueOf( 0x4000 ) );
		try
		{
			totalDownloaded = 0;
			int length = upstream.read( bucket, 0, 0x2000 );
			while ( length != -1 )
			{
				totalDownloaded += length;
				byteArrayOutputStream.write( bucket, 0, length );
				length = upstream.read( bucket, 0, 0x4000 );
			}
			playlistBytes = byteArrayOutputStream.toByteArray();
			totalLength = totalDownloaded;
			Assertions.checkArgument( totalDownloaded == playlistBytes.length );
		}
		finally
		{
			// The pooled array goes back in finally, so a read failure does not leak it.
			ObjectPool.getByteArrayObjectPool().releaseObject( bucket );
		}
		return totalDownloaded;
	}
	
	/**
	 * Reads one chunk of at most min(encryptedAvailable, 262144) bytes and adds it to the native
	 * handle. For example, 100000 remaining gives a request of 100000, and 1000000 remaining gives
	 * 262144. It returns -1 without reading when nothing remains.
	 */
	private int readFromUpstream()
			throws IOException
	{
		int residentInBuffer = 0;
		if ( encryptedAvailable == -1 )
		{
			residentInBuffer = buffer.length;
		}
		else
		{
			residentInBuffer = (int) Math.min( encryptedAvailable, buffer.length );
		}
		
		if ( residentInBuffer > 0 )
		{
			// On interruption it resets all state, including the native handle, and reports end of
			// data instead of throwing.
			if ( Thread.currentThread().isInterrupted() )
			{
				reset();
				return -1;
			}
			
			int actualRead = upstream.read( buffer, 0, residentInBuffer );
			if ( actualRead > 0 )
			{
				if ( encryptedAvailable != -1 )
				{
					encryptedAvailable -= actualRead;
				}
				
				nativeConversionAddBytes( nativeHandle, buffer, 0, actualRead, conversionMode.getCode() );
			}
			
			return actualRead;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Opens a data source.
	 * <p/>
	 * open( ) must not be called if the data source is in the opened state, but must be called otherwise.
	 *
	 * @param datasource The DataSpec.
	 * @return The number of bytes that are available for reading.
	 * @throws IOException If an error occurs opening the source.
	 */
	@Override
	public long open( DataSpec datasource )
			throws IOException
	{
		beginExecution();
		try
		{
			
			threadContent.set( content );
			this.dataSpec = datasource;
			
			openStartTime = System.currentTimeMillis();
			String dataSpecString = this.dataSpec.uri.toString();
			if ( cancelled )
			{
				throw new IOException( "Shutdown in background, will not open connection" );
			}
			checkNotInterrupted();
			if ( dataSpecString.contains( ".m3u8" ) )
			{
				final HlsMediaSource hlsManager = (HlsMediaSource)content.getMediaManifest();
				// Download the playlist, if necessary
				HlsManifestParser playlistParser;
				HlsManifestParser localParser = hlsManager.getParser();
				// A fallback parser handles every playlist itself; otherwise the URI selects a
				// variant parser.
				if ( localParser.usesFallback )
				{
					playlistParser = localParser;
				}
				else
				{
					playlistParser = localParser.findVariant( dataSpecString );
					if ( playlistParser == null )
					{
						// must be the main playlist
						playlistParser = localParser;
					}
				}
				
				final int downloadSize;
				
				// Live content or an invalid parser forces a download. Otherwise the cached text
				// is reused, no network request is made, and sourceOpened stays false, so close
				// skips upstream.close.
				if ( content.isLive() == true || playlistParser.isValid() == false )
				{
					downloadSize = downloadPlaylist( this.dataSpec );
					playlistParser.setPlaylist( playlistBytes );
				}
				else
				{
					playlistBytes = playlistParser.playlistText.getBytes();
					totalLength = playlistBytes.length;
					downloadSize = playlistBytes.length;
				}
				
				// Configure and finish the variant playlist
				if ( headless )
				{
					if ( downloadSize != -1 )
					{
						try
						{
							playlistParser.isValid();
							// The variant is configured with the main parser's key information
							// before it is finished.
							playlistParser.configure( localParser.getKeyInfo() );
							playlistParser.finish();
						}
						catch ( DRMAgentException e )
						{
							// DRMAgentExceptions pass through unchanged, and any other failure is
							// wrapped as UNEXPECTED_CONTENT_ERROR.
							throw e;
						}
						catch ( Exception e )
						{
							throw new DRMAgentException( e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e );
						}
					}
				}
				
				return downloadSize;
			}
			
			byte[] drmHeader = null;
			byte[] iv = null;
			int drmHeaderLength = 0;
			
			if ( headless )
			{
				final KeyExtensionManager.KeyInformation keyInfo;
				// With a bounded range, the key lookup string includes the offset, for example
				// "seg1.ts@376".
				if ( dataSpec.length != -1 )
				{
					dataSpecString += "@" + dataSpec.position;
				}
				
				keyInfo = content.getKeyExtensionManager().getKeyInformation( content, dataSpecString );
				if ( keyInfo != null )
				{
					if ( keyInfo.headlessType == KeyExtensionManager.EncryptionScheme.KRYPTON )
					{
						conversionMode = ConversionMode.KRYPTON;
						
						drmHeader = keyInfo.drmHeader;
						
						drmHeaderLength = keyInfo.drmHeader.length;
						iv = keyInfo.iv;
						
						// the key's DRM content is used for this thread from here on
						final DRMContent drmContentInstance = keyInfo.drmContentInstance;
						threadContent.set( (DRMContentImpl)drmContentInstance );
						
						// A Krypton key must supply a non-empty header and a 16-byte IV, or open
						// fails with a DRM error before any upstream request is made.
						if ( drmHeader.length <= 0 )
						{
							throw new DRMAgentException( "Invalid length for drmheader.", DRMError.DRM_INVALID_HEADER );
						}
						
						if ( iv.length != 16 )
						{
							throw new DRMAgentException( "Invalid length for IV - it must be 16 bytes; received " + iv.length + ".", DRMError.DRM_INVALID_KEY_MATERIAL );
						}
					}
				}
				else
				{
					// Without key information, conversionMode becomes NONE and the rights check
					// below is skipped.
					conversionMode = ConversionMode.NONE;
				}
			}
			
			DRMContentImpl drmContentImpl = threadContent.get();
			Assertions.checkState( drmContentImpl != null );
			
			if ( conversionMode != ConversionMode.NONE && headless )
			{
				//retrieve rights information
				DRMRights rights = drmContentImpl.getDRMRights();
				DRMRights.DRMRightsType rightsType = rights.getDRMRightsType();
				
				if ( rightsType != DRMRights.DRMRightsType.VALID )
				{
					try
					{
						// Waits at most 30 seconds for the rights request. Each failure is
						// rethrown as an IOException, and an interruption first restores the
						// thread's flag.
						drmContentImpl.acquireRightsAsync( null ).get( 30, TimeUnit.SECONDS );
					}
					catch ( InterruptedException ignored )
					{
						Thread.currentThread().interrupt();
						throw new IOException( ignored.getMessage(), ignored );
					}
					catch ( ExecutionException ignored )
					{
						throw new IOException( ignored.getMessage(), ignored );
					}
					catch ( TimeoutException ignored )
					{
						throw new IOException( ignored.getMessage(), ignored );
					}
				}
			}
			
			try
			{
				sourceOpened = true;
				encryptedAvailable = upstream.open( this.dataSpec );
				// transport streams are trimmed to whole 188-byte packets
				if ( encryptedAvailable != -1 && encryptedAvailable % 188 != 0 && this.dataSpec.uri.toString().contains( ".ts" ) && headless )
				{
					encryptedAvailable -= (encryptedAvailable % 188);
				}
				totalLength = encryptedAvailable;
			}
			catch( InterruptedIOException e )
			{
				// The interrupt flag is restored before the failure is reported as an INTERRUPTED
				// DRM error.
				Thread.currentThread().interrupt();
				throw new DRMAgentException( "Interrupted while opening datasource: " + e.getMessage(), DRMError.INTERRUPTED );
			}
			catch ( IOException e )
			{
				throw e;
			}
			checkNotInterrupted();
			
			// The handle is opened with the possibly trimmed encrypted length, which may be -1
			// when unknown.
			nativeHandle = nativeConversionOpen( nativeContext, encryptedAvailable, drmHeader, drmHeaderLength, conversionMode.getCode(), iv, drmContentImpl );
			
			// Feeds chunks until the native layer reports a non-zero plaintext length. If upstream
			// ends first, the open fails instead of looping forever.
			do
			{
				checkNotInterrupted();
				int read = readFromUpstream();
				checkNotInterrupted();
				
				if ( read >= 0 )
				{
					plainAvailable = nativeConversionResolveLen( nativeHandle, conversionMode.getCode() );
				}
				else
				{
					throw new IOException( "Upstream ended before the plaintext length was known" );
				}
			} while ( plainAvailable == 0 );
			
			return plainAvailable;
		}
		finally
		{
			endExecution();
		}
	}
	
	private void beginExecution()
	{
		lock.lock();
		try
		{
			// Rejects overlapping calls on this source, since only one thread may be recorded for
			// onStop to interrupt.
			Assertions.checkState( executingThread == null, "Unexpected non-null current executing thread" );
			executingThread = new WeakReference<Thread >(Thread.currentThread());
		}
		finally
		{
			lock.unlock();
		}
	}
	
	private void endExecution()
	{
		lock.lock();
		try
		{
			// The thread-identity checks run only when verbose logging is on.
			if ( DRMAgentLogger.isLoggableV() )
			{
				Assertions.checkState( executingThread != null, "Unexpected null current executing thread reference" );
				Assertions.checkState( executingThread.get() != null, "Unexpected null current executing thread" );
				Assertions.checkState( executingThread.get() == Thread.currentThread(), "Unexpected current thread mismatch" );
			}
			executingThread = null;
			// Clears any interrupt raised by onStop or during the call, so it does not leak into
			// the caller's next operation.
			Thread.interrupted(); // clear the interruption flag
		}
		finally
		{
			lock.unlock();
		}
	}
	
	private static void checkNotInterrupted()
			throws IOException
	{
		if ( Thread.currentThread().isInterrupted() )
		{
			throw new IOException( "Interrupted during download, will bail" );
		}
	}
	
	/**
	 * Closes the data source.
	 *
	 * @throws IOException If an error occurs closing the source.
	 */
	@Override
	public void close()
			throws IOException
	{
		beginExecution();
		try
		{
			String url = null;
			if ( dataSpec != null )
			{
				url = dataSpec.uri.toString();
			}
			try
			{
				if ( upstream != null )
				{
					if ( sourceOpened )
					{
						upstream.close();
					}
				}
			}
			finally
			{
				// The nested finally blocks make sure reset and the threadContent cleanup run even
				// when upstream.close throws.
				try
				{
					reset();
				}
				finally
				{
					final DRMContentImpl drmContentImpl = threadContent.get();
					threadContent.set( null );
					
					// wait for a pending rights acquisition on a key-specific content to complete
					if ( drmContentImpl != null && drmContentImpl != content )
					{
						// Polls every 100 ms while a key-specific content still has a rights
						// request pending, ignoring interruptions so that the wait is not cut
						// short.
						while ( drmContentImpl.isAquireRightsPending() )
						{
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException ignore)
							{
							}
						}
					}
				}
			}
		}
		finally
		{
			endExecution();
		}
	}
	
	private void reset()
	{
		playlistBytes = null;
		readOffset = 0;
		dataSpec = null;
		totalLength = 0;
		encryptedAvailable = 0;
		plainAvailable = 0;
		
		// Closes the native handle under the current mode before the mode returns to ENVELOPE.
		if ( nativeContext != 0 )
		{
			nativeConversionClose( nativeHandle, conversionMode.getCode() );
			nativeHandle = 0;
		}
		
		conversionMode = ConversionMode.ENVELOPE;
		
		sourceOpened = false;
	}
	
	/**
	 * Reads up to {@code length} bytes of data and stores them into {@code buffer}, starting at index {@code offset}.
	 *
	 * <p>
	 * This method blocks until at least one byte of data can be read, the end of the opened range is detected, or an exception is thrown.
	 *
	 * @param buffer The buffer into which the read data should be stored.
	 * @param offset The start offset into {@code buffer} at which data should be written.
	 * @param length The maximum number of bytes to read.
	 * @return The number of bytes read, or -1 if the end of the opened range is reached.
	 * @throws IOException If an error occurs reading from the source.
	 */
	@Override
	public int read( byte[] buffer, int offset, int length )
			throws IOException
	{
		beginExecution();
		try
		{
			if ( playlistBytes != null )
			{
				// Copies as many playlist bytes as remain, up to length, and returns -1 once none
				// are left.
				int remaining = playlistBytes.length - readOffset;
				int read = Math.min( remaining, length );
				System.arraycopy( playlistBytes, readOffset, buffer, offset, read );
				readOffset += read;
				
				if ( read == 0 )
				{
					return -1;
				}
				else
				{
					return read;
				}
			}
			
			if ( plainAvailable != -1 && plainAvailable <= 0 )
			{
				return -1;
			}
			
			int actualLength;
			
			// A negative native result means more encrypted input is needed, so one upstream chunk
			// is added and the read is retried. If upstream returns no bytes, the read fails with
			// an IOException.
			for ( ; ; )
			{
				// Interruption is checked before and after each native read. It closes upstream
				// and resets state, and the read reports end of data.
				if ( Thread.currentThread().isInterrupted() )
				{
					if ( upstream != null )
					{
						if ( sourceOpened )
						{
							upstream.close();
						}
					}
					reset();
					return -1;
				}
				
				actualLength = nativeConversionRead( nativeHandle, buffer, offset, length, conversionMode.getCode() );
				
				if ( actualLength >= 0 )
				{
					break;
				}
				
				if ( Thread.currentThread().isInterrupted() )
				{
					if ( upstream != null )
					{
						if ( sourceOpened )
						{
							upstream.close();
						}
					}
					reset();
					return -1;
				}
				
				final int readCount = readFromUpstream();
				if ( readCount > 0 )
				{
					continue;
				}
				throw new IOException( "BAD BUFFERING" );
			}
			
			// When the plaintext length is unknown, no counters are updated.
			if ( plainAvailable != -1 )
			{
				plainAvailable -= actualLength;
				readOffset += actualLength;
			}
			return actualLength;
		}
		finally
		{
			endExecution();
		}
	}
	
	public Uri getUri()
	{
		return dataSpec.uri;
	}
	
	@Override
	public void addTransferListener( TransferListener transferListener )
	{
		upstream.addTransferListener( transferListener );
	}
	
	private native void nativeConversionSetup( long nativeContext );
	
	private native long nativeConversionOpen( long nativeContext, long encryptedLength, byte[] drmHeader, int drmHeaderLength, int conversionMode, byte[] iv, DRMContent drmContent );
	
	private native long nativeConversionResolveLen( long nativeHandle, int conversionMode );
	
	private native void nativeConversionAddBytes( long nativeHandle, byte[] buffer, int offset, int length, int conversionMode );
	
	private native int nativeConversionRead( long nativeHandle, byte[] buffer, int offset, int length, int conversionMode );
	
	private native void nativeConversionClose( long nativeHandle, int conversionMode );
}
