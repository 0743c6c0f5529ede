/*
 * Shows an artwork's cover images full screen in a ViewPager, starting at the position stored in
 * the Artwork passed as the "artwork" intent extra. The title is a 1-based counter: position 2
 * with 5 covers shows "3 / 5", and the page listener keeps it in step while swiping. Each page
 * shows a cached thumbnail first, then downloads a larger image. Tapping a page or the back button
 * leaves with a closing animation.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.Artwork;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.UIUtil;

public class LookUpArtwork extends BaseActivity implements View.OnClickListener{
	Artwork artwork;
	TextView titleTextView;
	public static final String TAG = "LookUpArtwork";
	RelativeLayout top_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_up_artwork);
		artwork = (Artwork)getIntent().getSerializableExtra("artwork");
		// The counter reads getCovers().length directly, so the extra must carry covers before
		// this line runs.
		View[] views = UIUtil.getHeadButtons(this, artwork.getPostion() + 1 + " / " + artwork.getCovers().length, false, true, false, false);
		top_layout = (RelativeLayout)findViewById(R.id.top_layout);
		ImageView leftbutton = (ImageView)views[0];
		leftbutton.setImageResource(R.drawable.back_old);
		leftbutton.setOnClickListener(this);
		titleTextView = (TextView)views[2];
		titleTextView.setTextColor(getResources().getColor(R.color.color_white));
		findViewById(R.id.top_layout).setBackgroundResource(R.drawable.top_2);
		ViewPager pager = (ViewPager)findViewById(R.id.photo_viewpager);
		pager.setOnPageChangeListener(new PageChangeListener());
		pager.setAdapter(new MyViewPagerAdapter(artwork, this));
		pager.setCurrentItem(artwork.getPostion());
		// Taps on the pager itself toggle the top bar in onClick, while taps on a page view reach
		// that page's own listener, which goes back.
		pager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
        case R.id.photo_viewpager:
        	if(top_layout.getVisibility() == View.VISIBLE){
        		top_layout.setVisibility(View.INVISIBLE);
        		
        	}
        	else{
        		top_layout.setVisibility(View.VISIBLE);
        	}
		default:
			break;
		}
		
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the 0-based page index, shown here as 1-based.
			titleTextView.setText( arg0+1 + " / "+ artwork.getCovers().length);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the closing animation on every exit path, including the page tap and the back
		// button.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	
	public class MyViewPagerAdapter extends PagerAdapter{		
		 private Artwork artwork;
	     private LayoutInflater inflater;
	     
         public MyViewPagerAdapter(Artwork artworkItem, Context context){
        	artwork = artworkItem;
    		inflater = LayoutInflater.from(context);
         }
		@Override
		public void destroyItem(ViewGroup container,int position,Object object){
			container.removeView((View)object);
		}
		@Override
		public Object instantiateItem( ViewGroup container,int position) {
            // Each page inflates a fresh view, and destroyItem removes it from the container when
            // the pager releases it.
            View v = inflater.inflate(R.layout.pagerview_image_item, null);
            ProgressBar wait = (ProgressBar)v.findViewById(R.id.wait);
            ImageView imv = (ImageView)v.findViewById(R.id.imageview);
            // A cached thumbnail, if any, fills the image while the larger version loads with the
            // wait progress bar.
            Bitmap thumb_b = ImageManager.getInstance().getBitmapFromCache(artwork.getCovers()[position].getThumb());
            if(thumb_b != null){
            	imv.setImageBitmap(thumb_b);
            }        
            // When HttpUtils.isSmallImage is true, the middle-size image is loaded instead of the
            // original.
            if(HttpUtils.isSmallImage(MApplication.getInstance()))
            ImageManager.getInstance().download(artwork.getCovers()[position].getMiddle(), imv, wait);
            else
            ImageManager.getInstance().download(artwork.getCovers()[position].getOri(), imv, wait);
            container.addView(v);
            
            v.setOnClickListener(new View.OnClickListener() {
				        	
		          @Override
		          public void onClick(View v) { 
		        	  LookUpArtwork.this.onBackPressed();
		          }
		     });
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            return v;
		}
		@Override
		public int getCount() {
			return artwork.getCovers() != null ? artwork.getCovers().length:0;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
