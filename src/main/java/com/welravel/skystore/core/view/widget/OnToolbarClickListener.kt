/*
 * Callback through which Toolbar reports taps on its back and cancel images.
 */
package com.welravel.skystore.core.view.widget

interface OnToolbarClickListener {
    fun onActionItemClicked(item: ToolbarActionItem)
}
