/*
 * Gives every RecyclerView item the same spacing on all four sides, so two neighbouring items
 * together leave one full gap between them.
 */
package com.jallaren.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceHorizontal;
    private int spaceVertical;

    /**
     * Both spacings are converted with PixelUtil.dipToPx once, here; getItemOffsets only reads the
     * converted values.
     */
    public GridSpaceItemDecoration(int spaceHorizontal, int spaceVertical, Context context) {
        this.spaceHorizontal = PixelUtil.dipToPx(spaceHorizontal, context);
        this.spaceVertical = PixelUtil.dipToPx(spaceVertical, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        parent.getAdapter().getItemCount();

        // Each side gets half the spacing by integer division, so an odd pixel spacing such as 5
        // yields 2 per side and neighbours end up 4 px apart.
        outRect.top = spaceVertical / 2;

        outRect.bottom = spaceVertical / 2;

        outRect.left = spaceHorizontal / 2;

        outRect.right = spaceHorizontal / 2;
    }
}
