package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.async.DRMContentOpenListener;

import java.net.URI;

/**
 * Tells the open listener that the content at the URI was opened. Listener exceptions are not
 * caught.
 */
final class DRMContentImpl$19 implements Runnable
{

	DRMContentImpl$19( DRMContentImpl aContentImpl, DRMContentOpenListener aListener, URI aUri )
	{
		contentImpl = aContentImpl;
		listener = aListener;
		uri = aUri;
	}

	@Override
	public final void run()
	{
		listener.onDRMContentOpened( contentImpl, uri );
	}

	final DRMContentImpl contentImpl;
	final DRMContentOpenListener listener;
	final URI uri;
}
