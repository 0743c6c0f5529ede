/*
 * Shows a pull-to-refresh list of nearby users fetched from the server, filtered by a gender
 * choice that is stored in ApplicationSettings. The refresh and load-more callbacks of the
 * PullDownView call executeTask, which cancels any running TaskToNet and builds a
 * SearchNearbyReqest from since_id and nearbyEnum. The task adds the current coordinate, posts the
 * request as JSON and parses the reply. It then replaces or extends userList and saves the
 * server's since_id for the next page. The isopengps flag decides whether the list is shown and
 * whether filter picks do anything.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.NearbyAdapter;
import com.zalrano.paopaoshow.beans.SearchNearbyReqest;
import com.zalrano.paopaoshow.beans.SearchNearbyResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.SuspensionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜素附近的人
 */
public class NearbyPerson extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextView title;
	ImageView titleImage;
	public static final String TAG = "NearbyFragment";

	PullDownView downView;
	ListView nearby_lisview;

	private NearbyAdapter nearbyAdapter;
	private List<User> userList;
	/**
	 * Paging cursor: executeTask resets it to "0" on refresh, and each usable response replaces it
	 * with the server's since_id, which the next load-more sends.
	 */
	String since_id = "0";
	/**
	 * Holds only the latest request; executeTask cancels the previous one before replacing it.
	 */
	TaskToNet taskToNet;

	/**
	 * Copy of the saved nearby-visibility setting; while false the list stays hidden and picks in
	 * the filter popup are ignored.
	 */
	boolean isopengps;

	public enum NearbyEnum {
		M, F, ALL
	}

	NearbyEnum nearbyEnum;
	Context context;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		context = this;
		userList = new ArrayList<User>();
		// The adapter is given this same list object, so later clear/addAll calls on userList
		// followed by a notify call are what update the rows.
		nearbyAdapter = new NearbyAdapter(this, userList);
		findViewById(R.id.title).setOnClickListener(this);
		View[] headview = UIUtil.getHeadButtons(this, null, true, true, false, false);
		headview[0].setOnClickListener(this);
		title = (TextView) headview[2];
		titleImage = (ImageView) headview[3];
		titleImage.setImageResource(R.drawable.down_);
		nearby_lisview = (ListView) findViewById(R.id.nearby_lisview);
		findViewById(R.id.titleandpaopaohao).setOnClickListener(this);
		findViewById(R.id.gender).setOnClickListener(this);
		// When visibility is off, the list is hidden and the closed-GPS layout stays visible with
		// its staropengps button.
		isopengps = ApplicationSettings.getNearCanseeState(this);
		if (isopengps) {
			findViewById(R.id.layoutclosegps).setVisibility(View.GONE);
		} else {
			nearby_lisview.setVisibility(View.GONE);
		}
		findViewById(R.id.staropengps).setOnClickListener(this);
		downView = (PullDownView) findViewById(R.id.list_pulldown_view);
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
		downView.setHasMore(true);
		nearby_lisview.setAdapter(nearbyAdapter);
		int gendertype = ApplicationSettings.getNearbyGenderTypeState(this);
		// The stored value selects both the filter and the label from nearby_menu; for example 1
		// gives label index 1 and M, and any value outside 0..2 falls back to F.
		switch (gendertype) {
		// 0 = 女  1 = 男  2 = 不区分
		case 0:
			title.setText(getResources().getStringArray(R.array.nearby_menu)[0]);
			nearbyEnum = NearbyEnum.F;
			break;
		case 1:
			title.setText(getResources().getStringArray(R.array.nearby_menu)[1]);
			nearbyEnum = NearbyEnum.M;
			break;
		case 2:
			title.setText(getResources().getStringArray(R.array.nearby_menu)[2]);
			nearbyEnum = NearbyEnum.ALL;
			break;
		default:
			title.setText(getResources().getStringArray(R.array.nearby_menu)[0]);
			nearbyEnum = NearbyEnum.F;
			break;
		}
		// The first load only starts when nearby visibility is on.
		if (isopengps) {
			downView.onRefresh();
		}
		handler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.titleandpaopaohao:
		case R.id.title:
		case R.id.gender:
			titleImage.setImageResource(R.drawable.up_);
			SuspensionView.OnFinish onFinish;
			onFinish = new SuspensionView.OnFinish() {

				@Override
				public void onHide() {
					titleImage.setImageResource(R.drawable.down_);
				}
			};

			// The popup lists the nearby_menu entries anchored under titleandpaopaohao; onFinish
			// sets the arrow back to down when it closes.
			final SuspensionView suspensionView = new SuspensionView(this, getResources()
					.getStringArray(R.array.nearby_menu), findViewById(R.id.titleandpaopaohao), onFinish);
			suspensionView.setBackgroundDrawable(new BitmapDrawable());
			suspensionView.show(suspensionView.new SuspensionOnitemClick() {

				@Override
				public void onSuspensionItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions 0, 1 and 2 map to F, M and ALL in the same order as the labels set
					// in onCreate. Picking the current filter skips the refresh but still saves
					// the choice.
					if (isopengps)
						switch (position) {
						case 0:
							if (nearbyEnum != NearbyEnum.F) {
								nearbyEnum = NearbyEnum.F;
								downView.onRefresh();
							}
							ApplicationSettings.setNearbyGenderTypeState(MApplication.getInstance(), 0);
							break;
						case 1:
							if (nearbyEnum != NearbyEnum.M) {
								nearbyEnum = NearbyEnum.M;
								downView.onRefresh();
							}
							ApplicationSettings.setNearbyGenderTypeState(MApplication.getInstance(), 1);
							break;
						case 2:
							if (nearbyEnum != NearbyEnum.ALL) {
								nearbyEnum = NearbyEnum.ALL;
								downView.onRefresh();
							}
							ApplicationSettings.setNearbyGenderTypeState(MApplication.getInstance(), 2);
							break;
						// Position 3 turns visibility off: it empties the list, sends OFF to the
						// server, saves false and shows a dialog whose OK button leaves the
						// screen.
						case 3:
							userList.clear();
							nearbyAdapter.notifyDataSetInvalidated();
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setIcon(null);
							builder.setTitle(null);
							Api.setNearCanSee("OFF");
							ApplicationSettings.setNearCanseeState(MApplication.getInstance(), false);
							isopengps = false;
							builder.setItems(new String[] { getString(R.string.clean_location), }, null);

							builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									onBackPressed();
								}

							});
							builder.create().show();
							return;
						}

				}
			});
			break;
		case R.id.staropengps:
			Api.setNearCanSee("ON");
			ApplicationSettings.setNearCanseeState(this, true);
			isopengps = true;
			findViewById(R.id.layoutclosegps).setVisibility(View.GONE);
			nearby_lisview.setVisibility(View.VISIBLE);
			
			// Reverse of the mapping in onCreate: F→0, M→1, ALL→2, so the saved choice survives
			// the next start.
			int gender = 0;
			// 0 = 女  1 = 男  2 = 不区分
			if(nearbyEnum==NearbyEnum.M){
				gender = 1;
			}else if(nearbyEnum==NearbyEnum.ALL){
				gender = 2;
			}
			
			ApplicationSettings.setNearbyGenderTypeState(this,gender);
			
			downView.onRefresh();
			break;
		}
	}

	private void executeTask(boolean isRefresh) {
		if (taskToNet != null) {
			taskToNet.cancel(true);
		}
		if (isRefresh) {
			// A refresh restarts from "0"; a load-more keeps the cursor from the last response.
			since_id = "0";
		}
		taskToNet = null;
		taskToNet = new TaskToNet(isRefresh);
		SearchNearbyReqest nearbyReqest = new SearchNearbyReqest();
		nearbyReqest.getData().setSince_id(since_id);
		switch (nearbyEnum) {
		case M:
			nearbyReqest.getData().setType("M");
			title.setText(getResources().getStringArray(R.array.nearby_menu)[1]);
			break;
		case F:
			nearbyReqest.getData().setType("F");
			title.setText(getResources().getStringArray(R.array.nearby_menu)[0]);
			break;
		case ALL:
			// ALL sends a null type; the title is reset from nearbyEnum on every request.
			nearbyReqest.getData().setType(null);
			title.setText(getResources().getStringArray(R.array.nearby_menu)[2]);
			break;
		}

		// Parameter order matters: index 0 is isRefresh and index 1 the request, and
		// doInBackground reads only index 1.
		taskToNet.execute(isRefresh, nearbyReqest);
	}

	class TaskToNet extends AsyncTask<Object, Void, SearchNearbyResponse> {
		boolean isRefresh;

		public TaskToNet(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isRefresh) {
				downView.moveToTop();
			}
		}

		@Override
		protected SearchNearbyResponse doInBackground(Object... params) {
			SearchNearbyReqest nearbyReqest = (SearchNearbyReqest) params[1];
			// The location client is started when present, and the coordinate is then read from
			// MApplication into the request.
			if (MApplication.getInstance().mLocationClient != null) {
				MApplication.getInstance().mLocationClient.start();
			}
			nearbyReqest.getData().setCoordinate(MApplication.getInstance().getCoordinate());
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(nearbyReqest)));
			String json = HttpUtils.ExecuteHttpPost(null, pairs);
			return JsonUtls.JsonToObject(json, SearchNearbyResponse.class);
		}

		@Override
		protected void onPostExecute(SearchNearbyResponse result) {
			super.onPostExecute(result);
			// The pull-down indicator is finished before the result is checked, so it stops even
			// when the request fails.
			if (isRefresh) {
				downView.onRefreshComplete();
			} else {
				downView.onLoadMoreComplete();
			}
			// A null result, rsp "0" or missing data leaves the list and since_id unchanged.
			if (result == null || "0".equals(result.getRsp())) {
				return;
			}
			if (result.getData() == null) {
				return;
			}
			// A refresh clears the list before adding, while a load-more appends: a 20-user
			// refresh followed by a 20-user load-more leaves 40 rows, with since_id taken from the
			// second reply.
			if (isRefresh) {
				userList.clear();
				nearbyAdapter.notifyDataSetChanged();
				
			}
			userList.addAll(result.getData().getList());
			since_id = result.getData().getSince_id();
			if (isRefresh) {
				nearbyAdapter.notifyDataSetInvalidated();
			} else {
				nearbyAdapter.notifyDataSetChanged();
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's User comes from the adapter at the tapped position and opens that user's page.
		User user = (User) parent.getAdapter().getItem(position);
		UIUtil.startToOtherMainPage(this, user, null, null);

	}

}
