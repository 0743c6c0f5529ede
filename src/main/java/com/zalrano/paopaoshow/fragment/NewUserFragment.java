/*
 * Shows a user's profile page as a fragment, either for the logged-in user or for someone else;
 * isMainUser decides which by comparing the shown user's id with the app's own user id, and many
 * views and actions depend on that answer. onCreate picks the user, onCreateView inflates the list
 * with a header and wires one shared click listener, and loadUserData copies the user field into
 * the header widgets. LoadDataThread fetches the profile off the main thread, replaces user, saves
 * it, and sends a message whose handler redraws the header and ends the pull-down refresh. The
 * follow, unfollow, block and avatar actions change the same user object, save it and redraw the
 * widgets they affect. A receiver registered in onResume and removed in onStop shows a new-fans
 * marker on the user's own page.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ChangeInfo;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.activity.EditUserInfo;
import com.zalrano.paopaoshow.activity.FollowUserList;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.IssueMood;
import com.zalrano.paopaoshow.activity.LookUpArtwork;
import com.zalrano.paopaoshow.activity.MyPhoto;
import com.zalrano.paopaoshow.activity.PostThrown;
import com.zalrano.paopaoshow.activity.QiangNvShenWeb;
import com.zalrano.paopaoshow.activity.SetBackground;
import com.zalrano.paopaoshow.activity.Settings;
import com.zalrano.paopaoshow.activity.ShakeUser;
import com.zalrano.paopaoshow.activity.UpAvatar;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.activity.WebActivity;
import com.zalrano.paopaoshow.beans.Artwork;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.User.Covers;
import com.zalrano.paopaoshow.beans.UserFollowResponse;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.FriendsApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.FileUtil;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.utils.UIUtil.TextDrawbaleOrientation;
import com.zalrano.paopaoshow.view.PullDownViewForMain;
import com.zalrano.paopaoshow.view.PullDownViewForMain.OnRefreshListioner;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Implements RefreshOnAgainClick, so the host can call refreshAnginClick to scroll this page to
 * the top and start a pull-down refresh.
 */
