package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view and, once CropImage has put one on it, a crop rectangle
 * that the finger can move (drag inside it) and resize (drag an edge or a corner). The rectangle
 * is kept in bitmap pixels, so it does not depend on the view's size; outside it the picture is
 * dimmed. A fixed aspect ratio keeps the rectangle's shape while resizing.
 */
public class CropImageView extends ImageView {

	private static final int GROW_NONE = 0;
	private static final int GROW_LEFT = 1;
	private static final int GROW_RIGHT = 2;
	private static final int GROW_TOP = 4;
	private static final int GROW_BOTTOM = 8;
	private static final int MOVE = 16;

	private Bitmap mBitmap;
	private final Matrix mBaseMatrix = new Matrix();
	private float mScale = 1f;

	/** Crop rectangle in bitmap pixels; null when none is shown. */
	private RectF mCropRect;
	private int mAspectX;
	private int mAspectY;

	private int mMotionEdge = GROW_NONE;
	private float mLastX;
	private float mLastY;

	private final Paint mOutsidePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		setScaleType(ScaleType.MATRIX);
		mOutsidePaint.setColor(0x88000000);
		mBorderPaint.setColor(0xFFFFFFFF);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * mDensity);
		mHandlePaint.setColor(0xFFFFFFFF);
	}

	/**
	 * A bitmap of another size gets a new crop rectangle in its default place; the same size keeps
	 * the current one.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		boolean sameSize = mBitmap != null && bm != null && mBitmap.getWidth() == bm.getWidth()
				&& mBitmap.getHeight() == bm.getHeight();
		super.setImageBitmap(bm);
		synchronized (this) {
			mBitmap = bm;
			if (!sameSize && mCropRect != null) {
				mCropRect = makeDefaultRect();
			}
		}
		updateBaseMatrix();
	}

	/**
	 * Shows the bitmap fitted into the view again; with resetCrop an existing crop rectangle also
	 * goes back to its default place.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetCrop) {
		setImageBitmap(bitmap);
		if (resetCrop) {
			synchronized (this) {
				if (mCropRect != null) {
					mCropRect = makeDefaultRect();
				}
			}
		}
		updateBaseMatrix();
	}

	/**
	 * Removes the crop rectangle.
	 */
	public void clear() {
		synchronized (this) {
			mCropRect = null;
		}
		mMotionEdge = GROW_NONE;
		invalidate();
	}

	/**
	 * Puts a crop rectangle in its default place. aspectX/aspectY fix its shape; 0 leaves it free.
	 */
	void showCropRect(int aspectX, int aspectY) {
		synchronized (this) {
			mAspectX = aspectX;
			mAspectY = aspectY;
			mCropRect = makeDefaultRect();
		}
		invalidate();
	}

	/**
	 * The crop rectangle in bitmap pixels, or the whole bitmap when none is shown.
	 */
	synchronized Rect getCropRect() {
		if (mBitmap == null) {
			return null;
		}
		if (mCropRect == null) {
			return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
		Rect r = new Rect();
		mCropRect.round(r);
		r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		return r;
	}

	synchronized Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Centred, 80% of the bitmap; with a fixed aspect the largest such shape that fits.
	 */
	private RectF makeDefaultRect() {
		if (mBitmap == null) {
			return null;
		}
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		float w = bw * 0.8f;
		float h = bh * 0.8f;
		if (mAspectX > 0 && mAspectY > 0) {
			if (w * mAspectY > h * mAspectX) {
				w = h * mAspectX / mAspectY;
			} else {
				h = w * mAspectY / mAspectX;
			}
		}
		float left = (bw - w) / 2;
		float top = (bh - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/**
	 * Fits the whole bitmap into the view, centred.
	 */
	private void updateBaseMatrix() {
		int vw = getWidth();
		int vh = getHeight();
		Bitmap bm = mBitmap;
		if (bm == null || vw == 0 || vh == 0) {
			return;
		}
		mScale = Math.min((float) vw / bm.getWidth(), (float) vh / bm.getHeight());
		mBaseMatrix.reset();
		mBaseMatrix.postScale(mScale, mScale);
		mBaseMatrix.postTranslate((vw - bm.getWidth() * mScale) / 2, (vh - bm.getHeight() * mScale) / 2);
		setImageMatrix(mBaseMatrix);
		invalidate();
	}

	private RectF cropRectOnScreen() {
		RectF r = new RectF(mCropRect);
		mBaseMatrix.mapRect(r);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect == null || mBitmap == null) {
			return;
		}
		RectF r = cropRectOnScreen();
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, r.top, mOutsidePaint);
		canvas.drawRect(0, r.bottom, w, h, mOutsidePaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mOutsidePaint);
		canvas.drawRect(r.right, r.top, w, r.bottom, mOutsidePaint);
		canvas.drawRect(r, mBorderPaint);
		float radius = 5 * mDensity;
		canvas.drawCircle(r.left, r.top, radius, mHandlePaint);
		canvas.drawCircle(r.right, r.top, radius, mHandlePaint);
		canvas.drawCircle(r.left, r.bottom, radius, mHandlePaint);
		canvas.drawCircle(r.right, r.bottom, radius, mHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCropRect == null || mBitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMotionEdge = getHit(event.getX(), event.getY());
			mLastX = event.getX();
			mLastY = event.getY();
			return mMotionEdge != GROW_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mMotionEdge != GROW_NONE) {
				float dx = (event.getX() - mLastX) / mScale;
				float dy = (event.getY() - mLastY) / mScale;
				mLastX = event.getX();
				mLastY = event.getY();
				synchronized (this) {
					if (mMotionEdge == MOVE) {
						moveBy(dx, dy);
					} else {
						growBy(dx, dy);
					}
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionEdge = GROW_NONE;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Which edges a touch grabs: those within a finger's reach of the point, or MOVE for a point
	 * inside the rectangle.
	 */
	private int getHit(float x, float y) {
		RectF r = cropRectOnScreen();
		float slop = 20 * mDensity;
		boolean verticalCheck = y >= r.top - slop && y < r.bottom + slop;
		boolean horizCheck = x >= r.left - slop && x < r.right + slop;
		int edge = GROW_NONE;
		if (verticalCheck && Math.abs(x - r.left) < slop) {
			edge |= GROW_LEFT;
		}
		if (verticalCheck && Math.abs(x - r.right) < slop) {
			edge |= GROW_RIGHT;
		}
		if (horizCheck && Math.abs(y - r.top) < slop) {
			edge |= GROW_TOP;
		}
		if (horizCheck && Math.abs(y - r.bottom) < slop) {
			edge |= GROW_BOTTOM;
		}
		if (edge == GROW_NONE && r.contains(x, y)) {
			edge = MOVE;
		}
		return edge;
	}

	/**
	 * Moves the rectangle, stopping at the bitmap's edges.
	 */
	private void moveBy(float dx, float dy) {
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		dx = Math.max(-mCropRect.left, Math.min(dx, bw - mCropRect.right));
		dy = Math.max(-mCropRect.top, Math.min(dy, bh - mCropRect.bottom));
		mCropRect.offset(dx, dy);
	}

	/**
	 * Moves the grabbed edges. With a fixed aspect the side that changed most decides the size and
	 * the opposite side stays put. A step that would leave the bitmap or make the rectangle
	 * smaller than a fingertip is ignored.
	 */
	private void growBy(float dx, float dy) {
		RectF r = new RectF(mCropRect);
		if ((mMotionEdge & GROW_LEFT) != 0) {
			r.left += dx;
		}
		if ((mMotionEdge & GROW_RIGHT) != 0) {
			r.right += dx;
		}
		if ((mMotionEdge & GROW_TOP) != 0) {
			r.top += dy;
		}
		if ((mMotionEdge & GROW_BOTTOM) != 0) {
			r.bottom += dy;
		}
		if (mAspectX > 0 && mAspectY > 0) {
			boolean horizontal = (mMotionEdge & (GROW_LEFT | GROW_RIGHT)) != 0;
			boolean vertical = (mMotionEdge & (GROW_TOP | GROW_BOTTOM)) != 0;
			float w = r.width();
			float h = r.height();
			if (horizontal && (!vertical || Math.abs(w - mCropRect.width()) >= Math.abs(h - mCropRect.height()))) {
				h = w * mAspectY / mAspectX;
			} else {
				w = h * mAspectX / mAspectY;
			}
			if ((mMotionEdge & GROW_LEFT) != 0) {
				r.left = r.right - w;
			} else if ((mMotionEdge & GROW_RIGHT) != 0) {
				r.right = r.left + w;
			} else {
				float cx = r.centerX();
				r.left = cx - w / 2;
				r.right = cx + w / 2;
			}
			if ((mMotionEdge & GROW_TOP) != 0) {
				r.top = r.bottom - h;
			} else if ((mMotionEdge & GROW_BOTTOM) != 0) {
				r.bottom = r.top + h;
			} else {
				float cy = r.centerY();
				r.top = cy - h / 2;
				r.bottom = cy + h / 2;
			}
			// The side that follows along is centred; it slides back inside the bitmap.
			if (!vertical) {
				if (r.top < 0) {
					r.offset(0, -r.top);
				} else if (r.bottom > mBitmap.getHeight()) {
					r.offset(0, mBitmap.getHeight() - r.bottom);
				}
			}
			if (!horizontal) {
				if (r.left < 0) {
					r.offset(-r.left, 0);
				} else if (r.right > mBitmap.getWidth()) {
					r.offset(mBitmap.getWidth() - r.right, 0);
				}
			}
		}
		float min = 40 * mDensity / mScale;
		if (r.width() < min || r.height() < min || r.left < 0 || r.top < 0 || r.right > mBitmap.getWidth()
				|| r.bottom > mBitmap.getHeight()) {
			return;
		}
		mCropRect.set(r);
	}
}
