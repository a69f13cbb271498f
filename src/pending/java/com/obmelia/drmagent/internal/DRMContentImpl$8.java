package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

final class DRMContentImpl$8 implements Runnable
{

	DRMContentImpl$8( DRMContentImpl aContentImpl, DRMError aError, Exception aException, DRMContent.AcquireRightsContext aContext, DRMContent.AcquireRightsCallback aCallback )
	{
		contentImpl = aContentImpl;
		error = aError;
		cause = aException;
		context = aContext;
		callback = aCallback;
	}

	@Override
	public final void run()
	{
		// Any Throwable, from building the result or from the callback, is caught and never leaves
		// run().
		try
		{
			// The result carries the error, its cause and the original request context, so the
			// callback can tell which acquisition failed.
			DRMContent.AcquireRightsResult result = new DRMContent.AcquireRightsResult();
			result.mDRMErrorReport.mDRMError = error;
			result.mDRMErrorReport.mThrowable = cause;
			result.mAcquireRightsContext = context;
			callback.acquireRightsComplete( result );
		}
		catch( Throwable t )
		{
			(new StringBuilder( "Error while invoking callback: " )).append( t.getMessage() );
		}
	}

	final DRMContentImpl contentImpl;
	final DRMError error;
	final Exception cause;
	final DRMContent.AcquireRightsContext context;
	final DRMContent.AcquireRightsCallback callback;
}
