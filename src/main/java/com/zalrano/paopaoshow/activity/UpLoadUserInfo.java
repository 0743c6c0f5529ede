/*
 * Lets a newly signed-in user set a nickname, gender and avatar, then saves them. Taps go through
 * onClick: the nickname opens ChangeInfo, the gender label opens a single-choice dialog, the image
 * area opens a camera-or-gallery menu, and the header OK button sends the nickname, gender and
 * sync choice through Api.upUserInfo. Camera and gallery results arrive in onActivityResult, which
 * hands the image path to UpAvatar. When UpAvatar returns, the edited image is shown and its file
 * is deleted. The camera's target file name is kept in a static field, so it is still known
 * between launching the camera and reading the result.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserSetInfoRequest;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 注册完善用户信息
 */
public class UpLoadUserInfo extends Activity implements View.OnClickListener {
	/**
	 * Folder name under external storage; FILE_LOCAL and FILE_PIC_SCREENSHOT are built from it
	 * once, when the class loads.
	 */
	public static final String IMAGE_PATH = "PaoPaoShow";

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera captures are written here; showDialog creates the folder on demand and onDestroy
	 * deletes it when the screen finishes.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"screenshots");
	/**
	 * Static so the file name picked before launching the camera is still here when
	 * FLAG_CHOOSE_PHONE returns, even if this instance was recreated in the same process. It is
	 * also saved with the instance state for a new process.
	 */
	private static String localTempImageFileName = "";
	private ImageView up_image_area;
	private TextView nickname;
	private TextView gender;
	private TextView agree2;
	private static final String TAG = null;
	/**
	 * Gender value sent to the server, "M" or "F"; initView sets it from the user and afterwards
	 * only the gender dialog changes it.
	 */
	private String gender_flag;
	private CheckBox share, agree;
	/**
	 * Shared user from MApplication; it is read again in onResume, so a nickname changed while
	 * this screen was hidden shows on return.
	 */
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture file name after the process was recreated while the camera was
		// open; if the key is absent, the current static value is kept.
		if (savedInstanceState != null
				&& savedInstanceState.getString("localTempImageFileName") != null) {
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName");
		}

		setContentView(R.layout.upload_user_info);

		initView();
	}

	private void initView() {
		user = MApplication.getInstance().getMyUser();

		share = (CheckBox) findViewById(R.id.share);
		agree = (CheckBox) findViewById(R.id.agree);
		agree2 = (TextView) findViewById(R.id.agree2);
		agree2.setOnClickListener(this);

		View[] buttons = UIUtil.getHeadButtons(this,
				getString(R.string.editinfo), false, false, true, false);
		ImageView ok = (ImageView) buttons[1];
		ok.setImageResource(R.drawable.ok);
		ok.setOnClickListener(this);

		final TextView share_ = (TextView) findViewById(R.id.share_);
		// The third-party sync checkbox is shown only for QQ or Weibo logins, with the matching
		// network named in its text; for any other login the checkbox and its label are hidden.
		if (MApplication.getInstance().getWhere_from_login() == Constants.LOGIN_FROM_QQ) {
			share_.setText(String.format(
					getString(R.string.share_remind),
					getString(R.string.share_to_qq)));
		} else if (MApplication.getInstance().getWhere_from_login() == Constants.LOGIN_FROM_WEIBO) {
			share_.setText(String.format(
					getString(R.string.share_remind),
					getString(R.string.share_to_weibo)));
		} else {
			share.setVisibility(View.GONE);
			share_.setVisibility(View.GONE);
		}

		nickname = (TextView) findViewById(R.id.nickname);
		nickname.setOnClickListener(this);
		gender = (TextView) findViewById(R.id.gender_t);
		gender.setOnClickListener(this);

		gender.setOnClickListener(this);
		// Any gender other than "m" (case ignored), including null, is shown as female with flag
		// "F".
		if ("m".equalsIgnoreCase(user.getGender())) {
			gender.setText(getString(R.string.man));
			gender_flag = "M";
		} else {
			gender.setText(getString(R.string.femininity));
			gender_flag = "F";
		}
		up_image_area = (ImageView) findViewById(R.id.up_image_area);
		up_image_area.setOnClickListener(this);

		nickname.setOnClickListener(this);

	}

	/**
	 * Request codes: 5 for a gallery pick, 6 for a camera capture, and 7 for the UpAvatar edit
	 * step that both of them lead to.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A gallery result with an authority is a content URI and is resolved to a file path
		// through MediaStore's DATA column; one without an authority is taken as a file URI and
		// its path is used directly.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// A null cursor, or one without a row or the DATA column, drops the pick
					// without any message.
					if (null == cursor) {
						return;
					}
					String path = null;
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst() && index >= 0) {
						path = cursor.getString(index);
					}
					cursor.close();
					if (path == null) {
						return;
					}
					Log.i(TAG, "path=" + path);
					Intent intent = new Intent(UpLoadUserInfo.this,
							UpAvatar.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(UpLoadUserInfo.this,
							UpAvatar.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == this.RESULT_OK) {
			// The camera result carries no URI here; the image is read from the file named before
			// launch, e.g. screenshots/<millis>.png.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(UpLoadUserInfo.this, UpAvatar.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// UpAvatar returns the edited image's path; the image is decoded into the view
				// first and only then deleted, so the file lasts only until it is shown.
				String path = data.getStringExtra("path");
				Bitmap b = BitmapFactory.decodeFile(path);
				up_image_area.setImageBitmap(b);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ChangeInfo is started without a result code, so reloading the user here is how this
		// screen picks up a changed nickname.
		user = MApplication.getInstance().getMyUser();
		nickname.setText(user.getNickname());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.right_button:// 保存个人信息按钮
			// Nothing is sent until the agreement box is checked; the agree_remind message is
			// shown instead.
			if (!agree.isChecked()) {
				MApplication.getInstance().showMsg(
						getString(R.string.agree_remind));
				break;
			}
			UserSetInfoRequest infoRequest = new UserSetInfoRequest();
			infoRequest.getData().setNickname(nickname.getText().toString());
			infoRequest.getData().setGender(gender_flag);
			// thirdsync is "1" when the share box is checked and "0" otherwise.
			if (share.isChecked())
				infoRequest.getData().setThirdsync("1");
			else
				infoRequest.getData().setThirdsync("0");
			// The local login data is then marked as no longer new, given the chosen gender and
			// saved through ISS; no result of upUserInfo is used.
			Api.upUserInfo(infoRequest);

			LoginResponse loginResponse = MApplication.getInstance()
					.getLoginResponse();
			loginResponse.getData().setIs_new("false");
			loginResponse.getData().getUser().setGender(gender_flag);
			ISS.saveUserDate(this, loginResponse);
			// Opens NewMainPage, then closes this screen through onBackPressed.
			intent = new Intent(this, NewMainPage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			UIUtil.startActivityForAnim(this, intent);
			onBackPressed();
			break;
		case R.id.nickname:// 更改昵称
			// ChangeInfo receives the current nickname and flag 0; no result is awaited.
			intent = new Intent(UpLoadUserInfo.this, ChangeInfo.class);
			intent.putExtra("text", nickname.getText().toString());
			intent.putExtra("flag", 0);
			UIUtil.startActivityForAnim(this, intent);
			break;
		case R.id.agree2:
			// Flag 1 makes WebActivity show the agreement page with its policy title.
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("flag", 1);

			UIUtil.startActivityForAnim(this, intent);
			break;
		case R.id.gender_t:
			showGenderChoese();
			break;
		case R.id.up_image_area:
			showDialog();
			break;
		default:
			break;
		}
	}

	private void showGenderChoese() {
		String[] arr = { getString(R.string.man), getString(R.string.femininity) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The preselected row follows gender_flag: 0 for "M", 1 for anything else.
		int def = "M".equalsIgnoreCase(gender_flag) ? 0 : 1;
		builder.setSingleChoiceItems(arr, def, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserSetInfoRequest setInfoRequest = new UserSetInfoRequest();
						// Picking a row updates the label, gender_flag and the shared User
						// together; the server receives the choice only when OK is pressed.
						switch (which) {
						case 0:// man
							gender.setText(getString(R.string.man));
							gender_flag = "M";
							user.setGender(gender_flag);
							setInfoRequest.getData().setGender(gender_flag);
							dialog.dismiss();
							break;
						case 1:// femininity
							gender.setText(getString(R.string.femininity));
							gender_flag = "F";
							user.setGender(gender_flag);
							setInfoRequest.getData().setGender(gender_flag);
							dialog.dismiss();
							break;

						}
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void showDialog() {
		Dialog dialog = UIUtil.getItemDialog(this, null,
				getResources().getStringArray(R.array.image_menu),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 照相

							// The menu closes first. The camera is offered only when external
							// storage is mounted; otherwise the tap just closes the menu.
							dialog.dismiss();
							// 判断SD卡是否存在
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									localTempImageFileName = "";
									// Each capture gets a new millisecond-time name, e.g.
									// <millis>.png, stored in the static field before launch so
									// onActivityResult can rebuild the same path.
									localTempImageFileName = String
											.valueOf((new Date()).getTime())
											+ ".png";
									File filePath = FILE_PIC_SCREENSHOT;

									if (!filePath.exists()) {
										filePath.mkdirs();
									}
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									File f = new File(filePath,
											localTempImageFileName);
									Uri u = Uri.fromFile(f);
									intent.putExtra(
											MediaStore.EXTRA_SCREEN_ORIENTATION,
											0);
									// EXTRA_OUTPUT makes the camera app write the full image to
									// that file, which is why the result intent is not read for
									// FLAG_CHOOSE_PHONE.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
									startActivityForResult(intent,
											FLAG_CHOOSE_PHONE);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								} catch (ActivityNotFoundException e) {
									// If no camera app is installed, the tap does nothing beyond
									// printing the stack trace.
									e.printStackTrace();
								}
							}
							break;
						case 1:// 从图库中选
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, FLAG_CHOOSE_IMG);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
							break;
						}
					}
				});
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending capture name so that onCreate can restore it in a new process.
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	protected void onDestroy() {
		// Deletes the whole screenshots folder, including any camera captures made here, once the
		// screen closes; a screen recreated while the camera is open still reads its capture.
		if (isFinishing() && FILE_PIC_SCREENSHOT.exists()) {// 清空剪切的临时文件
			try {
				FileUtil.deleteFolderFile(FILE_PIC_SCREENSHOT, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
