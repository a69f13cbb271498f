package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.async.DRMCacheInfoRetrievingListener;

/**
 * Delivers the error to the cache-info listener. Listener exceptions are not caught here.
 */
final class DRMContentImpl$14 implements Runnable
{

	DRMContentImpl$14( DRMContentImpl aContentImpl, DRMCacheInfoRetrievingListener aListener, Exception aError )
	{
		contentImpl = aContentImpl;
		listener = aListener;
		error = aError;
	}

	@Override
	public final void run()
	{
		listener.onError( contentImpl, error );
	}

	final DRMContentImpl contentImpl;
	final DRMCacheInfoRetrievingListener listener;
	final Exception error;
}
