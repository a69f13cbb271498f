/*
 * Spaces catalog grid items using dimension resources: every item gets bottom row spacing, while
 * left and right column spacing depend on the view type, the position and the paddingLateralRow
 * flag.
 */
package com.welravel.skystore.presentation.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.core.R;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final BaseGridAdapter adapter;
    private final int spacingRow;
    private final int spacingColumn;
    private final boolean paddingLateralRow;

    public GridSpacingItemDecoration(final Context context, BaseGridAdapter adapter, final boolean paddingLateralRow) {
        this.adapter = adapter;
        this.spacingRow = context.getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing_rows);
        this.spacingColumn = context.getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing_columns);
        this.paddingLateralRow = paddingLateralRow;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        final int viewType = adapter.getItemViewType(itemPosition);
        // banner buddies and a leading hero banner get no lateral spacing
        if (viewType != 3 && !(itemPosition <= 0 && viewType == 2)) {
            // Without paddingLateralRow, position 0 gets no left and positions from numColumns on
            // no right: with 3 columns, item 0 has right only, items 1 and 2 both sides, item 5
            // left only.
            if (paddingLateralRow || itemPosition > 0) {
                outRect.left = spacingColumn;
            }
            if (paddingLateralRow || itemPosition < adapter.getNumColumns()) {
                outRect.right = spacingColumn;
            }
        }
        outRect.bottom = spacingRow;
    }
}
