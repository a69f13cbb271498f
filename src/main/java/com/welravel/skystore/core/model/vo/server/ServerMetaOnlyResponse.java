/*
 * Wraps a single ServerMeta; the no-argument constructor leaves it null, so getMeta can return
 * null.
 */
package com.welravel.skystore.core.model.vo.server;

@Deprecated
public class ServerMetaOnlyResponse
{
	private ServerMeta meta;
	
	public ServerMetaOnlyResponse() 
	{
		
	}
	
	public ServerMetaOnlyResponse(ServerMeta pServerMeta) 
	{
		this.meta = pServerMeta;
	}
	
	public ServerMeta getMeta()
	{
		return this.meta;
	}
}
