package com.obmelia.drmagent.internal;

/**
 * Agent version information.
 */
public class Version
{

	/**
	 * Agent version
	 */
	public static String AGENT_VERSION					= "2.4.0.P3";
	/**
	 * Agent build number
	 */
	public static String AGENT_BUILD_NUMBER				= "${buildNumber}";
	/**
	 * Agent build date
	 */
	public static String AGENT_BUILD_DATE               = "Sep 17 2021 (14:41:48 UTC/+0000)";

}
