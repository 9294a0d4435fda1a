// Stands in for the kankan wheel library's kankan.wheel.widget.WheelView (not served by any registry).
// Written from the callers: a vertical column showing the adapter's items around the current one; tapping an item
// above or below makes it current (a "scroll": scrolling listeners around it, changing listeners on the change).
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		refresh();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		refresh();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes are simply dropped, while kankan's WheelView wraps them round when set
	 * cyclic, which this stub has no setting for.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		refresh();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners))
			l.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void scrollTo(int index) {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
			l.onScrollingStarted(this);
		setCurrentItem(index);
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
			l.onScrollingFinished(this);
	}

	/**
	 * Every row is rebuilt as a child view on each change, and rows other than the current one are
	 * only faded to 40% opacity, while kankan's WheelView draws its items itself, with shading at
	 * top and bottom and a highlight over the center row.
	 */
	private void refresh() {
		removeAllViews();
		if (adapter == null)
			return;
		int half = visibleItems / 2;
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			View item = adapter.getItem(i);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index >= 0 && index < adapter.getItemsCount() && index != currentItem)
						scrollTo(index);
				}
			});
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
