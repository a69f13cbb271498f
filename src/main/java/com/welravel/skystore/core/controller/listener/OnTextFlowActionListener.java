/*
 * Receives a click on a data item with its id, name and pdp flow item type.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.enumeration.PdpFlowItemType;

public interface OnTextFlowActionListener {
    void onDataClicked(final String id, final String name, final PdpFlowItemType pdpFlowItemType);
}
