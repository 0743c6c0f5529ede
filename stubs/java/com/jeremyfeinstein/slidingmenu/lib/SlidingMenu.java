// Small working replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a
// menu view lying behind the content view. showMenu() moves the content aside to uncover the menu
// (with the shadow drawn along the content's edge), showContent() covers it again. While the menu
// shows, a tap or swipe on the uncovered strip of content closes it; in TOUCHMODE_FULLSCREEN a
// rightward swipe anywhere on the content opens it. Switching is immediate, without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** The menu lies on the left of the content (the only side this replacement builds). */
	public static final int LEFT = 0;

	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private float behindScrollScale;
	private boolean menuShowing;

	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/** Replaces the content view. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, fillParams(view));
	}

	/** Replaces the menu view. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, fillParams(view));
	}

	private static FrameLayout.LayoutParams fillParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			return new FrameLayout.LayoutParams(lp);
		}
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** The menu is always laid out on the left, the one mode the app uses. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelOffset(resId);
		requestLayout();
	}

	/**
	 * Kept for the callers' settings: the menu switches without intermediate positions, so there
	 * is no partly open state to fade or to scroll the menu in.
	 */
	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	/** See setFadeDegree. */
	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		placeContent();
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		placeContent();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int behindWidth() {
		return behind.getMeasuredWidth();
	}

	private void placeContent() {
		above.setTranslationX(menuShowing ? behindWidth() : 0);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), exactHeight);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		behind.layout(0, 0, behind.getMeasuredWidth(), behind.getMeasuredHeight());
		above.layout(0, 0, above.getMeasuredWidth(), above.getMeasuredHeight());
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
			int edge = (int) (above.getLeft() + above.getTranslationX());
			shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	private boolean onUncoveredContent(float x) {
		return x >= above.getLeft() + above.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The content beside an open menu only serves to close it.
			return menuShowing && onUncoveredContent(downX);
		case MotionEvent.ACTION_MOVE:
			return !menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN && isRightSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (menuShowing) {
				if (onUncoveredContent(downX)) {
					showContent();
				}
			} else if (touchModeAbove == TOUCHMODE_FULLSCREEN && isRightSwipe(ev)) {
				showMenu();
			}
			return true;
		default:
			return true;
		}
	}

	private boolean isRightSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return dx > touchSlop && dx > 2 * Math.abs(dy);
	}
}
