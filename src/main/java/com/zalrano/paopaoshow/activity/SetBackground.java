/*
 * Changes the user's profile background in one of two ways: picking a built-in image from a grid,
 * or cropping and uploading a photo. A grid tap stores the position plus one as the user's bg
 * value, saves the login data, calls Api.setBg and goes back. The photo path opens
 * UpLoadBgTransfer with request code 2012 and loads the returned image into the CropImageView,
 * where a CropImage handles the crop and the image can be turned 90 degrees at a time. Confirming
 * saves the cropped image to a file and uploads it with the "user_setbg" command; on rsp "1" it
 * stores the returned user and leaves. The static handler shows and hides a shared static progress
 * bar for the crop code.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserUploadcoverResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.CropImage;
import com.zalrano.paopaoshow.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置 背景 的Activity
 */
public class SetBackground extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	protected static final String TAG = "SetBackground";
	/** 图片 */
	CropImageView iamge_preview;
	/** 旋转按钮 */
	ImageButton rotate;
	/** 从相册选取 */
	TextView to_photo_album;
	/** 更换 */
	Button up_ok;
	/** 预览 图片的 布局 */
	RelativeLayout preview_relativelayout;
	/**
	 * Holds the photo loaded from the album. rotate replaces it with the turned copy, and
	 * onDestroy recycles it.
	 */
	Bitmap bitmap;
	/**
	 * The waiting popup shown during rotation is kept in a field so that onBackPressed can also
	 * dismiss it.
	 */
	PopupWindow wait;
	Context context;
	/**
	 * mCrop is set only in resetImageView, and upBg reads the cropped image from it, so a photo
	 * must have been loaded before the confirm button is used.
	 */
	private CropImage mCrop;
	/**
	 * These message codes are handled by mHandler; CropImage receives the handler and can post
	 * them.
	 */
	public static final int SHOW_PROGRESS = 2000;
    public static final int REMOVE_PROGRESS = 2001;
    /** 更换背景的进度提示 */
	private static ProgressBar mProgressBar;
	
	/**
	 * Screen size in pixels, filled by getWindowWH each time a photo comes back from the album.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	 //初始化裁剪视图UI Handler
	 private static Handler mHandler = new Handler(){
		 @Override
	     public void handleMessage(Message msg) {
	         switch (msg.what){
	             case SHOW_PROGRESS:
	                 // This null check is needed because onDestroy may clear mProgressBar while
	                 // messages are still queued.
	                 if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
	                 break;
	             case REMOVE_PROGRESS:
	                 mHandler.removeMessages(SHOW_PROGRESS);
	                 if (mProgressBar != null) mProgressBar.setVisibility(View.INVISIBLE);
	                 break;
	             default:
	                 break;
	         }
	     }
	 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_background);
		// This TypedArray holds the drawable ids for the grid. It must be recycled once read,
		// which happens right after the loop below.
		TypedArray bgList = getResources().obtainTypedArray(R.array.bg_list);
		//设置页面头部样式，按钮
		View[] views =UIUtil.getHeadButtons(SetBackground.this, getString(R.string.set_bg), false, true, false, false);
		//获得返回按钮，单独设置点击事件
		ImageView left_button=(ImageView)views[0];
		// Adds the progress bar as a centred overlay on top of the layout, hidden until
		// SHOW_PROGRESS arrives.
		addProgressbar();
	
		preview_relativelayout=(RelativeLayout) findViewById(R.id.preview_relativelayout);
		iamge_preview=(CropImageView) findViewById(R.id.iamge_preview);
		rotate=(ImageButton) findViewById(R.id.rotate);
		rotate.setOnClickListener(this);
		up_ok=(Button) findViewById(R.id.up_ok);
		up_ok.setOnClickListener(this);
		left_button.setOnClickListener(this);
		context=this;
		//设置从相册选取监听
		to_photo_album=(TextView) findViewById(R.id.to_photo_album);
		to_photo_album.setOnClickListener(this);
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
		List<Map<String, Integer>> list = new ArrayList<Map<String,Integer>>();
		for (int i = 0; i < bgList.length(); i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			// Each grid item map holds its drawable id under "id", or -1 for an entry that is not
			// a resource. A tap on position p stores p + 1 as the bg value.
			map.put("id", bgList.getResourceId(i, -1));
			list.add(map);
		}
		bgList.recycle();
		BackgroundAdapter adapter = new BackgroundAdapter(list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
	}
    protected void addProgressbar() {
        mProgressBar =new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addContentView(mProgressBar, params);
        mProgressBar.setVisibility(View.INVISIBLE);
    } 
	 /**
	  * Clears the old image, shows b, resets the view's base scale, then starts a new CropImage on
	  * b. Every call replaces mCrop, so the crop always follows the latest photo.
	  */
	 private void resetImageView(Bitmap b) {
		 iamge_preview.clear();
		 iamge_preview.setImageBitmap(b);
		 iamge_preview.setImageBitmapResetBase(b, true);
		mCrop = new CropImage(SetBackground.this, iamge_preview, mHandler);
		mCrop.crop(b);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理从相册返回的内容，得到相片的路径
		if(requestCode==2012){
			if(data!=null){
				Uri photo_uri = data.getData();
				getWindowWH();
				try {
					bitmap=FileUtil.getBitmapFromUri(context, photo_uri); 
					// A null bitmap or any exception calls onBackPressed. With the preview hidden
					// this closes the activity; with an earlier preview still showing, it only
					// hides that preview.
					if (null==bitmap) {
						onBackPressed();
					}else{
						//裁剪图片吧
						resetImageView(bitmap);
						// Once the preview is visible, Back hides the preview instead of closing
						// the activity.
						preview_relativelayout.setVisibility(View.VISIBLE);
						iamge_preview.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					onBackPressed();
				}
			}
		  }
	}
	
	private void getWindowWH(){
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth  = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
	/** 
	 * 创建缩略图  
	 * @param uri 文件 
	 * @param width 宽 
	 * @param height 长 
	 * @return Bitmap对象 
	 */  
	 public Bitmap createBitmap(Uri uri, int width, int height) {  
	        // First decodes only the bounds of the file at the uri's string form, then decodes
	        // again with a sample size chosen from the ratio to width by height. Returns null on
	        // any exception or OutOfMemoryError.
	        try {  
	            BitmapFactory.Options opts = new BitmapFactory.Options();  
	            // 不直接加载Bitmap到内存中  
	            opts.inJustDecodeBounds = true;
	            String string =uri.toString();
	            BitmapFactory.decodeFile(string, opts);  
	            int oWidth = opts.outWidth; // 原始宽度  
	            int oHeight = opts.outHeight; // 原始高度
	            //新的宽高  
	            int newWidth = 0;  
	            int newHeight = 0;
	            double rato = 0.0; 
	            // Scaling is worked out only when both sides reach the target. For example, a
	            // 600x300 file with a 500x400 target keeps rato at 0 and decodes at full size.
	            if(oWidth >= width && oHeight >= height){  
	                // 等比例压缩，宽度和高度相比较大的那个被压缩到指定值，另一个被等比例压缩  
	                if (oWidth > oHeight) {  
	                    // Example: a 2000x1000 file with a 500x400 target is wider than tall, so
	                    // rato is 4.0, newWidth is 500 and newHeight is 250.
	                    rato = (double) oWidth / width;  
	                    newWidth = width;  
	                    newHeight = (int)(oHeight / rato);  
	                }else{  
	                    rato = (double) oHeight / height;  
	                    newHeight = height;  
	                    newWidth = (int)(oWidth / rato);  
	                }  
	            }else{  
	                // 原始尺寸等于目标尺寸或小于目标尺寸，不进行缩放  
	                newWidth = oWidth;  
	                newHeight = oHeight;  
	            }
	            // The new options set inSampleSize to (int) rato + 1, so rato 4.0 gives 5 and rato
	            // 0 gives 1, which means no subsampling.
	            opts = new BitmapFactory.Options();
	            // 计算缩放比例  
	            opts.inSampleSize = (int) rato + 1;
	            // 不直接加载Bitmap到内存中  
	            opts.inJustDecodeBounds = false;
	            //新的大小  
	            opts.outHeight = newHeight;  
	            opts.outWidth = newWidth;
	          //按新设置加载Bitmap到内存中  
	            return BitmapFactory.decodeFile(string, opts);  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } catch (OutOfMemoryError e) {  
	            e.printStackTrace();  
	        }  
	        return null;  
	    }  
	 /**
	  * Turns bitmap 90 degrees on a background thread while the wait popup covers the preview,
	  * then shows the turned image. Each tap adds another 90 degrees.
	  */
	 private void rotate(){
		 new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The popup is stored in the wait field, so onBackPressed can close it if the user
				// leaves during rotation.
				wait =UIUtil.getWaitView(context, iamge_preview, true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				bitmap=ImageUtil.rotate(bitmap, 90);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				iamge_preview.setImageBitmap(bitmap);
				wait.dismiss();
			}} .execute();
	 }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate:
			rotate();
			break;


		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.to_photo_album:
			// The flag extra is 1, and the chosen photo comes back to onActivityResult under
			// request code 2012.
			Intent select_img = new Intent(this, UpLoadBgTransfer.class);
			select_img.putExtra("flag",1);
			startActivityForResult(select_img,2012);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.up_ok:
			upBg();
			break;
		default:
			break;
		}

	}
	/**
	 * Crops, saves and uploads the image in the background behind a wait popup. It needs mCrop,
	 * which only exists after a photo has been loaded.
	 */
	protected void upBg() {
		new AsyncTask<Void, Void, String>(){
			PopupWindow popupWindow;
			File bitmapFile = null;
			@Override
			protected void onPreExecute() {
				popupWindow=UIUtil.getWaitView(context, to_photo_album, true);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				try {
					BaseRequest baseRequest = new BaseRequest();
					baseRequest.setCmd("user_setbg");
					Bitmap bitmap = mCrop.cropAndSave(-1, -1);
					// The path on external storage is fixed, so each upload overwrites the same
					// bg.jpg.
					String fileCachePath = Environment.getExternalStorageDirectory().toString()+ "/PaoPaoShow/bg.jpg";
					Log.i(TAG, "裁取后图片的路径是 = "+fileCachePath);
					bitmapFile = FileUtil.bitmapToFile(context, bitmap,
							fileCachePath);
					// The JSON and the file name travel as form fields, and the file itself is
					// passed to communication under the "photo" field. comm[0] is taken as the
					// response body.
					Map<String, Object> params2 = new HashMap<String, Object>();
					params2.put("json", JsonUtls.BeanToJson(baseRequest));
					params2.put("photo", bitmapFile.getName());

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(baseRequest)));
					list.add(new BasicNameValuePair("photo", bitmapFile
							.getName()+".png"));

					Object[] comm = HttpUtils.communication(null, params2, bitmapFile, "photo");
					return (String) comm[0];
				} catch (OutOfMemoryError e) {
					// On failure a message is shown, the partly written file is deleted, and null
					// is returned so onPostExecute does nothing beyond closing the popup.
					e.printStackTrace();
					MApplication.getInstance().showMsg("内存不足，无法保存图片");
				}catch (Exception e) {
					e.printStackTrace();
					MApplication.getInstance().showMsg(
							getString(R.string.no_permission_access));
				}
				// This step is reached only on the error paths; a successful upload returns first
				// and keeps bg.jpg.
				if (null!=bitmapFile) {
					bitmapFile.delete();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String s) {
				// The popup is closed before the result is checked, so it also closes on failure.
				popupWindow.dismiss();
				if (s != null) {
					Log.i(TAG, s);

					UserUploadcoverResponse userUploadcoverResponse = JsonUtls.JsonToObject(s, UserUploadcoverResponse.class);
					// On rsp "1" the returned user replaces the cached one and is saved. The
					// preview is hidden first, so the following onBackPressed leaves the activity
					// instead of just hiding the preview.
					if (null!=userUploadcoverResponse&&"1".equals(userUploadcoverResponse.getRsp())) {
						LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
						loginResponse.getData().setUser(userUploadcoverResponse.getData());
						ISS.saveUserDate(context, loginResponse);
						preview_relativelayout.setVisibility(View.GONE);
						onBackPressed();
					}
				}
			}}.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static bar is cleared only if this instance created it, so a newer instance's bar is
		// not dropped.
		if (mProgressBar != null && mProgressBar.getContext() == this) {
			mProgressBar = null;
		}
		if (null!=bitmap) {
			bitmap.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		// With the preview showing, Back only hides it and closes any rotation popup; otherwise it
		// does the normal back.
		if (preview_relativelayout.getVisibility()==View.VISIBLE) {
			preview_relativelayout.setVisibility(View.GONE);
			if (wait!=null) {
				wait.dismiss();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		LoginResponse loginResponseBeans = MApplication.getInstance().getLoginResponse();
		User user = loginResponseBeans.getData().getUser();
		// The bg value is the grid position plus one, so the first image is "1". The cached user
		// is updated, saved with ISS, then sent through Api.setBg.
		user.setBg(String.valueOf((arg2+1)));
		Log.i(TAG, user.getBg());
		loginResponseBeans.getData().setUser(user);
		ISS.saveUserDate(context, loginResponseBeans);
		Api.setBg(String.valueOf((arg2+1)));
		onBackPressed();
	}
	/**
	 * The adapter shows one rounded thumbnail per drawable id. getView inflates a new row and
	 * decodes the resource on every call, without reusing arg1.
	 */
	class BackgroundAdapter extends BaseAdapter{
		List<Map<String, Integer>> list;
		LayoutInflater inflater;
		public BackgroundAdapter(List<Map<String, Integer>> list){
			this.list=list;
			inflater =LayoutInflater.from(getApplication());
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View inflate = inflater.inflate(R.layout.set_bg_item, null);
			ImageView image = (ImageView) inflate.findViewById(R.id.image);
			Map<String, Integer> map = list.get(arg0);
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), map.get("id"));
			// The decoded resource is given corners with a radius of 30 before it is shown.
			image.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 30.0f));
			return inflate;
		}
		
	}
}
