/*
 * A wrapping row layout. place walks the visible children in order, first to measure them at their
 * natural size and then to position them, and starts a new row when the next child would cross the
 * right padding. Both passes share place, so they make the same row breaks. Each pass stores the
 * resulting content height in the public mHeight.
 */
package com.renralin.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, starting a new row when the next child does not fit.
 */
public class MyViewGroup extends ViewGroup {

	/**
	 * Height of the content after the last measure.
	 */
	public int mHeight;
	private int mSpacing;

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5dp, truncated to whole pixels.
		mSpacing = (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width means no wrapping: every child goes on one row and the reported
		// width is 0.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		mHeight = place(width, false);
		setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mHeight = place(r - l, true);
	}

	/**
	 * Walks the children row by row; measures them, or lays them out. Returns the content height.
	 */
	private int place(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!layout) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x test keeps a child wider than the row on the current row instead of opening an
			// empty one. e.g. width 300 and spacing 10 place widths 120 and 120 at x 0 and 130,
			// and a third child wraps because 260 + 120 > 300.
			if (x + w > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
