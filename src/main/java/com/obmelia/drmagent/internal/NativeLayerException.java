package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMAgentException;

/**
 * Runtime exception resulting from an error from native layer.
 *
 * <p/>Has a {@link com.lannebex.drmagent.DRMError} mapped from the native error code. Additionally, provides the
 * original native error code, which is less abstracted but more detailed.
 *
 */
public class NativeLayerException extends DRMAgentException
{

	/**
	 * Raw native code kept unchanged. The DRMError given to super is derived from it by
	 * ErrorMapper.
	 */
	final int _originalNativeError;

	public NativeLayerException( String aMsg, int aOriginalError )
	{
		super( aMsg, ErrorMapper.toDRMError( aOriginalError ) );
		_originalNativeError = aOriginalError;
	}

	public int getOriginalNativeError()
	{
		return _originalNativeError;
	}
}
