/*
 * Lets the user take or pick a photo and routes the result by request code. Without a "flag" extra
 * it shows a chooser dialog; a camera (200) or album (201) result with RESULT_OK opens
 * EditPhotoAcitivity with the image Uri. Flag 0 or 1 starts the camera (2002) or album (2012)
 * directly, and the result goes back to the caller. Any result, including a cancel, finishes this
 * activity.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.CameraUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

public class Photoup extends Activity {
	private static final String TAG = "Photoup";

	private static final int SHOW_IMAGE_RES = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means the extra is absent and selects the chooser dialog.
		int flag = getIntent().getIntExtra("flag", -1);
		// A recreated screen is still waiting for the camera or album it started.
		if (savedInstanceState != null && flag != -1) {
			return;
		}
		switch (flag) {
		case -1:
			// onCreateDialog is called directly instead of through showDialog, so the activity
			// does not manage or restore this dialog.
			this.onCreateDialog(SHOW_IMAGE_RES).show();
			break;
		case 0:
			CameraUtil.startImageCaptureIntent(this, 2002);
			break;

		case 1:
			CameraUtil.gotoAlbumView(this, 2012);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_IMAGE_RES:
			AlertDialog.Builder builder = new AlertDialog.Builder(Photoup.this);
			builder.setIcon(null);
			builder.setTitle(R.string.TKN_intent_pick_source);
			builder.setItems(R.array.image_menu, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Codes 200 and 201 mark picks started from the dialog, which go on to the
						// editor instead of back to the caller.
						CameraUtil.startImageCaptureIntent(Photoup.this, 200);
						break;

					case 1:
						CameraUtil.gotoAlbumView(Photoup.this,201);
						break;
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Photoup.this.onBackPressed();
					}
				});
			dialog = builder.create();
			// Back on key-up leaves the screen; every other key event returns true and is
			// consumed, including back key-down.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						Photoup.this.onBackPressed();
						return false;
					}
					return true;
				}
			});
			break;
		}
		// Cancelling the dialog also leaves, so the screen is never left blank.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
		return dialog;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "resultCode:"+resultCode+" requestCode:"+requestCode);
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera result carries no data Intent here; the image Uri is read from
				// CameraUtil.cameraUri.
				gotoEditPhotoActivity(CameraUtil.cameraUri);
			}
		}else if (requestCode == 201) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				gotoEditPhotoActivity(uri);
			}
		}
		else if(requestCode == 2002 || requestCode == 2012){
			// Started directly with a flag: hand the result back to the caller
			setResult(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after every result, so a cancelled camera or album also closes this screen.
		this.finish();
	}

	private void gotoEditPhotoActivity(Uri uri) {
		Intent intent = new Intent(Photoup.this, EditPhotoAcitivity.class);
		intent.setData(uri);
		// Passes the caller's "up_to" value on to the editor, or 1001 if the caller gave none.
		intent.putExtra("up_to", getIntent().getIntExtra("up_to", 1001));
		UIUtil.startActivityForAnim(this, intent);
	}
	
}
