package com.obmelia.drmagent.internal;

import com.obmelia.drmagent.internal.source.SubtitleController;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.subtitles.Subtitle;

/**
 * Forwards subtitle queries to contentImpl and shows incoming subtitles on its player.
 */
final class DRMContentImpl$5 implements SubtitleController.SubtitleHost
{

	DRMContentImpl$5( DRMContentImpl aContentImpl )
	{
		contentImpl = aContentImpl;
	}

	@Override
	public final DRMContent.SubtitleTrack getSubtitleTrack()
	{
		return contentImpl.getSubtitleTrack();
	}

	@Override
	public final long getPosition()
	{
		return contentImpl.getCurrentPlaybackPosition();
	}

	@Override
	public final void onSubtitle( Subtitle subtitle )
	{
		// With no exoPlayer the subtitle is dropped rather than raising NullPointerException.
		if( contentImpl.exoPlayer != null )
		{
			contentImpl.exoPlayer.showSubtitle( subtitle );
		}
	}

	final DRMContentImpl contentImpl;
}
