// Small working replacement for the android-wheel picker (kankan.wheel.widget): supplies the
// wheel's items and a view for each.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view showing item index; convertView is an earlier view to reuse, or null.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
