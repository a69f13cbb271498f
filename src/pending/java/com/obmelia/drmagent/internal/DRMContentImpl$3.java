package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

final class DRMContentImpl$3 implements Runnable
{

	DRMContentImpl$3( DRMContentImpl aContentImpl, DRMContent.DeleteRightsCallback aCallback, DRMError aError )
	{
		contentImpl = aContentImpl;
		callback = aCallback;
		error = aError;
	}

	@Override
	public final void run()
	{
		// Any Throwable from the callback is caught, so it never escapes run() into the executing
		// thread.
		try
		{
			callback.deleteRightsComplete( error );
		}
		catch( Throwable t )
		{
			(new StringBuilder( "Error while invoking callback: " )).append( t.getMessage() );
		}
	}

	final DRMContentImpl contentImpl;
	final DRMContent.DeleteRightsCallback callback;
	final DRMError error;
}
