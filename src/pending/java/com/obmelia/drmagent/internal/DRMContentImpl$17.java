package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.async.DRMContentRetrievingPlayerListener;

/**
 * Reports a player retrieval error to the listener. Listener exceptions are not caught here.
 */
final class DRMContentImpl$17 implements Runnable
{

	DRMContentImpl$17( DRMContentImpl aContentImpl, DRMContentRetrievingPlayerListener aListener, Exception aError )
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
	final DRMContentRetrievingPlayerListener listener;
	final Exception error;
}
