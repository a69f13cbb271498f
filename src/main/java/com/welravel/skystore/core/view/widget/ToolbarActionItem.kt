/*
 * Actions reported to OnToolbarClickListener; Toolbar itself only emits BACK and CLOSE.
 */
package com.welravel.skystore.core.view.widget

enum class ToolbarActionItem {
    MENU,
    LOGO,
    SEARCH_OPEN,
    TOP_SEARCH_CLOSE,
    BACK,
    CLOSE,
    SEND_MESSAGE
}
