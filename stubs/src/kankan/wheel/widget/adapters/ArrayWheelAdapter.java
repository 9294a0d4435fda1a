// Stands in for the kankan wheel library's kankan.wheel.widget.adapters.ArrayWheelAdapter (not served by any
// registry). Written from the callers: the items of an array, each shown as a TextView of the set text size.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return index >= 0 && index < items.length && items[index] != null ? items[index].toString() : "";
	}

	/** A row for index; rows outside the items are left blank. */
	public View getItem(int index) {
		// A new TextView is made on every call with no view reuse, while kankan's adapter takes a
		// convert view to reuse and returns null for an index outside the items.
		TextView view = new TextView(context);
		view.setTextSize(textSize);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 8, 0, 8);
		view.setText(getItemText(index));
		return view;
	}
}