public class NewUserFragment extends Fragment implements
		RefreshOnAgainClick {
	protected static final String TAG = "NewUserFragment";
	public static final String IMAGE_PATH = "PaoPaoShow";
	/**
	 * Camera captures are written to this directory under a timestamp name. onActivityResult
	 * rebuilds the same path from localTempImageFileName before passing the file to UpAvatar.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(new File(
			Environment.getExternalStorageDirectory(), IMAGE_PATH),
			"screenshots");
	private Activity activity;
	private TextView nick_name;
	private TextView gender;
	private TextView sign_content;
	private TextView sign;
	private TextView flow_num;
	private TextView fans_num;
	private TextView score_num;
	private TextView charm_num;
	private TextView follow_main_text;
	private TextView im_main_text;
	private TextView im_pps_text;
	private ImageView charm_main;
	private ImageView hot_main;
	private ImageView lv_main;
	private ImageView sign_arr;
	private ImageView fans_inform;
	private ImageView crown;
	private ProgressBar wait_progress;
	private ImageView up_remind;
	private ImageView qiangnvshen;
	private PullDownViewForMain pullDownView;
	private ListView listView;
	private RelativeLayout user_area;
	private RelativeLayout flow_area;
	private RelativeLayout edit_user_info;
	private ImageView avatar;
	private ImageView back;
	private ImageView menu;
	private ImageView userBackground;
	private View bottom_bar;
	private TextView simi_zhaopian;
	/**
	 * Holds at most one live fetch, because loadData cancels the previous thread before it assigns
	 * a new one.
	 */
	private LoadDataThread loadDataThread;
	/**
	 * The profile being shown. onResume replaces it for the own page, LoadDataThread replaces it
	 * after a fetch, and the follow and block handlers change it in place. Every loadUserData call
	 * reads it again.
	 */
	private User user;
	private ProgressDialog progressDialog;
	/**
	 * Both values come from the fragment arguments in onCreateView. from is passed to
	 * Api.useFollow, and CY_Tag values "zhuye" and "user_area" pick which event name
	 * PB_CYAgent.onEvent receives.
	 */
	private String from = null;
	private String CY_Tag = null;
	/**
	 * Message code that LoadDataThread sends when a fetch finishes, whether or not it loaded
	 * anything.
	 */
	private static final int REFRESH_USER_INFO_SECCESE = 1;
	/**
	 * Refresh and load-more both restart LoadDataThread. Only refresh shows wait_progress, so
	 * load-more reruns the same fetch without the spinner.
	 */
	PullDownViewForMain.OnRefreshListioner onRefreshListioner = new OnRefreshListioner() {

		@Override
		public void onRefresh() {
			loadData(true);
		}

		@Override
		public void onLoadMore() {
			loadData(false);

		}
	};
	/**
	 * Handler() with no looper binds to the thread that builds the fragment. The fetch and follow
	 * threads post here so that widgets are only touched on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_USER_INFO_SECCESE:
				Log.i(TAG, "refresh user seccese");
				// Redraws first, then hides the spinner and completes the pull-down. A fetch that
				// kept the old user still ends the refresh UI this way.
				loadUserData();
				wait_progress.setVisibility(View.GONE);
				pullDownView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Request codes for the gallery pick, the camera capture and the UpAvatar step that follows
	 * both.
	 */
	private static final int FLAG_CHOOSE_IMG = 200;
	private static final int FLAG_CHOOSE_PHONE = 201;
	private static final int FLAG_MODIFY_FINISH = 202;
	/**
	 * Static so the name chosen before launching the camera is still available when
	 * onActivityResult builds the file path. It stays empty until the first capture.
	 */
	private static String localTempImageFileName = "";
	/**
	 * One listener serves every clickable view and dispatches on view id. Several cases act only
	 * when isMainUser is true, so the same widgets do nothing on another user's page.
	 */
	View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.comment_num:
				// List rows carry their TalkEvent in the view tag, and this cast depends on that.
				TalkEvent commetTalkEvent = (TalkEvent) view.getTag();
				Intent comment = new Intent(activity, IssueMood.class);
				comment.putExtra("issue_flag", IssueMood.COMMENT_DYNAMIC_FLAG);
				comment.putExtra("reply_to", commetTalkEvent.getUser()
						.getNickname());
				comment.putExtra("talk_id", commetTalkEvent.getId() + "");
				// Started from the fragment with the IssueMood request code. onActivityResult here
				// acts only on the avatar request codes, so the result only ends the screen.
				startActivityForResult(comment, IssueMood.REQUEST_COMMENT);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case R.id.forward_num:
				TalkEvent forwardTalkEvent = (TalkEvent) view.getTag();
				Intent intent = new Intent(activity, IssueMood.class);
				intent.putExtra("issue_flag", IssueMood.FORWORD_DYNAMIC_FLAG);
				intent.putExtra("talk_id", forwardTalkEvent.getId() + "");
				startActivityForResult(intent, IssueMood.REQUEST_FORWARD);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case R.id.original_area:
				Intent intent1 = new Intent(activity, DynamicDetails.class);
				TalkEvent talkEvent = (TalkEvent) view.getTag();
				intent1.putExtra("talk_id", talkEvent.getId());
				// Both extras receive the same event id.
				intent1.putExtra("talk_id_forward", talkEvent.getId());
				UIUtil.startActivityForAnim(activity, intent1);
				break;
			case R.id.dynamic_root:
				Intent intent2 = new Intent(activity, DynamicDetails.class);
				TalkEvent event = (TalkEvent) view.getTag();
				intent2.putExtra("talk_id", event.getId());
				UIUtil.startActivityForAnim(activity, intent2);
				break;
			case R.id.menu:
				showMenu();
				break;
			case R.id.back:
				// Back only leaves the screen when the host is UserPage. Anywhere else the click
				// is only logged.
				if (activity instanceof UserPage) {
					Log.i(TAG, "----");
					activity.onBackPressed();
				} else {
					Log.i(TAG, "++");
				}
				break;
			case R.id.edit_user_info:
			case R.id.nick_name:
				if (isMainUser()) {
					Intent intent3 = new Intent(activity, EditUserInfo.class);
					UIUtil.startActivityForAnim(activity, intent3);
				}

				break;
			case R.id.sign_content:
			case R.id.sign:
				// Passes the current signature as the starting text together with flag 1.
				// loadUserData attaches this listener only on the own page, so this case is
				// reached only there.
				Intent changeSign = new Intent(activity, ChangeInfo.class);
				changeSign.putExtra("text", user.getSignature());
				changeSign.putExtra("flag", 1);
				UIUtil.startActivityForAnim(activity, changeSign);
				PB_CYAgent.onEvent(activity, "wo-Btn_gexingqianming", "sex",
						PB_CY_TOOLS.getGenderCYMyUser());
				break;
			case R.id.avatar:
			case R.id.user_name:

				// The user passed on is whatever the clicked view holds in its tag.
				UIUtil.startToOtherMainPage(activity, (User) view.getTag(),
						null, null);

				break;
			case R.id.fans_area:
				if (isMainUser()) {
					// Opening the fans list clears both the marker and the stored flag, so
					// setFansRemind keeps the marker hidden until a new broadcast or setting turns
					// it on again.
					fans_inform.setVisibility(View.INVISIBLE);
					ApplicationSettings.setNewFansRemind(false);
					Intent intent5 = new Intent(activity, UserList.class);
					intent5.putExtra("flag", UserList.FANS_KEY);
					UIUtil.startActivityForAnim(activity, intent5);
					PB_CYAgent.onEvent(activity, "wo-Btn_fensi", "sex",
							PB_CY_TOOLS.getGenderCYMyUser());
				}

				break;
			case R.id.score_area:
				Intent intent1_1 = new Intent(activity, WebActivity.class);
				UIUtil.startActivityForAnim(activity, intent1_1);
				String CY_Text = "wo-Btn_jifen";
				// The event name is chosen by CY_Tag first and by the host activity second. For
				// example, CY_Tag "user_area" gives the list variant even inside UserPage.
				if ("zhuye".equals(CY_Tag))
					CY_Text = "yaozhaopian-zhuye-Btn_jifen";
				else if ("user_area".equals(CY_Tag))
					CY_Text = "yaozhaopian-liebiao-Btn_jifen";
				else if (activity instanceof UserPage)
					CY_Text = "qitayonghuzhuye-Btn_jifen";
				PB_CYAgent.onEvent(activity, CY_Text, "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(),
						PB_CY_TOOLS.getGenderCY(user.getGender()));
				break;
			case R.id.charm_area:
				Intent intent1_2 = new Intent(activity, WebActivity.class);
				UIUtil.startActivityForAnim(activity, intent1_2);
				String CY_Text_1 = "wo-Btn_meilizhi";
				if ("zhuye".equals(CY_Tag))
					CY_Text_1 = "yaozhaopian-zhuye-Btn_meilizhi";
				else if ("user_area".equals(CY_Tag))
					CY_Text_1 = "yaozhaopian-liebiao-Btn_meilizhi";
				else if (activity instanceof UserPage)
					CY_Text_1 = "qitayonghuzhuye-Btn_meilizhi";
				PB_CYAgent.onEvent(activity, CY_Text_1, "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(),
						PB_CY_TOOLS.getGenderCY(user.getGender()));
				break;
			case R.id.baoba:
				Intent baobaIntent = new Intent(activity, PostThrown.class);
				baobaIntent.putExtra("user", user);
				UIUtil.startActivityForAnim(activity, baobaIntent);
				break;
			case R.id.simi_zhaopian:
				// The own page opens MyPhoto. Another user's page opens ShakeUser with that user,
				// and SINGLE_TOP reuses an instance already on top.
				if (isMainUser()) {
					Intent mySimiZhaopian = new Intent(activity, MyPhoto.class);
					UIUtil.startActivityForAnim(activity, mySimiZhaopian);
				} else {
					Intent taSimiZhaopian = new Intent(activity,
							ShakeUser.class);
					taSimiZhaopian.putExtra(Constants.USER_KEY, user);
					taSimiZhaopian.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					UIUtil.startActivityForAnim(activity, taSimiZhaopian);
				}

				// Only CY_Tag "user_area" and a UserPage host change this event name. "zhuye"
				// keeps the default here, unlike the score and charm cases.
				String myCY_Tag = "wo-Btn_wodexiangce";
				if ("user_area".equals(CY_Tag))
					myCY_Tag = "yaozhaopian-liebiao-Btn_Taphoto";
				else if (activity instanceof UserPage)
					myCY_Tag = "qitayonghuzhuye-Btn_Tadexiangce";
				PB_CYAgent.onEvent(activity, myCY_Tag, "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(),
						PB_CY_TOOLS.getGenderCY(user.getGender()));
				break;
			case R.id.settings:
				Intent setting_intent = new Intent(activity, Settings.class);
				UIUtil.startActivityForAnim(activity, setting_intent);
				break;
			case R.id.user_background:
				if (isMainUser()) {
					changeUserBackground();
				}

				break;
			case R.id.avatar_mian:
				mainAvatarClick();
				break;
			case R.id.flow_area:
				if (isMainUser()) {
					Intent intent3 = new Intent(activity, FollowUserList.class);
					UIUtil.startActivityForAnim(activity, intent3);
					PB_CYAgent.onEvent(activity, "wo-Btn_guanzhu", "sex",
							PB_CY_TOOLS.getGenderCYMyUser());
				}

				break;
			case R.id.im_main_text:
			case R.id.im_pps_text:
				// Passes the user to FriendsApi before opening the chat. REORDER_TO_FRONT brings
				// an ImActivity that is already in the task forward instead of stacking a new one.
				FriendsApi.putUser(user);
				Intent imIntent = new Intent(activity, ImActivity.class);
				imIntent.putExtra(Constants.USER_KEY, user);
				imIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				UIUtil.startActivityForAnim(activity, imIntent);

				String im_main_text_CY = "qitayonghuzhuye-Btn_faliliaotian";
				if ("zhuye".equals(CY_Tag))
					im_main_text_CY = "yaozhaopian-zhuye-Btn_liaotian";
				else if ("user_area".equals(CY_Tag))
					im_main_text_CY = "yaozhaopian-liebiao-Btn_liaotian";
				PB_CYAgent.onEvent(activity, im_main_text_CY, "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(),
						PB_CY_TOOLS.getGenderCY(user.getGender()));
				break;
			case R.id.follow_main_text:
				followOnclick();
				break;
			case R.id.issue_mood:
				Intent mood_intent = new Intent(activity, IssueMood.class);
				mood_intent.putExtra("issue_flag", IssueMood.ISSUE_DYNAMIC_FLAG);
				UIUtil.startActivityForAnim(activity, mood_intent);
				break;
			case R.id.qiangnvshen_main:
			case R.id.qiangnvshen:
				Intent intent4 = new Intent(activity, QiangNvShenWeb.class);
				intent4.putExtra(Constants.USER_KEY, user);
				UIUtil.startActivityForAnim(activity, intent4);
				break;
			default:
				break;
			}

		}

		// The top-right menu is only the block and report dialog.
		private void showMenu() {
			report();
		}

		// Tapping your own avatar offers the change menu. Another user's avatar opens
		// LookUpArtwork with one Covers entry built from the avatar URLs, where avatar_ori fills
		// both ori and thumb_720.
		private void mainAvatarClick() {
			if (isMainUser()) {
				mianAvatarOnclick();
			} else {
				Intent Intent = new Intent();
				Intent.setClass(activity, LookUpArtwork.class);
				Artwork artwork = new Artwork();
				Covers covers = new Covers();
				covers.setMiddle(user.getAvatar_large());
				covers.setOri(user.getAvatar_ori());
				covers.setThumb(user.getAvatar());
				covers.setThumb_720(user.getAvatar_ori());
				artwork.setCovers(new Covers[] { covers });
				Intent.putExtra("artwork", artwork);
				activity.startActivity(Intent);
			}
		}

		private void mianAvatarOnclick() {
			String[] arrays = activity.getResources().getStringArray(
					R.array.image_mian_menu_main);
			Dialog dialog = UIUtil.getItemDialog(activity, null, arrays,
					new DialogInterface.OnClickListener() {

						// Index i follows the order of R.array.image_mian_menu_main: 0 starts a
						// camera capture, 1 picks from the gallery, 2 views the current avatar.
						// Case 2 leaves dismissing the dialog to the dialog itself.
						public void onClick(DialogInterface dialog, int i) {
							switch (i) {
							case 0:
								dialog.dismiss();

								// The camera is offered only while external storage is mounted.
								// Otherwise the dialog closes and nothing else happens.
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									try {
										localTempImageFileName = "";
										// The file name is the current epoch millis, so a time of
										// 1234 ms gives "1234.png" and each capture gets a new
										// file.
										localTempImageFileName = String
												.valueOf((new Date())
														.getTime())
												+ ".png";
										File path = FILE_PIC_SCREENSHOT;
										if (!path.exists()) {
											path.mkdirs();
										}
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										File f = new File(path,
												localTempImageFileName);
										Uri uri = Uri.fromFile(f);
										intent.putExtra("orientation", 0);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT, uri);
										// Launched from the activity, so with the support library
										// the result is delivered to the host activity's
										// onActivityResult with code FLAG_CHOOSE_PHONE, and this
										// fragment sees it only if the host passes it on.
										activity.startActivityForResult(intent,
												FLAG_CHOOSE_PHONE);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}

								break;
							case 1:
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_PICK);
								intent.setType("image/*");
								activity.startActivityForResult(intent,
										FLAG_CHOOSE_IMG);
								break;
							case 2:
								Intent Intent = new Intent();
								Intent.setClass(activity, LookUpArtwork.class);
								Artwork artwork = new Artwork();
								Covers covers = new Covers();
								covers.setMiddle(user.getAvatar_large());
								covers.setOri(user.getAvatar_ori());
								covers.setThumb(user.getAvatar());
								covers.setThumb_720(user.getAvatar_ori());
								artwork.setCovers(new Covers[] { covers });
								Intent.putExtra("artwork", artwork);
								activity.startActivity(Intent);
								break;

							default:
								break;
							}
						}
					});
			dialog.show();
		}

		protected void followOnclick() {
			// A follow value of 0 means you don't follow this user yet, so a follow request is
			// sent. Any other number opens the unfollow confirmation instead.
			if (Integer.valueOf(user.getFollow()) == 0) {
				// The default event is always sent. CY_Tag "zhuye" or "user_area" adds a second
				// event, so those entries report two.
				String Follow_CY = "qitayonghuzhuye-Btn_addfocus";
				PB_CYAgent.onEvent(activity, Follow_CY, "sex", "choose",
						PB_CY_TOOLS.getGenderCYMyUser(),
						PB_CY_TOOLS.getGenderCY(user.getGender()));
				if ("zhuye".equals(CY_Tag)) {
					Follow_CY = "yaozhaopian-zhuye-Btn_addfocus";
					PB_CYAgent.onEvent(activity, Follow_CY, "sex", "choose",
							PB_CY_TOOLS.getGenderCYMyUser(),
							PB_CY_TOOLS.getGenderCY(user.getGender()));
				} else if ("user_area".equals(CY_Tag)) {
					String Follow_ = "yaozhaopian-liebiao-Btn_addfocus";
					PB_CYAgent.onEvent(activity, Follow_, "sex", "choose",
							PB_CY_TOOLS.getGenderCYMyUser(),
							PB_CY_TOOLS.getGenderCY(user.getGender()));
				}
				// The network call runs on a new thread. The progress dialog is shown and
				// dismissed through handler posts so that both happen on the handler's thread.
				new Thread() {
					public void run() {
						if (progressDialog != null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressDialog.show();
								}
							});
						}
						final String response = Api.useFollow(user.getId(), 0,
								from);

						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Any throwable from dismiss is printed, and the response is
									// still processed.
									progressDialog.dismiss();
								} catch (Throwable e) {
									e.printStackTrace();
								}
								// A null response closes the dialog and shows no message.
								if (response != null) {
									UserFollowResponse result = JsonUtls
											.JsonToObject(response,
													UserFollowResponse.class);
									// rsp "1" applies the follow locally. "0" shows the server's
									// message. Any other rsp value changes nothing.
									if ("1".equals(result.getRsp())) {
										int fan_count = 0;
										// A missing fans count counts as 0 before the increment,
										// so null becomes "1" and "12" becomes "13".
										if (user.getFans_count() != null)
											fan_count = Integer.valueOf(user
													.getFans_count());
										fan_count++;
										user.setFans_count(String
												.valueOf(fan_count));
										user.setFollow("1");

										MApplication.getInstance().showMsg(
												result.getData().getMessage());
										Log.i("Ohohoh", "4");
										// The updated user is saved to the local database before
										// the count and button are redrawn.
										DBApi.userSaveToSQL(activity, user);
										Log.i("Ohohoh", "5");
										fans_num.setText(user.getFans_count());
										// follow is now "1", so setFollowButton shows the cancel
										// label. The icon is mutual or cancel depending on
										// followed.
										setFollowButton();
									} else if ("0".equals(result.getRsp())) {
										MApplication.getInstance().showMsg(
												result.getMessage());
									}

								}

							}
						});

					}

				}.start();
			} else {
				removefollowRemind();
			}
		}

		private void removefollowRemind() {
			Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(null);
			builder.setTitle(activity.getString(R.string.remove_follow_remind));
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Same thread-and-post pattern as the follow request, but it sends
							// action 1 to Api.useFollow.
							new Thread() {
								public void run() {

									if (progressDialog != null) {
										handler.post(new Runnable() {
											public void run() {
												progressDialog.show();
											}
										});
									}

									final String result = Api.useFollow(
											user.getId(), 1, from);
									handler.post(new Runnable() {
										public void run() {
											try {
												progressDialog.dismiss();
											} catch (Throwable e) {
												e.printStackTrace();
											}

											if (result != null) {
												UserFollowResponse followResult = JsonUtls
														.JsonToObject(
																result,
																UserFollowResponse.class);
												if ("1".equals(followResult
														.getRsp())) {
													user.setFollow("0");
													int fan_count = 0;
													if (user.getFans_count() != null)
														fan_count = Integer
																.valueOf(user
																		.getFans_count());
													// The count never goes below zero: "5" becomes "4",
													// and "0" or null becomes "0".
													if (fan_count > 0) {
														fan_count--;
													}
													user.setFans_count(String
															.valueOf(fan_count));
													MApplication
															.getInstance()
															.showMsg(
																	followResult
																			.getData()
																			.getMessage());
													DBApi.userSaveToSQL(
															activity, user);
													fans_num.setText(user
															.getFans_count());
													setFollowButton();

													// Removes the unfollowed id from the friends list in
													// the stored login response and saves it back with
													// ISS.saveUserDate, so the saved login data matches
													// the new state.
													LoginResponse loginResponse = MApplication
															.getInstance()
															.getLoginResponse();
													List<Integer> friends = loginResponse
															.getData()
															.getFriends();
													listRemove(
															friends,
															user.getId());

													loginResponse
															.getData()
															.setFriends(
																	friends);
													ISS
															.saveUserDate(
																	activity,
																	loginResponse);

												} else if ("0"
														.equals(followResult
																.getRsp())) {
													MApplication
															.getInstance()
															.showMsg(
																	followResult
																			.getMessage());
												}
											}
										}
									});

								}

							}.start();
							// Sent as soon as OK is pressed, before the request finishes and
							// whatever its result.
							PB_CYAgent
									.onEvent(
											activity,
											"qitayonghuzhuye-Btn_defocus",
											"sex",
											PB_CY_TOOLS.getGenderCYMyUser());
						}

						// cur is an Integer, so List.remove(Object) removes by value, not by
						// index. The recursion repeats until no copy is left, so [5, 3, 5] with 5
						// becomes [3].
						private void listRemove(List<Integer> l, Integer cur) {
							if (l.contains(cur)) {
								l.remove(cur);
								listRemove(l, cur);
							}
						}
					});

			Dialog dialog = builder.create();
			dialog.show();
		}
	};

	/**
	 * A user passed in the arguments is replaced by the copy DBApi.getUser returns for it. With no
	 * user argument, the app's own user is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		if (getArguments() != null
				&& getArguments().getSerializable(Constants.USER_KEY) != null) {
			user = (User) getArguments().getSerializable(Constants.USER_KEY);
			user = DBApi.getUser(activity, user);
		} else {
			user = MApplication.getInstance().getMyUser();
		}

	}

	/**
	 * addHeadView must run before anything that calls loadUserData, because initTopView assigns
	 * the header widget fields that loadUserData and the fetch handler use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			from = getArguments().getString("from");
			CY_Tag = getArguments().getString("CY_Tag");
		}

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getString(R.string.plz_wait));
		View cacheView = inflater.inflate(R.layout.new_main_fragment, null);
		follow_main_text = (TextView) cacheView
				.findViewById(R.id.follow_main_text);
		follow_main_text.setOnClickListener(clickListener);
		bottom_bar = cacheView.findViewById(R.id.bottom_bar);
		pullDownView = (PullDownViewForMain) cacheView
				.findViewById(R.id.list_pulldown_view);
		im_main_text = (TextView) cacheView.findViewById(R.id.im_main_text);
		im_main_text.setOnClickListener(clickListener);
		im_pps_text = (TextView) cacheView.findViewById(R.id.im_pps_text);
		im_pps_text.setOnClickListener(clickListener);
		menu = (ImageView) cacheView.findViewById(R.id.menu);
		menu.setOnClickListener(clickListener);
		qiangnvshen = (ImageView) cacheView.findViewById(R.id.qiangnvshen);
		qiangnvshen.setOnClickListener(clickListener);
		back = (ImageView) cacheView.findViewById(R.id.back);
		// On the own page, back is shown only under UserPage, and menu and qiangnvshen are hidden.
		// On another user's page, back is always shown and wired.
		if (isMainUser()) {
			if (activity instanceof UserPage) {
				back.setImageResource(R.drawable.back_user);
				back.setOnClickListener(clickListener);
			} else {
				back.setVisibility(View.GONE);

			}
			menu.setVisibility(View.GONE);
			qiangnvshen.setVisibility(View.GONE);

		} else {
			back.setImageResource(R.drawable.back_user);
			back.setOnClickListener(clickListener);
		}
		pullDownView.setRefreshListioner(onRefreshListioner);
		// Resets the pull-down view to its idle state before any fetch starts.
		pullDownView.onRefreshComplete();
		listView = (ListView) cacheView.findViewById(R.id.listview);

		addHeadView(listView);

		// With a null adapter the list shows only the header view.
		listView.setAdapter(null);
		// The account with id 1 gets im_pps_text instead of the follow, chat, menu and qiangnvshen
		// controls.
		if (1 == user.getId()) {
			follow_main_text.setVisibility(View.GONE);
			im_main_text.setVisibility(View.GONE);
			im_pps_text.setVisibility(View.VISIBLE);
			qiangnvshen.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		} else {
			im_pps_text.setVisibility(View.GONE);
		}
		// A missing background is taken to mean the profile has not been fetched yet, so the fetch
		// starts here. The own page also fetches in onResume.
		if(user.getBg()==null){
			loadData(true);
		}
		// The page-open event is sent only for a UserPage host reached without a CY_Tag.
		if (activity instanceof UserPage && CY_Tag == null)
			PB_CYAgent.onEvent(activity, "Btn_qitayonghuzhuye", "sex",
					PB_CY_TOOLS.getGenderCYMyUser());

		return cacheView;
	}

	protected void addHeadView(ListView listView) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.main_header_view2, null);
		initTopView(view);
		// The header is added as not selectable, so list selection skips it.
		listView.addHeaderView(view, null, false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "requestCode" + requestCode + " resultCode" + resultCode);

		// The path is rebuilt from the static name set just before the camera was launched. If
		// that name is still empty, it points at the directory itself.
		if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(activity, UpAvatar.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		}

		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK
				&& null != data) {// 从相册
			Uri selectedImageUri = data.getData();
			// A URI with an authority is looked up through the content resolver for its DATA
			// column. A URI without one is treated as a file path and passed on directly.
			if (selectedImageUri != null
					&& !TextUtils.isEmpty(selectedImageUri.getAuthority())) {
				Cursor cursor = activity.getContentResolver().query(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null) {
					String fileSrc = null;
					try {
						int idx = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						// A path is read only if the cursor has a first row and the column exists.
						// The finally block closes the cursor whatever happens.
						if (cursor.moveToFirst() && idx >= 0)
							fileSrc = cursor.getString(idx);
					} finally {
						cursor.close();
					}
					Log.i(TAG, "path=" + fileSrc);

					// If no path was found, nothing is started.
					if (fileSrc != null) {
						Intent intent = new Intent(activity, UpAvatar.class);
						intent.putExtra("path", fileSrc);
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
					}
				}
			} else if (selectedImageUri != null) {
				Log.i(TAG, "path=" + selectedImageUri.getPath());
				Intent intent = new Intent(activity, UpAvatar.class);
				intent.putExtra("path", selectedImageUri.getPath());
				startActivityForResult(intent, FLAG_MODIFY_FINISH);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The own page reloads the user from the app object, registers the new-fans receiver and
		// fetches again on each resume. Another user's page only redraws from its current data.
		if (isMainUser()) {
			user = MApplication.getInstance().getMyUser();
			registerUINotification();
			loadData(true);
			Log.i(TAG, "onResume");
		}
		loadUserData();
	}

	@Override
	public void onStop() {
		super.onStop();
		// unRegisterUINotification checks isMainUser too, mirroring onResume. It catches
		// IllegalArgumentException for a receiver that is not registered.
		unRegisterUINotification();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// This deletes the whole screenshots folder once the screen closes, so captured photos
		// outlive a recreation while the camera is open. The path is static, so every instance
		// shares the folder.
		if (getActivity().isFinishing() && FILE_PIC_SCREENSHOT.exists()) {
			try {
				FileUtil.deleteFolderFile(FILE_PIC_SCREENSHOT, true);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	/**
	 * Views and listeners are set from the ownership check on every call, because user can be
	 * replaced between calls.
	 */
	private void loadUserData() {
		if (user.getSignature() != null && !"".equals(user.getSignature()))
			sign_content.setText(user.getSignature());
		else if (isMainUser())
			sign_content.setText(activity.getString(R.string.null_sign_main));
		else
			sign_content.setText(activity.getString(R.string.null_sign));
		if (isMainUser()) {
			sign_content.setOnClickListener(clickListener);
			sign.setOnClickListener(clickListener);
			flow_area.setVisibility(View.VISIBLE);
			sign_arr.setVisibility(View.VISIBLE);
			edit_user_info.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.GONE);

			simi_zhaopian.setText(R.string.wo_xiangce);

			edit_user_info.setOnClickListener(clickListener);

			if (Api.isUpdata()) {
				up_remind.setVisibility(View.VISIBLE);
			} else {
				up_remind.setVisibility(View.GONE);
			}
		} else {
			sign_content.setOnClickListener(null);
			sign.setOnClickListener(null);
			edit_user_info.setOnClickListener(null);
			sign_arr.setVisibility(View.INVISIBLE);
			edit_user_info.setVisibility(View.GONE);
			flow_area.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.VISIBLE);
			simi_zhaopian.setText(R.string.ta_xiangce);
		}

		initUserBackground();

		setFansRemind();

		setFollowButton();

		setCrown();
		// Shows the placeholder avatar until the download finishes.
		ImageManager.getInstance().download(user.getAvatar(), avatar, null,
				R.drawable.placehold_avatar);
		nick_name.setText(user.getNickname());
		fans_num.setText(user.getFans_count());
		flow_num.setText(user.getFollowees_count());
		score_num.setText(user.getCredit());
		charm_num.setText(user.getCharm());
		// equalsIgnoreCase treats "m" and "M" alike. Any other value, including null, gets the
		// female background.
		if ("m".equalsIgnoreCase(user.getGender()))
			gender.setBackgroundResource(R.drawable.gender_man_bg);
		else
			gender.setBackgroundResource(R.drawable.gender_femininity_bg);
		// The gender badge shows the age that TimeUtils.getAge computes from the birthdate.
		gender.setText(TimeUtils.getAge(user.getBirthdate()));
		baobaHot();
		UIUtil.setImageOverlay(lv_main, user.getCredit_lv(),
				R.drawable.main_lv_bg, 0);
		UIUtil.setImageOverlay(charm_main, user.getCharm_lv(),
				R.drawable.main_charm_bg, 1);
		if ("1".equals(user.getHot())) {
			hot_main.setVisibility(View.VISIBLE);
		} else {
			hot_main.setVisibility(View.GONE);
		}
	}

	/**
	 * The only test for the own page. Because user can be replaced, its answer follows the current
	 * user field.
	 */
	private boolean isMainUser() {
		return MApplication.getInstance().getMyUserID() == user.getId();
	}

	/**
	 * Assigns the header widget fields and wires their clicks. The avatar tag is the user at
	 * inflate time, but the avatar_mian click path reads the user field instead.
	 */
	private void initTopView(View view) {
		wait_progress = (ProgressBar) view.findViewById(R.id.wait_progress);
		wait_progress.setVisibility(View.GONE);
		crown = (ImageView) view.findViewById(R.id.crown);
		hot_main = (ImageView) view.findViewById(R.id.hot_main);
		charm_main = (ImageView) view.findViewById(R.id.charm_main);
		lv_main = (ImageView) view.findViewById(R.id.lv_main);
		up_remind = (ImageView) view.findViewById(R.id.up_remind);
		gender = (TextView) view.findViewById(R.id.gender);
		fans_num = (TextView) view.findViewById(R.id.fans_num);
		sign = (TextView) view.findViewById(R.id.sign);
		nick_name = (TextView) view.findViewById(R.id.nick_name);
		sign_content = (TextView) view.findViewById(R.id.sign_content);
		flow_num = (TextView) view.findViewById(R.id.flow_num);
		score_num = (TextView) view.findViewById(R.id.score_num);
		charm_num = (TextView) view.findViewById(R.id.charm_num);

		fans_inform = (ImageView) view.findViewById(R.id.fans_inform);
		sign_arr = (ImageView) view.findViewById(R.id.sign_arr);
		avatar = (ImageView) view.findViewById(R.id.avatar_mian);
		avatar.setTag(user);
		avatar.setOnClickListener(clickListener);
		user_area = (RelativeLayout) view.findViewById(R.id.user_area);
		flow_area = (RelativeLayout) view.findViewById(R.id.flow_area);
		edit_user_info = (RelativeLayout) view
				.findViewById(R.id.edit_user_info);
		flow_area.setOnClickListener(clickListener);

		userBackground = (ImageView) view.findViewById(R.id.user_background);
		userBackground.setOnClickListener(clickListener);
		view.findViewById(R.id.baoba).setOnClickListener(clickListener);
		view.findViewById(R.id.issue_mood).setOnClickListener(clickListener);
		simi_zhaopian = (TextView) view.findViewById(R.id.simi_zhaopian);
		simi_zhaopian.setOnClickListener(clickListener);
		view.findViewById(R.id.user_info).setOnClickListener(clickListener);
		view.findViewById(R.id.settings).setOnClickListener(clickListener);
		view.findViewById(R.id.fans_area).setOnClickListener(clickListener);
		view.findViewById(R.id.score_area).setOnClickListener(clickListener);
		view.findViewById(R.id.charm_area).setOnClickListener(clickListener);

		// On another user's page, the arrows, main area and qiangnvshen_main entry are hidden, and
		// the right-side drawable on sign_content is cleared.
		if (!isMainUser()) {
			view.findViewById(R.id.user_arrows).setVisibility(View.GONE);
			view.findViewById(R.id.main_area).setVisibility(View.GONE);
			UIUtil.setTextDrawbale(sign_content, 0,
					TextDrawbaleOrientation.RIGHT);
			view.findViewById(R.id.qiangnvshen_main).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.qiangnvshen_main).setOnClickListener(
					clickListener);
		}
	}

	/**
	 * The background is a square as wide as the screen, and user_area starts 125 dp above its
	 * bottom. For example, width 1080 px at density 3 gives 375 px, so the top margin is 705.
	 */
	protected void initUserBackground() {
		int[] display = UIUtil.getDisplay(activity);
		int screenWidth = display[0];
		LayoutParams layoutParams = (LayoutParams) userBackground
				.getLayoutParams();
		layoutParams.height = screenWidth;
		layoutParams.width = screenWidth;
		userBackground.setLayoutParams(layoutParams);
		LayoutParams avatarLayoutParams = (LayoutParams) avatar
				.getLayoutParams();

		LayoutParams userAreaLayoutParams = (LayoutParams) user_area
				.getLayoutParams();
		userAreaLayoutParams.topMargin = screenWidth
				- CommonUtils.dip2px(activity, 125);
		user_area.setLayoutParams(userAreaLayoutParams);
		String bg_str = user.getBg();
		// A value shorter than two characters picks a built-in background 1 to 9. An empty or
		// non-digit value fails to parse and keeps 1, and "0" falls to the bg_1 default.
		if (bg_str != null && bg_str.length() < 2) {
			int num = 1;
			try {
				num = Integer.valueOf(bg_str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			switch (num) {
			case 1:
				userBackground.setImageResource(R.drawable.bg_1);
				break;
			case 2:
				userBackground.setImageResource(R.drawable.bg_2);
				break;
			case 3:
				userBackground.setImageResource(R.drawable.bg_3);
				break;
			case 4:
				userBackground.setImageResource(R.drawable.bg_4);
				break;
			case 5:
				userBackground.setImageResource(R.drawable.bg_5);
				break;
			case 6:
				userBackground.setImageResource(R.drawable.bg_6);
				break;
			case 7:
				userBackground.setImageResource(R.drawable.bg_7);
				break;
			case 8:
				Log.i(TAG, bg_str + " ===");
				userBackground.setImageResource(R.drawable.bg_8);
				break;
			case 9:
				userBackground.setImageResource(R.drawable.bg_9);
				break;
			default:
				userBackground.setImageResource(R.drawable.bg_1);
				break;
			}
		} else if (bg_str == null) {
			userBackground.setImageResource(R.drawable.bg_1);
		} else {
			// A longer value is treated as an image URL. It is downloaded on Wi-Fi, or on the own
			// page over any network. Other users' pages off Wi-Fi show bg_1.
			if (HttpUtils.isWiFiActive(activity)) {

				ImageManager.getInstance().download(bg_str, userBackground,
						null, R.drawable.bg_1);
			} else {
				if (isMainUser()) {

					ImageManager.getInstance().download(bg_str, userBackground,
							null, R.drawable.bg_1);
				} else {
					userBackground.setImageResource(R.drawable.bg_1);
				}
			}
		}
	}

	/**
	 * A null or empty rank hides the crown, and so does 0. Ranks 1 to 3 show it with their image.
	 * Other values leave the crown unchanged.
	 */
	protected void setCrown() {
		if (user.getRank() == null || user.getRank().equals("")) {
			crown.setVisibility(View.GONE);
			return;
		}
		int num = Integer.valueOf(user.getRank());
		if (num >= 1 && num <= 3)
			crown.setVisibility(View.VISIBLE);
		switch (num) {
		case 0:
			crown.setVisibility(View.GONE);
			break;
		case 1:
			crown.setImageResource(R.drawable.crown1);
			break;
		case 2:
			crown.setImageResource(R.drawable.crown2);
			break;
		case 3:
			crown.setImageResource(R.drawable.crown3);
			break;

		default:
			break;
		}

	}

	private void baobaHot() {
	}

	/**
	 * A one-item dialog whose only choice opens SetBackground.
	 */
	protected void changeUserBackground() {
		String[] items = new String[] { activity.getString(R.string.set_bg) };
		Dialog item_dialog = UIUtil.getItemDialog(activity, null, items,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(activity,
									SetBackground.class);
							UIUtil.startActivityForAnim(activity, intent);
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		item_dialog.show();
	}

	/**
	 * The label depends only on follow: 0 gives add_follow and 1 gives cancel_follow. followed
	 * picks the icon, and mutual appears when both are 1. Null or empty follow, or other numbers,
	 * leave the button unchanged.
	 */
	private void setFollowButton() {
		if (user.getFollow() == null || user.getFollow().equals(""))
			return;
		if (Integer.valueOf(user.getFollow()) == 0
				&& Integer.valueOf(user.getFollowed()) == 0) {
			UIUtil.setTextDrawbale(follow_main_text, R.drawable.add,
					TextDrawbaleOrientation.LEFT);
			follow_main_text.setText(R.string.add_follow);
		} else if (Integer.valueOf(user.getFollow()) == 1
				&& Integer.valueOf(user.getFollowed()) == 0) {
			UIUtil.setTextDrawbale(follow_main_text, R.drawable.cancel_follow,
					TextDrawbaleOrientation.LEFT);
			follow_main_text.setText(activity.getString(R.string.cancel_follow));
		} else if (Integer.valueOf(user.getFollow()) == 0
				&& Integer.valueOf(user.getFollowed()) == 1) {
			UIUtil.setTextDrawbale(follow_main_text, R.drawable.add,
					TextDrawbaleOrientation.LEFT);
			follow_main_text.setText(R.string.add_follow);
		} else if (Integer.valueOf(user.getFollow()) == 1
				&& Integer.valueOf(user.getFollowed()) == 1) {
			UIUtil.setTextDrawbale(follow_main_text, R.drawable.mutual,
					TextDrawbaleOrientation.LEFT);
			follow_main_text.setText(activity.getString(R.string.cancel_follow));
		}

	}

	/**
	 * Any running fetch is flagged as cancelled and interrupted, so only the newest thread can
	 * send the refresh message.
	 */
	private void loadData(boolean isFreshed) {
		if (loadDataThread != null) {
			loadDataThread.cancel();
			loadDataThread.interrupt();
			loadDataThread = null;

		}
		if (isFreshed) {
			// Only a refresh shows the spinner. The handler hides it when the message arrives.
			wait_progress.setVisibility(View.VISIBLE);
		}
		loadDataThread = new LoadDataThread(isFreshed);
		loadDataThread.start();

	}

	private class LoadDataThread extends Thread {
		/**
		 * volatile because cancel runs on the calling thread while run reads the flag on the
		 * worker thread.
		 */
		private volatile boolean isCancel = false;

		private boolean isRefresh;

		public LoadDataThread(boolean isFreshed) {
			isRefresh = isFreshed;
		}

		public void cancel() {
			isCancel = true;
		}

		/**
		 * A null user_id asks Api.getUserHome for the logged-in user's own home. A null result, or
		 * one with id 0, leaves user unchanged. The message is still sent, so the spinner is
		 * hidden and the pull-down completes even when nothing was loaded. A cancelled thread
		 * sends nothing; the newer thread that replaced it ends the spinner.
		 */
		@Override
		public void run() {
			Message message = new Message();
			User temp = null;
			String user_id = null;
			// The own page sends a null id. Other users are requested by their id as a string.
			if (!isMainUser()) {
				user_id = user.getId() + "";
			}
			temp = Api.getUserHome(user_id);
			if (isCancel)
				return;
			if (temp != null && temp.getId() != 0) {
				user = temp;
				if (isMainUser()) {
					// The own profile is written into the stored login response. Other users are
					// saved to the local database.
					LoginResponse loginResponse = ISS
							.getUserFromFile();
					loginResponse.getData().setUser(temp);
					ISS.saveUserDate(activity, loginResponse);
				} else {
					DBApi.userSaveToSQL(activity, temp);
				}
			}
			message.what = REFRESH_USER_INFO_SECCESE;
			// Checked again after saving, so a thread cancelled during the save doesn't redraw
			// over its replacement.
			if (isCancel)
				return;
			handler.sendMessage(message);
		}
	}

	/**
	 * Registers for the new-fans action and one more action. onReceive reacts only to the new-fans
	 * one.
	 */
	private void registerUINotification() {
		IntentFilter intentFilter = new IntentFilter(
				Constants.ADD_NEW_FANS_REMIND);
		intentFilter
				.addAction("com.zalrano.paopaoshow.fragment.MultipleFriendListFragment");

		activity.registerReceiver(messagePollingReceiver, intentFilter);

	}

	private void unRegisterUINotification() {
		if (isMainUser() && activity != null) {
			try {
				activity.unregisterReceiver(messagePollingReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private void setFansRemind() {
		if (isMainUser()) {
			boolean hasNewFuns = ApplicationSettings.hasNewFans();
			if (hasNewFuns) {
				fans_inform.setVisibility(View.VISIBLE);
			} else {
				fans_inform.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * One receiver instance per fragment, so unregister receives the same object that was
	 * registered.
	 */
	MessagePollingReceiver messagePollingReceiver = new MessagePollingReceiver();

	private class MessagePollingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the marker only on the own page. Any other action is ignored.
			if (intent.getAction().equals(Constants.ADD_NEW_FANS_REMIND)) {
				if (isMainUser()) {
					fans_inform.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * A blocking value of "1" offers the unblock menu. Anything else, including null, offers the
	 * block menu. The event is sent whenever the menu opens.
	 */
	private void report() {
		Log.i(TAG, user.getBlocking());
		String[] arrays;
		if ("1".equals(user.getBlocking())) {
			arrays = activity.getResources().getStringArray(R.array.unblock_menu);
			new AlertDialog.Builder(activity).setTitle(null)
					.setItems(arrays, onUnBlockClickListener)
					.setNegativeButton(activity.getString(R.string.cancel), null).show();
		} else {
			arrays = activity.getResources().getStringArray(R.array.block_menu);
			new AlertDialog.Builder(activity).setTitle(null)
					.setItems(arrays, onBlockClickListener)
					.setNegativeButton(activity.getString(R.string.cancel), null)
					.show();
		}
		String CY_Text = "qitayonghuzhuye-Btn_laheijubao";
		if ("zhuye".equals(CY_Tag))
			CY_Text = "yaozhaopian-zhuye-Btn_laheijubao";
		else if ("user_area".equals(CY_Tag))
			CY_Text = "yaozhaopian-liebiao-Btn_jubao";
		PB_CYAgent.onEvent(activity, CY_Text, "sex", "choose",
				PB_CY_TOOLS.getGenderCYMyUser(),
				PB_CY_TOOLS.getGenderCY(user.getGender()));
	}

	/**
	 * Both choices confirm first and then call Api.blockUser with action 0. The second choice also
	 * calls Api.userReport. The local blocking flag is set to "1" and saved straight after these
	 * calls.
	 */
	DialogInterface.OnClickListener onBlockClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // block

				UIUtil.getCommonDialog(activity,
						activity.getString(R.string.block_text),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Api.blockUser(activity, user.getId(), 0);
								user.setBlocking("1");
								DBApi.userSaveToSQL(activity, user);
							}
						}).show();
				break;
			case 1: // block and report

				UIUtil.getCommonDialog(
						activity,
						activity.getString(R.string.block_text),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Api.blockUser(activity, user.getId(), 0);
								Api.userReport(user.getId());
								user.setBlocking("1");

								DBApi.userSaveToSQL(activity, user);
							}
						}).show();

				break;
			}

		}
	};

	/**
	 * Unblocks at once with action 1, with no confirmation, then marks the user as not blocked and
	 * saves them.
	 */
	DialogInterface.OnClickListener onUnBlockClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // unblock
				Api.blockUser(activity, user.getId(), 1);
				user.setBlocking("0");
				DBApi.userSaveToSQL(activity, user);
				break;
			}
		}

	};

	/**
	 * When the own page is shown again, it fetches fresh data. Another user's page keeps what it
	 * has.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isMainUser()) {
			loadData(true);
		}

	}

	/**
	 * Scrolls to the top and asks the pull-down view to refresh, which through onRefreshListioner
	 * fetches again.
	 */
	@Override
	public void refreshAnginClick() {
		pullDownView.moveToTop();
		pullDownView.onRefresh();
		Log.i(TAG, "--------------------");

	}

}
