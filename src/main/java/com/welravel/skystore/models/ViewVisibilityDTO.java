package com.welravel.skystore.models;

public class ViewVisibilityDTO {
	
	// Classes intended to allow conditional filtering according to consuming views
	
	public static class Public { };

	/**
	 * Internal extends Public, so fields tagged Public also appear when serializing with the
	 * Internal view.
	 */
	public static class Internal extends Public { };
}
