/*
 * Supplies the number of grid columns, as each implementation computes it.
 */
package com.welravel.skystore.core.view;

public interface GridSizeCalculator {
    int getColumnCount();
}
