/*
 * Lets the user search third-party accounts by keyword and pick one to invite. Submitting a
 * non-blank keyword in the search box starts a fresh search, and the PullDownView's pull-down and
 * load-more callbacks rerun the stored keyword as a refresh or a next page. Each search runs in
 * SearchUserTask, which posts the keyword and since_id as JSON. Its onPostExecute wraps each
 * returned ThirdUser in a map under "outside", adds the maps to the list shared with the adapter,
 * and keeps the server's since_id for the next page. Tapping a row opens InviteSubmit with that
 * user's nickname and id and the type "weibo".
 */
package com.zalrano.paopaoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.zalrano.paopaoshow.beans.SearchSinaRequest;
import com.zalrano.paopaoshow.beans.SearchSinaResponse;
import com.zalrano.paopaoshow.beans.ThirdUser;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 招朋驱友---邀请新浪微博好友。
 */
public class SearchSina extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/** 日志标签*/
	public static final String TAG="SearchSina";
	
	/** 好友列表适配器*/
	InviteSinaAdapter adapter;
	/** 拉下刷新组件*/
	PullDownView pullDownView;
	/** sinceId的值*/
	private String since_id = "0";
	/** 线程*/
	SearchUserTask searchUserTask;
	/** 关键字*/
	String key;
	/** 列表*/
	List<HashMap<String, Object>> list;
	/*
	 * (non-Javadoc)
	 * @see com.zalrano.paopaoshow.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_sina);
		// The adapter is given this same list instance, and later code clears it and adds to it in
		// place before calling notifyDataSetChanged, so the field must not be pointed at a new
		// list.
		list=new ArrayList<HashMap<String,Object>>();
		adapter = new InviteSinaAdapter(SearchSina.this, list);
		// views[0] is the header's left button; its clicks reach onClick, which goes back.
		View[] views =UIUtil.getHeadButtons(SearchSina.this, getString(R.string.search_from_sina), false, true, false, false);
		ImageView leftButton=(ImageView)views[0];
		leftButton.setOnClickListener(this);
		
		//关键字文字最长长度
		TextView title=((TextView) findViewById(R.id.title));
		// setMaxWidth takes pixels, so the cap is 280 pixels whatever the screen density.
		title.setMaxWidth(280);
		
		pullDownView=((PullDownView) findViewById(R.id.list_pulldown_view));
		pullDownView.onRefreshComplete();
		// Both callbacks search with whatever keyword the editor listener last stored in key.
		pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				// 下拉进入这里
				searchUser(true);
			}
			
			@Override
			public void onLoadMore() {
				// 加载更多进入这里
				searchUser(false);
			}
		});
		ListView listView = ((ListView) findViewById(R.id.listview));
		listView.setOnItemClickListener(this);
	    listView.setAdapter(adapter);
	    
	    
	    
	    final EditText etSearchUser=(EditText) findViewById(R.id.search_search_sina);
	    etSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// key is overwritten before the blank check, so a blank submit starts no search
				// now, but later pulls will search with the blank text.
				key = v.getText().toString();
				if (key != null&&!key.trim().equals("")) {
					// Hides the soft keyboard so the results list is not covered.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				    
					// A new keyword always goes in as a refresh, so since_id goes back to "0" and
					// the old rows are replaced.
					searchUser(true);
					pullDownView.moveToTop();
				}
				
				// Returning true consumes every editor action, blank input included, so the
				// default action handling never runs.
				return true;
			}
		});
	}
	/**
	 * 搜索用户
	 * @param isRefresh本次操作是刷新还是加载更多
	 */
	private void searchUser(boolean isRefresh) {
		// cancel(true) stops AsyncTask from calling the old task's onPostExecute, so a slower
		// earlier search cannot add its rows after a newer one.
		if (null!=searchUserTask) {
			searchUserTask.cancel(true);
		}
		searchUserTask = new SearchUserTask(isRefresh);
		// The keyword reaches doInBackground as params[0].
		searchUserTask.execute(key);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Rows are the HashMaps built in onPostExecute, and the ThirdUser is stored under
		// "outside".
		HashMap<String, Object> map = (HashMap) arg0.getAdapter().getItem(arg2);
		if (null != map) {
			Log.e(TAG, map.toString());
		}
		if (map.get("outside")!=null) {
			Intent intent = new Intent(SearchSina.this, InviteSubmit.class);
			ThirdUser thirduser = (ThirdUser) map.get("outside");
			intent.putExtra("nickname", thirduser.getNickname());
			intent.putExtra("type", "weibo");
			intent.putExtra("id", thirduser.getId());
			// Request code 0; the result only reaches onActivityResult, which logs it.
			startActivityForResult(intent, 0);
			
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	
	}
	/*
	 * (non-Javadoc)
	 * @see com.zalrano.paopaoshow.BaseActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "requestCode:"+requestCode+"\n"+"resultCode:"+resultCode+"\n");
		// A result code of 1 with a "json_data" extra is only logged; the list is left unchanged.
		if (resultCode == 1 && null!=data && data.getStringExtra("json_data") != null) {
			Log.e(TAG, "get: "+data.getStringExtra("json_data"));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zalrano.paopaoshow.BaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/** 搜索并解析*/
	class SearchUserTask extends AsyncTask<String, Void, String> {
		/**是刷新还是加载更多*/
		boolean isRefresh;
		/**是刷新还是加载更多*/
		public SearchUserTask(Boolean isRefresh){
			// This one flag decides two things: whether since_id is reset before the request, and
			// whether the results replace the list or are appended to it.
			this.isRefresh=isRefresh;
		}
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			SearchSinaRequest request = new SearchSinaRequest();
			// 设置searchinfo信息
			request.getData().setKeyword(params[0]);
			// since_id is an activity field. It is written here on the background thread and again
			// in onPostExecute on the UI thread.
			if (isRefresh) {
				since_id="0";
			}
			// 设置sinceid
			request.getData().setSince_id(since_id);
			// 设置post内容
			List<NameValuePair> list = HttpUtils.getNVlist();
			// The whole request bean goes out as one "json" form field, added to the pairs that
			// getNVlist returns.
			list.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(request)));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, result);
			// The spinner that matches the action is stopped before any parsing, so it also stops
			// when the result is null or rsp is not "1".
			if (isRefresh) {
				pullDownView.onRefreshComplete();
			}else{
				pullDownView.onLoadMoreComplete();
			}

			// TODO 网络错误的提示。
			if (result != null) {
				SearchSinaResponse searchResponse = JsonUtls.JsonToObject(
						result, SearchSinaResponse.class);
				// 判断请求成功与否
				if ("1".equals(searchResponse.getRsp())) {
					if (isRefresh) {
						// A refresh clears the list and a load-more appends to it. For example, a
						// refresh returning 20 users followed by a load-more returning 20 shows 40
						// rows.
						list.clear();
						// 判断返回的列表是否为空
						if (searchResponse.getData().getList() == null
								|| searchResponse.getData().getList().size() < 1 ) {
							// The "no results" toast shows only for an empty refresh; an empty
							// load-more adds nothing and says nothing.
							MApplication.getInstance().showMsg(
									getString(R.string.serach_no),
									Toast.LENGTH_LONG);
						}

					}
					// 将列表包装成适配器使用的map
					List<ThirdUser> temp = searchResponse.getData().getList(); 
                    if (temp != null) {
                    for(int k=0;k<temp.size();k++){
                    	HashMap<String, Object> map=new HashMap<String, Object>();
                    	map.put("outside", temp.get(k));
                    	list.add(map);
                    }
                    }
					// 刷新
					adapter.notifyDataSetChanged();
					// The server's since_id is what the next load-more sends; a refresh ignores it
					// and sends "0".
					since_id=searchResponse.getData().getSince_id();
					// The server's havenextpage flag decides whether the pull view keeps offering
					// load-more.
					if (searchResponse.getData().isHavenextpage()) {
						pullDownView.setHasMore(true);
					}else{
						pullDownView.setHasMore(false);
					}
				}
			}

		}
	}
}
