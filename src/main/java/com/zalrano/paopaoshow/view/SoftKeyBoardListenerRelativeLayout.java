/*
 * Reports whether the soft keyboard is showing by watching this layout's own height: on every size
 * change it compares the default display height with the new layout height and passes true or
 * false to the registered listener. Nothing is reported until a listener is set, and the listener
 * is called on every size change, including the first layout pass, so it can receive the same
 * value several times in a row.
 */
package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.Log;

public class SoftKeyBoardListenerRelativeLayout extends RelativeLayout {
	private static final String TAG = "SoftKeyBoardListenerRelativeLayout";

	/**
	 * Called once per size change with the result of the height comparison, not only when
	 * visibility flips.
	 */
	public interface OnSoftKeyBoardChangeListener {
		/**
		 * 软键盘是否已弹出
		 * @param isVisible
		 */
		public void onchange(boolean isVisible);
	}
	
	private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
	
	public OnSoftKeyBoardChangeListener getOnSoftKeyBoardChangeListener() {
		return onSoftKeyBoardChangeListener;
	}

	public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
		this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
	}

	public SoftKeyBoardListenerRelativeLayout(Context context) {
		super(context);
	}

	public SoftKeyBoardListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftKeyBoardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(TAG, w + " " + h + " " + oldw + " " + oldh);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        Log.i(TAG, "-  " + height);
        
        if(	onSoftKeyBoardChangeListener != null ){
			// The keyboard counts as shown when the layout is more than dip2px(300) pixels shorter
			// than the display; for example, with a 1920 px display and a new height of 1000 px,
			// the gap of 920 px exceeds a threshold of 900 px and reports true.
			if (height - h > CommonUtils.dip2px(getContext(), 300)) {
				Log.i(TAG, "软键盘已弹出");
				onSoftKeyBoardChangeListener.onchange(true);
			} else {
				Log.i(TAG, "软键盘未弹出  ");
				onSoftKeyBoardChangeListener.onchange(false);
			}
		} else {
			Log.i(TAG, "onSoftKeyBoardChangeListener is null!!!");
		}
	}
	
}
