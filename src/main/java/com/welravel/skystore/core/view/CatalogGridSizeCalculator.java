/*
 * Works out how many catalog columns to show. On phones it reads one of two resource integers,
 * chosen by orientation. On larger screens it counts how many design-width cells fit across the
 * display, rounds to the nearest whole cell and caps the result at a resource maximum.
 */
package com.welravel.skystore.core.view;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.ScreenSize;

public class CatalogGridSizeCalculator implements GridSizeCalculator {
    private final Resources resources;
    private final ScreenSize screenSize;

    private final int maxPossibleColumns;
    private final int spacingSizePx;
    private final int packshotUIDesignWidthPx;

    public CatalogGridSizeCalculator(Resources resources, ScreenSize screenSize) {
        this.resources = resources;
        this.screenSize = screenSize;
        maxPossibleColumns = resources.getInteger(R.integer.max_items_in_grid_row_layout);
        spacingSizePx = resources.getDimensionPixelSize(R.dimen.catalog_item_spacing_columns);
        packshotUIDesignWidthPx = resources.getDimensionPixelSize(R.dimen.catalog_item_ref_width);
    }

    @Override
    public int getColumnCount() {
        if(screenSize == ScreenSize.PHONE) {
            return isPortrait() ? resources.getInteger(R.integer.items_in_phone_catalog_grid_row) : resources.getInteger(R.integer.items_in_phone_catalog_grid_row_land);
        }

        int screenWidth = resources.getDisplayMetrics().widthPixels;

        int catalogCellWidth = packshotUIDesignWidthPx + spacingSizePx + spacingSizePx;

        // For example, with a 1200 px screen, 10 px spacing and a 180 px design width, each cell
        // is 200 px and the usable width is 1180. That gives 5 columns with 180 px left over, and
        // 180 is more than 100, so the count becomes 6 before the cap.
        int extraSpace = (screenWidth - 2 * spacingSizePx) % catalogCellWidth;
        int calculatedMaxColumns = (screenWidth - 2 * spacingSizePx) / catalogCellWidth;

        if (extraSpace > catalogCellWidth/2) {
            calculatedMaxColumns++;
        }

        return calculatedMaxColumns > maxPossibleColumns ? maxPossibleColumns : calculatedMaxColumns;
    }

    private boolean isPortrait() {
        // Portrait means the current width equals the smallest width, so width is the shorter
        // side; a square screen also counts as portrait.
        return resources.getConfiguration().screenWidthDp == resources.getConfiguration().smallestScreenWidthDp;
    }
}
