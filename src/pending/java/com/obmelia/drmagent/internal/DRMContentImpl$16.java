package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.async.DRMContentRetrievingPlayerListener;
import com.lannebex.drmagent.mediaplayer.MediaPlayer;

/**
 * Hands the retrieved MediaPlayer to the listener. Anything the listener throws propagates to the
 * running thread.
 */
final class DRMContentImpl$16 implements Runnable
{

	DRMContentImpl$16( DRMContentImpl aContentImpl, DRMContentRetrievingPlayerListener aListener, MediaPlayer aPlayer )
	{
		contentImpl = aContentImpl;
		listener = aListener;
		player = aPlayer;
	}

	@Override
	public final void run()
	{
		listener.onMediaPlayerRetrieved( contentImpl, player );
	}

	final DRMContentImpl contentImpl;
	final DRMContentRetrievingPlayerListener listener;
	final MediaPlayer player;
}
