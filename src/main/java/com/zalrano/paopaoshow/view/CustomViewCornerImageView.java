/*
 * An ImageView subclass that keeps a corner radius and a corner mode; each constructor runs init,
 * after initTypedArray when attributes are passed, init calls initPaintParams, and onDraw leaves
 * drawing to ImageView.
 */
package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomViewCornerImageView extends ImageView{

	/**
	 * Mode values are distinct bits (1 and 2), so they can be combined with OR and tested with
	 * AND.
	 */
	public static final int CORNER_MODE_AROUNT = 1;//四个角
	public static final int CORNER_MODE_BOTTOM = 1 << 1;//底部

	private Path path = null;
	
	private RectF rectf = null;
	
	/**
	 * Default corner radius of 15, with all four corners as the default mode.
	 */
	private float mCornerValue = 15.0f;
	private int mCornerModel = CORNER_MODE_AROUNT;
	
	public CustomViewCornerImageView(Context context) {
		super(context);
		init();
	}
	
	public CustomViewCornerImageView(Context context,AttributeSet attribute){
		super(context, attribute);
		// Attributes are read before init, so init sees any values they set.
		initTypedArray(context, attribute);
		init();
	}
	
	public CustomViewCornerImageView(Context context,AttributeSet attribute,int defStyle){
		super(context, attribute, defStyle);
		initTypedArray(context, attribute);
		init();
	}
	
	private void initTypedArray(Context context,AttributeSet attribute){
	}
	
	private void init(){
		initPaintParams();
	}
	
	private void initPaintParams(){
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	// Drawing goes through ImageView's own onDraw with no path or clip applied.
    	super.onDraw(canvas);
    }
}
