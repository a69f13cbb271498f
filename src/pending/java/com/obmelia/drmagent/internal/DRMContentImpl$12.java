package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.async.DRMCacheInfoRetrievingListener;

/**
 * Delivers the retrieved cache info to the listener when run. Listener exceptions propagate to the
 * running thread.
 */
final class DRMContentImpl$12 implements Runnable
{

	DRMContentImpl$12( DRMContentImpl aContentImpl, DRMCacheInfoRetrievingListener aListener, DRMCacheInfo aInfo )
	{
		contentImpl = aContentImpl;
		listener = aListener;
		info = aInfo;
	}

	@Override
	public final void run()
	{
		listener.onDRMCacheInfoRetrieved( contentImpl, info );
	}

	final DRMContentImpl contentImpl;
	final DRMCacheInfoRetrievingListener listener;
	final DRMCacheInfo info;
}
