/*
 * Holds five playback-rule flags: location, device shop, device licence, licence expiry and
 * fulfilment. Four are primitives that read false when unset. The fulfilment flag is boxed, so its
 * absence can be told apart and read as true.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

import com.fasterxml.jackson.annotation.JsonProperty;

@Deprecated
public class ServerPlaybackRules 
{
	/**
	 * These plain booleans read false when the JSON omits them, the opposite default to
	 * isFullfiled.
	 */
	private boolean playableInCurrentLocation;
	private boolean playableInCurrentDeviceShop;
	private boolean validLicenseAvailableForCurrentDevice;
	
	/**
	 * Named in the negative: true means the licence has not expired, so test it directly rather
	 * than negating it.
	 */
	@JsonProperty("licenseNotExpired")
	private boolean licenseNotExpired;
	
	/**
	 * Boxed so that an absent JSON value stays null, which isFullfiled() reads as true; a
	 * primitive would default to false instead.
	 */
	@JsonProperty("isFulfilled")
	private Boolean isFullfiled;

	/**
	 * fulFilled is a primitive, so objects built here never hold null in isFullfiled.
	 */
	public ServerPlaybackRules(boolean fulFilled, boolean licenseNotExpired, boolean playableInCurrentLocation, boolean pPlayableInCurrentDeviceShop, boolean validLicenseAvailableForCurrentDevice) 
	{
		this.isFullfiled = fulFilled;
		this.licenseNotExpired = licenseNotExpired;
		this.playableInCurrentLocation = playableInCurrentLocation;
		this.playableInCurrentDeviceShop = pPlayableInCurrentDeviceShop;
		this.validLicenseAvailableForCurrentDevice = validLicenseAvailableForCurrentDevice;
	}
	
	/**
	 * Only reflection can reach this constructor.
	 */
	@SuppressWarnings("unused")
	private ServerPlaybackRules() 
	{
		
	}
	
	// A missing value counts as fulfilled
	public boolean isFullfiled() 
	{
        // The null check runs first, so unboxing never meets null: null gives true, TRUE gives
        // true, FALSE gives false.
        return isFullfiled == null || isFullfiled;
    }

	public boolean isLicenseNotExpired()
	{
		return licenseNotExpired;
	}

	public boolean isPlayableInCurrentLocation() 
	{
        return playableInCurrentLocation;
    }

	public boolean isValidLicenseAvailableForCurrentDevice() 
	{
        return validLicenseAvailableForCurrentDevice;
    }

	public boolean isPlayableInCurrentDeviceShop() 
	{
        return playableInCurrentDeviceShop;
    }
}
