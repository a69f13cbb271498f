/*
 * Collects arbitrary named values into one map. Jackson's any-setter routes JSON properties with
 * no matching field into it, and buildFromNewDto copies entries from a HypermediaLink.Parameters.
 * The map constructor, getValues and setValues hand the same map reference in and out, so a change
 * on either side shows on both.
 */
package com.welravel.skystore.core.model.vo.server;

import com.welravel.skystore.models.HypermediaLink;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ServerParameters {
	/**
	 * HashMap accepts null keys and values, so every put here keeps them.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	public ServerParameters() {

	}

	/**
	 * Adopts the caller's map as is; if it is null, later puts throw NullPointerException.
	 */
	public ServerParameters(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * Jackson calls this once per unmatched JSON property; a repeated key overwrites the earlier
	 * value.
	 */
	@JsonAnySetter
	public void setDynamicProperty(String key, Object value) {
		values.put(key, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
	
	@Deprecated
	public static ServerParameters buildFromNewDto( HypermediaLink.Parameters pParameters ) 
	{
		ServerParameters iParameters = new ServerParameters();
		// A null argument gives an empty parameter set rather than null.
		if( pParameters != null )
		{
			for(Map.Entry<String, Object> iEntry : pParameters.getValues().entrySet()) 
			{
				iParameters.values.put(iEntry.getKey(), iEntry.getValue());	
			}
		}
		return iParameters;
	}
}
