/*
 * Shows a string array as a focusable drop-down list anchored below a given parent view. The
 * constructor inflates the list layout and binds the array; one of the two show methods must then
 * be called, which installs the item click handler, sizes the window, sets the content view and
 * anchors it with an offset. Dismissal by item click, the back key or an outside touch goes
 * through dismiss, which calls the OnFinish hook first.
 */
package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.CommonUtils;

public class SuspensionView extends PopupWindow {

	private Context context;
	private View view;
	private ListView listView;

	private View parent;

	private OnFinish onFinish;

	/**
	 * -10000 marks the horizontal offset as unset; while it holds that value, each show method
	 * uses its own default offset.
	 */
	private int xoff = -10000;

	public int getXoff() {
		return xoff;
	}

	public void setXoff(int xoff) {
		this.xoff = xoff;
	}

	public interface OnFinish {
		public void onHide();
	}

	public SuspensionView(Context context, String[] arr, View parent, OnFinish onFinish) {
		super(parent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.parent = parent;
		this.onFinish = onFinish;
		view = LayoutInflater.from(context).inflate(R.layout.suspension_view, null);

		listView = (ListView) view.findViewById(R.id.head_list);

		initView(listView, arr);
	}

	private void initView(ListView lv, String[] arr) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.head_item, R.id.head_text, arr);
		lv.setAdapter(adapter);
		lv.setScrollbarFadingEnabled(false);

		// Returns true for every key, so the list consumes all key events; the back key also
		// closes the popup.
		lv.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					close();
				}
				return true;
			}

		});
	}

	/**
	 * onHide runs before the window is removed, so the callback runs while the popup is still
	 * showing.
	 */
	@Override
	public void dismiss() {
		this.onFinish.onHide();
		super.dismiss();
	}

	public void close() {
		dismiss();
	}

	/**
	 * Non-static inner class, so instances are created from a SuspensionView instance; after the
	 * subclass handles the click, the popup closes.
	 */
	public abstract class SuspensionOnitemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			onSuspensionItemClick(arg0, arg1, arg2, arg3);
			close();
		}

		public abstract void onSuspensionItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3);

	}

	/**
	 * Width is fixed at dip2px of 200 and height wraps content; the default x offset of -12 and
	 * the y offset of -8 are both passed through dip2px before anchoring below parent.
	 */
	public void show(SuspensionOnitemClick it) {
		listView.setOnItemClickListener(it);
		this.setWidth(CommonUtils.dip2px(context, 200));
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);

		int xoff = -12;
		if (this.xoff != -10000) {
			xoff = this.xoff;
		}

		this.showAsDropDown(parent, CommonUtils.dip2px(context, xoff), CommonUtils.dip2px(context, -8));
	}
	/**
	 * Width and height are used exactly as given, with no dip2px conversion, while the default x
	 * offset of -65 and the y offset of 4 still go through dip2px.
	 */
	public void show(SuspensionOnitemClick it, int width, int height) {
		listView.setOnItemClickListener(it);
		this.setWidth(width);
		this.setHeight(height);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);

		int xoff = -65;
		if (this.xoff != -10000) {
			xoff = this.xoff;
		}

		this.showAsDropDown(parent, CommonUtils.dip2px(context, xoff), CommonUtils.dip2px(context, 4));
	}
	
	

}
