// Small working replacement for the android-wheel picker (kankan.wheel.widget): a vertical list of
// the adapter's items centred on the current one, which is drawn on a highlight band while the
// others are dimmed. Dragging moves the current item one step per item height; a fling moves it
// on by as many items as the fling covers in a fifth of a second. Every change of the current
// item, whether by touch or by setCurrentItem, is reported to the changing listeners.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private static final float DIMMED_ALPHA = 0.4f;

	private int visibleItems = 5;
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint highlightPaint = new Paint();
	private final int minFlingVelocity;
	private float lastY;
	/** Position and time of the touch samples of the last 100 ms, to measure a fling. */
	private final float[] sampleY = new float[16];
	private final long[] sampleTime = new long[16];
	private int samples;
	/** Pixels dragged that have not yet made a whole step. */
	private float dragOffset;
	private int itemHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		highlightPaint.setColor(0x22000000);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/** How many items are shown at once, the current one in the middle. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = 0;
		}
		rebuild();
	}

	/**
	 * Makes index the current item and reports the change. An index outside the adapter's items
	 * is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Lays out the items around the current one; slots beyond either end stay empty. */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View view;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				view = viewAdapter.getItem(i, null, this);
				view.setAlpha(i == currentItem ? 1f : DIMMED_ALPHA);
				view.setSelected(i == currentItem);
			} else {
				// An invisible copy of the current item keeps the slot at the same height.
				view = viewAdapter.getItem(currentItem, null, this);
				view.setVisibility(View.INVISIBLE);
			}
			view.setTranslationY(dragOffset);
			addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View currentView() {
		int index = visibleItems / 2;
		return index < getChildCount() ? getChildAt(index) : null;
	}

	/** The height of the laid-out items; kept while rebuilt items wait for their layout. */
	private int itemHeight() {
		View view = currentView();
		if (view != null && view.getHeight() > 0) {
			itemHeight = view.getHeight();
		}
		return itemHeight;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View current = currentView();
		if (current != null) {
			canvas.drawRect(0, current.getTop(), getWidth(), current.getBottom(), highlightPaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			samples = 0;
			addSample(event);
			lastY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			addSample(event);
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			dragBy();
			break;
		case MotionEvent.ACTION_UP:
			addSample(event);
			float velocity = velocity();
			int height = itemHeight();
			dragOffset = 0;
			if (Math.abs(velocity) > minFlingVelocity && height > 0) {
				// Upward flings (negative velocity) move on to later items.
				int steps = Math.round(-velocity / 5f / height);
				int count = viewAdapter.getItemsCount();
				setCurrentItem(Math.max(0, Math.min(count - 1, currentItem + steps)));
			}
			rebuild();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			rebuild();
			break;
		default:
			break;
		}
		return true;
	}

	/** Turns each half item height of drag into a step; the rest moves the items by pixels. */
	private void dragBy() {
		int height = itemHeight();
		if (height <= 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int target = currentItem;
		while (dragOffset <= -height / 2f && target < count - 1) {
			target++;
			dragOffset += height;
		}
		while (dragOffset >= height / 2f && target > 0) {
			target--;
			dragOffset -= height;
		}
		// At either end the wheel stops.
		if ((target == count - 1 && dragOffset < 0) || (target == 0 && dragOffset > 0)) {
			dragOffset = 0;
		}
		if (target != currentItem) {
			setCurrentItem(target);
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setTranslationY(dragOffset);
			}
		}
	}

	private void addSample(MotionEvent event) {
		if (samples == sampleY.length) {
			System.arraycopy(sampleY, 1, sampleY, 0, samples - 1);
			System.arraycopy(sampleTime, 1, sampleTime, 0, samples - 1);
			samples--;
		}
		sampleY[samples] = event.getY();
		sampleTime[samples] = event.getEventTime();
		samples++;
	}

	/** Pixels per second over the samples of the last 100 ms before the latest one. */
	private float velocity() {
		if (samples < 2) {
			return 0;
		}
		int last = samples - 1;
		int first = last;
		while (first > 0 && sampleTime[last] - sampleTime[first - 1] <= 100) {
			first--;
		}
		long dt = sampleTime[last] - sampleTime[first];
		return dt <= 0 ? 0 : (sampleY[last] - sampleY[first]) * 1000f / dt;
	}
}
