// Small working replacement for the android-wheel picker (kankan.wheel.widget): shows the elements
// of an array in TextViews, styled by configureTextView, which subclasses adjust.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	protected Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		T item = items[index];
		view.setText(item == null ? "" : item.toString());
		configureTextView(view);
		return view;
	}

	/**
	 * Default item style: one centred line of dark grey 18sp text.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setSingleLine(true);
		view.setTypeface(Typeface.SANS_SERIF);
	}
}
