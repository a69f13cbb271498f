/*
 * Receives a click on a franchise item, passing the clicked FranchiseVO.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.FranchiseVO;

public interface OnFranchiseViewEventListener {
    void onFranchiseItemClicked(final FranchiseVO franchise);
}
