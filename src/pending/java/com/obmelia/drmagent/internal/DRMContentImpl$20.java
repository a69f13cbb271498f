package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.async.DRMContentOpenListener;

/**
 * Reports an open failure to the listener. Exceptions from the listener are not caught here.
 */
final class DRMContentImpl$20 implements Runnable
{

	DRMContentImpl$20( DRMContentImpl aContentImpl, DRMContentOpenListener aListener, Exception aError )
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
	final DRMContentOpenListener listener;
	final Exception error;
}
