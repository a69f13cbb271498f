/*
 * Pairs an HTTP status code with a message; the no-argument constructor leaves the code at 0 and
 * the message null.
 */
package com.welravel.skystore.core.model.vo.server;

@Deprecated
public class ServerMeta
{
	public int httpCode;
	public String message;
	
	public ServerMeta()
	{
	}
	
	public ServerMeta(int httpCode, String message)
	{
		this.httpCode = httpCode;
		this.message = message;
	}
}
