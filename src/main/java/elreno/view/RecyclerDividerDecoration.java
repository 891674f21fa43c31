/*
 * Reserves a strip of the given height under every row except the last, and paints a filled
 * rectangle into that strip on each draw. The rectangle spans the list's width inside its
 * horizontal padding.
 */
package elreno.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given colour and height (px) between rows; none after the last row.
 */
public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;

    public RecyclerDividerDecoration(int colour, int height) {
        mPaint.setColor(colour);
        mHeight = height;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!isLast(view, parent, state)) {
            outRect.set(0, 0, 0, mHeight);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent, state)) {
                // Adding the vertical translation keeps the line under a row while it animates.
                // For example, a row with bottom 200 that is moved up 20.4 px has its line drawn
                // from 180.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                canvas.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares against the adapter's item count, so a row that is last on screen but not last
        // in the data still gets a divider.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
