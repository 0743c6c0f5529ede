/*
 * Displays a bitmap through a transform matrix and lets the user drag it with one finger or scale
 * and rotate it with two, moving an optional control view to the bitmap's mapped top-right corner.
 * Each gesture snapshots the drawn matrix into savedMatrix at its start; every move rebuilds the
 * candidate matrix1 from that snapshot and copies it into matrix, which onDraw uses. A second
 * path, singleControl, is driven by events passed in from outside and scales and rotates the image
 * about its center from a single pointer. A first touch outside the bitmap's mapped bounds starts
 * no gesture, and the view requires an Activity context.
 */
package com.zalrano.paopaoshow.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrano.paopaoshow.utils.Log;

/**
 * 图片的控制类,<br/>
 * 实例：<br/>
 * inti()中： <br/>
 * touchImageView = (TouchImageView) findViewById(R.id.image);<br/>
 * touchImageView.setGintama(bitmap underWater)//要显示的图<br/>
 * touchImageView.setTargetView(findViewById(R.id.buttom))//要控制的View<br/>
 * touchImageView.setContolView(findViewById(R.id.buttom))//控制点的View<br/>
 * touchImageView.setImageViewListener(imageViewListener)//对响应的时间进行监听<b/r>
 * <b>图片要手动销毁bitmap gintama bitmap.recycle()</b>比如onDestory函数中 <b/>
 * 
 * 
 */
public class TouchImageView extends ImageView {

	private static final String TAG = "TouchImageView";

	int widthScreen;
	int heightScreen;

	/**
	 * Position of the first finger at ACTION_DOWN; drag offsets are measured from here.
	 */
	float x_down = 0;
	float y_down = 0;

	PointF start = new PointF();
	/**
	 * Pivot for scaling and rotation: the two-finger midpoint in onTouchEvent, or the image center
	 * in singleControl; it stays fixed for the whole gesture.
	 */
	PointF mid = new PointF();

	/**
	 * Baselines captured at gesture start; each move divides the current spacing by oldDist and
	 * subtracts oldRotation from the current angle.
	 */
	float oldDist = 1f;
	float oldRotation = 0;

	/**
	 * matrix is what onDraw uses, matrix1 is the candidate built on each move, and savedMatrix is
	 * the snapshot every candidate is rebuilt from, so offsets never accumulate across moves.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Gesture state: set when a pointer goes down, read on move, and reset to NONE when any
	 * pointer lifts.
	 */
	int mode = NONE;
	boolean matrixCheck = false;

