/*
 * Shows the signed-in user's uploaded photos in a grid, loads them from the server a page at a
 * time, and lets the user select and delete them. onCreate builds the album request and starts the
 * first fetch. Each "londing_more" broadcast then fetches the next page, using the since_id cursor
 * saved from the last successful response. The right header button switches selection mode on and
 * off. In that mode each grid tap records its position and photo id in tempMap, which delete hands
 * to a background task. When the server reports success, the selected photos are removed from
 * albumList, the list the adapter was built with.
 */
package com.zalrano.paopaoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.MyUpLoadPhotoAdapter;
import com.zalrano.paopaoshow.beans.PhotoDeleteRequest;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.beans.UserAlbumRequest;
import com.zalrano.paopaoshow.beans.UserAlbumResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUpLoadPhoto extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "MyUpLoadPhoto";

	/**
	 * When false, a tap opens the photo detail screen. When true, a tap toggles that photo's
	 * selection instead.
	 */
	private boolean isSelectedMode = false;

	GridView gridView;

	MyUpLoadPhotoAdapter myUpLoadPhotoAdapter;

	private List<Photo> albumList;

	private UserAlbumRequest userAlbumRequest;

	LoadMoreReciver loadMoreReciverl;

	private LinearLayout bottom_bar;

	/**
	 * Keys are grid positions, which index into albumList. Values are the matching photo ids as
	 * strings, which are what get sent for deletion.
	 */
	Map<Integer, String> tempMap = new HashMap<Integer, String>();

	/**
	 * Paging cursor. It is 0 for the first page and is replaced by the since_id returned with each
	 * successful response.
	 */
	private int since_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_upload_photo);
		View[] btns = UIUtil.getHeadButtons(this, getString(R.string.uploaded),
				false, true, true, false);
		ImageView leftbtn = (ImageView) btns[0];
		leftbtn.setBackgroundResource(R.drawable.back);
		ImageView rightbtn = (ImageView) btns[1];
		rightbtn.setBackgroundResource(R.drawable.delete);
		findViewById(R.id.delete).setOnClickListener(this);

		albumList = new ArrayList<Photo>();
		bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		leftbtn.setOnClickListener(this);
		rightbtn.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridview);
		userAlbumRequest = new UserAlbumRequest();
		gridView.setOnItemClickListener(itemClickListener);

		// Asks for pages of 20 photos belonging to the signed-in user. The cursor set here is set
		// again in doInBackground before every request.
		userAlbumRequest.getData().setNum("20");
		userAlbumRequest.getData().setSince_id(since_id);
		userAlbumRequest.getData().setUser_id(
				String.valueOf(MApplication.getInstance().getMyUser().getId()));

		// Passing false appends to albumList, which is still empty at this point.
		executeObtainUserAlbum(false);

		loadMoreReciverl = new LoadMoreReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("londing_more");
		// The action string must match the one the sender broadcasts. The receiver is unregistered
		// in onDestroy.
		registerReceiver(loadMoreReciverl, filter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			rightButtonClick(v);
			break;
		case R.id.delete:
			delete(v);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadMoreReciverl != null) {
			try {
				// Catching the exception keeps onDestroy from crashing if unregistering the
				// receiver fails.
				unregisterReceiver(loadMoreReciverl);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void delete(View v) {
		if (!tempMap.isEmpty()) {
			// A copy is passed so that taps made while the request runs don't change the set of
			// ids being sent.
			new DeletePhoto(v).execute(new HashMap<Integer, String>(tempMap));
		} else {
			MApplication.getInstance().showMsg(getString(R.string.un_selected));
		}
	}

	private void rightButtonClick(View v) {
		// Changing mode in either direction drops the current selection. Leaving the mode also
		// clears the highlights in the adapter.
		tempMap.clear();
		if (isSelectedMode) {
			((ImageButton) v).setBackgroundResource(R.drawable.delete);
			bottom_bar.setVisibility(View.GONE);
			if (myUpLoadPhotoAdapter != null) {
				myUpLoadPhotoAdapter.unSelectedAll();
			}
		} else {
			((ImageButton) v).setBackgroundResource(R.drawable.ok);
			bottom_bar.setVisibility(View.VISIBLE);
		}
		isSelectedMode = !isSelectedMode;

	}
	
	ObtainUserAlbum obtainUserAlbum;

	/**
	 * Cancels any fetch still running, so only the newest task reaches onPostExecute and appends a
	 * page. A cancelled AsyncTask's result goes to onCancelled, not onPostExecute.
	 */
	private void executeObtainUserAlbum(boolean isRefresh) {
		if(obtainUserAlbum!=null){
			obtainUserAlbum.cancel(true);
			obtainUserAlbum=null;
		}
		obtainUserAlbum=new ObtainUserAlbum(isRefresh);
		obtainUserAlbum.execute();
	}

	private class DeletePhoto extends AsyncTask<Map<Integer, String>, Void, String> {

		View view;
		List<Photo> tempList;

		public DeletePhoto(View view) {
			this.view = view;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			view.setClickable(false);
			// Photos are collected first and removed together once the server confirms. Removing
			// them one by one would shift the positions. For example, with positions 2 and 5
			// selected, removing index 2 first would move the photo at 5 to index 4.
			Iterator<Integer> iterator = tempMap.keySet().iterator();
			tempList = new ArrayList<Photo>();
			while (iterator.hasNext()) {
				Integer key = iterator.next();
				tempList.add(albumList.get(key));
			}
		}

		@Override
		protected String doInBackground(Map<Integer, String>... params) {
			PhotoDeleteRequest deleteRequest = new PhotoDeleteRequest();

			// Only the photo ids go to the server. The positions are used locally, in
			// onPreExecute, to find the Photo objects to remove.
			Collection<String> arr = params[0].values();

			deleteRequest.getData().setPhoto_ids(arr.toArray(new String[0]));
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(deleteRequest)));
			Log.i(TAG, JsonUtls.BeanToJson(deleteRequest));
			return HttpUtils.ExecuteHttpPost(null, list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			view.setClickable(true);
			if (result != null) {
				Log.i(TAG, result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The message is shown whenever "rsp" is present. The local list is changed
					// only when rsp is "1".
					if (jsonObject.has("rsp")) {
						if ("1".equals(jsonObject.getString("rsp"))) {
							albumList.removeAll(tempList);
							myUpLoadPhotoAdapter.notifyDataSetChanged();
							tempMap.clear();
							myUpLoadPhotoAdapter.unSelectedAll();
						}
						String msg = jsonObject.getJSONObject("data")
								.getString("message");
						MApplication.getInstance().showMsg(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class ObtainUserAlbum extends
			AsyncTask<Void, Void, UserAlbumResponse> {
		
		private boolean isRefresh;

		public ObtainUserAlbum(boolean isRefresh) {
			this.isRefresh=isRefresh;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserAlbumResponse doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if(isRefresh){
				// A refresh restarts paging from the first page. It does this by resetting the
				// shared cursor before the request is built.
				since_id=0;
			}
			userAlbumRequest.getData().setSince_id(since_id);
			list.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(userAlbumRequest)));
			String json = HttpUtils.ExecuteHttpPost(null, list);
			return JsonUtls.JsonToObject(json, UserAlbumResponse.class);
		}

		@Override
		protected void onPostExecute(UserAlbumResponse result) {
			super.onPostExecute(result);
			// A null result or an rsp of "0" leaves the grid unchanged.
			if (result != null && !"0".equals(result.getRsp())) {
				// The adapter is created on the first successful response and bound to albumList.
				// Later pages only change the list and notify the adapter.
				if (myUpLoadPhotoAdapter == null) {
					myUpLoadPhotoAdapter = new MyUpLoadPhotoAdapter(albumList,
							MyUpLoadPhoto.this);
					gridView.setAdapter(myUpLoadPhotoAdapter);
				}
				
				// On refresh the old photos are cleared first, so the fresh first page replaces
				// them instead of being added after them.
				if(isRefresh){
					albumList.clear();
					myUpLoadPhotoAdapter.notifyDataSetChanged();
				}
				
				// For example, the first request sends since_id 0. If the response returns 57, the
				// next load-more request sends 57.
				since_id = result.getData().getSince_id();
				albumList.addAll(Arrays.asList(result.getData().getList()));
				// hasMore tells the adapter whether the server reports another page.
				if (result.getData().isHavenextpage()) {
					myUpLoadPhotoAdapter.hasMore = true;
				} else {
					myUpLoadPhotoAdapter.hasMore = false;
				}
				myUpLoadPhotoAdapter.notifyDataSetChanged();
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (isSelectedMode) {
				// The adapter highlight and tempMap are toggled together so they stay in step.
				// Tapping the same position a second time removes it from both.
				myUpLoadPhotoAdapter.togle(position);
				if (tempMap.get(position) != null) {
					tempMap.remove(position);
				} else {
					tempMap.put(position, String.valueOf(albumList.get(position)
							.getId()));
				}
			} else {
				Intent intent = new Intent(MyUpLoadPhoto.this,
						PhotoDetail.class);

				Photo p = albumList.get(position);

				intent.putExtra(PhotoDetail.HPOTO_KEY, p);
				UIUtil.startActivityForAnim(MyUpLoadPhoto.this, intent);
			}

		}
	};

	class LoadMoreReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Fetches the next page with isRefresh false, so the new photos are appended after the
			// ones already shown.
			if ("londing_more".equals(intent.getAction())) {
				executeObtainUserAlbum(false);
				Log.i(TAG, "加载更多");
			}
		}

	}
}
