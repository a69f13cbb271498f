/*
 * Three placement values, DOWN, UP and SIDE, taken by ViewPositioner.positionView.
 */
package com.welravel.skystore.core.view;

public enum Position {
    DOWN,
    UP,
    SIDE
}
