/*
 * Composes a new post or a reply, optionally with one photo taken by the camera or picked from the
 * album. The "issue_flag" extra picks the mode: 1 is a new post with post_id "0", 2 or 4 is a
 * reply with the camera button hidden, and 3 is a reply that can carry a photo. A chosen photo is
 * decoded into the shared bitmap field and shown in a preview with rotate, then moved to a
 * thumbnail by ok_photo. Confirm starts DoUpPost. For flags 1 and 3 with a photo, it first uploads
 * the image and then posts the metadata with the returned filename and size; otherwise it posts
 * the metadata alone. The task snapshots the bitmap when it is created, and cleanBitmap does not
 * recycle it while the task runs.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.PhotoUploadbinResponse;
import com.zalrano.paopaoshow.beans.PostThreadResponse;
import com.zalrano.paopaoshow.beans.PostUploadmetaRequest;
import com.zalrano.paopaoshow.beans.PostUploadmetaResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.CameraUtil;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 发表新说说、回复baoba
 */
public class IssueBaoba extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the "issue_flag" extra; onCreate and DoUpPost also test 3 and 4 as literal
	 * numbers.
	 */
	public static final int ISSUE_BAOBA_FLAG = 1;
	public static final int REAPLY_BAOBA_FLAG = 2;

	private static final String TAG = "ReplyBaoba";

	public static int BAOBA_UP_IMAGE = 40000;

	private EditText content;
	private Button camera;

	/** 发表新说的标识 */
	private int flag;
	/** 缩略图控件显示和影藏 */
	private RelativeLayout image_relativeLayout;
	private RelativeLayout thumbnail_rel;
	/** 缩略图控件 */
	private ImageView thumbnail;
	private ImageView edit_photo_iv;
	/** 缩略图位图 */
	private Bitmap bitmap = null;
	/** 回复说说的ID，发新说说不需要 */
	private String post_id;
	private String no_forward;
	/**
	 * Progress overlay shown while DoUpPost runs; a back press while it is visible only hides it.
	 */
	private View wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.issue_baoba);
		// A missing extra yields 0, which matches none of the branches below and keeps the "reply"
		// title.
		flag = this.getIntent().getIntExtra("issue_flag", 0);

		content = (EditText) this.findViewById(R.id.content);
		camera = (Button) this.findViewById(R.id.camera);
		this.findViewById(R.id.photoback).setOnClickListener(this);
		TextView ok_photo = (TextView) findViewById(R.id.ok_photo);
		ok_photo.setOnClickListener(this);
		ok_photo.setBackgroundResource(R.drawable.alpha_bg);
		ok_photo.setText(getString(R.string.next_step));
		wait = this.findViewById(R.id.wait);

		// 旋转
		this.findViewById(R.id.rotate).setOnClickListener(this);
		this.findViewById(R.id.root_view).setOnClickListener(this);

		String title = getString(R.string.reply);
		if (flag == ISSUE_BAOBA_FLAG) {
			title = getString(R.string.post_thread);
			content.setHint(getString(R.string.post_thread_hint));
			post_id = "0";

		} else if (flag == REAPLY_BAOBA_FLAG || flag == 4) {
			// Hiding the camera button is the only way into the photo picker, so replies in these
			// modes carry text only.
			this.camera.setVisibility(View.GONE);
			PostThreadResponse.PostThreadItem postThreadItem = (PostThreadResponse.PostThreadItem) this.getIntent()
					.getSerializableExtra("postThreadItem");
			post_id = "" + postThreadItem.getId();
			Log.i("post_id", post_id);
			content.setHint(getString(R.string.reply_baoba)
					+ postThreadItem.getUser().getNickname() + ":");

		} else if (flag == 3) {
			// Unlike flags 2 and 4, this reply mode keeps the camera button, and DoUpPost uploads
			// a photo for it.
			title = getString(R.string.reply);
			content.setHint(getString(R.string.reply_thread_hint));
			PostThreadResponse.PostThreadItem postThreadItem = (PostThreadResponse.PostThreadItem) this.getIntent()
					.getSerializableExtra("postThreadItem");
			post_id = "" + postThreadItem.getId();
		}

		/* 设置EditText的Seleciton在长度最后 */
		CharSequence text = content.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		View[] headView = UIUtil.getHeadButtons(this, title, false, true, true,
				false);
		// context must be set before any photo is picked, because gotoEditPhotoActivity, DoUpPost
		// and WheelAdapter read it.
		context = this;
		headView[0].setOnClickListener(this);
		ImageView imageView = (ImageView) headView[1];
		imageView.setImageResource(R.drawable.ok);
		headView[1].setOnClickListener(this);
		thumbnail_rel = (RelativeLayout) this
				.findViewById(R.id.thumbnail_rel);
		thumbnail_rel.setOnClickListener(this);
		thumbnail = (ImageView) this.findViewById(R.id.thumbnail);
		thumbnail.setOnClickListener(this);
		image_relativeLayout = (RelativeLayout) this
				.findViewById(R.id.image_relativeLayout);
		thumbnail = (ImageView) this.findViewById(R.id.thumbnail);
		edit_photo_iv = (ImageView) this.findViewById(R.id.edit_photo_iv);
		camera.setOnClickListener(this);
	}

	/**
	 * 填充缩略图
	 */
	private void fillThumbnail() {

		// Moves the photo from the large preview to the small thumbnail. It also hides the camera
		// button so only one photo can be attached.
		image_relativeLayout.setVisibility(View.GONE);
		thumbnail_rel.setVisibility(View.VISIBLE);
		thumbnail.setImageBitmap(bitmap);
		camera.setVisibility(View.GONE);
	}

	DoUpPost doUpPost;

	/**
	 * Runs only when the text has a non-blank character or a live bitmap exists; "  " with no
	 * photo does nothing. Because && binds tighter than ||, the bitmap test is one operand. An
	 * earlier task is cancelled before a new one starts, so at most one is tracked in doUpPost.
	 */
	private void upData() {
		if (content.getText().toString().trim().length() >= 1 || bitmap != null
				&& !bitmap.isRecycled()) {
			if (doUpPost != null) {
				doUpPost.cancel(true);
				doUpPost = null;
			}
			doUpPost = new DoUpPost();
			doUpPost.execute();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rotate:
			if (bitmap != null) {
				// Each tap turns the image a further 90 degrees. Both the preview and the
				// thumbnail show the rotated copy, and that copy is what a later upload sends.
				bitmap = ImageUtil.rotate(bitmap, 90);
				thumbnail.setImageBitmap(bitmap);
				edit_photo_iv.setImageBitmap(bitmap);
			}
			break;
		case R.id.left_button:
			this.onBackPressed();
			break;
		// Discards the photo from the preview stage and brings the camera button back.
		case R.id.photoback: {
			cleanBitmap();
			thumbnail_rel.setVisibility(View.GONE);
			camera.setVisibility(View.VISIBLE);
			image_relativeLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.right_button:
			upData();
			break;
		case R.id.root_view: {
			// Tapping outside the inputs hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
			break;
		case R.id.camera:
			createDialogToEditPhoto();
			break;
		// Tapping the thumbnail, or its delete control, removes the attached photo.
		case R.id.thumbnail:
		case R.id.thumbnail_del:
			cleanBitmap();
			thumbnail_rel.setVisibility(View.GONE);
			camera.setVisibility(View.VISIBLE);
			break;
		case R.id.ok_photo:
			fillThumbnail();
			break;
		default:
			break;
		}
	}

	/**
	 * The views are cleared before recycling so neither draws a recycled bitmap. While an upload
	 * task still reads the bitmap it is only dropped here, not recycled.
	 */
	private void cleanBitmap() {
		thumbnail.setImageBitmap(null);
		edit_photo_iv.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (doUpPost == null
					|| doUpPost.getStatus() == AsyncTask.Status.FINISHED) {
				bitmap.recycle();// 回收原图
			}
			// The field is cleared even when recycling is skipped, so the running task keeps its
			// own reference through upBitmap.
			bitmap = null;
		}
	}

	@Override
	protected void onDestroy() {
		cleanBitmap();
		super.onDestroy();
	}

	private Context context;

	private void gotoEditPhotoActivity(Uri uri) {
		if (uri != null) {
			image_relativeLayout.setVisibility(View.VISIBLE);
			// The decoded image is shown in the preview first; it becomes the attachment only
			// after ok_photo calls fillThumbnail.
			bitmap = FileUtil.getBitmapFromUri(context, uri);
			edit_photo_iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * Filled on the worker thread from the second element returned by HttpUtils.communication,
	 * then read by upData for the image size.
	 */
	private BitmapFactory.Options options = null;

	private static final int REQUEST_CODE_CAMERA = 200;
	private static final int REQUEST_CODE_PHOTO_ALBUM = 201;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "resultCode:" + resultCode + " requestCode:"
				+ requestCode);
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				Log.i(TAG, CameraUtil.cameraUri.toString());
				// For camera results the code reads the image location from CameraUtil.cameraUri,
				// not from the returned intent.
				gotoEditPhotoActivity(CameraUtil.cameraUri);
			}
		} else if (requestCode == REQUEST_CODE_PHOTO_ALBUM) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				gotoEditPhotoActivity(uri);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void createDialogToEditPhoto() {
		Log.i(TAG, "" + Environment.getExternalStorageState().equals("mounted"));
		Log.i(TAG, FileUtil.getSDFreeSize());
		// The picker opens only when external storage is mounted and FileUtil.getSDFreeSize()
		// reports at least 1.
		if (!Environment.getExternalStorageState().equals("mounted")
				|| FileUtil.getSDFreeSize() < 1L) {
			MApplication.getInstance().showMsg("SD卡空间不足");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setTitle(R.string.TKN_intent_pick_source);
		builder.setItems(R.array.image_menu,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item positions follow the order of R.array.image_menu: 0 takes a
						// picture, 1 opens the album.
						switch (which) {
						case 0: // 拍照
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								CameraUtil.startImageCaptureIntent(
										IssueBaoba.this, REQUEST_CODE_CAMERA);
							} else {
								MApplication.getInstance().showMsg(getString(R.string.no_sd_car));
							}
							break;
						case 1: // 相册
							CameraUtil.gotoAlbumView(IssueBaoba.this,
									REQUEST_CODE_PHOTO_ALBUM);
							break;
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		// Not cancelable, so only a menu item or the cancel button closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears FileUtil's cache each time the screen leaves the foreground.
		FileUtil.delCache();

	}

	@Override
	public void onBackPressed() {
		// Back unwinds one layer at a time: first the wait overlay, then the photo preview, and
		// only then the screen itself.
		if (wait.getVisibility() == View.VISIBLE) {
			wait.setVisibility(View.GONE);
		} else {
			if (image_relativeLayout.getVisibility() == View.VISIBLE) {
				image_relativeLayout.setVisibility(View.GONE);
			} else {
				super.onBackPressed();
			}
		}
	}

	class DoUpPost extends AsyncTask<Void, Void, PostUploadmetaResponse> {

		/**
		 * Captured when the task is built on the UI thread, so later changes to the bitmap field
		 * do not change what is uploaded.
		 */
		private final Bitmap upBitmap = bitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wait.setVisibility(View.VISIBLE);
		}

		@Override
		protected PostUploadmetaResponse doInBackground(Void... arg0) {
			Bitmap bitmap = upBitmap;
			String result = "";
			// Flags 1 and 3 may upload a photo first; every other flag posts only the text
			// metadata.
			if (flag == ISSUE_BAOBA_FLAG || flag == 3) {
				// photo_uploadbin
				BaseRequest baseRequest = new BaseRequest();
				baseRequest.setCmd("photo_uploadbin");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("json", JsonUtls.BeanToJson(baseRequest));
				// The bitmap is written to a temporary file under the app's files directory; the
				// finally block deletes it whether the upload succeeds or throws.
				String pathCache = "" + context.getFilesDir() + "/upcache";

				File cachefile = null;
				try {
					if (flag == ISSUE_BAOBA_FLAG) {
						if (bitmap == null) {
							result = upData(null);
						} else {
							cachefile = FileUtil.bitmapToFile(context, bitmap,
									pathCache);
							// The result array holds the server's response string at index 0 and
							// decoded bitmap options at index 1.
							Object[] rsp = HttpUtils.communication(null, map,
									cachefile, "photo");
							String response = (String) rsp[0];
							options = (BitmapFactory.Options) rsp[1];
							if (response != null) {
								PhotoUploadbinResponse photoUploadbinResponse = JsonUtls
										.JsonToObject(response,
												PhotoUploadbinResponse.class);
								// Only rsp "1" continues to the metadata post. Any other value, a
								// null response or an exception leaves result as "", so no post is
								// sent.
								if ("1".equals(photoUploadbinResponse.getRsp())) {
									result = upData(photoUploadbinResponse);
								}
							}
						}
					} else if (flag == 3) {
						if (bitmap == null) {
							result = upData(null);
						} else {
							cachefile = FileUtil.bitmapToFile(context, bitmap,
									pathCache);
							Object[] rsp = HttpUtils.communication(null, map,
									cachefile, "photo");
							String response = (String) rsp[0];
							options = (BitmapFactory.Options) rsp[1];
							if (response != null) {
								PhotoUploadbinResponse photoUploadbinResponse = JsonUtls
										.JsonToObject(response,
												PhotoUploadbinResponse.class);
								if ("1".equals(photoUploadbinResponse.getRsp())) {
									result = upData(photoUploadbinResponse);
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cachefile != null) {
						cachefile.delete();
						cachefile = null;
					}
				}

			} else {
				result = upData(null);
			}
			return JsonUtls.JsonToObject(result, PostUploadmetaResponse.class);

		}

		/**
		 * Builds the post_uploadmeta request from post_id, no_forward and the current text, adding
		 * the uploaded filename and image size when a photo was sent. It returns the raw HTTP
		 * reply.
		 */
		private String upData(PhotoUploadbinResponse photoUploadbinResponse) {
			PostUploadmetaRequest postUploadmetaRequest = new PostUploadmetaRequest();
			Bitmap bitmap = upBitmap;
			if (photoUploadbinResponse != null) {
				postUploadmetaRequest.getData().setFilename(
						photoUploadbinResponse.getData().getFilename());

				if (bitmap != null) {
					int width = 0;
					int height = 0;
					// Sizes from the upload options win; a zero or missing value falls back to the
					// bitmap. For example, with options null and a 1024x768 bitmap, width "1024"
					// and height "768" are sent.
					if (options != null) {
						width = options.outWidth;
						height = options.outHeight;
					}

					if (width == 0) {
						width = bitmap.getWidth();
					}
					if (height == 0) {
						height = bitmap.getHeight();
					}
					postUploadmetaRequest.getData().setHeight("" + (height));
					postUploadmetaRequest.getData().setWidth("" + (width));
				}
			}
			postUploadmetaRequest.getData().setNo_forward(no_forward);
			postUploadmetaRequest.getData().setPost_id(post_id);
			String title = content.getText().toString();
			postUploadmetaRequest.getData().setTitle(title);

			List<NameValuePair> list = HttpUtils.getNVlist();
			list.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(postUploadmetaRequest)));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		@Override
		protected void onPostExecute(PostUploadmetaResponse result) {
			super.onPostExecute(result);
			try {
				wait.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isCancelled()) {
			} else {
				if (result == null) {
				} else {
					// rsp "0" keeps the screen open with nothing shown. Any other value shows the
					// server's message and goes back.
					if (result.getRsp().equals("0")) {
					} else {
						Log.i(TAG, result.getData().getMessage());
						MApplication.getInstance().showMsg(
								result.getData().getMessage());
						// By now the wait overlay is hidden, so this leaves the screen unless the
						// photo preview is still open.
						IssueBaoba.this.onBackPressed();
					}
				}

			}

		}
	}

	/**
	 * Wheel adapter whose rows are left-aligned, size-20 text with equal padding on every side.
	 */
	private class WheelAdapter<T> extends ArrayWheelAdapter<T> {
		public WheelAdapter(Context context, T[] items) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setGravity(Gravity.LEFT);
			view.setTextSize(20);
			// Converts 10 dp into pixels for the current screen density.
			int p = CommonUtils.dip2px(context, 10);
			view.setPadding(p, p, p, p);
		}
	}

}
