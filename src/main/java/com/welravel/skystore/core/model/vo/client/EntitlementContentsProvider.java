/*
 * Supplies the nested contents as a list of EntitlementContentVO.
 */
package com.welravel.skystore.core.model.vo.client;

import java.util.List;

public interface EntitlementContentsProvider {

	List<EntitlementContentVO> getContentsVO();

}
