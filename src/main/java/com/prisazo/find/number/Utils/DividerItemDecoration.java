/*
 * Draws a divider between RecyclerView items using the theme's listDivider drawable, for a
 * vertical or a horizontal list. The constructor loads the drawable once and checks the
 * orientation. onDraw then picks the vertical or horizontal pass and paints one divider after each
 * attached child. getItemOffsets reserves the drawable's intrinsic height below each item, or its
 * width to the right, so the divider gets its own space. Both methods read the same orientation
 * field, so the drawn position and the reserved gap match.
 */
package com.prisazo.find.number.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * divider to display at item of list
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {

        // The attribute array has one entry, so index 0 is the listDivider drawable; recycle must
        // follow so the TypedArray goes back to the shared pool.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);

        divider = styledAttributes.getDrawable(0);

        styledAttributes.recycle();

        setOrientation(orientation);
    }


    public void setOrientation(int orientation) {

        // Only the two LinearLayoutManager constants are accepted; anything else throws before the
        // field changes, so the previous orientation stays in place.
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL) {

            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);

        } else {
            drawHorizontal(canvas, parent);
        }
    }



    public void drawVertical(Canvas canvas, RecyclerView parent) {

        // Vertical dividers are inset: they start a screen-scaled 120 units in from the left
        // padding and stop a scaled 20 units short of the right padding.
        final int left = parent.getPaddingLeft()+ PreferenceManager.scaleToScreen(120);

        final int right = parent.getWidth() - parent.getPaddingRight() - PreferenceManager.scaleToScreen(20);

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider sits just below the child's bottom margin, inside the gap that
            // getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);

            divider.setColorFilter(Color.parseColor("#707A80"), PorterDuff.Mode.SRC_ATOP);

            divider.draw(canvas);

        }

    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {

        final int top = parent.getPaddingTop();

        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // Horizontal dividers span the padded height and sit just right of each child's right
            // margin.
            final int left = child.getRight() + params.rightMargin;
            final int right =
                    left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
