/*
 * Shows one talk post with its reply thread. onCreate reads the talk ids from the intent and
 * starts a LoadDataThread, which fetches the thread off the main thread and hands the result to
 * the handler. The handler's refresh branch builds or rebinds a header for the first event of the
 * reply and replaces the list, and its load-more branch appends to the list. since_id is shared by
 * all loads: a refresh resets it to "0", and each successful reply replaces it with the server's
 * value so the next page continues from there. Taps on the header, the bottom bar and the title
 * buttons all go through onClick, which opens other screens or calls Api for voting, reporting,
 * deleting and following.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.MoodDetailAdapter;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.TalkThreadResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFollowResponse;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ClickTextSpan;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetails extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DynamicDetails";
	private Context context;
	private String userName;
	/**
	 * Id whose thread is fetched and whose like and forward lists are opened. Votes, comments and
	 * forwards instead go to talk_id_forward.
	 */
	private int talk_id;
	private int talk_id_forward;
	private String since_id = "0";
	private View headView;
	private ImageView charm, lv, avatar, image_show, original_image_show;
	private MoodDetailAdapter moodDetailAdapter;
	private TextView user_name, time, title, follow, like_num, forward,
			forward_num, like, comment, comment_num, original_info,
			original_content;
	private RelativeLayout original_area;
	private List<TalkEventlistResponse.TalkEvent> list;
	ListView listView;
	LoadDataThread loadDataThread;
	private ProgressDialog progressDialog;
	private PullDownView pullDownView;
	/**
	 * LoadDataThread calls handleMessage directly from a posted Runnable. Code 3003 carries a
	 * refresh reply and 3004 a load-more reply. 3005 and 3006 only end the pull-down animation and
	 * add the footer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// refresh result
			case 3003: {
				TalkThreadResponse getTalkThreadResponse = (TalkThreadResponse) msg
						.getData().getSerializable("TalkThreadResponse");
				// A reply counts as a success only with rsp "1" and a non-empty list. Anything
				// else takes the else branch below.
				if (getTalkThreadResponse != null
						&& "1".equals(getTalkThreadResponse.getRsp())
						&& getTalkThreadResponse.getData() != null
						&& getTalkThreadResponse.getData().getList() != null
						&& getTalkThreadResponse.getData().getList().size() > 0) {
					since_id = getTalkThreadResponse.getData().getSince_id();
					// A null headView means no header is in the list, either before the first
					// successful load or after an empty reply dropped it. The header is
					// inflated only then. Later refreshes just rebind the existing header views.
					if (headView == null) {
						addListHeadView(getTalkThreadResponse.getData()
								.getList().get(0));
					} else if (getTalkThreadResponse.getData().getList().get(0) != null) {
						Log.i(TAG, "");
						initDataHeadView(getTalkThreadResponse.getData()
								.getList().get(0));
					}
					// addData clears the list first and then adds every entry, including index 0,
					// which the header also shows.
					addData(getTalkThreadResponse, true);
					moodDetailAdapter.notifyDataSetInvalidated();
					pullDownView.setHasMore(getTalkThreadResponse.getData()
							.isHavenextpage());
					// Re-enables like unless the first event is already voted. This repeats the
					// choice initDataHeadView makes for the same button.
					TalkEvent first = getTalkThreadResponse.getData().getList().get(0);
					if (first == null || !first.isHas_vote())
						like.setOnClickListener(DynamicDetails.this);
					comment.setOnClickListener(DynamicDetails.this);
					forward.setOnClickListener(DynamicDetails.this);
				} else {
					if (listView.getAdapter() == null)
						listView.setAdapter(null);
					// A null reply changes nothing here. An rsp "1" reply with no entries empties
					// the list and drops the header, so the next success re-inflates it through
					// addListHeadView. Every non-null failure disables the bottom bar and stops
					// paging.
					if (getTalkThreadResponse != null) {
						if ("1".equals(getTalkThreadResponse.getRsp())) {
							list.clear();
							moodDetailAdapter.notifyDataSetChanged();
							if (headView != null) {
								listView.removeHeaderView(headView);
								headView = null;
							}
						}
						if (getTalkThreadResponse.getData() != null)
							pullDownView.setEmptyHeaderViewText(getTalkThreadResponse.getData().getMessage());
						pullDownView.setUseempty(true);
						pullDownView.setHasMore(false);
						like.setOnClickListener(null);
						comment.setOnClickListener(null);
						forward.setOnClickListener(null);
					}
				}
				// The empty state follows the list after either branch. For example, a failed
				// refresh over 12 existing rows with rsp other than "1" keeps them and hides the
				// empty view.
				if (list != null && list.size() != 0)
					pullDownView.setUseempty(false);
				else
					pullDownView.setUseempty(true);
				pullDownView.onRefreshComplete();
				break;
			}

			// load-more result
			case 3004: {
				TalkThreadResponse getTalkThreadResponse = (TalkThreadResponse) msg
						.getData().getSerializable("TalkThreadResponse");
				if (getTalkThreadResponse != null
						&& getTalkThreadResponse.getRsp().equals("1")
						&& getTalkThreadResponse.getData() != null
						&& getTalkThreadResponse.getData().getList() != null
						&& getTalkThreadResponse.getData().getList().size() > 0) {
					// Load-more never touches the header. A failed reply leaves since_id and
					// hasMore as they were, but onLoadMoreComplete still runs so the footer stops
					// loading.
					since_id = getTalkThreadResponse.getData().getSince_id();
					addData(getTalkThreadResponse, false);
					pullDownView.setHasMore(getTalkThreadResponse.getData()
							.isHavenextpage());
				}
				moodDetailAdapter.notifyDataSetChanged();
				pullDownView.onLoadMoreComplete();
				break;
			}
			case 3005:
				pullDownView.onRefreshComplete();
				pullDownView.addFoot();
				break;

			case 3006:
				pullDownView.onLoadMoreComplete();
				pullDownView.addFoot();
				break;

			default:
				break;
			}
		}

		// Refresh replaces the rows and load-more appends them. The adapter holds this same list,
		// so callers must notify it afterwards.
		private void addData(TalkThreadResponse talkThreadResponse,
				boolean isRefresh) {
			if(isRefresh)
				list.clear();
			
			list.addAll(talkThreadResponse.getData().getList());
		}

		// Runs whenever the list has no header. The header is added before setAdapter, because older Android
		// versions reject addHeaderView after an adapter is set. The false flag keeps the header
		// row from being selectable.
		private void addListHeadView(
				final TalkEventlistResponse.TalkEvent talkEvent) {
			headView = LayoutInflater.from(DynamicDetails.this).inflate(
					R.layout.dynamic_details_headview, null);
			// userName is set only when the header is first inflated. Later rebinds keep the old
			// value, and it is sent as reply_to when composing a comment.
			userName = talkEvent.getUser().getNickname();
			charm = (ImageView) headView.findViewById(R.id.charm);
			lv = (ImageView) headView.findViewById(R.id.lv);
			avatar = (ImageView) headView.findViewById(R.id.avatar);
			image_show = (ImageView) headView
					.findViewById(R.id.image_show);
			original_image_show = (ImageView) headView
					.findViewById(R.id.original_image_show);
			

			user_name = (TextView) headView.findViewById(R.id.user_name);
			time = (TextView) headView.findViewById(R.id.time);
			title = (TextView) headView.findViewById(R.id.title);
			follow = (TextView) headView.findViewById(R.id.follow);
			like_num = (TextView) headView.findViewById(R.id.like_num);
			forward_num = (TextView) headView.findViewById(R.id.forward_num);
			comment_num = (TextView) headView.findViewById(R.id.comment_num);
			original_info = (TextView) headView.findViewById(R.id.original_info);
			original_content = (TextView) headView.findViewById(R.id.original_content);
			original_area = (RelativeLayout) headView.findViewById(R.id.original_area);
			
			initDataHeadView(talkEvent);

			listView.addHeaderView(headView, null, false);
			// The adapter is told who wrote the head event before it is attached.
			moodDetailAdapter.setAuthor(talkEvent.getUser());
			listView.setAdapter(moodDetailAdapter);
		}

		// Fills every header view from one event on each successful refresh. It uses the view
		// fields that addListHeadView assigns, so it must not run before that method has run once.
		public void initDataHeadView(
				final TalkEventlistResponse.TalkEvent talkEvent) {
			original_area.setOnClickListener(DynamicDetails.this);
			time.setText(TimeUtils.getUserInformationStringDate(talkEvent
					.getCreate_time()));
			title.setText(talkEvent.getTitle());
			follow.setOnClickListener(DynamicDetails.this);
			follow.setTag(talkEvent);
			if (talkEvent.isNeed_follow()) {
				follow.setVisibility(View.VISIBLE);
			} else {
				follow.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			// A blank or whitespace-only title, for example "  ", trims to "" and collapses the
			// title view to height 0 instead of leaving an empty line.
			if (talkEvent.getTitle() != null
					&& !talkEvent.getTitle().trim().equals("")) {
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else
				layoutParams.height = 0;
			title.setLayoutParams(layoutParams);

			like_num.setOnClickListener(DynamicDetails.this);
			forward_num.setOnClickListener(DynamicDetails.this);
			// Each counter is shown only when positive. For example, like_count 3 becomes "3"
			// followed by the like string, and a count of 0 hides the view.
			if (talkEvent.getLike_count() > 0) {
				like_num.setText(talkEvent.getLike_count()
						+ getString(R.string.like));
				like_num.setVisibility(View.VISIBLE);
			} else
				like_num.setVisibility(View.GONE);
			if (talkEvent.getForward_count() > 0) {
				forward_num.setText(talkEvent.getForward_count()
						+ getString(R.string.forward));
				forward_num.setVisibility(View.VISIBLE);
			} else
				forward_num.setVisibility(View.GONE);
			if (talkEvent.getComment_count() > 0) {
				comment_num.setText(talkEvent.getComment_count()
						+ getString(R.string.reply));
				comment_num.setVisibility(View.VISIBLE);
			} else
				comment_num.setVisibility(View.GONE);
			// Already-voted events get a different drawable and a dead like button, so a second
			// vote cannot be sent from here.
			if (talkEvent.isHas_vote()){
				UIUtil.setTextDrawbale(like, R.drawable.mood_praise, UIUtil.TextDrawbaleOrientation.LEFT);
				like.setOnClickListener(null);
			}else{
				UIUtil.setTextDrawbale(like, R.drawable.praise_mood_red, UIUtil.TextDrawbaleOrientation.LEFT);
				like.setOnClickListener(DynamicDetails.this);
			}
			final User user = talkEvent.getUser();
			UIUtil.setImageOverlay(lv, user.getCredit_lv(), R.drawable.main_lv_bg, 0);
			UIUtil.setImageOverlay(charm, user.getCharm_lv(), R.drawable.main_charm_bg, 1);
			ImageManager.getInstance().download(
					user.getAvatar_tiny(),
					avatar, null, R.drawable.placehold_avatar);

			user_name.setText(user.getNickname());
			avatar.setTag(user);
			user_name.setTag(user);
			avatar.setOnClickListener(DynamicDetails.this);
			user_name.setOnClickListener(DynamicDetails.this);
			
			// Without LinkMovementMethod the ClickTextSpans set by getClickText would not receive
			// taps.
			original_content.setMovementMethod(LinkMovementMethod.getInstance());
			original_area.setTag(talkEvent);
			// A forwarding event shows the original inside original_area and hides its own image.
			// A plain event shows its own image instead.
			if (talkEvent.getOriginalTalk() != null){
				original_area.setVisibility(View.VISIBLE);
				original_content.setText(getClickText(talkEvent.getOriginalTalk().getUser().getNickname(), talkEvent.getOriginalTalk().getTitle(), 
						talkEvent.getOriginalTalk().getUser(), original_area));
				
				image_show.setVisibility(View.GONE);
				
				if (talkEvent.getOriginalTalk().getLike_count() != 0
					|| talkEvent.getOriginalTalk().getComment_count() != 0
					|| talkEvent.getOriginalTalk().getForward_count() != 0){
					original_info.setVisibility(View.VISIBLE);
					// The summary is built only from positive counts. For example, likes 2,
					// comments 0 and forwards 1 give "2<like> 1<forward> " with a trailing space.
					String info = "";
					if(talkEvent.getOriginalTalk().getLike_count() > 0)
						info = talkEvent.getOriginalTalk().getLike_count() + getString(R.string.like) + " ";
					if(talkEvent.getOriginalTalk().getComment_count() > 0)
						info += talkEvent.getOriginalTalk().getComment_count() + getString(R.string.reply) + " ";
					if(talkEvent.getOriginalTalk().getForward_count() > 0)
						info += talkEvent.getOriginalTalk().getForward_count() + getString(R.string.forward) + " ";
					original_info.setText(info);
				}
				else{
					original_info.setVisibility(View.GONE);
				}
				original_area.setOnClickListener(DynamicDetails.this);

				setImageEvent(original_image_show, talkEvent.getOriginalTalk());
			    
			}else{
				original_area.setVisibility(View.GONE);
				image_show.setVisibility(View.VISIBLE);
				setImageEvent(image_show, talkEvent);
			    
			}
		}
	};

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.dynamic_details);
		// Both ids default to -1. When no talk_id_forward is given, actions target the same talk
		// that is displayed.
		talk_id_forward = getIntent().getIntExtra("talk_id_forward", -1);
		talk_id = getIntent().getIntExtra("talk_id", -1);
		if(talk_id_forward == -1)
			talk_id_forward = talk_id;
		
		Log.i(TAG, talk_id + "  -------------- " + talk_id_forward);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getString(R.string.plz_wait));

		// The two returned header buttons report to onClick, which handles left_button and
		// right_button.
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.talk_details),
				false, true, true, false);
		views[0].setOnClickListener(this);
		views[1].setOnClickListener(this);
		
		like = (TextView) findViewById(R.id.like);
		comment = (TextView) findViewById(R.id.comment);
		forward = (TextView) findViewById(R.id.forward);
		listView = (ListView) findViewById(R.id.listview);
		list = new ArrayList<TalkEvent>();

		// The adapter shares the list instance, so the handler's edits to list show up after each
		// notify call.
		moodDetailAdapter = new MoodDetailAdapter(this, list);
	
		pullDownView = (PullDownView) findViewById(R.id.list_pulldown_view);
		pullDownView.setRefreshListioner(onRefreshListioner);
		// The first load is a refresh, so it starts with since_id "0".
		loadDataThread(true);
	}
	/**
	 * Keeps at most one load running. The previous thread is cancelled, so its reply is dropped
	 * even if its request finishes. Only a refresh resets since_id, so load-more continues from
	 * the last page.
	 */
	private void loadDataThread(boolean isRefresh){
		
		if (loadDataThread != null) {
			loadDataThread.interrupt();
			loadDataThread.cancel();
			loadDataThread = null;
		}
		if(isRefresh)
			since_id = "0";
		loadDataThread = new LoadDataThread(isRefresh);
		loadDataThread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.user_name:
			User user = (User) v.getTag();
			UIUtil.startToOtherMainPage(context, user, null, null);
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.comment:
			Intent commentIntent = new Intent(this, IssueMood.class);
			commentIntent.putExtra("issue_flag", IssueMood.COMMENT_DYNAMIC_FLAG);
			commentIntent.putExtra("reply_to", userName);
			// Ids are passed as strings. talk_id_forward is used so that, on a screen opened from
			// original_area, the comment goes to the forwarding event rather than the shown
			// original.
			commentIntent.putExtra("talk_id", "" + talk_id_forward);
			UIUtil.startActivityForAnim(this, commentIntent);
			break;

		case R.id.like:
			// The vote is sent without waiting for a reply. The button switches to the voted
			// drawable and loses its listener at once, and only a later refresh of an unvoted
			// event turns it back on.
			Api.talkVote("" + talk_id_forward);
			UIUtil.setTextDrawbale(like, R.drawable.mood_praise, UIUtil.TextDrawbaleOrientation.LEFT);
			like.setOnClickListener(null);
			break;

		case R.id.forward:
			Intent forwardIntent = new Intent(this, IssueMood.class);
			forwardIntent.putExtra("issue_flag", IssueMood.FORWORD_DYNAMIC_FLAG);
			forwardIntent.putExtra("talk_id", "" + talk_id_forward);
			UIUtil.startActivityForAnim(this, forwardIntent);
			break;
		case R.id.follow:
			TalkEventlistResponse.TalkEvent talkEvent = (TalkEventlistResponse.TalkEvent) v
					.getTag();
			follow(talkEvent);
			break;
		// original_area's tag is the forwarding event. The new screen shows the original's thread
		// (talk_id) while acting on the forwarding event (talk_id_forward). For example, event 10
		// forwarding talk 7 opens thread 7 with actions on 10.
		case R.id.original_area:
			Intent intent = new Intent(context, DynamicDetails.class);
			TalkEvent originTalkEvent = (TalkEvent) v.getTag();
			intent.putExtra("talk_id", originTalkEvent.getOriginalTalk().getId());
			intent.putExtra("talk_id_forward", originTalkEvent.getId());
			UIUtil.startActivityForAnim(context, intent);
			break;
		case R.id.original_content:
			Intent newTalk = new Intent(context, DynamicDetails.class);
			TalkEvent nextTalk = (TalkEvent) v.getTag();
			newTalk.putExtra("talk_id", nextTalk.getId());
			UIUtil.startActivityForAnim(context, newTalk);
			break;
		// The like and forward lists use talk_id, the talk being displayed, not talk_id_forward.
		case R.id.like_num:
			Intent userlist = new Intent(context, UserList.class);
			userlist.putExtra("flag", UserList.MOOD_LIKE_LIST);
			userlist.putExtra("talk_id", "" + talk_id);
			UIUtil.startActivityForAnim(context, userlist);
			break;
		case R.id.forward_num:
			Intent moodForwardList = new Intent(context, MoodForwardList.class);
			moodForwardList.putExtra("talk_id", "" + talk_id);
			UIUtil.startActivityForAnim(context, moodForwardList);
			break;

		case R.id.right_button:
			relReport();
			break;
		case R.id.delete_1:
			deleteCommentItem(v);
			break;
		}
	}
	
	/**
	 * Asks for confirmation, then reports talk_id and shows a success message without waiting for
	 * the request's result.
	 */
	private void relReport() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setTitle(getString(R.string.report_talk_remind));
		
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
						
						Api.talkReport("" + talk_id);
						MApplication.getInstance()
							.showMsg(getString(R.string.report_ok));

					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On confirmation, removes the first list entry whose id matches the tapped view's tagged
	 * event and then asks the server to delete it. If no id matches, neither the local removal nor
	 * the request happens.
	 */
	private void deleteCommentItem(final View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setTitle(getString(R.string.del_post_reply_remind));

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

						TalkEvent talkThreadItem = (TalkEvent) view.getTag();

						for (int i = 0; i < list.size(); i++) {

							if (list.get(i).getId() == talkThreadItem.getId()) {
								list.remove(i);
								moodDetailAdapter.notifyDataSetChanged();
								Api.deleteMood("" + talkThreadItem.getId());
								break;
							}
						}

					}
				});
		Dialog dialog = builder.create();
		dialog.show();

	}


	

	/**
	 * Sizes the view from the event's width and height and tags it for imageViewOnClickListener.
	 * An image is downloaded only when width is positive.
	 */
	private void setImageEvent(ImageView image_show, TalkEventlistResponse.TalkEvent talkEvent){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image_show
				.getLayoutParams();
		ImageUtil.initLayoutParams(layoutParams, talkEvent.getWidth(),
				talkEvent.getHeight(), context, image_show, 1001);
		image_show.setTag(talkEvent);
		image_show.setOnClickListener(imageViewOnClickListener);
		image_show.setLayoutParams(layoutParams);
		if (talkEvent.getWidth() > 0) {
			String imagePath = ImageUtil.getImageUrl(context,
					talkEvent.getThumb_url(), talkEvent.getWidth(),
					talkEvent.getHeight());
			if (imagePath == null) {
				// TODO 连接宽带是否真得需要设置小图
				if (HttpUtils.isWiFiActive(context))
					imagePath = talkEvent.getThumb_url_s();
				else
					imagePath = talkEvent.getThumb_url_t();
			}
			// The chosen URL is stored under tag_1 so the full-screen viewer can show it as
			// small_url.
			image_show.setTag(R.id.tag_1, imagePath);
			ImageManager
					.getInstance()
					.download(
							imagePath,
							image_show,
							null,
							R.drawable.baoba_defult);
		}
	}
	/**
	 * Builds "name:content" with two tappable parts. For example, "Ann" and "hi" give "Ann:hi"
	 * with end 4: characters 0 to 4 open the user and take the link color, and characters 4 to 6
	 * act like tapping the given view and are drawn black.
	 */
	private SpannableString getClickText(String userName, String content,
			User user, View view) {
		String temp = userName + ":";
		int start = 0;
		int end = temp.length();
		temp += content;
		SpannableString spanableInfo = new SpannableString(temp);
		spanableInfo.setSpan(new ClickTextSpan(new UserClickListener(user)),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo
				.setSpan(new ClickTextSpan(new ContentClickListener(view)), end,
						spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(0xff3f63a1), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.BLACK), end,
				spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Opens the given user's page when the name part of the span is tapped.
	 */
	class UserClickListener implements View.OnClickListener {
		User user;

		public UserClickListener(User user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			UIUtil.startToOtherMainPage(context, user, null, null);
		}
	}

	/**
	 * Replays onClick with the stored view, which here is original_area, so tapping the content
	 * text behaves like tapping the forwarded area.
	 */
	class ContentClickListener implements View.OnClickListener {
		View view;

		public ContentClickListener(View view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			DynamicDetails.this.onClick(view);
		}
	}
	/**
	 * Pull-down triggers a refresh from since_id "0", and reaching the end triggers a load-more
	 * from the current since_id.
	 */
	PullDownView.OnRefreshListioner onRefreshListioner = new PullDownView.OnRefreshListioner() {

		@Override
		public void onRefresh() {
			loadDataThread(true);
		}

		@Override
		public void onLoadMore() {
			loadDataThread(false);
		}

	};
	int index = 0;

	/**
	 * Follows the author only if the tagged event's id matches an entry in list. The request runs
	 * on a new thread, while the progress dialog and the reply handling are posted to the main
	 * thread.
	 */
	private void follow(
			final TalkEventlistResponse.TalkEvent talkEventTemp) {

		final User user = talkEventTemp.getUser();

		for (index = 0; index < list.size(); index++) {
			final TalkEvent talkEvent = list.get(index);
			if (talkEvent.getId() == talkEventTemp.getId()) {
				new Thread() {

					@Override
					public void run() {
						if (progressDialog != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.show();
								}
							});
						}

						final String result = Api.useFollow(user.getId(), 0,
								null);
						handler.post(new Runnable() {
							public void run() {

								try {
									// Any Throwable from dismiss is caught and printed so the
									// reply is still processed.
									progressDialog.dismiss();
								} catch (Throwable e) {
									e.printStackTrace();
								}
								if (result != null) {
									UserFollowResponse followResponse = JsonUtls
											.JsonToObject(
													result,
													UserFollowResponse.class);
									if ("1".equals(followResponse.getRsp())) {
										// A null fans_count counts as 0. For example, "41" becomes
										// "42" and null becomes "1". The updated user is then
										// saved locally and the follow button hidden.
										int fans_count = 0;
										if (user.getFans_count() != null)
											fans_count = Integer.valueOf(user
													.getFans_count());
										fans_count++;
										user.setFans_count(String
												.valueOf(fans_count));
										user.setFollow("1");
										MApplication.getInstance().showMsg(
												followResponse.getData()
														.getMessage());
										DBApi.userSaveToSQL(DynamicDetails.this,
												user);
										talkEventTemp.setIs_recommand(false);
										talkEventTemp.setNeed_follow(false);
										follow.setVisibility(View.GONE);
									} else if ("0".equals(followResponse.getRsp()))
										MApplication.getInstance().showMsg(
												followResponse.getMessage());
								}
							}
						});
					}
				}.start();
				break;
			}
		}
	}


	/**
	 * One fetch per instance. isRefresh picks the message code and therefore whether the handler
	 * replaces or appends.
	 */
	private class LoadDataThread extends Thread {

		private boolean isCancel = false;

		private boolean isRefresh = false;

		public LoadDataThread(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		public void cancel() {
			this.isCancel = true;
		}

		@Override
		public void run() {
			// Checked before the request, and again on the main thread before the result is
			// handled, so a cancelled thread posts nothing.
			if (!isCancel) {
				TalkThreadResponse response = Api.talkThread(
						"" + talk_id, since_id);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TalkThreadResponse", response);
				final Message msg = new Message();
				msg.setData(bundle);
				if (isRefresh)
					msg.what = 3003;
				else
					msg.what = 3004;
				// Calling handleMessage inside a posted Runnable, instead of sending the message,
				// lets the cancel check run on the main thread just before the result is applied.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCancel)
							handler.handleMessage(msg);
					}
				});
			}
		}

	}
	View.OnClickListener imageViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TalkEventlistResponse.TalkEvent talkEvent = (TalkEventlistResponse.TalkEvent) v
					.getTag();
			// The full-size URL depends on the small-image setting: thumb_url_s when it is on,
			// thumb_url_b otherwise.
			String big_url = "";
			if (HttpUtils.isSmallImage(context)) {
				big_url = talkEvent.getThumb_url_s();
			} else {
				big_url = talkEvent.getThumb_url_b();
			}
			Intent intent = new Intent(context, BaoBaImageShow.class);
			// tag_1 is set by setImageEvent only when width is positive. Otherwise small_url is
			// passed as null.
			String small_url = (String) v.getTag(R.id.tag_1);
			intent.putExtra("small_url", small_url);
			intent.putExtra("big_url", big_url);

			intent.putExtra("width", talkEvent.getWidth());
			intent.putExtra("height", talkEvent.getHeight());

			context.startActivity(intent);
		}
	};
}
