/*
 * Shows the user's Sina Weibo friends, fetched from the server in pages, and lets the user follow
 * or invite them. InviteSinaTask posts a "weibo" friend request with the since_id cursor. It turns
 * the reply into a flat list of maps that InviteSinaAdapter renders: "title" rows for section
 * headers, "inside" rows for friends already in the app, and "outside" rows for the others.
 * Pull-to-refresh resets the cursor and rebuilds the list, and load-more appends outside users.
 * Tapping an inside row opens that user's page, an outside row opens InviteSubmit, and a row's add
 * button runs AddFansTask to toggle following.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.InviteSinaAdapter;
import com.zalrano.paopaoshow.beans.InviteSinaRequest;
import com.zalrano.paopaoshow.beans.InviteSinaResponse;
import com.zalrano.paopaoshow.beans.ThirdUser;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFollowRequest;
import com.zalrano.paopaoshow.beans.UserFollowResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteSina extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	InviteSinaTask inviteSinaTask;
	AddFansTask addFansTask;
	Context context;

	InviteSinaAdapter adapter;
	/**
	 * Each row is a map with exactly one key: "title", "inside" or "outside". The adapter holds
	 * this same list, so changes here need notifyDataSetChanged.
	 */
	List<HashMap<String, Object>> list;
	String nickName;
	PullDownView pullDownView;
	ImageView third_add_btn;
	public final static String TAG = "InviteSina";
	/**
	 * Paging cursor for the outside group: "0" asks for the first page, and each successful reply
	 * with a since_id moves it on.
	 */
	private String since_id = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_sina);
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new InviteSinaAdapter(this, list);
		adapter.inviteSina = this;
		context = this;
		View[] views = UIUtil.getHeadButtons(this,
				getString(R.string.add_from_sina),
				false, true, false, false);
		
		ImageView leftButton = (ImageView) views[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);
		
		((TextView)findViewById(R.id.title)).setMaxWidth(280);
		
		pullDownView = (PullDownView) findViewById(R.id.list_pulldown_view);
		pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				reqUser(true);
			}
			@Override
			public void onLoadMore() {
				reqUser(false);
			}
		});
		
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);

		// Loads the first page directly, without going through the PullDownView.
		reqUser(true);

	}

	private void reqUser(boolean isRefresh) {
		if (inviteSinaTask != null) {
			// A cancelled task of the other kind would leave its indicator running.
			if (inviteSinaTask.cancel(true) && inviteSinaTask.isRefresh != isRefresh) {
				if (inviteSinaTask.isRefresh) {
					pullDownView.onRefreshComplete();
				} else {
					pullDownView.onLoadMoreComplete();
				}
			}
		}
		inviteSinaTask = new InviteSinaTask(isRefresh);
		inviteSinaTask.execute(nickName);

	}
	
	private void reqAddRemoveFans() {
		// Only a task started from the same button is cancelled. Taps on different rows run their
		// tasks side by side, and each task updates its own button.
		if (addFansTask != null && addFansTask.button == third_add_btn) {
			addFansTask.cancel(true);
		}
		addFansTask = new AddFansTask();
		addFansTask.execute(nickName);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.third_add_btn:
			// The tapped button is kept because AddFansTask reads the User from its tag and
			// updates its image. Each AddFansTask keeps the button it was started with; a second
			// tap on the same button before completion replaces its task.
			third_add_btn=(ImageView) v;
			reqAddRemoveFans();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Title rows have neither an "inside" nor an "outside" key, so tapping them does nothing.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		if (item != null) {
			Log.e(TAG, item.toString());
		}
		if (item.get("inside") != null) {
			ThirdUser thirduser = (ThirdUser) item.get("inside");
			User user=thirduser.getUser();
			UIUtil.startToOtherMainPage(this, user, null, null);
		} else if (item.get("outside") != null) {
			// The outside friend's nickname, the type "weibo" and the id are passed to
			// InviteSubmit, which is started with request code 0 so its result reaches
			// onActivityResult.
			Intent intent = new Intent(InviteSina.this,InviteSubmit.class);
			ThirdUser thirduser = (ThirdUser) item.get("outside");
			intent.putExtra("nickname", thirduser.getNickname());
			intent.putExtra("type", "weibo");
			intent.putExtra("id", thirduser.getId());
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "requestCode:" + requestCode + "\n" + "resultCode:"
				+ resultCode + "\n");
		// Results are only logged: code 1 logs any json_data extra, and code 2 and all other codes
		// do nothing more.
		if (resultCode == 2) {
		} else if (resultCode == 1) {
			if (data != null) {
				if (data.getStringExtra("json_data") != null) {
					Log.e(TAG,
							"get: "
									+ data.getStringExtra("json_data"));
				}
			}
		}
	}

	/**
	 * Runs the request for one page. isRefresh decides whether the cursor is reset, which
	 * indicator is stopped and whether the list is rebuilt. reqUser also reads isRefresh to stop
	 * the indicator of a task it cancels.
	 */
	class InviteSinaTask extends AsyncTask<String, Void, String> {

		boolean isRefresh;

		public InviteSinaTask(Boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected String doInBackground(String... params) {
			InviteSinaRequest request = new InviteSinaRequest();
			request.getData().setType("weibo");
			// since_id is written on the background thread and updated again in onPostExecute.
			// Refresh resets it so the server returns the first page.
			if(isRefresh){
				since_id="0";
			}
			request.getData().setSince_id(since_id);
			List<NameValuePair> list=HttpUtils.getNVlist();
			// The request bean is sent as JSON in a single "json" form field, appended to the list
			// from HttpUtils.getNVlist.
			list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(request)));
			return HttpUtils.ExecuteHttpPost(null,
					list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, result);
			// The matching indicator is stopped before the result is checked, so it also stops
			// when the request failed and result is null.
			if(isRefresh){
				pullDownView.onRefreshComplete();
			}else{
				pullDownView.onLoadMoreComplete();
			}
			if (result != null) {
				InviteSinaResponse response = JsonUtls.JsonToObject(result,
						InviteSinaResponse.class);
				// rsp "1" marks success. Otherwise any non-empty server message is shown.
				if ("1".equals(response.getRsp())) {
					if(isRefresh){
						// Refresh replaces the whole list. The toast appears only when both the
						// inside and the outside group are null or empty.
						list.clear();
						if ((response.getData().getInside().getList() == null || response
								.getData().getInside().getList().size() < 1) && (response
								.getData().getOutside().getList() == null || response
								.getData().getOutside().getList().size() < 1)) {
							MApplication
									.getInstance()
									.showMsg(
											getString(R.string.no_sina_friends),
											Toast.LENGTH_LONG);
						}
					}
					
					// Inside users are taken only on refresh, since paging follows the outside group.
					if (isRefresh && response.getData().getInside().getList() != null
							&& response.getData().getInside().getList().size() > 0) {
						// Section headers are added only on refresh. Load-more pages append outside
						// users under the existing headers.
						if(isRefresh){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", getString(R.string.friend_in_pao));
							list.add(map);
						}
						
						List<ThirdUser> temp = response.getData().getInside().getList();
						for (int k = 0; k < temp.size(); k++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("inside", temp.get(k));
							list.add(map);
						}
					}
					// Outside users are appended on every page. For example, a refresh with 2
					// inside and 3 outside friends gives 7 rows: a header, 2 inside rows, a header
					// and 3 outside rows.
					if (response.getData().getOutside().getList() != null
							&& response.getData().getOutside().getList().size() > 0) {
						if(isRefresh){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.invite_sina_each_fans));
							list.add(map);
						}
						
						List<ThirdUser> temp = response.getData().getOutside().getList();
						for (int k = 0; k < temp.size(); k++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("outside", temp.get(k));
							list.add(map);
						}
					}
					adapter.notifyDataSetChanged();
					
					// A null since_id keeps the previous cursor.
					if(response.getData().getOutside().getSince_id()!=null){
						since_id=response.getData().getOutside().getSince_id();
					}
					
					
					// Whether load-more stays available depends only on the outside group's
					// havenextpage flag.
					if(response.getData().getOutside().isHavenextpage()){
						pullDownView.setHasMore(true);
					}else{
						pullDownView.setHasMore(false);
					}

				} else {
					if(response.getMessage()!=null&&response.getMessage().length()>0){
						MApplication.getInstance().showMsg(response.getMessage());
					}
				}
			}
		}
	}
	
	
	class AddFansTask extends AsyncTask<String, Void, String> {

		/**
		 * Takes the most recently tapped button when the task is created, so a later tap on
		 * another row does not redirect this task's result.
		 */
		ImageView button = third_add_btn;

		public AddFansTask() {
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			// The button's tag holds the row's User. A follow value of "0" (not following) sends
			// cancel "0" to follow, and any other value sends cancel "1" to unfollow.
			User user=(User) button.getTag();
			String s="";
			
			if(user.getFollow().equals("0")){
				s="0";
			}else{
				s="1";
			}
			UserFollowRequest request=new UserFollowRequest();
			request.getData().setFollowee_id(""+user.getId());
			request.getData().setCancel(s);
			List<NameValuePair> list=HttpUtils.getNVlist();
			list.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(request)));
			return HttpUtils.ExecuteHttpPost(null,
					list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result != null) {
				UserFollowResponse response = JsonUtls.JsonToObject(result, UserFollowResponse.class);
				if ("1".equals(response.getRsp())) {
					// The local follow flag is flipped only after the server reports success.
					// After following, the icon is mutual when followed is not "0" and
					// cancel_follow otherwise. After unfollowing, it goes back to add.
					User user=(User) button.getTag();
					MApplication.getInstance().showMsg(
							response.getData().getMessage());
					if(user.getFollow().equals("0")){//isFollow=0:没有关注
						user.setFollow("1");
						if(user.getFollowed().equals("0")){
							button.setImageResource(R.drawable.cancel_follow);
						}else{
							button.setImageResource(R.drawable.mutual);
						}
					}else{//isFollow=1:関注中
						user.setFollow("0");
						button.setImageResource(R.drawable.add);
					}
					
				} else {
					if(response.getMessage()!=null&&response.getMessage().length()>0){
						MApplication.getInstance().showMsg(response.getMessage());
					}
				}
			}
		}
	}
	
	

}
