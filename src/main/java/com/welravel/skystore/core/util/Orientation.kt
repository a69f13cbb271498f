/*
 * Layout direction choices for arranging the dialog buttons in SkyAlert.
 */
package com.welravel.skystore.core.util

enum class Orientation {
    HORIZONTAL, VERTICAL
}
