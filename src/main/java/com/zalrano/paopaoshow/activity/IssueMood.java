/*
 * Presents one screen for writing a new talk, a reply to a talk or to a user, or a forward, picked
 * by the "issue_flag" extra that onCreate turns into a title, a hint and whether the camera button
 * shows. A photo from the camera or the album comes back through onActivityResult. It is decoded
 * into the shared bitmap field, shown in a preview where it can be rotated, and moved into the
 * thumbnail by the ok_photo button. Sending runs a DoUpPost task that keeps its own reference to
 * the bitmap, uploads the photo only for a new talk, then posts the text metadata and, on success,
 * sets a result and leaves. cleanBitmap clears the photo and decides whether it may be recycled
 * yet.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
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

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.PhotoUploadbinResponse;
import com.zalrano.paopaoshow.beans.PostUploadmetaResponse;
import com.zalrano.paopaoshow.beans.TalkUploadMetaRequest;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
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
import java.util.Map;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class IssueMood extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ReplyBaoba";
	/**
	 * Mode read from the "issue_flag" extra; it is 0 when the extra is absent, which matches no
	 * case in onCreate or DoUpPost, so the title and the metadata type stay null.
	 */
	private int flag;
	public static final int FORWORD_DYNAMIC_FLAG = 8;
	public static final String TALK_ID_KEY = "talk_id";
	public static final String REPLY_TO_KEY = "reply_to";
	public static final int COMMENT_DYNAMIC_FLAG = 7;
	public static final int COMMENT_DYNAMIC_TO_USER_FLAG = 9;
	public static final int ISSUE_DYNAMIC_FLAG = 6;
	public static int BAOBA_UP_IMAGE = 40000;
	private Context context;
	private EditText content;
	private Button camera;
	private RelativeLayout image_relativeLayout;
	private Bitmap bitmap = null;
	private String talk_id;
	private String reply_to_name;
	private RelativeLayout thumbnail_rel;
	private ImageView thumbnail;
	private ImageView edit_photo_iv;
	private View wait;
	/**
	 * The latest upload task, if any; upData replaces it and cleanBitmap checks its status before
	 * recycling the photo.
	 */
	DoUpPost doUpPost;

	/**
	 * Set by the photo upload from the second element that HttpUtils.communication returns, then
	 * read by DoUpPost.upData for the photo's width and height.
	 */
	private BitmapFactory.Options options = null;

	public static final int REQUEST_COMMENT = 1000;
	public static final int REQUEST_FORWARD = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.issue_baoba);
		flag = getIntent().getIntExtra("issue_flag", 0);
		talk_id = getIntent().getStringExtra(TALK_ID_KEY);
		reply_to_name = getIntent().getStringExtra(REPLY_TO_KEY);
		String title = null;
		content = (EditText) findViewById(R.id.content);
		camera = (Button) findViewById(R.id.camera);
		findViewById(R.id.photoback).setOnClickListener(this);

		TextView ok_photo = (TextView) findViewById(R.id.ok_photo);
		ok_photo.setOnClickListener(this);
		ok_photo.setBackgroundResource(R.drawable.alpha_bg);
		ok_photo.setText(getString(R.string.next_step));
		wait = findViewById(R.id.wait);
		findViewById(R.id.rotate).setOnClickListener(this);
		findViewById(R.id.root_view).setOnClickListener(this);
		// Only a new talk keeps the camera button, so replies and forwards cannot attach a photo;
		// DoUpPost also uploads an image only for ISSUE_DYNAMIC_FLAG.
		switch (flag) {
		case ISSUE_DYNAMIC_FLAG:
			title = getString(R.string.post_talk);
			content.setHint(getString(R.string.post_talk_hint));
			break;
		case COMMENT_DYNAMIC_FLAG:
			title = getString(R.string.reply);
			content.setHint(getString(R.string.reply_thread_hint));
			cameraGone();
			break;
		case COMMENT_DYNAMIC_TO_USER_FLAG:
			title = getString(R.string.reply);
			content.setHint(getString(R.string.reply_baoba) + reply_to_name
					+ ":");
			cameraGone();
			break;
		case FORWORD_DYNAMIC_FLAG:
			cameraGone();
			title = getString(R.string.forward_main);
			content.setHint(getString(R.string.post_talk_hint));
			break;
		}
		// Puts the cursor after any text already in the field, so typing continues at the end.
		CharSequence text = content.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// views[1] gets the ok icon; onClick treats right_button as send and left_button as back.
		View[] views = UIUtil.getHeadButtons(IssueMood.this, title, false, true,
				true, false);
		context = this;
		views[0].setOnClickListener(this);
		((ImageView) views[1]).setImageResource(R.drawable.ok);
		views[1].setOnClickListener(this);

		thumbnail_rel = (RelativeLayout) findViewById(R.id.thumbnail_rel);
		thumbnail_rel.setOnClickListener(this);
		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		thumbnail.setOnClickListener(this);
		image_relativeLayout = (RelativeLayout) findViewById(R.id.image_relativeLayout);
		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		edit_photo_iv = (ImageView) findViewById(R.id.edit_photo_iv);
		camera.setOnClickListener(this);
	}

	private void cameraGone() {
		camera.setVisibility(View.GONE);
	}

	/**
	 * Accepts the previewed photo: hides the preview, shows the photo as the thumbnail and hides
	 * the camera button, which comes back only when the photo is removed.
	 */
	private void fillThumbnail() {
		image_relativeLayout.setVisibility(View.GONE);
		thumbnail_rel.setVisibility(View.VISIBLE);
		thumbnail.setImageBitmap(bitmap);
		camera.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when there is nothing to send: outside forwards, text that is empty after
	 * trimming with no live photo returns here. An earlier task is cancelled before the new one
	 * starts, and AsyncTask then skips onPostExecute for it, so only the newest task closes the
	 * screen.
	 */
	private void upData() {
		if (flag == FORWORD_DYNAMIC_FLAG) {
			// a forward may be sent without any text or photo
		} else if (content.getText().toString().trim().length() < 1
				&& (bitmap == null || bitmap.isRecycled())) {
			return;
		}
		if (doUpPost != null) {
			doUpPost.cancel(true);
			doUpPost = null;
		}
		doUpPost = new DoUpPost();
		doUpPost.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each tap turns the photo 90 degrees, replacing the field with the rotated bitmap and
		// redrawing both the preview and the thumbnail.
		case R.id.rotate:
			if (bitmap != null) {
				bitmap = ImageUtil.rotate(bitmap, 90);
				thumbnail.setImageBitmap(bitmap);
				edit_photo_iv.setImageBitmap(bitmap);
			}
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		// Drops the photo from the preview and gives the camera button back.
		case R.id.photoback:
			cleanBitmap();
			thumbnail_rel.setVisibility(View.GONE);
			camera.setVisibility(View.VISIBLE);
			image_relativeLayout.setVisibility(View.GONE);
			break;
		case R.id.right_button:
			upData();
			break;
		// A tap on the background hides the soft keyboard.
		case R.id.root_view: {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
			break;
		case R.id.camera:
			createDialogToEditPhoto();
			break;
		// Tapping the thumbnail, or thumbnail_del, removes the photo and shows the camera button
		// again.
		case R.id.thumbnail:
		case R.id.thumbnail_del:
			cleanBitmap();
			thumbnail_rel.setVisibility(View.GONE);
			camera.setVisibility(View.VISIBLE);
			break;
		case R.id.ok_photo: {
			fillThumbnail();
			break;
		}
		}
	}

	/**
	 * The views are cleared before the recycle so that neither draws a recycled bitmap. A live
	 * bitmap is nulled here and recycled only when no upload task may still read it, and an
	 * already recycled bitmap stays referenced, which is why the other checks also test
	 * isRecycled().
	 */
	private void cleanBitmap() {
		thumbnail.setImageBitmap(null);
		edit_photo_iv.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (doUpPost == null
					|| doUpPost.getStatus() == AsyncTask.Status.FINISHED) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the photo before the activity goes; if an upload is still running, the bitmap
		// is only dropped here, not recycled.
		cleanBitmap();
		super.onDestroy();
	}

	/**
	 * Decodes the image at the Uri into the bitmap field and opens the preview with it; a null Uri
	 * leaves the screen unchanged.
	 */
	private void gotoEditPhotoActivity(Uri data) {
		if (data != null) {
			image_relativeLayout.setVisibility(View.VISIBLE);
			bitmap = FileUtil.getBitmapFromUri(context, data);
			edit_photo_iv.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		Log.i(TAG, "resultCode:" + resultCode + " requestCode:" + requestCode);
		// 200 and 201 are the request codes passed from createDialogToEditPhoto for the camera and
		// the album. A camera result is read from the Uri held in CameraUtil.cameraUri, and an
		// album result from the Uri in the returned Intent.
		switch (requestCode) {
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				Log.i(TAG, CameraUtil.cameraUri.toString());
				gotoEditPhotoActivity(CameraUtil.cameraUri);
			}
			break;
		case 201: {
			if (resultCode == Activity.RESULT_OK && result != null) {
				Uri uri = result.getData();
				gotoEditPhotoActivity(uri);
			}
		}
			break;
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	private void createDialogToEditPhoto() {
		Log.i(TAG, "" + Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED));
		Log.i(TAG, FileUtil.getSDFreeSize());
		// A photo source is offered only when external storage is mounted and
		// FileUtil.getSDFreeSize() is at least 1; otherwise only a short message is shown.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)
				&& FileUtil.getSDFreeSize() >= 1) {
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			builder.setIcon(null);
			builder.setTitle(R.string.TKN_intent_pick_source);
			builder.setItems(R.array.image_menu,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							// Item 0 takes a picture, checking storage again first, and item 1
							// opens the album; the positions follow the order of
							// R.array.image_menu.
							switch (which) {
							case 0: {
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									CameraUtil.startImageCaptureIntent(
											IssueMood.this, 200);
								} else {
									MApplication.getInstance().showMsg(
											getString(R.string.no_sd_car));
								}
							}
								break;
							case 1:
								CameraUtil.gotoAlbumView(IssueMood.this, 201);
								break;
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			Dialog dialog = builder.create();
			// Not cancelable, so only a menu item or the cancel button closes it.
			dialog.setCancelable(false);
			dialog.show();
		} else {
			MApplication.getInstance().showMsg("SD卡空间不足");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears FileUtil's cache each time the screen is hidden.
		FileUtil.delCache();
	}

	@Override
	public void onBackPressed() {
		// Back first hides the wait overlay, then closes an open photo preview, and only then
		// leaves. Because onPostExecute hides the overlay before calling this, its call closes the
		// screen only when the preview is not open.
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

	private class WheelAdapter<T> extends ArrayWheelAdapter<T> {
		public WheelAdapter(Context context, T[] items) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setGravity(Gravity.LEFT);
			view.setTextSize(20);
			int px = CommonUtils.dip2px(context, 10);
			view.setPadding(px, px, px, px);
		}
	}

	// Uploads the optional photo first, then the talk metadata
	class DoUpPost extends AsyncTask<Void, Void, PostUploadmetaResponse> {
		/**
		 * Taken when the task is created on the UI thread in upData, so cleanBitmap clearing the
		 * field later does not take the photo from this upload.
		 */
		private final Bitmap photo = bitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay stays up until onPostExecute hides it or the user presses back.
			wait.setVisibility(View.VISIBLE);
		}

		@Override
		protected PostUploadmetaResponse doInBackground(Void... params) {
			String result = "";
			// Only a new talk with a live photo uploads an image first; every other case posts the
			// metadata with no file name or size.
			if (flag == ISSUE_DYNAMIC_FLAG && photo != null
					&& !photo.isRecycled()) {
				BaseRequest baserequest = new BaseRequest();
				baserequest.setCmd("photo_uploadbin");
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("json", JsonUtls.BeanToJson(baserequest));
				File file = null;
				// The photo is written to a file under the app's files directory for the upload,
				// and the finally block deletes that file whether the upload worked or not.
				String upLoadPath = context.getFilesDir() + "/upcache";
				try {
					file = FileUtil.bitmapToFile(context, photo, upLoadPath);
					Object[] objects = HttpUtils.communication(null, parameters,
							file, "photo");
					String rlt = (String) objects[0];
					options = (BitmapFactory.Options) objects[1];

					if (rlt != null) {
						PhotoUploadbinResponse photobean = JsonUtls
								.JsonToObject(rlt, PhotoUploadbinResponse.class);
						// Metadata is posted only when the photo upload answers rsp "1"; any other
						// answer or an exception leaves result as the empty string, so nothing is
						// posted for this talk.
						if ("1".equals(photobean.getRsp())) {
							result = upData(photobean);
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (file != null) {
						file.delete();
					}
				}
			} else {
				result = upData(null);
			}
			return JsonUtls.JsonToObject(result, PostUploadmetaResponse.class);
		}

		/**
		 * Fills the request with the uploaded file name and size when a photo went up, the type
		 * from flag, the talk id and the full untrimmed text as the title, then posts it.
		 */
		private String upData(PhotoUploadbinResponse photobean) {
			TalkUploadMetaRequest uploadmetaRequest = new TalkUploadMetaRequest();
			if (photobean != null) {

				uploadmetaRequest.getData().setFilename(
						photobean.getData().getFilename());
				if (photo != null) {
					int width = 0;
					int height = 0;
					// The upload's options give the size when they have it; a zero dimension falls
					// back to the bitmap. For example, options of 0 by 0 on a 640 by 480 photo
					// send width 640 and height 480.
					if (options != null) {
						width = options.outWidth;
						height = options.outHeight;
					}
					if (width == 0) {
						width = photo.getWidth();
					}
					if (height == 0) {
						height = photo.getHeight();
					}
					uploadmetaRequest.getData().setHeight(height + "");
					uploadmetaRequest.getData().setWidth(width + "");
				}
			}
			String type = null;
			switch (flag) {
			case ISSUE_DYNAMIC_FLAG:
				type = "original";
				break;
			case COMMENT_DYNAMIC_FLAG:
				type = "comment";
				break;
			case COMMENT_DYNAMIC_TO_USER_FLAG:
				type = "comment";
				break;
			case FORWORD_DYNAMIC_FLAG:
				type = "forward";
			}
			uploadmetaRequest.getData().setType(type);
			uploadmetaRequest.getData().setTalk_id(talk_id);
			String title = content.getText().toString();
			uploadmetaRequest.getData().setTitle(title);
			return Api.talkUpLoadmetaForOriginal(uploadmetaRequest);
		}

		@Override
		protected void onPostExecute(PostUploadmetaResponse result) {
			super.onPostExecute(result);
			try {
				wait.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cancelled task or an answer that did not parse changes nothing more; the overlay
			// is already hidden, so the user can send again.
			if (isCancelled() || result == null) {
				return;
			}
			// Replies and forwards hand the caller RESULT_OK with the talk id under "id". The
			// reply-to-user mode matches neither case, so it sets no result and shows no message,
			// yet still leaves.
			if (flag != ISSUE_DYNAMIC_FLAG) {
				Intent intent = new Intent();
				intent.putExtra("id", talk_id);
				switch (flag) {
				case IssueMood.COMMENT_DYNAMIC_FLAG:
					MApplication.getInstance().showMsg(
							getString(R.string.reply_ok_remind));
					setResult(Activity.RESULT_OK, intent);
					break;
				case IssueMood.FORWORD_DYNAMIC_FLAG:
					MApplication.getInstance().showMsg(
							getString(R.string.forword_ok_remind));
					setResult(Activity.RESULT_OK, intent);
					break;
				}
				onBackPressed();
			} else {
				// For a new talk, any rsp other than "0" shows the server's message and leaves;
				// "0" keeps the screen open with its text.
				if (!result.getRsp().equals("0")) {
					MApplication.getInstance().showMsg(
							result.getData().getMessage());
					onBackPressed();
				}
			}
		}
	}
}