	/**
	 * Each constructor casts the context to Activity, so creating this view with any other kind of
	 * context throws ClassCastException.
	 */
	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init((Activity) context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity) context);
	}

	public TouchImageView(Context context) {
		super(context);
		init((Activity) context);
	}

	// GinTama
	private Bitmap gintama;
	private View contolView;
	private View targetView;
	private TouchImageViewListener imageViewListener;

	public View getContolView() {
		return contolView;
	}

	/**
	 * 设置控制点
	 * 
	 * @param contolView
	 */
	public void setContolView(View contolView) {
		this.contolView = contolView;
	}

	public TouchImageViewListener getImageViewListener() {
		return imageViewListener;
	}

	/**
	 * 对图片手势监听
	 * 
	 * @param imageViewListener
	 */
	public void setImageViewListener(TouchImageViewListener imageViewListener) {
		this.imageViewListener = imageViewListener;
	}

	public Bitmap getGintama() {
		return gintama;
	}

	/**
	 * postInvalidate allows the bitmap to be set from a non-UI thread; the current matrix is kept,
	 * so a new bitmap appears at the old transform.
	 */
	public void setGintama(Bitmap gintama) {
		this.gintama = gintama;
		this.postInvalidate();
	}

	private void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;
		heightScreen = dm.heightPixels;

		matrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 图片未加载时按普通 ImageView 绘制
		if (gintama == null) {
			super.onDraw(canvas);
		} else {
			// save and restore bracket the draw so the canvas state is left as it was.
			canvas.save();
			canvas.drawBitmap(gintama, matrix, null);
			canvas.restore();
		}
	}

	/**
	 * 设置这张新图片的matrix
	 * 
	 * @param mx
	 */
	public void setMatrix(Matrix mx) {
		// Both matrices are set so that getPoint, which reads matrix1, agrees with what is drawn
		// before the next gesture.
		matrix.set(mx);
		matrix1.set(mx);
		this.invalidate();
	}

	/**
	 * Returns the live matrix, not a copy, so a caller that modifies it changes what is drawn on
	 * the next invalidate.
	 */
	public Matrix getTouchImageViewMatrix() {
		return this.matrix;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 图片销毁了 就直接跳出
		if (this.gintama == null) {
			// Returning false lets the touch go to other views when there is no bitmap.
			return false;
		}

		// 是否在外部点击区域
		boolean isMargin = false;

		if (imageViewListener != null) {
			// The listener sees every event, including ones this view then ignores, before the
			// mode changes.
			imageViewListener.onTouch(event, this);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// A first finger outside the mapped bounds leaves mode NONE, so later moves do nothing
		// until a new gesture starts.
		case MotionEvent.ACTION_DOWN:

			// 记录点击的点是否在图像之外
			if (isMargin(event)) {
				mode = NONE;
			} else {
				mode = DRAG;
				x_down = event.getX();
				y_down = event.getY();
				savedMatrix.set(matrix);
			}
			break;

		// isMargin reads event.getX and getY, which are pointer index 0's coordinates, so the
		// first finger's position decides whether zooming starts; otherwise distance, angle,
		// snapshot and midpoint become the zoom baseline.
		case MotionEvent.ACTION_POINTER_DOWN:

			// 记录点击的点是否在图像之外
			if (isMargin(event)) {
				mode = NONE;
			} else {
				mode = ZOOM;
				oldDist = spacing(event);
				oldRotation = rotation(event);
				savedMatrix.set(matrix);
				midPoint(mid, event);
			}

			break;

		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; remaining fingers do not resume dragging until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:

			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:

			// 点击的点不在操作区域之内
			if (isMargin) {
				mode = NONE;
				break;
			} else if (mode == ZOOM) {
				scaleImage(event);
			} else if (mode == DRAG) {
				// Example: down at (100, 100) and now at (130, 90) gives a translation of (30,
				// -10) applied to the snapshot, not to the last drawn matrix.
				matrix1.set(savedMatrix);
				matrix1.postTranslate(event.getX() - x_down, event.getY() - y_down);
				matrixCheck = matrixCheck();
				if (matrixCheck == false) {
					matrix.set(matrix1);
					this.invalidate();
				}
			}
			// Runs on every move, even with mode NONE, so the control view follows matrix1.
			moveContolView();
			break;
		}

		return true;
	}

	public View getTargetView() {
		return targetView;
	}

	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}

	/**
	 * 
	 * 判断点击的点是否在图像的外部
	 * 
	 * @param event
	 * @return true 表示点在图像的外部
	 */
	public boolean isMargin(MotionEvent event) {
		boolean isMargin;
		// 9个数字的变换情况
		float[] values = new float[9];
		// Maps the four bitmap corners through the affine part of matrix and takes their
		// axis-aligned bounding box, so a rotated image gets a box larger than itself. Example: a
		// 200 by 100 bitmap translated by (50, 20) gives left 50, right 250, top 20, bottom 120; a
		// touch at (60, 30) is inside and returns false, while x of exactly 50 returns true
		// because the comparisons are strict.
		matrix.getValues(values);
		ImageState mapState = new ImageState();
		// The terms multiplied by 0 keep each corner in the full form x' = scaleX*x + skewX*y +
		// transX.
		float x1 = values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * 0 + values[Matrix.MTRANS_X];
		float y1 = values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * 0 + values[Matrix.MTRANS_Y];

		float x2 = values[Matrix.MSCALE_X] * gintama.getWidth() + values[Matrix.MSKEW_X] * 0
				+ values[Matrix.MTRANS_X];
		float y2 = values[Matrix.MSKEW_Y] * gintama.getWidth() + values[Matrix.MSCALE_Y] * 0
				+ values[Matrix.MTRANS_Y];

		float x3 = values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * gintama.getHeight()
				+ values[Matrix.MTRANS_X];
		float y3 = values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * gintama.getHeight()
				+ values[Matrix.MTRANS_Y];

		float x4 = values[Matrix.MSCALE_X] * gintama.getWidth() + values[Matrix.MSKEW_X] * gintama.getHeight()
				+ values[Matrix.MTRANS_X];
		float y4 = values[Matrix.MSKEW_Y] * gintama.getWidth() + values[Matrix.MSCALE_Y] * gintama.getHeight()
				+ values[Matrix.MTRANS_Y];

		mapState.setLeft(Math.min(Math.min(x1, x2), Math.min(x3, x4)));
		mapState.setTop(Math.min(Math.min(y1, y2), Math.min(y3, y4)));
		mapState.setRight(Math.max(Math.max(x1, x2), Math.max(x3, x4)));
		mapState.setBottom(Math.max(Math.max(y1, y2), Math.max(y3, y4)));

		float x = event.getX();
		float y = event.getY();

		if (x > mapState.getLeft() && x < mapState.getRight() && y < mapState.getBottom() && y > mapState.getTop()) {
			isMargin = false;
		} else {
			isMargin = true;
		}
		return isMargin;
	}

	/**
	 * Returns the corners mapped through matrix1 in the order (0,0), (w,0), (0,h), (w,h); index 1
	 * is the top-right corner, and indices 1 and 2 are diagonal opposites.
	 */
	public float[][] getPoint() {
		float[] f = new float[9];
		matrix1.getValues(f);

		float x1 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y1 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];

		float x2 = f[Matrix.MSCALE_X] * gintama.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		float y2 = f[Matrix.MSKEW_Y] * gintama.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];

		float x3 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * gintama.getHeight() + f[Matrix.MTRANS_X];
		float y3 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * gintama.getHeight() + f[Matrix.MTRANS_Y];

		float x4 = f[Matrix.MSCALE_X] * gintama.getWidth() + f[Matrix.MSKEW_X] * gintama.getHeight()
				+ f[Matrix.MTRANS_X];
		float y4 = f[Matrix.MSKEW_Y] * gintama.getWidth() + f[Matrix.MSCALE_Y] * gintama.getHeight()
				+ f[Matrix.MTRANS_Y];

		float[][] fs = new float[][] { { x1, y1 }, { x2, y2 }, { x3, y3 }, { x4, y4 } };
		Log.i(TAG, fs[0][0] + "  " + fs[0][1] + "point");
		Log.i(TAG, fs[1][0] + "  " + fs[1][1] + "point");
		Log.i(TAG, fs[2][0] + "  " + fs[2][1] + "point");
		Log.i(TAG, fs[3][0] + "  " + fs[3][1] + "point");
		Log.i(TAG, " ");
		return fs;
	}

	/** 缩放图片 */
	private void scaleImage(MotionEvent event) {
		matrix1.set(savedMatrix);
		// Example: fingers 200 px apart at the start and now 300 px apart give beishu 1.5, and an
		// angle change from 10 to 40 degrees rotates by 30; both apply around the midpoint fixed
		// at ACTION_POINTER_DOWN.
		float rotation = rotation(event) - oldRotation;
		float beishu = spacing(event) / oldDist;
		matrix1.postScale(beishu, beishu, mid.x, mid.y);
		Log.i(TAG, "beishu : " + beishu + " " + mid.x + " " + mid.y);
		matrix1.postRotate(rotation, mid.x, mid.y);
		matrixCheck = matrixCheck();
		if (matrixCheck == false) {
			matrix.set(matrix1);
			this.invalidate();
		}
	}

	// 根据图像的矩阵进行的变换，确定控制点的位置
	private void moveContolView() {

		if (contolView != null) {
			float[][] fs = getPoint();
			// The control view is centered on the mapped top-right corner by calling layout
			// directly, in its parent's coordinates; the corner is truncated to int, and an x or y
			// of 0 skips the move.
			int x = (int) fs[1][0];
			int y = (int) fs[1][1];
			if (x != 0 && y != 0) {
				contolView.layout(x - contolView.getWidth() / 2, y - contolView.getHeight() / 2, x
						+ contolView.getWidth() / 2, y + contolView.getHeight() / 2);
			}
		}
	}

	// 对图片的移动等变化进行边界处理
	private boolean matrixCheck() {
		return false;
	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1, so the event must carry at least two pointers, as it
		// does in ZOOM mode.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		float beishu = FloatMath.sqrt(x * x + y * y);
		Log.i(TAG, "spacing beishu: " + beishu);
		return beishu;
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 取旋转角度
	private float rotation(MotionEvent event) {
		// Angle of the line from pointer 1 to pointer 0 in degrees, from atan2, so it lies between
		// -180 and 180; only differences between calls are used.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		Log.i(TAG, "rotation  getX(0)：" + event.getX(0) + " getX(1)：" + event.getY(0));
		Log.i(TAG, "rotation  getX(1)：" + event.getY(1) + " getY(1)" + event.getY(1));
		Log.i(TAG, "rotation  角度：" + radians);
		Log.i(TAG, "rotation  delta_y：" + delta_y + " delta_x: " + delta_x);
		double jiao = Math.toDegrees(radians);
		Log.i(TAG, "rotation JIAO :" + jiao);
		return (float) jiao;
	}

	// #--------方案二---------

	private void midPointSingle(PointF point) {
		// Averaging corners 1 and 2, which are diagonal opposites, gives the center of the mapped
		// image; for example, corners (250, 20) and (50, 120) give (150, 70).
		float[][] fs = getPoint();
		float x = fs[1][0] + fs[2][0];
		float y = fs[1][1] + fs[2][1];
		Log.i(TAG, x / 2 + " " + y / 2 + "  midPointSingle point");
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees of the touch point as seen from mid, in view coordinates.
	 */
	private float rotationSingle(MotionEvent event) {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		double x = event.getRawX() - location[0];
		// Raw X and Y minus the view's screen left and top give view coordinates.
		double y = event.getRawY() - location[1];

		double delta_x = (x - mid.x);
		double delta_y = (y - mid.y);

		double radians = Math.atan2(delta_y, delta_x);
		double jiao = Math.toDegrees(radians);
		Log.i(TAG, "rotationSingle JIAO :" + jiao);
		return (float) jiao;
	}

	/**
	 * Distance from mid to the touch point, so dragging away from the center enlarges the image.
	 */
	private float spacingSingle(MotionEvent event) {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		float x = event.getRawX() - location[0];
		float y = event.getRawY() - location[1];

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);

		float xx = x - mid.x;
		float yy = y - mid.y;
		float beishu = FloatMath.sqrt(xx * xx + yy * yy);
		Log.i(TAG, "beishu: " + beishu);
		return beishu;
	}

	/**
	 * Switches on event.getAction() without masking, so only single-pointer DOWN, MOVE and UP
	 * match. Example: a touch 100 px from the image center that moves to 150 px scales by 1.5, and
	 * moving it 90 degrees around the center rotates by 90.
	 */
	public void singleControl(MotionEvent event) {

		// 方案二
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "singleControl  ACTION_DOWN");
			// mid must be set first, because rotationSingle and spacingSingle measure from it.
			midPointSingle(mid);
			oldRotation = rotationSingle(event);
			oldDist = spacingSingle(event);
			savedMatrix.set(matrix);

			break;
		case MotionEvent.ACTION_MOVE:

			// Rebuilt from the DOWN snapshot on each move, as in the two-finger path.
			matrix1.set(savedMatrix);
			float rotation = rotationSingle(event) - oldRotation;
			float beishu = spacingSingle(event) / oldDist;
			Log.i(TAG, "singleControl beishu : " + beishu);
			matrix1.postScale(beishu, beishu, mid.x, mid.y);
			Log.i(TAG, beishu + " " + mid.x + " " + mid.y);
			matrix1.postRotate(rotation, mid.x, mid.y);
			if (imageViewListener != null) {
				// The listener receives matrix1, so it sees the newly computed transform.
				imageViewListener.sigle(matrix1, this);
			} else {
				Log.i(TAG, "-------");
			}

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);

			matrixCheck = matrixCheck();
			if (matrixCheck == false) {
				matrix.set(matrix1);
				this.invalidate();
			}
			// Keeps the control view on the mapped corner as the image turns and scales.
			moveContolView();
			break;
		case MotionEvent.ACTION_UP:

			break;
		}
	}

	/**
	 * Axis-aligned bounds filled in by isMargin.
	 */
	private class ImageState {
		private float left, right, top, bottom;

		public float getLeft() {
			return left;
		}

		public void setLeft(float left) {
			this.left = left;
		}

		public float getRight() {
			return right;
		}

		public float getBottom() {
			return bottom;
		}

		public void setRight(float right) {
			this.right = right;
		}

		public float getTop() {
			return top;
		}

		public void setTop(float top) {
			this.top = top;
		}

		public void setBottom(float bottom) {
			this.bottom = bottom;
		}

	}

	/**
	 * onTouch receives every event reaching onTouchEvent while a bitmap is set; sigle receives
	 * matrix1 on each singleControl move, before it is copied into matrix.
	 */
	public interface TouchImageViewListener {

		public void onTouch(MotionEvent event, View view);

		/** 旋转，平移，缩放的触发 */
		public void sigle(Matrix matrix, View view);

	}

}
