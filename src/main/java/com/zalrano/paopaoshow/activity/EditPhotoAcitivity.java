/*
 * Shows a photo taken with the camera or picked from the album, lets the user rotate it, lay
 * coloured text over it, pick a display time and pick an audience, then uploads it. Sending starts
 * in toss() or upToIm(), which build a JSON request and hand it to executeUpLoad(). That starts
 * one UpPhotoTask, which renders the picture in onPreExecute and posts it. The task then returns
 * the image URL to the calling screen, sends it to chosen users, or posts a metadata request that
 * tosses it to an audience. closeDoorAnim() and openDoorAnim() cover the screen during the upload
 * and set isDoorOpen, which onBackPressed() reads. The UI thread and the task share flag_to,
 * isForImActivity, isBackFromSpecific, upLoadOk and bitmap.
 */
package com.zalrano.paopaoshow.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.DataSpace;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.BaseRequest;
import com.zalrano.paopaoshow.beans.ImUploadphotoResponse;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.beans.PhotoUploadbinResponse;
import com.zalrano.paopaoshow.beans.PhotoUploadmetaRequest;
import com.zalrano.paopaoshow.beans.PhotoUploadmetaResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.ppsapi.ShakeListener;
import com.zalrano.paopaoshow.ppsapi.ShakeListener.OnShakeListener;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.CameraUtil;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EditPhotoAcitivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "EditPhotoAcitivity";

	private Button again;

	private LinearLayout choice_to;
	private ImageView rotate;
	private RelativeLayout edit_photo_bottom_rl;
	private ImageView imageViewShow;
	private ImageView colorpick;
	private RelativeLayout final_view;
	/**
	 * The photo being edited. Rotation replaces it, and a successful toss or the "again" button
	 * recycles it and sets it to null, so every use checks for null first.
	 */
	private Bitmap bitmap;

	/**
	 * Where the photo comes from. It is saved under the key "URI" in onSaveInstanceState and read
	 * back in initData, so a recreated screen reloads the same picture.
	 */
	private Uri uri;

	private EditText input;

	private RelativeLayout input_text_rel;
	private TextView input_text;

	private LinearLayout edit_photo_1;
	private View edit_photo_2;
	private TextView time_text;
	private TextView ok_remind;

	private RelativeLayout move_to_down;
	private RelativeLayout move_to_up;

	private ImageView photoback;

	private TextView ok_shake;
	private ImageView to_setting;
	private TextView share_weixin;
	/**
	 * Created and registered in onCreate before any click can reach share2WX, which sends the
	 * share request through it.
	 */
	IWXAPI wxApi;

	/**
	 * At most one upload runs at a time: executeUpLoad cancels any previous task before it starts
	 * a new one, and onBackPressed may cancel it too.
	 */
	private UpPhotoTask photoUp;

	boolean onResumePass = false;

	private LinearLayout uping;

	private static final int SHOW_IMAGE_RES = 1;
	/**
	 * TO_MASS and TO_SPECIFIC are internal values of flag_to; TO_MASS is set when the screen was
	 * opened to send an image in a private message.
	 */
	private static final int TO_MASS = 3;
	private static final int TO_SPECIFIC = 2;

	private int flag_to; // 发送对象，取值见 TO_* 常量

	/**
	 * These public values are saved with ApplicationSettings.setToToss and become the request type
	 * "random_only", "random" or "fans" in doInBackground.
	 */
	public static final int NO_TO_FANS = 4;
	public static final int TO_EVERYONE = 0;
	public static final int TO_FANS = 1;

	private int time; // 图片显示的时间
	private int time_temp; // 暂时用于对显示时间的修改
	/**
	 * 选择发送至时返回的参数，发送至指定用户
	 */
	public static final int RESULT_CHOICE_SPECIFIC = 4001;

	/**
	 * Set from the "im_up_image" extra. When true, the upload uses the "im_uploadphoto" command
	 * and its URL goes back to the caller through setResult. changeToText clears it.
	 */
	private boolean isForImActivity = false;

	/**
	 * Set once the audience screen returns RESULT_CHOICE_SPECIFIC. The next upload then goes down
	 * the private-message path and is sent to uesr_list.
	 */
	private boolean isBackFromSpecific = false;
	/**
	 * Written by the background task as soon as the binary upload answers "1", before any metadata
	 * step. openDoorAnim and onBackPressed read it to decide whether to leave the screen.
	 */
	private boolean upLoadOk = false;
	/**
	 * Copy of the users chosen for a specific send, rebuilt from DataSpace.mass_user each time
	 * that choice comes back.
	 */
	private List<User> uesr_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_photo);
		// Read before initView, because initView hides the audience button and forces flag_to to
		// TO_MASS when this flag is set. initData runs first for the same kind of reason: setImage
		// needs uri.
		isForImActivity = getIntent().getBooleanExtra("im_up_image", false);
		initData(savedInstanceState);
		flag_to = ApplicationSettings.getToToss();
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
		wxApi.registerApp(Constants.WX_APPID);

		// A stored TO_SPECIFIC audience does not carry into a new screen. It is reset to
		// TO_EVERYONE and saved back, so later reads of the setting get TO_EVERYONE too.
		if (flag_to == TO_SPECIFIC) {
			flag_to = TO_EVERYONE;
			ApplicationSettings.setToToss(flag_to);
		}

		initView();
		// Both start equal, so pressing the time OK button without turning the wheel keeps the
		// current value.
		time = time_temp = ApplicationSettings.getDisplayTime(this);
	}

	/**
	 * Stays false from closeDoorAnim until the opening animation ends. While it is false, back
	 * does not simply finish the screen.
	 */
	private boolean isDoorOpen = true;
	private Handler handler = new Handler();

	/**
	 * 创建shaker监听器
	 */
	ShakeListener.OnShakeListener myShakeListener = new OnShakeListener() {
		// A shake goes straight to toss(), skipping the audience check in ok_shake and the
		// private-message routing in upIm.
		public void onShake() {
			toss();
		}
	};

	/**
	 * 执行抛图
	 */
	private void toss() {
		// The door closes first so the covering animation is already running while the upload
		// works. The time wheel is hidden so it does not sit over the result.
		closeDoorAnim();
		edit_photo_1.setVisibility(View.GONE);

		// Only the command is set. The serialized JSON goes under the "json" key and reaches
		// UpPhotoTask as params[0].
		BaseRequest uploadRequest = new BaseRequest();
		uploadRequest.setCmd("photo_uploadbin");
		// 设置Map参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("json", JsonUtls.BeanToJson(uploadRequest));
		executeUpLoad(params);
	}

	/**
	 * 把图片上传到私信里去
	 */
	private void upToIm() {
		// Same sequence as toss(), but with the "im_uploadphoto" command.
		closeDoorAnim();
		edit_photo_1.setVisibility(View.GONE);

		BaseRequest uploadRequest = new BaseRequest();
		uploadRequest.setCmd("im_uploadphoto");
		// 设置Map参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("json", JsonUtls.BeanToJson(uploadRequest));
		executeUpLoad(params);
	}

	private void ok_shake() {
		// With TO_SPECIFIC as the audience the send button does nothing. Any other value goes
		// through upIm's routing.
		if (flag_to != TO_SPECIFIC) {
			upIm();
		}

	}

	/**
	 * 点击【发送】后的动作
	 */
	private void upIm() {// 开始上传
		// Either flag sends the picture as a private-message image, even if the audience setting
		// says otherwise. Only when both are false is it tossed.
		if (isForImActivity || isBackFromSpecific) {
			upToIm();
		} else {
			toss();
		}
	}

	/**
	 * 执行上传的Task
	 */
	private void executeUpLoad(Map<String, Object> params) {
		// Checked before the task starts: storage must be mounted and FileUtil must report a free
		// size of at least 1. closeDoorAnim has already run, so the failure branch has to reopen
		// the door, or the screen would stay covered.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)
				|| FileUtil.getSDFreeSize() < 1) {
			MApplication.getInstance().showMsg("SD卡空间不足");
			openDoorAnim();
		} else {
			// cancel(true) may interrupt the old task's thread. Dropping the reference keeps two
			// uploads from sharing the fields they both write.
			if (null != photoUp) {
				photoUp.cancel(true);
				photoUp = null;
			}
			photoUp = new UpPhotoTask();
			photoUp.execute(params);
		}
	}

	private void togleTextView() {
		// The colour picker's visibility is the on/off state of text editing. Opening it shows the
		// picker, the overlay, the overlay text and the input field together.
		if (colorpick.getVisibility() == View.VISIBLE) {
			goneTextView();
		} else {
			colorpick.setVisibility(View.VISIBLE);
			input_text_rel.setVisibility(View.VISIBLE);
			input_text.setVisibility(View.VISIBLE);
			input.setVisibility(View.VISIBLE);
		}
	}

	private void goneTextView() {
		colorpick.setVisibility(View.GONE);
		// The overlay stays when it holds text, so the caption stays on the photo and is rendered
		// into the upload. Only an empty overlay is hidden.
		if (input.getText().toString().length() == 0) {
			input_text_rel.setVisibility(View.GONE);
		}
		Log.i(TAG, "goneTextView=================");
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private void upSucceed() {
		// 统计投图次数
		PB_CYAgent.onEvent(this, "Btn_shangchuan", "sex",
				PB_CY_TOOLS.getGenderCYMyUser());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the saved audience every time the screen comes back, so a choice saved on the
		// audience screen takes effect.
		flag_to = ApplicationSettings.getToToss();
		onResumePass = false;
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The audience panel is hidden whenever the screen is left, so it is never still open on
		// return.
		choice_to.setVisibility(View.GONE);
	}

	/*
	 * 初始化数据：图片的Uri
	 */
	private void initData(Bundle savedInstanceState) {
		// On first launch the photo comes from the intent data. After recreation it comes from the
		// "URI" key written by onSaveInstanceState.
		if (savedInstanceState == null) {
			uri = getIntent().getData();
		} else {
			uri = savedInstanceState.getParcelable("URI");
		}
	}

	/*
	 * 初始化控件
	 */
	private void initView() {

		imageViewShow = (ImageView) findViewById(R.id.edit_photo_iv);
		imageViewShow.setOnClickListener(this);

		share_weixin = (TextView) findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(this);
		share_weixin.setText(R.string.shake_photo_share_weixin_remind);
		again = (Button) findViewById(R.id.again);
		photoback = (ImageView) findViewById(R.id.photoback);
		rotate = (ImageView) findViewById(R.id.rotate);
		rotate.setOnClickListener(this);
		edit_photo_bottom_rl = (RelativeLayout) findViewById(R.id.edit_photo_bottom_rl);
		final_view = (RelativeLayout) findViewById(R.id.final_view);

		photoback.setOnClickListener(this);
		ok_remind = (TextView) findViewById(R.id.ok_remind);

		colorpick = (ImageView) findViewById(R.id.colorpick);
		again.setOnClickListener(this);
		findViewById(R.id.add_text).setOnClickListener(this);
		input_text_rel = (RelativeLayout) findViewById(R.id.input_text_rel);
		input_text = (TextView) findViewById(R.id.input_text);
		input = (EditText) findViewById(R.id.input);
		input.setLongClickable(false);
		input.setImeOptions(0x10000000);

		// Copies each edit into input_text, the TextView inside final_view. That copy, not the
		// EditText, is what gets rendered into the uploaded bitmap, because onPreExecute hides the
		// EditText.
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				input_text.setText(input.getText().toString());
			}
		});

		// Vertical drags scroll the text overlay, and a press that moves less than 2 px on both
		// axes counts as a tap that shows the colour picker and toggles the keyboard.
		input.setOnTouchListener(new OnTouchListener() {
			int x;
			int y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean flag = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getX();
					y = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = 0;
					// dy is measured from the ACTION_DOWN point, not from the last move, and
					// scrollBy adds it again on each move event. Example: down at y=100, then
					// moves at 110 and 120, scrolls by -10 and then -20, 30 px in all.
					int dy = (int) event.getY() - y;
					input_text_rel.scrollBy(dx, -dy);
					break;
				case MotionEvent.ACTION_UP:
					// 如果其移动的距离小于2 就认为是点击
					if (Math.abs(x - event.getX()) < 2
							&& Math.abs(y - event.getY()) < 2) {
						// 输入框点击
						colorpick.setVisibility(View.VISIBLE);
						// 获取系统的InputMethodManager服务
						InputMethodManager imManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
						// 显示或者隐藏输入法
						imManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

					} else {
						Log.i(TAG, "----------------------------------");
						Log.i(TAG, x);
						Log.i(TAG, y);

						Log.i(TAG, event.getX() + "");
						Log.i(TAG, event.getY() + "");
						flag = true;
					}
					break;
				}
				// Down and move return false, so the EditText still handles them. Only the up
				// event of a drag is consumed, which keeps a drag from being taken as a click.
				return flag;
			}
		});

		colorpick.setOnTouchListener(new OnTouchListener() {
			// Snapshot of the picker view, taken on the first touch and reused until it is
			// recycled, so each move event reads a pixel instead of re-rendering the view.
			Bitmap colorBitmap;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null == colorBitmap || colorBitmap.isRecycled()) {
					colorBitmap = ImageUtil.convertViewToBitmap(v);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					changeBgColor(colorBitmap, event);
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning true keeps the whole gesture on this view, so move events keep
				// arriving while the finger slides over the palette.
				return true;
			}
		});

		// 抛出
		uping = (LinearLayout) findViewById(R.id.uping);
		move_to_down = (RelativeLayout) findViewById(R.id.move_to_down);
		move_to_up = (RelativeLayout) findViewById(R.id.move_to_up);
		// 时间调整
		time_text = (TextView) findViewById(R.id.time_text);
		findViewById(R.id.time_text_bg).setOnClickListener(this);
		// 时间调整
		edit_photo_1 = (LinearLayout) findViewById(R.id.edit_photo_1);
		edit_photo_2 = findViewById(R.id.edit_photo_2);
		WheelView country = (WheelView) findViewById(R.id.country);
		country.setVisibleItems(5);
		WheelAdapter<String> adapter = new WheelAdapter<String>(this,
				getResources().getStringArray(R.array.time_list));
		country.setViewAdapter(adapter);
		country.setCurrentItem(ApplicationSettings.getDisplayTime(this) - 1);

		time_text.setText(String.valueOf(ApplicationSettings
				.getDisplayTime(this)));
		findViewById(R.id.time_ok).setOnClickListener(this);
		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				time_temp = newValue + 1;
			}
		});

		setImage();

		// 发送给
		choice_to = (LinearLayout) findViewById(R.id.choice_to);
		ok_shake = (TextView) findViewById(R.id.ok_shake);
		to_setting = (ImageView) findViewById(R.id.to_setting);
		if (isForImActivity) {
			to_setting.setVisibility(View.GONE);
		}

		ok_shake.setOnClickListener(this);
		to_setting.setOnClickListener(this);
		findViewById(R.id.to_everyone).setOnClickListener(this);
		findViewById(R.id.to_fans).setOnClickListener(this);

		// 判断是私信还是抛图
		if (isForImActivity) {
			flag_to = TO_MASS;
		}
		changeToText();
	}

	/**
	 * 根据点击的坐标获取色值
	 * 
	 * @param colorBitmap
	 * @param event
	 */
	private void changeBgColor(Bitmap colorBitmap, MotionEvent event) {
		int pixelColor;
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Move events can fall outside the view, giving negative or too-large coordinates.
		// getPixel would throw on those, so they are ignored.
		if (colorBitmap != null && x >= 0 && y >= 0 && x < colorBitmap.getWidth()
				&& y < colorBitmap.getHeight()) {
			pixelColor = colorBitmap.getPixel(x, y);

			if (Color.red(pixelColor) == 0 && Color.green(pixelColor) == 0
					&& Color.blue(pixelColor) == 0) {
				// 纯黑色不改变文字颜色
			} else {
				// Alpha is forced to 255, so a semi-transparent palette pixel such as 0x80FF0000
				// gives opaque 0xFFFF0000 text. Any pixel whose red, green and blue are all 0 is
				// skipped, fully transparent ones included.
				input.setTextColor(Color.argb(255, Color.red(pixelColor),
						Color.green(pixelColor), Color.blue(pixelColor)));
				input_text.setTextColor(Color.argb(255, Color.red(pixelColor),
						Color.green(pixelColor), Color.blue(pixelColor)));
			}
		}

	}

	/*
	 * 选择发送给的view
	 */
	private void choiceToViewSwith() {
		// Opens the audience settings screen through UIUtil's animated start. Its result comes
		// back in onActivityResult.
		Intent mIntent = new Intent(this, SetingsPhoto.class);
		UIUtil.startActivityForAnim(this, mIntent);
	}

	/**
	 * 关闭动画
	 */
	protected void closeDoorAnim() {
		// Shows the upload indicator and slides the two halves of the cover in from opposite
		// sides. isDoorOpen drops first, so back presses during the upload follow the cancel path.
		isDoorOpen = false;
		uping.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getApplication(),
				R.anim.up_down);
		Animation animation_up = AnimationUtils.loadAnimation(getApplication(),
				R.anim.down_up);

		move_to_down.setVisibility(View.VISIBLE);
		move_to_up.setVisibility(View.VISIBLE);

		move_to_down.startAnimation(animation);
		move_to_up.startAnimation(animation_up);
	}

	/**
	 * 打开动画
	 */
	protected void openDoorAnim() {
		Log.i(TAG, "开门动画");
		uping.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(getApplication(),
				R.anim.open_up);
		Animation animation_up = AnimationUtils.loadAnimation(getApplication(),
				R.anim.open_down);

		// Only the animation on move_to_up has a listener, so isDoorOpen turns true only when that
		// half has finished opening.
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i(TAG, "onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDoorOpen = true;
				Log.i("isDoorOpen : " + isDoorOpen + " isForImActivity : "
						+ isForImActivity + " upLoadOk" + upLoadOk);
				// In private-message mode a successful upload leaves the screen here. By this
				// point isDoorOpen is true, so onBackPressed finishes normally. After a failure
				// the screen stays open.
				if (isForImActivity) {
					if (upLoadOk) {
						EditPhotoAcitivity.this.onBackPressed();
					} else {
						// 静默操作
					}
				}

			}
		});

		move_to_down.startAnimation(animation_up);
		move_to_up.startAnimation(animation);
	}

	/**
	 * Result code handed to setResult after a private-message upload.
	 */
	int uploadResultCode = 3001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 200 is the camera and 201 is the album. Any other request is only checked
		// for RESULT_CHOICE_SPECIFIC as its result code.
		onResumePass = true;
		Log.i(TAG, "requestCode:" + requestCode + " resultCode" + resultCode);
		if (requestCode == 200) { // 相机拍摄
			if (Activity.RESULT_OK == resultCode) {
				// The camera result reads its Uri from CameraUtil.cameraUri, not from the returned
				// intent.
				uri = CameraUtil.cameraUri;
				setImage();

				edit_photo_2.setVisibility(View.GONE);
			} else {
				// A cancelled capture or pick shows edit_photo_2 again, so the user is not left
				// without a picture or any controls.
				edit_photo_2.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 201) { // 相册选择
			if (Activity.RESULT_OK == resultCode) {
				if (data != null) {
					uri = data.getData();
					setImage();
					edit_photo_2.setVisibility(View.GONE);
				}
			} else {
				edit_photo_2.setVisibility(View.VISIBLE);
			}
		} else if (resultCode == EditPhotoAcitivity.RESULT_CHOICE_SPECIFIC) {
			isBackFromSpecific = true;

			// If mass_user is null or empty, uesr_list keeps whatever it held before. In either
			// case upIm starts the upload straight away.
			if (DataSpace.mass_user != null && DataSpace.mass_user.size() > 0) {
				Collection<User> collections = DataSpace.mass_user.values();
				uesr_list = new ArrayList<User>();
				for (User user : collections) {
					uesr_list.add(user);
				}
			}
			upIm();
		}
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setImage() {

		// The rotate, back and bottom controls appear only when decoding gives a usable bitmap. A
		// failed decode leaves the previous state as it was.
		if (uri != null) {
			bitmap = FileUtil.getBitmapFromUri(EditPhotoAcitivity.this, uri);
			if (bitmap != null && !bitmap.isRecycled()) {
				imageViewShow.setImageBitmap(bitmap);
				photoback.setVisibility(View.VISIBLE);
				edit_photo_bottom_rl.setVisibility(View.VISIBLE);
				rotate.setVisibility(View.VISIBLE);
			}
		}
	}

	public void canleBtnOnclick(View v) {
		onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The source dialog offers the camera (item 0) or the album (item 1). The camera is
		// refused with a message when external storage is not mounted, since the capture needs it.
		case SHOW_IMAGE_RES:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(null);
			builder.setTitle(R.string.TKN_intent_pick_source);
			builder.setItems(R.array.image_menu,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// 判断外部存储空间是否可用
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									MApplication
											.getInstance()
											.showMsg(
													EditPhotoAcitivity.this
															.getString(R.string.no_sd_car));
								} else {
									CameraUtil.startImageCaptureIntent(
											EditPhotoAcitivity.this, 200);
								}
								break;
							case 1:
								CameraUtil.gotoAlbumView(
										EditPhotoAcitivity.this, 201);
								break;
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the choice leaves the screen entirely.
							onBackPressed();
						}
					});
			dialog = builder.create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back on key-up leaves the screen. Returning true for every other key event,
					// back key-down included, consumes it so the dialog does not handle it itself.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						// 1.销毁当前界面
						onBackPressed();
						return false;
					}
					return true;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Shows edit_photo_2 again when the dialog is cancelled without a choice.
					edit_photo_2.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera cache directory and the upload cache are cleared when the screen closes; a
		// recreated screen still shows its photo.
		if (isFinishing()) {
			FileUtil.deleteCameraCache(CameraUtil.SUB_DIRECTORY);
			FileUtil.delCache();
		}
	}

	public void sendBtnOnclick(View v) {
		onBackPressed();
	}

	/**
	 * 向服务器上传图片（媒体）
	 */
	private class UpPhotoTask extends
			AsyncTask<Map<String, Object>, Void, Boolean> {
		/**
		 * cacheBitmap is set on the UI thread in onPreExecute, because rendering views must happen
		 * there, and is read by doInBackground. start_time is the base for the minimum 1.5 s wait.
		 */
		Bitmap cacheBitmap;
		long start_time;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			start_time = System.currentTimeMillis();

			// The EditText is hidden before the snapshot so only the TextView copy of the caption
			// is drawn into it.
			input.setVisibility(View.GONE);

			if (input_text.getText().toString().length() > 0) {
				// With a caption, the whole final_view (photo plus text) is rendered. Without one,
				// the raw bitmap is uploaded as it is.
				cacheBitmap = ImageUtil.convertViewToBitmap(final_view);
				input_text.setVisibility(View.VISIBLE);
			} else {
				input_text.setVisibility(View.GONE);
				cacheBitmap = bitmap;
			}
			// The share button's tag is cleared so it cannot share the previous upload's photo
			// while this one is in progress.
			share_weixin.setTag(null);
		}

		@Override
		@SuppressLint("StringFormatMatches")
		protected Boolean doInBackground(Map<String, Object>... params) {
			final PhotoUploadmetaResponse metaResponse;
			String response = null;
			int height = 0;
			int width = 0;
			try {
				// Without a usable bitmap nothing is posted. response stays null and the code
				// falls through to the timed wait.
				if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
					String path = getFilesDir() + "/upcache";

					Log.i(TAG, path);
					File bitmapFile = FileUtil.bitmapToFile(
							EditPhotoAcitivity.this, cacheBitmap, path);

					// communication returns an array: index 0 is the response string and index 1
					// the decode Options. The Options give the dimensions, and the cached bitmap's
					// size is used when they are 0.
					Object[] ob = HttpUtils.communication(null, params[0],
							bitmapFile, "photo");
					response = (String) ob[0];
					Options options = (Options) ob[1];
					if (options != null) {
						height = options.outHeight;
						width = options.outWidth;
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				MApplication.getInstance().showMsg(getString(R.string.net_err));
				return null;
			} catch (IOException e) {
				MApplication.getInstance().showMsg(getString(R.string.net_err));
				e.printStackTrace();
				return null;
			}

			// 如果没有取消操作
			if (!isCancelled()) {
				if (response != null) {
					PhotoUploadbinResponse up_response = JsonUtls.JsonToObject(
							response, PhotoUploadbinResponse.class);
					String rsp = up_response.getRsp();
					// "1" means the binary upload succeeded. upLoadOk is set here, before the
					// metadata step or any message send.
					if ("1".equals(rsp)) {
						upLoadOk = true;
						String filename = up_response.getData().getFilename();
						// 上传图片后确认抛图上传的信息
						PhotoUploadmetaRequest uploadmetaRequest = new PhotoUploadmetaRequest();
						// The expiry is the text of the time label, i.e. the value last confirmed
						// with the time OK button.
						uploadmetaRequest.getData().setExpire(
								time_text.getText().toString());
						uploadmetaRequest.getData().setFilename(filename);

						if (height == 0) {
							height = cacheBitmap.getHeight();
						}
						if (width == 0) {
							width = cacheBitmap.getWidth();
						}
						Log.i(TAG, height + "   " + width);
						uploadmetaRequest.getData().setHeight(height + "");
						uploadmetaRequest.getData().setWidth(width + "");
						// 判断是抛图还是推送私信图片
						if (isForImActivity || isBackFromSpecific) {// 私信
							// The same upload response is parsed again as the private-message type
							// to get the image URL.
							ImUploadphotoResponse upmetaResponse = JsonUtls
									.JsonToObject(response,
											ImUploadphotoResponse.class);

							String url = upmetaResponse.getData().getUrl(); // 获取上传图片的路径
							int show_time = Integer.valueOf(time_text.getText()
									.toString()); // 时间

							Log.i(TAG, "isForImActivity:" + isForImActivity
									+ " isBackFromSpecific:"
									+ isBackFromSpecific);
							if (isForImActivity) { // 如果这个页面是为上传私信图片而生的，那么直接执行setResult操作
								Log.i(TAG, "ImActivity");
								Intent intent = new Intent();
								intent.putExtra("url", url);
								intent.putExtra("duration", show_time);
								// uploadResultCode (3001) is the result code. The caller reads
								// "url" and "duration" from the intent.
								setResult(uploadResultCode, intent);
								// 计算差值不得小于1.5秒
								long now_time = System.currentTimeMillis();
								// Upload results wait until at least 1.5 s after start. Example:
								// 400 ms elapsed sleeps 1100 ms, and 1800 ms elapsed does not
								// sleep.
								long differ_time = now_time - start_time;
								if (differ_time < 1500) {
									try {
										Thread.sleep(1500 - differ_time);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								runOnUiThread(new Runnable() {
									@Override
									@SuppressLint("StringFormatMatches")
									public void run() {
										edit_photo_2.setVisibility(View.VISIBLE);
										again.setVisibility(View.GONE);
										share_weixin.setVisibility(View.GONE);
									}
								});
							} else {
								if (isBackFromSpecific) {// 只有当从指定用户页面返回时 才会在成功上传图片后发送消息
									Log.i(TAG, "Specific");
									// One recipient gets a direct image message by id, and several
									// get a group send. In both cases the list is then stored as
									// the most recent recipients.
									if (uesr_list.size() == 1) {
										IMApi.sendImg(url, show_time,
												uesr_list.get(0).getId());
									} else {
										IMApi.sendGroupImage(url, show_time,
												uesr_list);
									}

									Api.saveLatelyToss(uesr_list);

									// 计算差值不得小于1.5秒
									long now_time = System.currentTimeMillis();
									long differ_time = now_time - start_time;
									if (differ_time < 1500) {
										try {
											Log.i(TAG, "差值："
													+ (1500 - differ_time));
											Thread.sleep(1500 - differ_time);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									Log.i(TAG, "Specific1");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											edit_photo_2.setVisibility(View.VISIBLE);
											ApplicationSettings
													.setHasToss();
											imageViewShow.setImageBitmap(null);
											try {
												String mo = getString(R.string.ok_remind_2);
												mo = String
														.format(mo,
																getString(R.string._receive));
												ok_remind.setText(mo);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Log.i(TAG, "Specific2");
										}
									});
								}

								Log.i(TAG, "Specific3");
								// Posted after the success runnable, so the UI thread runs them in
								// that order and the bitmap is recycled after the view was
								// cleared.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null) {
											bitmap.recycle();
											bitmap = null;
										}
									}
								});

							}

						} else {// 抛图
							upSucceed();
							// Only TO_EVERYONE, TO_FANS and NO_TO_FANS set a type. Any other
							// flag_to value leaves the type unset in the metadata request.
							switch (flag_to) {
							case TO_EVERYONE: // 两者都发
								uploadmetaRequest.getData().setType("random");
								break;
							case TO_FANS: // 只发给粉丝
								uploadmetaRequest.getData().setType("fans");
								break;
							case NO_TO_FANS:
								uploadmetaRequest.getData().setType(
										"random_only");
								break;
							}

							Log.i(TAG, "request :  "
									+ JsonUtls.BeanToJson(uploadmetaRequest));

							List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(new BasicNameValuePair("json",
									JsonUtls.BeanToJson(uploadmetaRequest)));

							// Second request: the metadata naming the uploaded file, sent as a
							// form field "json".
							response = HttpUtils.ExecuteHttpPost(null, pairs);

							// 解析得到返回值
							metaResponse = JsonUtls.JsonToObject(response,
									PhotoUploadmetaResponse.class);
							if (null != metaResponse) {
								// Stores the returned Photo on the share button. The share click
								// later reads it back as its tag.
								share_weixin.setTag(metaResponse.getData()
										.getPhoto());
							}
							// 计算差值不得小于1.5秒
							long now_time = System.currentTimeMillis();
							long differ_time = now_time - start_time;
							Log.i(TAG, JsonUtls.BeanToJson(metaResponse));
							if (differ_time < 1500) {
								try {
									Thread.sleep(1500 - differ_time);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// A metadata reply that is missing or not "1" ends the task with no
							// message. The door still opens in onPostExecute.
							if (null == metaResponse
									|| !"1".equals(metaResponse.getRsp())) {
								return null;
							}
							// A non-negative left count is a normal toss. Zero is still accepted,
							// but it hides the retry and share buttons and shows the server's
							// message.
							if (metaResponse.getData().getLeft() > -1) { // 正常没有异常状态的抛图
								runOnUiThread(new Runnable() {
									@SuppressLint("StringFormatMatches")
									@Override
									public void run() {
										edit_photo_2.setVisibility(View.VISIBLE);
										Log.i(TAG, "flag_to:" + flag_to);
										String mo;
										// The message template is chosen by audience and filled
										// with a matching receiver string. A flag_to with no case
										// here leaves the template unformatted.
										if (flag_to == TO_SPECIFIC) { // 发给指定用户
											mo = getString(R.string.ok_remind_2);
										} else {
											mo = getString(R.string.ok_remind);
										}

										if (flag_to == TO_EVERYONE) { // 两者都发
											mo = String.format(mo,
													getString(R.string.them_receive));
										} else if (flag_to == TO_FANS) { // 只发给粉丝
											mo = String.format(mo,
													getString(R.string.fans_receive));
										} else if (flag_to == NO_TO_FANS) { // 不发给粉丝
											mo = String.format(mo,
													getString(R.string.no_to_fans_receive));
										}

										ok_remind.setText(mo);
										// 剩余为0时提示信息
										if (metaResponse.getData()
												.getLeft() == 0) {
											again.setVisibility(View.GONE);
											share_weixin
													.setVisibility(View.GONE);
											MApplication
													.getInstance()
													.showMsg(
															metaResponse
																	.getData()
																	.getMessage());
										}

										ApplicationSettings.setHasToss();
										imageViewShow.setImageBitmap(null);
										if (bitmap != null) {
											bitmap.recycle();
											bitmap = null;
										}
										edit_photo_bottom_rl
												.setVisibility(View.GONE);
										rotate.setVisibility(View.GONE);
									}
								});
							} else { // 投图异常
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										again.setVisibility(View.GONE);
										share_weixin.setVisibility(View.GONE);
										if (metaResponse.getData().getLeft() == 0) {
											MApplication
													.getInstance()
													.showMsg(
															metaResponse
																	.getData()
																	.getMessage());
										}
										// Any non-empty server message is shown as a long toast.
										if (!"".equals(metaResponse.getData()
												.getMessage())) {
											MApplication
													.getInstance()
													.showMsg(
															metaResponse
																	.getData()
																	.getMessage(),
															Toast.LENGTH_LONG);
										}
									}
								});
							}
						}
						// Every path returns null. onPostExecute ignores the value and only
						// reopens the door.
						return null;
					}
				} else {// response为空，服务器异常
					// Even without a response the task waits out the 1.5 s, so the door animation
					// does not snap shut and open at once.
					long now_time = System.currentTimeMillis();
					// 计算差值不得小于1.5秒
					long differ_time = now_time - start_time;
					Log.i(TAG, differ_time + "--");
					if (differ_time < 1500) {
						try {
							Thread.sleep(1500 - differ_time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread only when the task was not cancelled. A cancelled task is
			// reopened by onBackPressed instead.
			openDoorAnim();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("URI", uri);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate:
			if (null != bitmap) {
				// Each tap turns the photo 90 degrees, so four taps bring it back to where it
				// started.
				bitmap = ImageUtil.rotate(bitmap, 90);
				imageViewShow.setImageBitmap(bitmap);
			}
			goneChoiceTo();
			break;
		case R.id.photoback:
		case R.id.left_button:
			goneChoiceTo();
			onBackPressed();
			break;
		case R.id.edit_photo_iv:
			// Tapping the photo closes the time wheel, the audience panel and text editing.
			if (edit_photo_1.getVisibility() == View.VISIBLE) {
				edit_photo_1.setVisibility(View.GONE);
			}
			goneChoiceTo();
			goneTextView();
			break;
		case R.id.time_text_bg:
			edit_photo_1.setVisibility(View.VISIBLE);
			goneChoiceTo();
			break;

		case R.id.add_text:
			// Ignored until there is a live bitmap, so text cannot be added to an empty or
			// recycled picture.
			if (null == bitmap || bitmap.isRecycled()) {
				break;
			}
			togleTextView();
			// togleTextView has just flipped the picker, so its visibility tells whether editing
			// was opened or closed.
			if (colorpick.getVisibility() == View.VISIBLE) {
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
				input.requestFocus();

				// 获取系统的InputMethodManager服务
				InputMethodManager imManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				// 显示或者隐藏输入法
				imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
			break;
		case R.id.to_setting:
			choiceToViewSwith();
			break;
		case R.id.ok_shake:
			ok_shake();
			break;
		// 发给站内
		case R.id.to_everyone:
			// Both audience buttons save the choice, clear the private-message flags through
			// changeToText, and then open the settings screen.
			flag_to = TO_EVERYONE;
			setOkButton();
			break;
		case R.id.to_fans:
			flag_to = TO_FANS;
			setOkButton();
			break;

		case R.id.time_ok:
			// Commits the wheel's pending value, saves it, and writes it to the label.
			// doInBackground later reads that label for expiry and duration.
			time = time_temp;
			ApplicationSettings.setDisplayTime(getApplication(), time);
			time_text.setText(String.valueOf(time));
			edit_photo_1.setVisibility(View.GONE);
			break;
		case R.id.again:
			// Starts over: frees the bitmap, clears the caption and opens the source dialog. The
			// dialog is built fresh through onCreateDialog each time.
			imageViewShow.setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			input.setText("");
			goneTextView();
			onCreateDialog(SHOW_IMAGE_RES).show();
			choice_to.setVisibility(View.GONE);
			edit_photo_2.setVisibility(View.GONE);
			break;
		case R.id.share_weixin:
			// The tag is the Photo from the latest successful toss, or null when there is none.
			Photo photo = (Photo) v.getTag();
			Log.i("weixin", JsonUtls.BeanToJson(photo));
			share2WX(photo, SendMessageToWX.Req.WXSceneTimeline);
			// photo_id is set inside share2WX, so this call has to stay after it. It is only
			// made when share2WX went on to send the share.
			if (photo != null && photo.getShare_weixin_text() != null) {
				Api.userCharm("share_weixin", photo_id);
			}
			break;
		}
	}

	private String photo_id = null;

	private void share2WX(Photo photoResponse, int type) {
		// Nothing is sent without a Photo that has share text, and photo_id then keeps its
		// previous value.
		if (photoResponse == null || photoResponse.getShare_weixin_text() == null) {
			Log.i(TAG, "photoResponse is null");
			return;
		}
		// Kept in a field so the charm call after the click and the share-result receiver both
		// report the same photo.
		photo_id = photoResponse.getId() + "";
		WXWebpageObject webpage = new WXWebpageObject(
				photoResponse.getShare_weixin_show_url());
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = photoResponse.getShare_weixin_text();

		msg.description = getString(R.string.share_pb_content);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		if (thumb == null) {
			Log.i(TAG, "thumb NULL");
		} else {
			Log.i(TAG, thumb.getWidth());
		}
		// The launcher icon is scaled to 100x100 for the share thumbnail, and the full-size icon
		// is recycled after scaling.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
		msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);

		if (msg.thumbData == null) {
			Log.i(TAG, "thumbBmp NULL");
		} else {
			Log.i(TAG, (msg.thumbData.length) / 1024);
			Log.i(TAG, thumbBmp.getWidth());
		}

		thumb.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// type is matched against 0 and 1 only. Any other value leaves req.scene at its default.
		switch (type) {
		case 0:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case 1:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}
		// The current time in milliseconds gives each share request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		Log.i(TAG, "share2WX");
		wxApi.sendReq(req);
	}

	private void goneChoiceTo() {
		if (choice_to.getVisibility() == View.VISIBLE)
			choice_to.setVisibility(View.GONE);
	}

	/**
	 * 设置确定按钮为什么样子
	 */
	private void setOkButton() {
		changeToText();
		// 切换到对应的发给界面
		choiceToViewSwith();
	}
	
	
	public class WXRespBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the default when the "wx_resp" extra is absent. Only ERR_OK acts: it records
			// the share for photo_id and shows a success message.
			int wxRespErrCode = intent.getIntExtra("wx_resp", -1);
	        switch (wxRespErrCode) {
	        case BaseResp.ErrCode.ERR_OK:
				Api.userCharm("share_weixin", photo_id);
	        	MApplication.getInstance().showMsg(getString(R.string.share_thr_ok));
	        	break;
	        }
		}
		
	}

	private void changeToText() {
		// Saves the audience and clears both private-message flags, so the next send is a toss.
		// Other values, such as TO_MASS in private-message mode, leave the flags unchanged.
		switch (flag_to) {
		case TO_EVERYONE:
			ApplicationSettings.setToToss(TO_EVERYONE);
			isForImActivity = false;
			isBackFromSpecific = false;
			break;
		case TO_FANS:
			ApplicationSettings.setToToss(TO_FANS);
			isForImActivity = false;
			isBackFromSpecific = false;
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When no upload is covering the screen, back finishes it and deletes the upload cache.
		if (isDoorOpen) {
			super.onBackPressed();
			FileUtil.delCache();
			return;
		}
		Log.i(TAG, ".." + isDoorOpen);
		// During a private-message upload that has not succeeded, back cancels the task and
		// reopens the door instead of leaving. In toss mode it leaves even in mid-upload.
		if (isForImActivity || isBackFromSpecific) {
			if (!upLoadOk) {
				if (null != photoUp) {
					photoUp.cancel(true);
					photoUp = null;
				}
				upLoadOk = false;
				openDoorAnim();
			} else {
				super.onBackPressed();
				FileUtil.delCache();
			}
		} else {
			super.onBackPressed();
			FileUtil.delCache();
		}
	}

	/**
	 * Wheel rows are left-aligned at text size 20, with 10 dp of padding converted to pixels
	 * through dip2px.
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
			int pixels = CommonUtils
					.dip2px(MApplication.getInstance(), 10);
			view.setPadding(pixels, pixels, pixels, pixels);
		}
	}
}
