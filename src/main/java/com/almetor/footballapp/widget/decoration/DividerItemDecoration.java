/*
 * Draws thin lines between RecyclerView items in a linear list. getItemOffsets reserves
 * dividerSize pixels below each item for a vertical list, or to its right for a horizontal one.
 * onDraw paints rectangles in the common_divider colour into that gap, beneath the item views. The
 * last item gets no space and no line unless setDrawLastDivider(true) is called, and
 * dividerPadding shortens each line at both ends.
 */
package com.almetor.footballapp.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almetor.footballapp.R;

/**
 * Divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	// 1 means a vertical list, which gets horizontal dividers below each item
	private int orientation;
	private Context context;

	private Paint paint;
	/**
	 * Thickness in pixels of both the reserved gap and the drawn line.
	 */
	private int dividerSize = 1;
	private boolean drawLastDivider = false;
	private int dividerPadding;

	public DividerItemDecoration(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;

		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.common_divider));
	}

	public void setDividerPadding(int padding) {
		dividerPadding = padding;
	}

	public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
		// For example, a 1080-pixel-wide list with no padding and dividerPadding 16 gives a line
		// from x 16 to x 1064.
		int left = parent.getPaddingLeft() + dividerPadding;
		int right = parent.getWidth() - parent.getPaddingRight() - dividerPadding;

		int totalChild = parent.getChildCount();
		for (int i = 0; i < totalChild; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Starts just past the child's bottom margin, inside the gap that getItemOffsets
			// reserved.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + dividerSize;
			// The index counts attached children only; this is also the final iteration, so
			// breaking just skips the last one.
			if (i == totalChild - 1 && !drawLastDivider)
				break;
			canvas.drawRect(left, top, right, bottom, paint);
		}

	}

	public void setDrawLastDivider(boolean drawLastDivider) {
		this.drawLastDivider = drawLastDivider;
	}

	public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
		int top = parent.getPaddingTop() + dividerPadding;
		int bottom = parent.getHeight() - parent.getPaddingBottom() - dividerPadding;

		int totalChild = parent.getChildCount();
		for (int i = 0; i < totalChild; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Mirrors the horizontal case with a one-strip-wide column at the child's right edge
			// plus margin, between the top and bottom insets.
			int left = child.getRight() + params.rightMargin;
			int right = left + dividerSize;
			if (i == totalChild - 1 && !drawLastDivider)
				break;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int pos = parent.getChildAdapterPosition(view);
		int itemCount = parent.getLayoutManager().getItemCount();
		// Leaves outRect at zero for the last adapter position, so no gap is reserved after it.
		if (pos == itemCount - 1 && !drawLastDivider)
			return;

		// Any orientation other than VERTICAL is treated as horizontal.
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, dividerSize);
		} else {
			outRect.set(0, 0, dividerSize, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawHorizontalDividers(c, parent);
		} else {
			drawVerticalDividers(c, parent);
		}
	}

}
