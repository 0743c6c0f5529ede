/*
 * Shows the user's comment messages in a pull-to-refresh list and opens an action menu chosen by
 * the message type when one is tapped. ExecuteTask fetches a page in the background. A refresh
 * uses cursor "0" and replaces the list, while load-more uses the since_id kept from the previous
 * successful reply and appends. A successful reply also clears the new-comment flag and broadcasts
 * REMOVE_COMMENT_REMIND. Only one task is kept at a time; starting a new one cancels the old one.
 * The list field is the adapter's own backing list, so every change is made to it in place and
 * followed by an adapter notify.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.CommentPost;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.activity.IssueBaoba;
import com.zalrano.paopaoshow.activity.IssueMood;
import com.zalrano.paopaoshow.activity.PhotoDetails;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.activity.PostFloor;
import com.zalrano.paopaoshow.adapter.CommentAdapter;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodResponse;
import com.zalrano.paopaoshow.beans.PostThreadResponse;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener ,RefreshOnAgainClick{
	private static final String TAG = "MessageFragment";

	View view;

	Activity activity;

	PullDownView downView;

	CommentAdapter messageAdapter;

	TextView receive_remind;
	ListView message_list;

	ExecuteTask executeTask;

	/**
	 * Given to CommentAdapter when the view is built and only ever changed in place, so the
	 * adapter always sees the current items.
	 */
	List<PhotoGoodCommentItem> list;
	private String num = "20";
	/**
	 * Cursor for the next load-more. It stays "0" until the first successful reply, then takes the
	 * since_id that reply carries.
	 */
	private String since_id = "0";
	
	String type = "comment";
	/**
	 * Item tapped most recently. The menu listeners read it when an option is picked, so
	 * onItemClick must set it before showing a menu.
	 */
	PhotoGoodCommentItem photoGoodCommentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		list = new ArrayList<PhotoGoodCommentItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same cached-view pattern as the other fragments: build once, then detach from any old
		// parent before returning.
		if (view == null) {
			view = inflater.inflate(R.layout.message_fragment, null);
			Log.i(TAG, getClass().getName() + " onCreateView");

			message_list = (ListView) view.findViewById(R.id.message_list);
			message_list.setOnItemClickListener(this);
			messageAdapter = new CommentAdapter(list, activity);
			message_list.setAdapter(messageAdapter);
			messageAdapter.notifyDataSetInvalidated();

			receive_remind = (TextView) view.findViewById(R.id.receive_remind);
				
			downView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
			downView.setRefreshListioner(new PullDownView.OnRefreshListioner() {

				@Override
				public void onRefresh() {
					executeTask(true);
				}

				@Override
				public void onLoadMore() {
					executeTask(false);
				}
			});
			// Text the pull view shows when onPostExecute switches it to its empty state.
			downView.setEmptyHeaderViewText(activity.getString(R.string.no_comment));
			// The first load starts 200 ms after the view is built, by scrolling to the top and
			// asking the pull view to refresh.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					message_list.setSelection(0);
					downView.onRefresh();
				}
			}, 200);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		Log.i(TAG, "------------------------------------");
		// Runs on every onCreateView, so MainFragment always points at this instance; its
		// refreshAnginClick call reloads through externalRefresh.
		MainFragment.setRefreshOnAgainClick(this);
		return view;
	}
	/**
	 * AsyncTask.cancel(true) keeps onPostExecute from running, so the cancelled task never closes
	 * its own indicator. If its kind differs from the new one, that indicator is closed here. For
	 * example, when a load-more is in flight and the user pulls to refresh, the footer is
	 * completed at once. If the kinds match, the new task's completion closes the shared
	 * indicator.
	 */
	private void executeTask(boolean isrefresh) {
		if(executeTask!=null){
			executeTask.cancel(true);
			if (executeTask.isRefresh != isrefresh) {
				if (executeTask.isRefresh) {
					downView.onRefreshComplete();
				} else {
					downView.onLoadMoreComplete();
				}
			}
			executeTask = null;
		}
		executeTask = new ExecuteTask(isrefresh);
		// doInBackground picks its cursor from isRefresh and the since_id field, not from these
		// params.
		executeTask.execute(num, since_id,type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			cleanComment();
			break;
		default:
			break;
		}

	}

	/**
	 * After the user confirms, the local list is emptied and the server is asked to clear "reply"
	 * messages. Cancel only dismisses the dialog.
	 */
	public void cleanComment() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.delete_all_comment));
		builder.setPositiveButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.clear();
						messageAdapter.notifyDataSetInvalidated();
						Api.messageClean("reply");
					}
				});
		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		photoGoodCommentItem = (PhotoGoodCommentItem) parent.getAdapter()
				.getItem(position);
		String type = photoGoodCommentItem.getType();

		// Type "1" messages concern a photo. The owner of the photo gets msg_menu (reply, view
		// photo, delete); anyone else gets msg_menu2 (reply, delete). Types other than "1", "3"
		// and "5" open no menu.
		if (type.equals("1")) { 
			User my = MApplication.getInstance().getMyUser();
			if (photoGoodCommentItem.getPhoto().getUser().getId() == my.getId()) { 
				UIUtil.getItemDialog(
						activity,
						null,
						activity.getResources().getStringArray(
								R.array.msg_menu), itemClickListener).show();
			} else { 
				UIUtil.getItemDialog(
						activity,
						null,
						activity.getResources().getStringArray(
								R.array.msg_menu2), itemClickListener2).show();
			}

		} else
		if (type.equals("3")) { 
			UIUtil.getItemDialog(
					activity,
					null,
					activity.getResources().getStringArray(
							R.array.msg_menu3), itemClickListener3).show();
		} else 
		if (type.equals("5")) { 
			UIUtil.getItemDialog(
					activity,
					null,
					activity.getResources().getStringArray(
							R.array.msg_menu5),	itemClickListener5).show();
		}
	}

	/**
	 * Indices follow the msg_menu order. Delete calls the server and then drops the item from the
	 * local list without waiting for a result.
	 */
	DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: 
				Intent intent = new Intent(activity, CommentPost.class);
				intent.putExtra("photoGoodCommentItem", photoGoodCommentItem);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			case 1: 
				intent = new Intent(activity, PhotoDetails.class);
				intent.putExtra(PhotoDetails.HPOTO_KEY, photoGoodCommentItem.getPhoto());
				UIUtil.startActivityForAnim(activity, intent);
				break;
			case 2: 
				Api.messageDelete(photoGoodCommentItem.getId());
				list.remove(photoGoodCommentItem);
				messageAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	DialogInterface.OnClickListener itemClickListener2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: 
				Intent intent = new Intent(activity, CommentPost.class);
				intent.putExtra("photoGoodCommentItem", photoGoodCommentItem);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			case 1: 
				Api.messageDelete(photoGoodCommentItem.getId());
				list.remove(photoGoodCommentItem);
				messageAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Menu for type "3" (post) messages. Option 0 replies to the post: it parses reply_post_id
	 * into a PostThreadItem carrying the commenter and opens IssueBaoba in reply mode. Option 1
	 * opens PostFloor at post_id, scrolled to post_order. Option 2 opens PostDetails for
	 * thread_id. Option 3 deletes. Integer.valueOf throws NumberFormatException if any of these
	 * ids is not numeric.
	 */
	DialogInterface.OnClickListener itemClickListener3 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			switch (which) {
			case 0: {
					PostThreadResponse.PostThreadItem postThreadItem = new PostThreadResponse.PostThreadItem();
					int i = Integer.valueOf(photoGoodCommentItem.getReply_post_id());
					postThreadItem.setId(i);
					postThreadItem.setUser(photoGoodCommentItem.getUser());
					intent = new Intent(activity, IssueBaoba.class);
					intent.putExtra("issue_flag",IssueBaoba.REAPLY_BAOBA_FLAG);
					intent.putExtra("postThreadItem", postThreadItem);
					UIUtil.startActivityForAnim(activity, intent);
				}
				break;
			case 1: {
					PostThreadResponse.PostThreadItem postThreadItem = new PostThreadResponse.PostThreadItem();
					int i = Integer.valueOf(photoGoodCommentItem.getPost_id());
					postThreadItem.setId(i);
					intent = new Intent(activity, PostFloor.class);
					intent.putExtra("postThreadItem", postThreadItem);
					i = Integer.valueOf(photoGoodCommentItem.getPost_order());
					intent.putExtra("position", i);
					UIUtil.startActivityForAnim(activity, intent);
				}
				break;
			case 2: {
					intent = new Intent(activity, PostDetails.class);
					PostTimeLineResponse.PostTimeItem postTimeItem = new PostTimeLineResponse.PostTimeItem();
					postTimeItem.setId(photoGoodCommentItem.getThread_id());

					Log.i(TAG, postTimeItem.getId() + " "
							+ postTimeItem.getTitle());
					intent.putExtra("postTimeItem", postTimeItem);
					UIUtil.startActivityForAnim(activity, intent);
				}
				break;
			case 3: 
				Api.messageDelete(photoGoodCommentItem.getId());
				list.remove(photoGoodCommentItem);
				messageAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	
	/**
	 * Menu for type "5" (talk) messages. Option 0 comments on the talk given by reply_talk_id,
	 * option 1 opens its details by the numeric thread_id, and option 2 deletes the message.
	 */
	DialogInterface.OnClickListener itemClickListener5 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			switch (which) {
			case 0: { 
					Log.i(TAG, photoGoodCommentItem.getReply_talk_id());
					intent = new Intent(activity, IssueMood.class);
					intent.putExtra("talk_id",photoGoodCommentItem.getReply_talk_id());
					intent.putExtra("issue_flag",IssueMood.COMMENT_DYNAMIC_FLAG);
					UIUtil.startActivityForAnim(activity, intent);
				}
				break;
			case 1: { 
					int talk_id = Integer.valueOf(photoGoodCommentItem.getThread_id());
					intent = new Intent(activity, DynamicDetails.class);
					intent.putExtra("talk_id",talk_id);
					UIUtil.startActivityForAnim(activity, intent);
				}
				break;
			case 2: 
				Api.messageDelete(photoGoodCommentItem.getId());
				list.remove(photoGoodCommentItem);
				messageAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Background page fetch. A task with isRefresh true reloads from the start; one with false
	 * continues from since_id.
	 */
	class ExecuteTask extends AsyncTask<String, Void, String> {
		boolean isRefresh;

		public ExecuteTask(boolean isRefresh) {
			this.isRefresh = isRefresh;

		}

		@Override
		protected void onPreExecute() {
			if (isRefresh) {
				downView.moveToTop();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// A refresh always starts from "0". A load-more after a reply whose since_id was, say,
			// 40 sends "40".
			String cursor = isRefresh ? "0" : since_id;
			return Api.messageCommentListRequest(cursor);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				PhotoGoodResponse photoCommentlistResponse = JsonUtls
						.JsonToObject(result, PhotoGoodResponse.class);
				if (photoCommentlistResponse != null
						&& "1".equals(photoCommentlistResponse.getRsp())) {
					// Receiving the list counts as reading the comments, so the stored new-comment
					// flag is cleared and a broadcast lets other screens hide their reminder.
					ApplicationSettings.setHasNewComment(false);
					Intent intent = new Intent();
					intent.setAction(Constants.REMOVE_COMMENT_REMIND);
					activity.sendBroadcast(intent);

					since_id = String.valueOf(photoCommentlistResponse.getData().getSince_id());
					if (isRefresh) {
						list.clear();
					}
					list.addAll(photoCommentlistResponse.getData().getList());
					// A refresh replaces all rows and invalidates the adapter; an append only
					// reports changed data.
					if(isRefresh){
						messageAdapter.notifyDataSetInvalidated();
					}else{
						messageAdapter.notifyDataSetChanged();
					}
					

					if (photoCommentlistResponse.getData().isHavenextpage()) {
						downView.setHasMore(true);
					} else {
						downView.setHasMore(false);
					}
					Log.i(TAG, "photoCommentlistResponse.getData().getNew_count():"+photoCommentlistResponse.getData().getNew_count());
					// When new_count is above zero, for example 3, the receive_comment text is
					// formatted with 3 and shown on receive_remind with an animation.
					if (photoCommentlistResponse.getData().getNew_count() > 0) {

						String text = String.format(
								activity.getString(R.string.receive_comment),
								photoCommentlistResponse.getData().getNew_count());

						receive_remind.setText(text);
						
						UIUtil.showInfodAnim(activity, receive_remind);
					}
				}
			}

			// The empty state is chosen even when the request failed, so a failed first load with
			// no items still shows the no_comment header.
			if(list == null || list.size() == 0){
				downView.setUseempty(true);
				downView.setShowFootDividers(false);
			}else{
				downView.setUseempty(false);
				downView.setShowFootDividers(true);
			}
			
			// The indicator of this task's kind is closed whether or not the reply succeeded.
			if (isRefresh) {
				downView.onRefreshComplete();
			} else {
				downView.onLoadMoreComplete();
			}
		}

	}

	/**
	 * Work is posted to the UI thread so callers on any thread can trigger a reload; it scrolls to
	 * the top and asks the pull view to refresh.
	 */
	public void externalRefresh() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				messageAdapter.notifyDataSetInvalidated();
				downView.moveToTop();
				message_list.setSelection(0);
				downView.onRefresh();
			}
		});
	}

	@Override
	public void refreshAnginClick() {
		externalRefresh();
	}

}
