/*
 * Lets the signed-in user view and edit their profile: onResume reads the user and settings from
 * the application's login response and fills the labels. Tapping a row opens ChangeInfo for
 * nickname or signature, a date picker for the birthday, or a menu to take or pick an avatar
 * photo. An avatar image goes from the camera or gallery through onActivityResult into UpAvatar,
 * and the path UpAvatar returns is decoded into the avatar view and then deleted. A chosen
 * birthday is sent through Api, written into both the user and settings of the shared login
 * response, and stored with ISS.
 */
package com.zalrano.paopaoshow.activity;

import android.app.DatePickerDialog;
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
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditUserInfo extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EditUserInfo";
	User user;
	TextView nikeName;
	TextView gender_t;
	TextView birthday;
	TextView sign;
	TextView pps_id;
	private ImageView avatar;
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	public static final String IMAGE_PATH = "PaoPaoShow";
	/**
	 * Name of the file the camera is asked to write. It is set just before the capture intent
	 * starts and read back in onActivityResult, so it is saved in onSaveInstanceState and restored
	 * in onCreate for an activity recreated while the camera was open.
	 */
	private static String localTempImageFileName = "";
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Folder for camera captures under external storage; showDialog creates it when needed and
	 * onDestroy removes it once the screen finishes.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "screenshots");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the pending capture name first, because the camera result may arrive at a
		// freshly created instance whose static field was reset.
		if (savedInstanceState != null
				&& savedInstanceState.getString("localTempImageFileName") != null) {
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName");
		}
		setContentView(R.layout.edit_user_info);

		View[] views = UIUtil.getHeadButtons(this,
				getString(R.string.edit_user_info), false, true, false, false);
		ImageView leftButton = (ImageView) views[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);
		nikeName = (TextView) findViewById(R.id.nike_name);
		gender_t = (TextView) findViewById(R.id.gender_t);
		birthday = (TextView) findViewById(R.id.birthday);
		sign = (TextView) findViewById(R.id.sign);
		pps_id = (TextView) findViewById(R.id.ppsid);
		avatar = (ImageView) findViewById(R.id.avatar);
		findViewById(R.id.nickname_rel).setOnClickListener(this);
		findViewById(R.id.sign_rel).setOnClickListener(this);
		findViewById(R.id.birthday_rel).setOnClickListener(this);
		findViewById(R.id.avatar_item).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume rather than once in onCreate, so changes written to the
		// shared login response while another screen was on top show up when returning here.
		user = MApplication.getInstance().getLoginResponse().getData()
				.getUser();
		ImageManager.getInstance().download(user.getAvatar(), avatar);
		nikeName.setText(user.getNickname());
		// Any gender other than "F" in either case, including null, is shown as male.
		if ("F".equalsIgnoreCase(user.getGender())) {
			gender_t.setText(getString(R.string.femininity));
		} else {
			gender_t.setText(getString(R.string.man));
		}

        LoginResponse.Settings settings = MApplication.getInstance().getLoginResponse().getData().getSettings();
        // The birthday label is read from the settings object, the same place showDatePicker reads
        // it and onDateSet writes it.
        birthday.setText(settings.getBirthdate());

		sign.setText(user.getSignature());
		pps_id.setText(String.valueOf(user.getId()));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.left_button:
			this.onBackPressed();
			break;
		// 头像
		case R.id.avatar_item:
			showDialog();
			break;
		// 昵称
		case R.id.nickname_rel:
			// Nickname and signature share the ChangeInfo screen and differ only in the flag
			// extra; the current value is passed as the starting text.
			Intent intent = new Intent(this, ChangeInfo.class);
			intent.putExtra("text", user.getNickname());
			intent.putExtra("flag", 0);// 0修改昵称
			UIUtil.startActivityForAnim(EditUserInfo.this, intent);
			break;

		case R.id.birthday_rel:

            showDatePicker();
			break;
		case R.id.sign_rel:
			Intent intent3 = new Intent(this, ChangeInfo.class);
			intent3.putExtra("text", user.getSignature());
			intent3.putExtra("flag", 1);//1修改签名
			
			UIUtil.startActivityForAnim(EditUserInfo.this, intent3);
			break;
		}

	}

	private void showDialog() {

		Dialog dialog = UIUtil.getItemDialog(this, null,
				getResources().getStringArray(R.array.image_menu),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped position in the image_menu array: 0 starts the
						// camera, 1 the gallery picker, and any other position does nothing.
						switch (which) {
						case 0:
							dialog.dismiss();
							// The camera branch runs only when external storage is mounted;
							// otherwise the dialog just closes and nothing is started.
							if (Environment
									.getExternalStorageState()
									.equals(android.os.Environment.MEDIA_MOUNTED)) {
								try {
									localTempImageFileName = "";
									// A millisecond timestamp gives each capture a new file name,
									// so a later capture does not overwrite an earlier one.
									localTempImageFileName = String
											.valueOf((new Date()).getTime())
											+ ".png";
									File filePath = FILE_PIC_SCREENSHOT;
									if (!filePath.exists()) {
										filePath.mkdirs();
									}
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File f = new File(filePath,
											localTempImageFileName);
									Uri u = Uri.fromFile(f);
									intent.putExtra("orientation", 0);
									// EXTRA_OUTPUT makes the camera write the full image to this
									// file, which is why the FLAG_CHOOSE_PHONE result ignores the
									// returned intent and rebuilds the same path.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
									startActivityForResult(intent,
											FLAG_CHOOSE_PHONE);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								} catch (ActivityNotFoundException e) {
								}

							}

							break;
						case 1:
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, FLAG_CHOOSE_IMG);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            break;

						default:
							break;
						}

					}
				});
		dialog.show();
	}
	
	
	/**
	 * Opens a date picker seeded from the stored birthdate, using 1990-01-01 when none is set.
	 */
	private void showDatePicker() {
	         
	         SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	         
	         LoginResponse loginResponse =
	                 MApplication.getInstance().getLoginResponse();
	    
	         String birthday = loginResponse.getData().getSettings().getBirthdate(); 

	         if (birthday==null || "".equals(birthday)) {
	        	 
	        	 birthday="1990-01-01";
	         }
	         
	         try{
	         // A birthdate not in yyyy-MM-dd form throws ParseException, and then the picker does
	         // not open.
	         Date da=sdf.parse(birthday);
	        
	         
	         Calendar calendar = Calendar.getInstance();
	         calendar.setTime(da);
	         int year = calendar.get(Calendar.YEAR);
	         // Calendar.MONTH is zero-based, which DatePickerDialog also expects, so it is passed
	         // on unchanged; 1990-01-01 gives month 0.
	         int monthOfYear = calendar.get(Calendar.MONTH);
	         int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	         
	         
	         DatePickerDialog dialog = new DatePickerDialog(this,
	                      dateSetListener, year, monthOfYear, dayOfMonth);
	    
	         dialog.show();
	         
	         }catch(ParseException e){
	       	  e.printStackTrace();
	         }
	         
	         

	}

	DatePickerDialog.OnDateSetListener dateSetListener =
	          new DatePickerDialog.OnDateSetListener() {
	 @Override
	     public void onDateSet(DatePicker view, int year, int monthOfYear,
	   int dayOfMonth) {
	         // monthOfYear is zero-based, so one is added, and parts are not zero-padded: picking
	         // 5 March 1990 gives "1990-3-5".
	         String data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
           birthday.setText(data);
           Api.setBirthday(data);

	         // The same date is written into both the user and the settings of the shared login
	         // response, and the whole response is then handed to ISS.saveUserDate.
	         LoginResponse loginResponseBeans = MApplication.getInstance().getLoginResponse();
	         
	         user.setBirthdate(data);
	         
	         loginResponseBeans.getData().setUser(user);
	         
	         LoginResponse.Settings settings = loginResponseBeans.getData().getSettings();
	         
	         settings.setBirthdate(data);
	         
	         loginResponseBeans.getData().setSettings(settings);
	         
	         
	         ISS.saveUserDate(EditUserInfo.this, loginResponseBeans);
	         
	     }
	 };


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Three request codes chain together: camera or gallery results go to UpAvatar with an
		// image path, and UpAvatar's result under FLAG_MODIFY_FINISH carries the path of the image
		// to show.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				String path=null;
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column; one without an authority is used as a file path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// Without a cursor there is no path to pass on, so the result is dropped.
					if (null == cursor) {

						return;
					}
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst() && index >= 0) {
						path = cursor.getString(index);
					}
					cursor.close();
					// An empty cursor or a missing DATA column leaves path null and the pick is
					// ignored.
					if (path == null) {
						return;
					}
					Log.i(TAG, "path=" + path);

					Intent intent = new Intent(this, UpAvatar.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				} else {
					 path = uri.getPath();
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(this, UpAvatar.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				}

			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {

			// The camera returns no data here, so the file is found again by the name stored
			// before launch.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);

			Intent intent = new Intent(this, UpAvatar.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		} else if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				// The returned image is decoded for display before its file is deleted; the bitmap
				// in the view is what remains on this screen.
				Bitmap b = BitmapFactory.decodeFile(path);
				avatar.setImageBitmap(b);

				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	protected void onDestroy() {
		// Only once the screen closes: one recreated while the camera is open reads its capture.
		if (isFinishing() && FILE_PIC_SCREENSHOT.exists()) {
			try {
				FileUtil.deleteFolderFile(FILE_PIC_SCREENSHOT, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

}
