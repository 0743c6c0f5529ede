/*
 * Runs a chat screen with one partner, or a mass-reply screen when the intent carries a
 * LastIMRecordItem, over the XMPP model. Text typed in the emotion input bar is checked, built
 * into a Smack chat Message, appended locally with state 3, sent through XmppModel and broadcast
 * as the latest record. The same send button becomes a photo button while neither keyboard nor
 * emotion panel is open; photos go camera/album → EditPhotoAcitivity → result 3001 → IMApi send.
 * Incoming messages and delivery receipts arrive through IMNotifyInterface callbacks and are
 * applied on the UI thread. Scrolling to the top pages in older history, and tapping an image row
 * downloads it into a full-screen viewer whose countdown then deletes the image and closes the
 * viewer.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.ImMessageAdapter;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.im.IMNotifyInterface;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.im.database.ImRecordDBApi;
import com.zalrano.paopaoshow.im.library.IMrequestState;
import com.zalrano.paopaoshow.input.EmotionInputLayoutFactory;
import com.zalrano.paopaoshow.input.EmotionInputNeed;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.CameraUtil;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.SoftKeyBoardListenerRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.packet.Message;

public class ImActivity extends BaseActivity implements
		IMNotifyInterface, View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String TAG = "ImActivity";

	/**
	 * Boolean extra put on the EditPhotoAcitivity intent so that screen knows it was opened from
	 * chat.
	 */
	public static final String IM_UP_IMAGE_KEY = "im_up_image";
	/**
	 * Request code for EditPhotoAcitivity; its upload result is matched in onActivityResult by
	 * result code 3001, not by this value.
	 */
	public static int IM_UP_IMAGE = 300;
	public static int im_blocl_result = 10000;
	/**
	 * Non-null means mass-reply mode. It is read from the intent in onCreate and decides the
	 * title, the menu, whether the input bar is shown and how images are sent.
	 */
	public static LastIMRecordItem lastIMRecordItem;
	/**
	 * Holds the current chat partner while this screen is resumed; cleared in onDestroy and on the
	 * final back press.
	 */
	public static User publicUser;
	/**
	 * Counts how many image countdowns have started their background loop.
	 */
	public static int i = 0;// 延时任务执行次数

	private SoftKeyBoardListenerRelativeLayout boardListenerRelativeLayout;
	private LoginResponse loginResponse;
	private RelativeLayout show_img_relativelayout;// 显示大图部分
	private RelativeLayout im_img_top_layout;// 显示大图时头部部分
	private TextView time_textview; // 显示时间的textView
	private ImageView show_imageView; // 显示大图

	private ProgressBar wait_down_progressbar;
	private TextView wait_down_text;

	private List<IMRecordItem> mList;
	private Handler handler = new Handler();
	private ImMessageAdapter adapter;
	private Context context;
	private ListView message_chatlog_list;
	private TextView grop_username;
	private User user;
	/**
	 * Two-element paging cursor handed to IMApi.getMessageList20 on every history load; starts as
	 * {0, 0} in onCreate.
	 */
	private Long[] offsets = null;
	/**
	 * Set while a history page is loading so repeated onScroll calls start no second load. It is
	 * cleared only when a page returns rows, so after an empty page it stays set and paging stops.
	 */
	private AtomicBoolean isLoadRecord = new AtomicBoolean(false);

	private EditText _editText;
	private View headerView;
	private LinearLayout _emotionPutPlace;
	private View _emotionView;
	View emotionInputEntrance;
	Button sendButton;// 发送按钮
	private XmppModel xmppModel;
	private ShowImImageAsyncTask imImageAsyncTask;
	/**
	 * True when the send button acts as the photo button; the keyboard listener sets it from
	 * keyboard and emotion-panel state.
	 */
	boolean isShootPhoto = true;// 是否可以发图片,默认可以
	/**
	 * The image record currently open in the viewer; written by the download task and read by its
	 * result handler and the countdown.
	 */
	IMRecordItem imRecordItem;
	/**
	 * Bitmap shown in the viewer; it is recycled when the next image download starts.
	 */
	Bitmap imbBitmap;
	LoadImrecordAsyncask imrecordAsyncask;
	EmotionInputNeed emotionInputNeed;

	TimeTask1 task1;

	private int offset = 0;
	private int end = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginResponse = MApplication.getInstance().getLoginResponse();
		// Must exist before any history load, since the cursor array is passed by reference to the
		// paging call.
		offsets = new Long[] { 0l, 0l };
		context = this;
		this.user = (User) getIntent().getSerializableExtra(Constants.USER_KEY);
		// Replaces the intent's user with the copy DBApi returns, so later fields such as follow,
		// blocking and gender come from that copy.
		this.user = DBApi.getUser(this, this.user);

		mList = new ArrayList<IMRecordItem>();
		// Read before the layout is built because initViews branches on it.
		lastIMRecordItem = (LastIMRecordItem) getIntent()
				.getSerializableExtra("lastIMRecordItem");
		setContentView(R.layout.im);
		String titleText;
		if (lastIMRecordItem == null) {
			titleText = user.getNickname();
		} else {
			// In mass mode the partner is a bare User carrying only the id from the last record,
			// so name-dependent code should not assume other fields are set.
			user = new User();
			user.setId(lastIMRecordItem.getUser_id());
			titleText = getString(R.string.paogei);
		}

		View[] views = UIUtil.getHeadButtons(this, titleText, false, true, true,
				false);
		ImageView leftButton = (ImageView) views[0];

		leftButton.setOnClickListener(this);
		ImageView rightButton = (ImageView) views[1];

		rightButton.setOnClickListener(this);
		// For user id 1 the menu button is hidden.
		if (user.getId() == 1) {
			rightButton.setVisibility(View.GONE);
		}
		// These two buttons belong to the full-screen image viewer's header.
		findViewById(R.id.left_button_for_show).setOnClickListener(this);
		findViewById(R.id.right_button_for_show).setOnClickListener(this);
		initViews();
		initdata();
	}

	private void initdata() {
		xmppModel = XmppModel.getInstance();
		// The header view is added before setAdapter and kept invisible until a history page has
		// loaded; onItemClick relies on it yielding a null item.
		headerView = getLayoutInflater().inflate(R.layout.ref, null);

		message_chatlog_list.addHeaderView(headerView);
		headerView.setVisibility(View.INVISIBLE);

		// The scroll listener is the only caller of loadRecord, so the first history page also
		// comes through it.
		message_chatlog_list.setOnScrollListener(onListViewScrollListener);
		adapter = new ImMessageAdapter(this, mList, user, imageImClickListener);
		message_chatlog_list.setAdapter(adapter);
		message_chatlog_list.setOnItemClickListener(this);
		listViewToEnd(true);

		// Lets a long list of mass-reply recipients scroll inside the TextView.
		grop_username.setMovementMethod(ScrollingMovementMethod.getInstance());

		if (lastIMRecordItem != null) {
			grop_username.setText(getString(R.string.to_user)
					+ lastIMRecordItem.getNickName());
		} else {
			grop_username.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the receiver of new-message and receipt callbacks and as the
		// current conversation; onPause clears the conversation but leaves the notify target until
		// onDestroy.
		xmppModel.setImNotify(this);
		xmppModel.messageModelInitCurrentIm(user, this);
		publicUser = user;
		xmppModel.isNotifyImActivity = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the chat as not in front so the model handles arriving messages without this
		// screen.
		xmppModel.isNotifyImActivity = false;
		xmppModel.messageModelInitCurrentIm(null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		xmppModel.setImNotify(null);
		publicUser = null;
		if (imImageAsyncTask != null) {
			// Stops a running image download so it cannot touch views after the activity is gone.
			imImageAsyncTask.cancel(true);
			imImageAsyncTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Restores the emotion button to its "open emotions" icon, since any panel is about to
		// close.
		emotionInputEntrance
				.findViewById(R.id.emotion_input_entrance_call_emotion_button)
				.setBackgroundResource(
						R.drawable.emotion_start_emotion_styletwo_icon_selector);
		closeSoftInput();
		// Back closes the emotion panel first, then the image viewer, and only then leaves the
		// screen.
		if (_emotionView.getVisibility() == View.VISIBLE) {
			_emotionView.setVisibility(View.GONE);
		} else if (show_img_relativelayout.getVisibility() == View.VISIBLE) {
			// 如果为显示大图界面
			closeShowImageLayout();
		} else {
			super.onBackPressed();
			// Unregisters before the activity finishes, ahead of onDestroy.
			xmppModel.setImNotify(null);
			publicUser = null;
		}

	}

	protected void initViews() {
		boardListenerRelativeLayout = (SoftKeyBoardListenerRelativeLayout) findViewById(R.id.keyboard_linstener_view);
		boardListenerRelativeLayout
				.setOnSoftKeyBoardChangeListener(boardChangeListener);
		grop_username = (TextView) findViewById(R.id.grop_username);
		message_chatlog_list = (ListView) findViewById(R.id.message_chatlog_list);
		emotionInputEntrance = EmotionInputLayoutFactory.getInstance()
				.createInputEntrance(this);
		sendButton = (Button) emotionInputEntrance
				.findViewById(R.id.emotion_input_entrance_send_btn);

		show_img_relativelayout = (RelativeLayout) findViewById(R.id.show_img_relativelayout);

		im_img_top_layout = (RelativeLayout) findViewById(R.id.im_img_top_layout);

		show_img_relativelayout.setOnClickListener(this);
		show_imageView = (ImageView) findViewById(R.id.show_imageView);
		time_textview = (TextView) findViewById(R.id.time_textview);
		wait_down_progressbar = (ProgressBar) findViewById(R.id.wait_down_progressbar);
		wait_down_text = (TextView) findViewById(R.id.wait_down_text);

		emotionInputEntrance.setVisibility(View.VISIBLE);
		_editText = (EditText) emotionInputEntrance
				.findViewById(R.id.emotion_input_entrance_edittext);

		// Bridge the emotion input factory uses to reach this screen's edit box, buttons and
		// panel; it must exist before createEmotionInputView is called.
		emotionInputNeed = new EmotionInputNeed() {

			@Override
			public EditText getEditText() {
				return _editText;
			}

			@Override
			public Button getCallEmotionInputBoardButton() {
				return (Button) emotionInputEntrance
						.findViewById(R.id.emotion_input_entrance_call_emotion_button);
			}

			@Override
			public Button getCallAdvancedEmotionInputBoardButton() {
				// Returning null means this screen offers no advanced emotion board.
				return null;
			}

			@Override
			public Button getSendMessageButton() {
				return (Button) emotionInputEntrance
						.findViewById(R.id.emotion_input_entrance_send_btn);
			}

			@Override
			public void setEmotionInputBoardVisiablity(boolean isOpen) {
				if (isOpen) {
					if (_emotionView.getVisibility() == View.GONE) {
						// Opening is posted 120 ms later while closing is immediate.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								_emotionView.setVisibility(View.VISIBLE);
							}
						}, 120);

					}
				} else {
					if (_emotionView.getVisibility() == View.VISIBLE) {
						_emotionView.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public int getEmotionInputBoardVisiablity() {
				return _emotionView.getVisibility();
			}

			@Override
			public void sendMessage() {
				// One button serves two actions: picking a photo when isShootPhoto is true,
				// otherwise sending the typed text.
				if (isShootPhoto) {
					// 是好友才可以发图片，否则提示不能发送图片
					if (loginResponse.getData().getFriends()
							.contains(user.getId())) {
						createDialogToEditPhoto();
					} else {
						MApplication.getInstance().showMsg(
								getString(R.string.forbid_im_image));
					}
				} else {
					// A null result means checkInput already showed a toast and nothing is sent.
					final String toSend = checkInput(_editText);
					if (toSend == null || toSend.length() <= 0) {
						return;
					}
					// The box is emptied before sending so the same text cannot be sent twice.
					_editText.setText("");
					Message message = new Message();
					message.setType(Message.Type.chat);
					// The sender is a full JID with the "/cli" resource and the receiver a bare
					// JID; for example own id 42 and domain d give "42@d/cli" and partner 7 gives
					// "7@d".
					message.setFrom(MApplication.getInstance().getMyUser()
							.getId()
							+ "@"
							+ loginResponse.getData().getIm().getDomain()
							+ "/cli");
					message.setTo(user.getId() + "@"
							+ loginResponse.getData().getIm().getDomain());
					message.setBody(toSend);

					IMRecordItem imRecordItemSend = new IMRecordItem();

					// The record is shown with state 3 before the network send; a later receipt in
					// notifyMessage moves it to state 5.
					addMessageToListView(3,
							IMApi.messageToIMRecordItem(message,
									imRecordItemSend));

					XmppModel.getInstance().doSendMessage(message, XmppModel.CHAT);
					Log.i(TAG, "send  " + message.toXML());

					// addMessageToListView already broadcast this record through
					// notifyImLastRecoed, and addLastRecord sends the same broadcast again.
					addLastRecord(imRecordItemSend);

					// Analytics flag: "yes" only when the partner's follow field is exactly "1".
					String wfocus = "no";
					if ("1".equals(user.getFollow())) {
						wfocus = "yes";
					}
					PB_CYAgent.onEvent(ImActivity.this,
							"Btn_liaotian_fasong", "sex", "manfemale",
							"wfocus", PB_CY_TOOLS.getGenderCYMyUser(),
							PB_CY_TOOLS.getGenderCY(user.getGender()), wfocus);

				}

			}

			@Override
			public int getCallEmotionBoardDrawableID() {
				return R.drawable.emotion_start_emotion_styletwo_icon_selector;
			}

			@Override
			public int getCallNormalBoardDrawableID() {
				return R.drawable.emotion_start_keyboard_styletwo_icon_selector;
			}
		};

		// Entrance bar and emotion panel are stacked in the same area, bar first; the panel starts
		// hidden.
		_emotionView = EmotionInputLayoutFactory.getInstance()
				.createEmotionInputView(this, emotionInputNeed);
		_emotionView.setVisibility(View.GONE);
		_emotionPutPlace = (LinearLayout) findViewById(R.id.message_chatlog_emotion_input_area);
		_emotionPutPlace.addView(emotionInputEntrance);
		_emotionPutPlace.addView(_emotionView);

		// mass_img_button
		if (lastIMRecordItem != null) {
			findViewById(R.id.mass_img_button).setVisibility(View.VISIBLE);
			findViewById(R.id.mass_img_button).setOnClickListener(this);
			_emotionPutPlace.setVisibility(View.GONE);
			findViewById(R.id.message_chatlog_input_send_layout)
					.setBackgroundResource(
							R.drawable.background_reply_rel);
		} else {
			findViewById(R.id.mass_img_button).setVisibility(View.GONE);
			_emotionPutPlace.setVisibility(View.VISIBLE);
			findViewById(R.id.message_chatlog_input_send_layout)
					.setBackgroundColor(0x00000000);
		}

	}

	private void createDialogToEditPhoto() {
		// Needs mounted external storage and a free-size reading of at least 1 from FileUtil
		// before offering camera or album.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| FileUtil.getSDFreeSize() < 1) {
			MApplication.getInstance().showMsg("SD卡空间不足");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ImActivity.this);
		builder.setIcon(null);
		builder.setTitle(R.string.TKN_intent_pick_source);
		builder.setItems(R.array.image_menu,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Indices follow the order of R.array.image_menu: 0 opens the camera with
						// request 200, 1 opens the album with request 201.
						switch (which) {
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								CameraUtil.startImageCaptureIntent(
										ImActivity.this, 200);
							} else {
								MApplication
										.getInstance()
										.showMsg(
												ImActivity.this
														.getString(R.string.no_sd_car));
							}
							break;
						case 1:
							CameraUtil.gotoAlbumView(ImActivity.this, 201);
							break;
						default:
							break;
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});
		builder.create().show();
	}

	/*************************** 相机或摄像机回调 ****************************/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i(TAG, "resultCode:" + resultCode + " requestCode:" + requestCode);
		// The camera result carries no data; the photo URI is taken from CameraUtil.cameraUri, set
		// when capture was started.
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				Log.i(TAG, CameraUtil.cameraUri.toString());
				gotoEditPhotoActivity(CameraUtil.cameraUri);
			}
		} else if (requestCode == 201) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				gotoEditPhotoActivity(uri);
			}
		} else if (requestCode == 2002 || requestCode == 2012) {
			this.setResult(resultCode, data);

		} else if (resultCode == 3001) {
			int duration = data.getIntExtra("duration", 0);
			String url = data.getStringExtra("url");
			// Single chat sends to the partner id; mass mode sends to the recipient ids and names
			// in the last record.
			if (lastIMRecordItem == null) {
				sendImgMessage(url, duration, user.getId());
			} else {
				sendImgMessage(url, duration, lastIMRecordItem.getNickName(),
						lastIMRecordItem.getIds());
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoEditPhotoActivity(Uri uri) {

		Intent intent = new Intent(this, EditPhotoAcitivity.class);
		intent.setData(uri);
		intent.putExtra(IM_UP_IMAGE_KEY, true);
		this.startActivityForResult(intent, IM_UP_IMAGE);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * Returns the text unchanged, or null after a toast when it is empty or made only of spaces
	 * and '\n'. For example "  \n " is rejected and the box cleared, while "\t" or "\r" pass.
	 */
	private String checkInput(EditText edit) {
		Boolean i = true;
		String string = edit.getText().toString();
		if (string == null) {
			Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			return null;
		} else {
			if (string.length() == 0) {
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				return null;
			} else {
				for (int index = 0; index < string.length(); index++) {
					char s = string.charAt(index);
					if (s != ' ') {
						if (s != '\n') {
							i = false;
							break;
						}
					}
				}
				if (i) {
					Toast.makeText(context, "内容不能全为空格、回车和换行",
							Toast.LENGTH_SHORT).show();
					edit.setText("");
					edit.setSelection(0);
					return null;
				}
			}
		}
		return string;
	}

	@Override
	public synchronized void updateImView(IMrequestState type) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			menu();
			break;
		case R.id.right_button_for_show:
			menu();
			break;
		case R.id.mass_img_button:
			createDialogToEditPhoto();
			break;
		case R.id.left_button_for_show:
			closeShowImageLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * Setting isCancle as well as cancelling makes the download's result handler skip its view
	 * updates.
	 */
	private void closeShowImageLayout() {
		show_img_relativelayout.setVisibility(View.GONE);
		if (imImageAsyncTask != null) {
			imImageAsyncTask.cancel(true);
			imImageAsyncTask.isCancle.set(true);
		}
	}

	private void listViewToEnd(boolean isToEnd) {
		Log.i(TAG, "listViewToEnd" + isToEnd);
		adapter.notifyDataSetChanged();
		if (isToEnd) {
			// Selecting the adapter count moves the list to its end after every append.
			message_chatlog_list.setSelection(adapter.getCount());
			message_chatlog_list.invalidate();
		}
	}

	/**
	 * Appends the record with the given state, broadcasts it as the latest record and scrolls to
	 * the bottom; callers use 3 for outgoing and 5 for received messages.
	 */
	private void addMessageToListView(int message_state,
			IMRecordItem iMRecordItem) {
		iMRecordItem.setState(message_state);
		mList.add(iMRecordItem);
		notifyImLastRecoed(iMRecordItem);
		listViewToEnd(true);
	}

	/**
	 * Sends an ADD_NEW_IM_REMIND broadcast marked as a send and already read, with the partner
	 * attached to the record.
	 */
	private void notifyImLastRecoed(IMRecordItem imRecordItem) {
		Intent intent = new Intent();
		intent.setAction(Constants.ADD_NEW_IM_REMIND);
		intent.putExtra(IMApi.IM_BROADCAST_TYPE_KEY,
				IMApi.IM_BROADCAST_TYPE_SEND);
		imRecordItem.setUser(user);
		intent.putExtra("imRecordItem", imRecordItem);
		intent.putExtra("isReaded", true);
		ImActivity.this.sendBroadcast(intent);
		Log.i(TAG, "notifyImLastRecoed");
	}

	private void menu() {
		// Mass mode, user id 1 and the signed-in user's own id each get a one-item menu holding
		// only entry 2 of menu_im_activity, which opens the clear-history confirmation.
		if (lastIMRecordItem != null) {
			String[] menu_arr = { getResources().getStringArray(
					R.array.menu_im_activity)[2] };
			Dialog dialog = UIUtil.getItemDialog(this, null, menu_arr,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteRecord();
						}
					});
			dialog.show();
		} else if (user.getId() == 1
				|| user.getId() == MApplication.getInstance().getMyUserID()) {
			// 只保留删除聊天记录
			String[] menu_arr = { getResources().getStringArray(
					R.array.menu_im_activity)[2]};
			Dialog dialog = UIUtil.getItemDialog(this, null, menu_arr,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteRecord();
						}
					});
			dialog.show();
		} else {
			String[] menu_arr = getResources().getStringArray(
					R.array.menu_im_activity);
			// getBlocking must hold a numeric string; "1" switches to the unblock menu variant.
			if (Integer.valueOf(user.getBlocking()) == 1) {
				menu_arr = getResources().getStringArray(
						R.array.menu_im_activity_unblock);
			}

			UIUtil.getItemDialog(this, null, menu_arr, menu_onclick).show();
		}

	}

	private void deleteRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ImActivity.this);
		builder.setIcon(null);
		builder.setTitle(getString(R.string.whether_clean_im_record));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clears the partner's records through IMApi and ImRecordDBApi, then empties the
				// local list; the dialog's cancel button changes nothing.
				IMApi.cleanRecordUser(user.getId());
				ImRecordDBApi.deleteUserHello(user.getId());
				mList.clear();
				adapter.notifyDataSetInvalidated();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/******************************** 菜单菜单 *********************************/
	DialogInterface.OnClickListener menu_onclick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// Index 0 toggles blocking from the current state. Index 2, and index 1 when the user
			// is already blocked, open the clear-history confirmation.
			switch (which) {
			case 0:
				block(Integer.valueOf(user.getBlocking()));
				break;
			case 1:
				if (Integer.valueOf(user.getBlocking()) != 1) {
					block(Integer.valueOf(user.getBlocking()));
				} else {
					deleteRecord();
				}
				break;
			case 2:
				deleteRecord();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The argument is the current blocking state: 0 asks for confirmation and then blocks, 1
	 * unblocks at once. Both save the new state to SQL; any other value does nothing.
	 */
	private void block(final int cancel) {
		switch (cancel) {
		case 0:
			new AlertDialog.Builder(this)
					.setMessage(R.string.block_text)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {

									Api.blockUser(context, user.getId(), cancel);
									user.setBlocking("1");
									DBApi.userSaveToSQL(context, user);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									return;
								}
							}).show();
			break;
		case 1:
			Api.blockUser(context, user.getId(), cancel);
			user.setBlocking("0");
			DBApi.userSaveToSQL(context, user);
			break;
		default:
			break;
		}
	}

	@Override
	public synchronized void notifyMessage(final String message_id) {
		Log.i("im_notif", message_id);
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (message_id != null) {
					for (int i = 0; i < mList.size(); i++) {
						IMRecordItem imRecordItem = mList.get(i);
						if (message_id.equals(imRecordItem.getMessage_id())) {
							mList.get(i).setState(5);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

	}

	@Override
	public synchronized void addMessage(final IMRecordItem recordItem) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (IMRecordItem imRecordItem : mList) {
					Log.i(TAG,
							"message_id:" + recordItem.getMessage_id()
									+ "  imRecordItem:id:"
									+ imRecordItem.getMessage_id());
					if (recordItem.getMessage_id().equals(
							imRecordItem.getMessage_id())) {
						return;
					}
				}
				if (recordItem.getReceive_id() == recordItem
						.getSend_user_id()) {
					listViewToEnd(true);
				} else {
					if (recordItem.getSend_user_id() == user.getId()) {
						addMessageToListView(5, recordItem);
					}
				}
				// Runs for every non-duplicate callback, even when the record was not added.
				IMApi.cleanUserUnReadRecord(user.getId());

			}
		});

	}

	private SoftKeyBoardListenerRelativeLayout.OnSoftKeyBoardChangeListener boardChangeListener = new SoftKeyBoardListenerRelativeLayout.OnSoftKeyBoardChangeListener() {

		@Override
		public void onchange(final boolean isKeyBoardShow) {

			// Runs 100 ms after the keyboard change and picks the send button's mode. With the
			// emotion panel or the keyboard open it shows "send" text; otherwise it becomes the
			// photo button, drawn enabled for friends and disabled-looking for others.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isShootPhoto = false;
					if (emotionInputNeed.getEmotionInputBoardVisiablity() == View.VISIBLE) {
						Log.i(TAG, "emotionInputEntrance IS VISIBLE");
						sendButton
								.setBackgroundResource(R.drawable.message_sendbtn_locked_bg);
						sendButton.setText(getString(R.string.send));
					} else if (isKeyBoardShow) {
						sendButton
								.setBackgroundResource(R.drawable.message_sendbtn_locked_bg);
						sendButton.setText(getString(R.string.send));
						isShootPhoto = false;
					} else {

						isShootPhoto = true;
						if (loginResponse.getData().getFriends()
								.contains(user.getId())) {
							sendButton
									.setBackgroundResource(R.drawable.im_send_img);
						} else {
							sendButton
									.setBackgroundResource(R.drawable.un_im_send_img);
						}
						sendButton.setText(null);
					}
				}
			}, 100);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's adapter wraps the header, which yields a null item, so the null check skips
		// taps on the header.
		IMRecordItem imRecordItem = (IMRecordItem) parent.getAdapter().getItem(
				position);
		if (imRecordItem != null) {
			showImImage(imRecordItem);
		}
	}

	/**
	 * 展示图片信息
	 * 
	 * @param imRecordItem
	 */
	private void showImImage(IMRecordItem imRecordItem) {
		Log.i(TAG, "..........");
		// Only records with image state 1 open the viewer; the countdown sets state 2, so an image
		// opens at most once.
		if (imRecordItem.getImgState() == 1) {
			im_img_top_layout.setBackgroundColor(0xFF2D3132);
			show_img_relativelayout.setVisibility(View.VISIBLE);
			if (imImageAsyncTask != null) {
				imImageAsyncTask.cancel(true);
				imImageAsyncTask.isCancle.set(false);
				imImageAsyncTask = null;
			}
			imImageAsyncTask = new ShowImImageAsyncTask();
			imImageAsyncTask.execute(imRecordItem);
		}

	}

	/**
	 * Downloads one image and shows it in the full-screen viewer. Only one instance is kept per
	 * screen, and each new showImImage cancels the previous one.
	 */
	class ShowImImageAsyncTask extends AsyncTask<IMRecordItem, Void, Bitmap> {

		/**
		 * Read in onPostExecute to drop a result that arrives after the viewer was closed or the
		 * task replaced.
		 */
		AtomicBoolean isCancle = new AtomicBoolean(false);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			show_img_relativelayout.setBackgroundColor(0xFFFFFFFF);
			time_textview.setVisibility(View.GONE);
			im_img_top_layout.setVisibility(View.GONE);
			wait_down_progressbar.setVisibility(View.VISIBLE);
			wait_down_text.setVisibility(View.VISIBLE);
			wait_down_text.setText(getString(R.string.img_downing));

			User my = MApplication.getInstance().getLoginResponse().getData()
					.getUser();
			show_imageView.setScaleType(ImageView.ScaleType.CENTER);
			// A placeholder is shown during download: un_f when the signed-in user's gender is
			// "m", un_m otherwise.
			if ("m".equalsIgnoreCase(my.getGender())) {
				show_imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.un_f));
			} else {
				show_imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.un_m));
			}

			// A countdown still running from an earlier image is stopped and its bitmap recycled
			// before the new download starts.
			if (task1 != null) {
				task1.cancel(true);
				task1 = null;
			}
			if (imbBitmap != null) {
				imbBitmap.recycle();
				imbBitmap = null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			isCancle.set(true);
		}

		@Override
		protected Bitmap doInBackground(IMRecordItem... params) {
			imRecordItem = params[0];
			String url = imRecordItem.getUrl();
			// The size suffix is inserted before ".webp", for example "p/a.webp" becomes
			// "p/a_320x0.webp" when HttpUtils reports small images and "p/a_720x0.webp" otherwise.
			if (HttpUtils.isSmallImage(context)) {
				url = url.replace(".webp", "_320x0.webp");
			} else {
				url = url.replace(".webp", "_720x0.webp");
			}
			Log.i(TAG, url);
			return HttpUtils.downBitmap(context, url, false);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (!isCancle.get()) {
				im_img_top_layout.setVisibility(View.VISIBLE);
				imbBitmap = result;
				wait_down_progressbar.setVisibility(View.GONE);
				if (imbBitmap != null) {

					show_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					show_imageView.setImageBitmap(imbBitmap);
					wait_down_text.setVisibility(View.GONE);
					show_img_relativelayout.setBackgroundColor(0xFF000000);

					// The countdown starts only after a bitmap has been shown; its length is the
					// record's duration in seconds.
					executeTimeTask(Integer.valueOf(imRecordItem.getDuration()));

					im_img_top_layout
							.setBackgroundResource(R.drawable.bar_back_transparent);
				} else {// 图片为null
					// On a failed download the viewer stays open with an error text and no
					// countdown starts.
					wait_down_text.setText(getString(R.string.down_photo_fail));
					im_img_top_layout.setBackgroundColor(0xFF2D3132);
				}

			}
		}

	}

	private void executeTimeTask(int time) {
		// At most one countdown runs; a new image replaces the previous one.
		if (task1 != null) {
			task1.cancel(true);
			task1 = null;
		}
		task1 = new TimeTask1();
		task1.execute(time);
	}

	/********************************** 发送图片和文字 *****************************/

	private void sendImgMessage(String url, int duration, String nickNames,
			String ids) {
		// Urls of five characters or fewer are ignored. The IMApi call returns the Smack Message
		// at index 0 and its record at index 1.
		if (url == null || url.length() <= 5) {
			return;
		}
		Object[] obj = IMApi.sendMassImage(url, duration, nickNames, ids,
				user.getId());
		Message message = (Message) obj[0];
		IMRecordItem record = (IMRecordItem) obj[1];
		addMessageToListView(3,
				IMApi.messageToIMRecordItem(message, record));

	}

	private void sendImgMessage(String url, int duration, int user_id) {
		if (url == null || url.length() <= 5) {
			return;
		}
		Object[] obj = IMApi.sendImg(url, duration, user_id);
		Message message = (Message) obj[0];
		IMRecordItem record = (IMRecordItem) obj[1];
		IMRecordItem imRecordItemSend = IMApi.messageToIMRecordItem(message,
				record);
		// Unlike the mass path, a single-chat image is also broadcast a second time through
		// addLastRecord.
		addMessageToListView(3, imRecordItemSend);
		addLastRecord(imRecordItemSend);
		Log.i(TAG, url);
	}

	private void addLastRecord(IMRecordItem imRecordItemSend) {
		Intent intent = new Intent();
		intent.setAction(Constants.ADD_NEW_IM_REMIND);
		intent.putExtra(IMApi.IM_BROADCAST_TYPE_KEY,
				IMApi.IM_BROADCAST_TYPE_SEND);
		imRecordItemSend.setUser(user);
		intent.putExtra("imRecordItem", imRecordItemSend);
		intent.putExtra("isReaded", true);
		ImActivity.this.sendBroadcast(intent);
	}

	/***************************** 加载更多的聊天记录 *******************************/

	AbsListView.OnScrollListener onListViewScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Row 0 being visible, whether header or first message, triggers a load unless one is
			// already running.
			if (firstVisibleItem == 0) {
				if (!isLoadRecord.get()) {
					loadRecord();
				}
			}
		}
	};

	private void loadRecord() {
		isLoadRecord.set(true);
		// A previous load is cancelled before a new task starts, since AsyncTask instances run
		// once.
		if (imrecordAsyncask != null) {
			imrecordAsyncask.cancel(true);
		}
		imrecordAsyncask = new LoadImrecordAsyncask();
		imrecordAsyncask.execute();

	}

	private class LoadImrecordAsyncask extends
			AsyncTask<Void, Void, List<IMRecordItem>> {
		private long startTime;

		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
		}

		@Override
		protected List<IMRecordItem> doInBackground(Void... params) {
			return IMApi.getMessageList20(user.getId(), offsets);
		}

		@Override
		protected void onPostExecute(List<IMRecordItem> result) {
			if (result != null && result.size() > 0) {
				Log.i(TAG, result.toString());
				Log.i(TAG, result.get(0).getMessage());
				// New rows are put before the existing ones. With 20 fetched rows and the header
				// at position 0, selecting position 20 lands on the last fetched row, just above
				// what was already shown.
				int position = result.size();
				result.addAll(mList);
				mList.clear();
				mList.addAll(result);
				adapter.notifyDataSetChanged();
				message_chatlog_list.setSelection(position);
				isLoadRecord.set(false);
				headerView.setVisibility(View.VISIBLE);

			} else {
				// An empty or null page removes the header and leaves isLoadRecord set, so no
				// further pages are requested.
				headerView.setVisibility(View.INVISIBLE);
				message_chatlog_list.removeHeaderView(headerView);
			}

		}

	}

	/********************************** 处理照片功能 *****************************/

	public interface OnImageImClickListener {
		public void imageImclick();
	}

	OnImageImClickListener imageImClickListener = new OnImageImClickListener() {

		@Override
		public void imageImclick() {
			createDialogToEditPhoto();
		}
	};

	class TimeTask1 extends AsyncTask<Integer, Integer, Integer> {

		private int time;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			time_textview.setVisibility(View.VISIBLE);
			// Starting the countdown deletes the image through IMApi and marks its row state 2, so
			// it cannot be reopened once the viewer closes.
			IMApi.deleteIMImage(imRecordItem);
			for (int i = 0; i < mList.size(); i++) {
				IMRecordItem item = mList.get(i);
				if (item.getMessage_id().equals(imRecordItem.getMessage_id())) {
					mList.get(i).setImgState(2);
					adapter.notifyDataSetChanged();
					break;
				}
			}

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			ImActivity.i++;
			time = params[0];
			try {
				while (time > 0) {
					// onProgressUpdate is called directly on the background thread here, not
					// through publishProgress.
					onProgressUpdate(time--);
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return time;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			// The posted Runnable moves the text update onto the main thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					time_textview.setText(String.valueOf(values[0]));
				}
			});

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// When the countdown ends, the viewer and its header are hidden.
			im_img_top_layout.setBackgroundColor(0xFF2D3132);
			show_img_relativelayout.setVisibility(View.GONE);
			im_img_top_layout.setVisibility(View.GONE);

		}

	}

}
