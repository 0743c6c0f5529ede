/*
 * Shows the picture named by the "path" extra in a square crop view, then uploads the cropped
 * square as the avatar. onCreate decodes the file to fit the screen, turns it upright from its
 * EXIF tag and hands it to a fresh CropImage, which also gets mHandler to show or hide the
 * progress bar. The save button starts an AsyncTask: its background step crops, writes and uploads
 * the square and returns the reply text. Its main-thread step checks the reply, updates the stored
 * login and finishes. The file written in the background is shared with that last step through the
 * task's bitmapFile field.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.UserUploadcoverResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.CropImage;
import com.zalrano.paopaoshow.view.CropImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改头像: shows the picture given as extra "path" with a square crop rectangle. Saving crops it,
 * uploads the square as the new avatar ("user_uploadavatar"), stores the user the server sends
 * back as the logged-in user, and returns RESULT_OK with extra "path", the file of the square.
 */
public class UpAvatar extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "UpAvatar";
	/**
	 * The two message codes mHandler acts on; the handler is given to CropImage in resetImageView.
	 */
	public static final int SHOW_PROGRESS = 2000;
	public static final int REMOVE_PROGRESS = 2001;
	/** 图片 */
	CropImageView gl_modify_avatar_image;
	/** 保存 */
	Button gl_modify_avatar_save;
	Bitmap bitmap;
	Context context;
	private CropImage mCrop;
	/** 裁剪的进度提示 */
	private ProgressBar mProgressBar;

	/**
	 * Zero until getWindowWH runs; they bound the decoded bitmap's size.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;

	// 裁剪视图UI Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other code is ignored.
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// A SHOW_PROGRESS still queued must not bring the bar back once it is hidden.
				mHandler.removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_avatar);
		context = this;
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.avatar), false, true, false, false);
		ImageView left_button = (ImageView) views[0];
		left_button.setOnClickListener(this);
		addProgressbar();

		gl_modify_avatar_image = (CropImageView) findViewById(R.id.gl_modify_avatar_image);
		gl_modify_avatar_save = (Button) findViewById(R.id.gl_modify_avatar_save);
		gl_modify_avatar_save.setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		// Must run before the decode below, which would otherwise get 0 for both bounds.
		getWindowWH();
		// Decoded no larger than the screen, then turned upright as the camera recorded it.
		bitmap = path == null ? null : FileUtil.createBitmapForFilePath(path, screenWidth, screenHeight);
		// A missing extra or an unreadable file leaves the screen at once; the return keeps the
		// rest of onCreate from touching the null bitmap.
		if (bitmap == null) {
			onBackPressed();
			return;
		}
		// The orientation is read from the file, since the decoded bitmap carries none; for
		// example ORIENTATION_ROTATE_90 gives 90 and the bitmap is turned by 90.
		int degrees = getExifDegrees(path);
		if (degrees != 0) {
			bitmap = ImageUtil.rotate(bitmap, degrees);
		}
		resetImageView(bitmap);
	}

	/**
	 * Laid on top of the layout with addContentView and centred, so it covers the crop view
	 * without being part of the layout file; it starts hidden.
	 */
	protected void addProgressbar() {
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a new CropImage for each bitmap; upAvatar later crops through this mCrop, so it must
	 * be set before Save is pressed.
	 */
	private void resetImageView(Bitmap b) {
		gl_modify_avatar_image.clear();
		gl_modify_avatar_image.setImageBitmap(b);
		gl_modify_avatar_image.setImageBitmapResetBase(b, true);
		mCrop = new CropImage(UpAvatar.this, gl_modify_avatar_image, mHandler);
		// Avatars are square.
		mCrop.crop(b, 1, 1);
	}

	private void getWindowWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Only the three rotation values map to degrees; normal, undefined and the mirrored
	 * orientations all give 0, so no rotation happens.
	 */
	private int getExifDegrees(String path) {
		switch (FileUtil.getExifOrientation(path)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.gl_modify_avatar_save:
			upAvatar();
			break;
		default:
			break;
		}
	}

	/**
	 * Each press starts its own task, and nothing here stops a second upload while one is running.
	 */
	protected void upAvatar() {
		new AsyncTask<Void, Void, String>() {
			PopupWindow popupWindow;
			File bitmapFile = null;

			@Override
			protected void onPreExecute() {
				// Runs on the main thread before the background step; the wait view is anchored to
				// the save button.
				popupWindow = UIUtil.getWaitView(context, gl_modify_avatar_save, true);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					BaseRequest baseRequest = new BaseRequest();
					baseRequest.setCmd("user_uploadavatar");
					// The square is written to PaoPaoShow/avatar.jpg on external storage and
					// uploaded under the "photo" field.
					Bitmap avatar = mCrop.cropAndSave(-1, -1);
					String fileCachePath = Environment.getExternalStorageDirectory().toString()
							+ "/PaoPaoShow/avatar.jpg";
					Log.i(TAG, "裁取后图片的路径是 = " + fileCachePath);
					bitmapFile = FileUtil.bitmapToFile(context, avatar, fileCachePath);
					Map<String, Object> params2 = new HashMap<String, Object>();
					params2.put("json", JsonUtls.BeanToJson(baseRequest));
					params2.put("photo", bitmapFile.getName());

					// The first element is taken as the reply body and handed to onPostExecute.
					Object[] comm = HttpUtils.communication(null, params2, bitmapFile, "photo");
					return (String) comm[0];
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					MApplication.getInstance().showMsg("内存不足，无法保存图片");
				} catch (Exception e) {
					e.printStackTrace();
					MApplication.getInstance().showMsg(getString(R.string.no_permission_access));
				}
				// Reached only after a failure: the file is kept only for a successful upload.
				if (null != bitmapFile) {
					bitmapFile.delete();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				// The wait view is dismissed on every outcome. A null reply or an rsp other than
				// "1" leaves the screen open with no result set, so the user can press Save again.
				popupWindow.dismiss();
				if (s != null) {
					Log.i(TAG, s);
					UserUploadcoverResponse response = JsonUtls.JsonToObject(s, UserUploadcoverResponse.class);
					// On rsp "1" the user sent back, with the new avatar, replaces the cached
					// login user and is saved.
					if (null != response && "1".equals(response.getRsp())) {
						LoginResponse loginResponse = MApplication.getInstance().getLoginResponse();
						loginResponse.getData().setUser(response.getData());
						ISS.saveUserDate(context, loginResponse);
						Intent data = new Intent();
						// bitmapFile is non-null here: a non-null reply is only returned after
						// bitmapToFile succeeded, because a null file makes getName throw into the
						// catch.
						data.putExtra("path", bitmapFile.getAbsolutePath());
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate left early before decoding; otherwise this is the bitmap shown, after
		// any rotation.
		if (null != bitmap) {
			bitmap.recycle();
		}
	}
}
