/*
 * Shows the image from the "uri" extra and rotates it 90 degrees per tap on background tasks. It
 * then uploads the image as the cover identified by the "cover_id" extra. On rsp "1" it puts the
 * returned user into the app's LoginResponse, saves it and sets result RESULT_COVER with the user
 * in extra "user". It goes back whether the upload worked or not. bitmap is the shared image:
 * rotate replaces it and upCover writes it to a cache file. wait holds whichever overlay was shown
 * last.
 */
package com.zalrano.paopaoshow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.UserUploadcoverRequest;
import com.zalrano.paopaoshow.beans.UserUploadcoverResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpLoadPhotoRotate extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "UpLoadPhotoRotate";
	ImageView iamge_preview;
	ImageButton rotate;
	Button up_ok;
	Bitmap bitmap;
	PopupWindow wait;
	Context context;
	ProgressDialog progressDialog;
	/**
	 * Result code set only after a successful cover upload; the updated user travels in extra
	 * "user".
	 */
	public final static int RESULT_COVER = 40001;
	public final static int RESULT_UESE_BG=40002;
	String cover_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_load_photo_rotate);
		Uri data = getIntent().getParcelableExtra("uri");
		cover_id = getIntent().getStringExtra("cover_id");
		context = this;
		
		//容错
		if(data==null){
			this.finish();
		}else{
			progressDialog = new ProgressDialog(this);  //初始化对话框
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setIndeterminate(false);//不明确的进度
	        progressDialog.setCancelable(true);
			iamge_preview = (ImageView) this.findViewById(R.id.iamge_preview);
			rotate = (ImageButton) this.findViewById(R.id.rotate);
			up_ok = (Button) this.findViewById(R.id.up_ok);
			rotate.setOnClickListener(this);
			up_ok.setOnClickListener(this);
			bitmap = FileUtil.getBitmapFromUri(this, data);
			iamge_preview.setImageBitmap(bitmap);
		}
		
		
		
	}

	private void rotate(){
		new AsyncTask<Void, Void, Void>(){
			// Holds this task's own overlay so that onPostExecute dismisses it even if an upload
			// has reassigned wait in the meantime.
			PopupWindow shown;
			@Override
			protected void onPreExecute() {
				wait = shown = UIUtil.getWaitView(UpLoadPhotoRotate.this, iamge_preview, true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Each run turns the current bitmap by 90 degrees, so four taps bring it back to
				// the start orientation.
				bitmap = ImageUtil.rotate(bitmap, 90);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				iamge_preview.setImageBitmap(bitmap);
				// wait is shared with the upload task; this task dismisses the overlay it showed.
				shown.dismiss();
			}
			
		}.execute();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate:
			Log.i(TAG, "rotate");
			rotate();
			break;
		case R.id.up_ok:
			// Upload only starts when a bitmap was decoded.
			if(bitmap!=null)upCover();
			break;
		}
	}

	private void upCover() {
		new AsyncTask<Void, Void, String>(){
			
			@Override
			protected void onPreExecute() {
				wait = UIUtil.getWaitView(UpLoadPhotoRotate.this, iamge_preview, true);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					//封面参数
					UserUploadcoverRequest coverRequest = new UserUploadcoverRequest();
					coverRequest.getData().setId(cover_id);//封面图片在服务器的ID
					//裁剪好的封面照片
					String cachePath = UpLoadPhotoRotate.this.getFilesDir()+"/upcache";
					File cachePhotoFile = FileUtil.bitmapToFile(context, bitmap, cachePath);
					//封装参数
					Map<String, Object> map = new HashMap<String, Object>();
					// The map carries the JSON form of the request and the cache file name under
					// "photo". communication gets the map, the file and the field name "photo",
					// and element 0 of its result is taken as the response string.
					map.put("json", JsonUtls.BeanToJson(coverRequest));
					map.put("photo", cachePhotoFile.getName());
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(coverRequest)));
					postParameters.add(new BasicNameValuePair("photo", cachePhotoFile.getName()+".jpg"));
					return (String) HttpUtils.communication(null, map, cachePhotoFile, "photo")[0];
				} catch (SocketTimeoutException e) {
					MApplication.getInstance().showMsg(UpLoadPhotoRotate.this.getString(R.string.net_err));
				} catch (Exception e) {
					e.printStackTrace();
					MApplication.getInstance().showMsg(UpLoadPhotoRotate.this.getString(R.string.no_permission_access));
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i(TAG, "封面照："+result);
				wait.dismiss();
				if(result!=null){
					//解析封面信息 ，并存储到本地用户信息
					UserUploadcoverResponse coverResponse = JsonUtls.JsonToObject(result, UserUploadcoverResponse.class);
					// Only rsp "1" counts as success here. The user in the app's LoginResponse is
					// replaced with the returned one and saved before the result intent is set.
					if(coverResponse!=null&&"1".equals(coverResponse.getRsp())){
						LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
						loginResponse.getData().setUser(coverResponse.getData());
						
						ISS.saveUserDate(context,loginResponse);
						Intent intent = new Intent();
						intent.putExtra("user", coverResponse.getData());
						setResult(UpLoadPhotoRotate.RESULT_COVER, intent);
					}
				}
				// cover_id is cleared and the screen closes after both success and failure; a
				// result is set only on success.
				cover_id = null;
				UpLoadPhotoRotate.this.onBackPressed();
			}
			
		}.execute();
	}
}
