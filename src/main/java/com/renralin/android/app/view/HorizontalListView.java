/*
 * A horizontal strip for an adapter. reset creates one child per adapter item, with no recycling,
 * and adds them in order, so a child's index equals its position. onMeasure and onLayout place the
 * children side by side at their natural widths, and scrolling moves this view with scrollTo.
 * Touches within the slop reach the children, whose shared click listener turns a tap into
 * performItemClick. Past the slop the drag is intercepted and handled in onTouchEvent.
 */
package com.renralin.android.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's views out left to right. It scrolls by dragging; a tap on an item goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * X of the last touch event seen; each move is turned into a scroll step relative to it.
	 */
	private float mLastX;
	private boolean mDragging;
	private int mTouchSlop;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	private OnClickListener mItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The child index equals the adapter position because reset adds the children in
			// adapter order.
			int position = indexOfChild(v);
			if (position >= 0) {
				performItemClick(v, position, mAdapter.getItemId(position));
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes stop resetting this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
	}

	private void reset() {
		// The InLayout variants add and remove children without a layout request for each one; a
		// single requestLayout follows at the end.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				child.setOnClickListener(mItemClick);
				addViewInLayout(child, -1, lp, true);
			}
		}
		// Any data change returns the scroll to the start.
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A width of UNSPECIFIED lets each child take its natural width; the height spec is
			// the one the parent gives.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mDragging = true;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent and the touched child
		// gets a cancel, so no click fires.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
			// Scroll is clamped to 0 through content width minus view width: children of 100, 100
			// and 100px in a 250px view allow 0 to 50.
			int max = Math.max(0, contentWidth - getWidth());
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(max, x)), 0);
			mLastX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
		}
		return true;
	}

	@Override
	public View getSelectedView() {
		// No selection is kept; setSelection below does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
