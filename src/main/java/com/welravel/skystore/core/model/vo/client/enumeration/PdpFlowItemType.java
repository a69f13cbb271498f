/*
 * Four item kinds, Cast, Directors, Genre and NavId, carrying no data.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

public enum PdpFlowItemType {

	Cast, 
	Directors, 
	Genre, 
	NavId,
	;
	
}
