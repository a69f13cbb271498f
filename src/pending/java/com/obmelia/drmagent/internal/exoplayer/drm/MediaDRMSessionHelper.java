package com.obmelia.drmagent.internal.exoplayer.drm;

import android.media.MediaDrm;
import android.os.Build;

import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.utils.Assertions;
import com.lannebex.android.xoplayer.C;
import com.lannebex.android.xoplayer.drm.DrmSessionManager;
import com.lannebex.android.xoplayer.drm.FrameworkMediaDrm;
import com.lannebex.android.xoplayer.drm.MediaDrmCallback;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMScheme;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 *  Helper class for creating DRM session managers.
 */
public class MediaDRMSessionHelper
{
	private static final String	TAG				= "MediaDRMSessionHelper";
	public static final List<String> supportedSchemes = Arrays.asList( "1", "4", "5", "00000004" );
	
	
	/**
	 *  Returns true if the supplied DRM is supported in hardware.
	 * 
	 *  @param drmScheme the DRM scheme to check
	 *  @return {@code true} if supported, {@code false} otherwise
	 */
	public static boolean isHardwareDRMSupported( DRMScheme drmScheme )
	{
		// toUuid throws DRMAgentException with NOT_SUPPORTED for any scheme other than PlayReady
		// and Widevine. That happens here, so such schemes throw instead of returning false, even
		// below API 18.
		final UUID uuid = toUuid( drmScheme );
		
		// MediaDrm exists only from API 18, so older platforms never report hardware support.
		if (Build.VERSION.SDK_INT < 18)
		{
			return false;
		}
		
		return MediaDrm.isCryptoSchemeSupported( uuid );
	}
	
	/**
	 * Only PlayReady and Widevine map to a UUID. Every other scheme throws DRMAgentException with
	 * NOT_SUPPORTED.
	 */
	private static UUID toUuid( DRMScheme drmScheme )
	{
		AesCtrUtil.checkNotNull( "drmScheme", drmScheme );
		
		final UUID uuid;
		switch ( drmScheme )
		{
			case PLAYREADY:
				uuid = C.PLAYREADY_UUID;
				break;
			case WIDEVINE:
				uuid = C.WIDEVINE_UUID;
				break;
			default:
				throw new DRMAgentException( "Unhandled DRM: " + drmScheme, DRMError.NOT_SUPPORTED );
		}
		return uuid;
	}
	
	/**
	 *  Creates and returns a session manager for the given Media.
	 *  
	 *  @param  drmContent  the DRM Content to create a session manager for
	 *  @return the session manager that has been created
	 *  
	 *  @throws DRMAgentException if it cannot create a session manager for the given content.
	 */
	public static DrmSessionManager createSessionManager( DRMContent drmContent )
	{
		AesCtrUtil.checkNotNull( "drmContent", drmContent );
		Assertions.checkState( drmContent.isProtected(), "Only protected content is supported" );
		
		// The cast requires the content to be a DRMContentImpl. It sits outside the try, so a
		// ClassCastException is not rewrapped.
		if (((DRMContentImpl)drmContent).isHardwareDrmEnabled())
		{
			try
			{
				final MediaDrmCallback drmCallback;
				switch ( drmContent.getSelectedDRMScheme() )
				{
					case PLAYREADY:
						drmCallback = new PlayReadyCallback( drmContent );
						break;
					case WIDEVINE:
						drmCallback = new WidevineCallback( drmContent );
						break;
					default:
						throw new DRMAgentException( "Unsupported DRM " + drmContent.getSelectedDRMScheme(), DRMError.NOT_SUPPORTED );
				}
				
				// The switch above already limits the scheme to PlayReady or Widevine, so toUuid
				// cannot throw here.
				final UUID uuid = toUuid( drmContent.getSelectedDRMScheme() );
				
				final HashMap<String, String> optionalKeyRequestParameters = new HashMap<>();
				// Custom data goes only with PlayReady, and only when present. Otherwise the
				// builder gets an empty map.
				if ( drmContent.getSelectedDRMScheme() == DRMScheme.PLAYREADY )
				{
					final String encodedCustomData = ((DRMContentImpl)drmContent).getCustomData();
					if ( encodedCustomData != null )
					{
						optionalKeyRequestParameters.put( "PRCustomData", encodedCustomData );
					}
				}
				
				final MediaDrmSessionManager.SessionManagerBuilder builder = new MediaDrmSessionManager.SessionManagerBuilder();
				FrameworkMediaDrm.newInstance( uuid );
				builder.setUuidAndExoMediaDrmProvider( uuid, FrameworkMediaDrm.DEFAULT_PROVIDER );
				builder.setKeyRequestParameters( optionalKeyRequestParameters );
				final MediaDrmSessionManager sessionManager = builder.build( drmCallback );
				sessionManager.setDrmContent( drmContent );
				return sessionManager;
			}
			catch( Exception e )
			{
				// Every failure is rewrapped as GENERAL_DRM_ERROR, including the NOT_SUPPORTED
				// thrown by the default case above.
				throw new DRMAgentException( "Error creating session manager: " + e.getMessage(), DRMError.GENERAL_DRM_ERROR, e );
			}
		}
		else
		{
			// When hardware DRM is disabled, no MediaDrm session or key request parameters are set
			// up.
			return new DefaultSessionManager<>( drmContent );
		}
	}
}
