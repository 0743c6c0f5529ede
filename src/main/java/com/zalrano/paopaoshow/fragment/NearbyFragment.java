/*
 * Shows a pull-to-refresh list of nearby users that can be filtered to men, women or everyone,
 * loading pages from the server with a paging cursor. onCreateView picks the starting filter and
 * triggers the first load. The pull-down view's refresh and load-more callbacks both go through
 * executeTask, which cancels any running TaskToNet and builds the request from nearbyEnum and
 * since_id. The task posts the request as JSON in the background, and onPostExecute merges the
 * returned users into userList and stores the next cursor. Tapping the title opens a menu that
 * changes nearbyEnum and asks the pull-down view to refresh.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.adapter.NearbyAdapter;
import com.zalrano.paopaoshow.beans.SearchNearbyReqest;
import com.zalrano.paopaoshow.beans.SearchNearbyResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.SuspensionView;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends Fragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{
	public static final String TAG = "NearbyFragment";
	ListView nearby_lisview;
	Activity activity;
	ImageView titleImage;
	TextView title;
	/**
	 * Current filter. executeTask switches on it, so it must be set before the first load; a null
	 * enum in a switch throws NullPointerException.
	 */
	NearbyEnum nearbyEnum;
	private NearbyAdapter nearbyAdapter;
	private List<User> userList;
	// paging cursor returned by the server; "0" requests the first page
	String since_id = "0";
	
	PullDownView downView;
	
	/**
	 * M sends type "M" and shows menu entry 1, F sends "F" and shows entry 0, and ALL sends a null
	 * type and shows entry 2.
	 */
	public enum NearbyEnum{M,F,ALL}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		// The adapter keeps this same list instance, so later loads must clear and refill it in
		// place rather than assign a new list.
		userList=new ArrayList<User>();
		nearbyAdapter = new NearbyAdapter(activity, userList);
		handler = new Handler();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.nearby, container, false);
		intiView(view);
		downView.setHasMore(true);
		nearby_lisview.setAdapter(nearbyAdapter);
		
		// On first creation the filter is set opposite to the user's own gender: "f" in any case
		// gives M, and any other value, including null, gives F. When the view is rebuilt later,
		// only the title is restored from nearbyEnum, and the adapter keeps the users it already
		// holds.
		if(isFirstLoad){
			if("f".equalsIgnoreCase(MApplication.getInstance().getMyUser().getGender())){
				title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[0]);
				nearbyEnum = NearbyEnum.M;
			}else{
				title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[1]);
				nearbyEnum = NearbyEnum.F;
			}
			executeTask(true);
		}else{
			if(nearbyEnum == NearbyEnum.F){
				title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[0]);
			}else if(nearbyEnum == NearbyEnum.M){
				title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[1]);
			}
			else{
				title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[2]);
			}
			downView.onRefreshComplete();
		}
		isFirstLoad= false;
		return view;
	}

	private void intiView(View view) {
		view.findViewById(R.id.title).setOnClickListener(this);
		// The casts below rely on index 2 being the title text and index 3 the arrow image; index
		// 0 is the button handled as R.id.left_button in onClick.
		View[] headview = UIUtil.getHeadButtons(view, null, true, true, false, false);
		headview[0].setOnClickListener(this);
		title = (TextView) headview[2];
		titleImage = (ImageView) headview[3];
		titleImage.setImageResource(R.drawable.down_);
		
		nearby_lisview = (ListView) view.findViewById(R.id.nearby_lisview);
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
		nearby_lisview.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			MainPage mn = (MainPage) activity;
			mn.toggle();
			break;
		case R.id.title:
			// The arrow points up while the menu is open, and onHide turns it back down.
			titleImage.setImageResource(R.drawable.up_);
			SuspensionView.OnFinish p = new SuspensionView.OnFinish() {
				
				@Override
				public void onHide() {
					titleImage.setImageResource(R.drawable.down_);
					
				}
			};
			SuspensionView s = new SuspensionView(activity, activity.getResources().getStringArray(R.array.nearby_menu), v, p);
			s.setBackgroundDrawable(new BitmapDrawable());
			s.show(s.new SuspensionOnitemClick() {
				
				@Override
				public void onSuspensionItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Menu positions 0, 1 and 2 choose F, M and ALL. Choosing the filter already
					// in use does nothing, so the list is not reloaded for no change.
					switch (arg2) {
					case 0:
						if(nearbyEnum != NearbyEnum.F){
							nearbyEnum = NearbyEnum.F;
							downView.onRefresh();
						}
						break;
						
					case 1:
						if(nearbyEnum != NearbyEnum.M){
							nearbyEnum = NearbyEnum.M;
							downView.onRefresh();
						}
						break;
					case 2:
						if(nearbyEnum != NearbyEnum.ALL){
							nearbyEnum = NearbyEnum.ALL;
							downView.onRefresh();
						}
						break;
					case 3:
						// empty the list, then confirm and leave for the main fragment
						userList.clear();
						nearbyAdapter.notifyDataSetInvalidated();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setIcon(null);
						builder.setTitle(null);
						builder.setItems(new String[]{activity.getString(R.string.clean_location)}, null);
						builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								MainPage.switchContent((MainPage)activity, NewUserFragment.class.getName());
							}
							
						});
						builder.create().show();
						break;
					default:
						break;
					}
					
				}
			});
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Cancelling the previous task means a slower, older request cannot overwrite the newest
	 * results, because a cancelled AsyncTask does not run onPostExecute. A refresh restarts paging
	 * at "0", while load-more sends the cursor stored by the last successful response.
	 */
	private void executeTask(boolean isRefresh) {
		if(taskToNet!=null){
			taskToNet.cancel(true);
		}
		if(isRefresh){
			since_id = "0";
		}
		taskToNet = null;
		taskToNet = new TaskToNet(isRefresh);
		SearchNearbyReqest reqest = new SearchNearbyReqest();
		reqest.getData().setSince_id(since_id);
		// This also updates the title, so every load shows the label that matches the filter being
		// sent.
		switch (nearbyEnum) {
		case M:
			reqest.getData().setType("M");
			title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[1]);
				
			break;
		
		case F:
			reqest.getData().setType("F");
			title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[0]);
			break;
			
		case ALL:
			reqest.getData().setType(null);
			title.setText(activity.getResources().getStringArray(R.array.nearby_menu)[2]);
			
			break;
		default:
			break;
		}
		taskToNet.execute(isRefresh, reqest);
		
	}
	
	
	class TaskToNet extends AsyncTask<Object, Void, SearchNearbyResponse>{
		boolean isRefresh ;
		
		public TaskToNet(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isRefresh) {
				downView.moveToTop();
			}
		}
		
		@Override
		protected SearchNearbyResponse doInBackground(Object... params) {
			// params[1] is the request; params[0] is not read here because the refresh flag is
			// already held in the isRefresh field.
			SearchNearbyReqest reqest = (SearchNearbyReqest) params[1];
			if(MApplication.getInstance().mLocationClient != null){
				MApplication.getInstance().mLocationClient.start();
			}
			// The coordinate is added here on the background thread, just before the request is
			// serialized, rather than when executeTask builds the request.
			reqest.getData().setCoordinate( MApplication.getInstance().getCoordinate());
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(reqest)));
			
			Log.i(TAG, JsonUtls.BeanToJson(reqest));
			String req = HttpUtils.ExecuteHttpPost(null,p);
			Log.i(TAG, "---"+req);
			SearchNearbyResponse response = JsonUtls.JsonToObject(req, SearchNearbyResponse.class);
			if(response != null && response.getData() != null)
			{
				response.getData().getList();
			}
			
			return response;
		}
		@Override
		protected void onPostExecute(SearchNearbyResponse result) {
			super.onPostExecute(result);
			// The pull-down indicator is stopped before the result is checked, so a failed or
			// empty response does not leave it spinning.
			if(isRefresh){
				downView.onRefreshComplete();
			}else{
				downView.onLoadMoreComplete();
			}
			// A null response, for example when parsing fails, or an rsp of "0" counts as a
			// failure, and the current list and cursor are kept.
			if(result != null && !"0".equals(result.getRsp())){
				if(result.getData() != null){
					// For example, a refresh sends since_id "0", clears the list, adds the first
					// page and stores the returned cursor. The next load-more sends that cursor
					// and appends the following page without clearing.
					if(isRefresh){
						userList.clear();
						nearbyAdapter.notifyDataSetChanged();
					}
					userList.addAll(result.getData().getList());
					since_id = result.getData().getSince_id();
					if(isRefresh){
						nearbyAdapter.notifyDataSetInvalidated();
					}else{
						nearbyAdapter.notifyDataSetChanged();
					}
				}
			}
			
		}
		
	}


	/**
	 * These are instance fields, so they keep their values when the view is destroyed and rebuilt
	 * while the fragment itself is kept. That is why isFirstLoad stops later view builds from
	 * reloading.
	 */
	boolean isFirstLoad = true;
	TaskToNet taskToNet;
	Handler handler;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		// The clicked User is read from whatever adapter the list view holds, then passed on to
		// open that user's page.
		User user = (User) ((Adapter) arg0.getAdapter()).getItem(arg2);
		UIUtil.startToOtherMainPage(activity, user, null, null);
	}


	
}
