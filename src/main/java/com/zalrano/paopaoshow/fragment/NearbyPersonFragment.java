/*
 * Shows a pull-to-refresh list of nearby users, filtered by gender and loaded page by page from
 * the server. The view is built once in onCreateView. The pull-down view's refresh and load-more
 * callbacks call executeTask, which cancels the previous TaskToNet and builds a request from
 * since_id and nearbyEnum. When a task finishes, it fills userList, which NearbyAdapter also uses,
 * and stores the next since_id. A visibility flag kept in ApplicationSettings decides whether the
 * list or a prompt to switch visibility on is shown; the title menu changes the filter or turns
 * visibility off.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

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
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.SuspensionView;

import java.util.ArrayList;
import java.util.List;

public class NearbyPersonFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "NearbyFragment";

	private Activity activity;

	Handler handler;

	private List<User> userList;

	/**
	 * Paging cursor sent with each request: set to "0" on a refresh, then replaced by the server's
	 * value after each accepted response.
	 */
	String since_id = "0";

	/**
	 * Gender filter. The saved setting stores it as 0 for F, 1 for M and 2 for ALL, and the same
	 * index picks the title from the nearby_menu array.
	 */
	public enum NearbyEnum {
		M, F, ALL
	}

	NearbyEnum nearbyEnum;

	PullDownView downView;
	ListView nearby_lisview;
	private NearbyAdapter nearbyAdapter;

	/**
	 * Mirrors the saved visibility state; while it is false, menu choices are ignored.
	 */
	boolean isopengps;

	View view, titleandpaopaohao, layoutclosegps;
	TextView title;
	ImageView titleImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		userList = new ArrayList<User>();
		nearbyAdapter = new NearbyAdapter(activity, userList);
	}

	/**
	 * The inflated view is cached in a field, so it is built once; each call detaches it from any
	 * old parent before returning it, because a view can have only one parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		if (view == null) {
			view = inflater.inflate(R.layout.nearby, null);

			view.findViewById(R.id.title).setOnClickListener(this);

			layoutclosegps = view.findViewById(R.id.layoutclosegps);

			titleandpaopaohao = view
					.findViewById(R.id.titleandpaopaohao);

			// Of the returned array, element 0 gets this click listener, element 2 is the title
			// text and element 3 is the arrow image.
			View[] headview = UIUtil.getHeadButtons(view, null, true, true,
					false, false);

			headview[0].setOnClickListener(this);
			title = (TextView) headview[2];
			titleImage = (ImageView) headview[3];
			titleImage.setImageResource(R.drawable.down_);

			nearby_lisview = (ListView) view.findViewById(R.id.nearby_lisview);

			View titleandpaopaohao = view
					.findViewById(R.id.titleandpaopaohao);

			titleandpaopaohao.setOnClickListener(this);

			view.findViewById(R.id.gender).setOnClickListener(this);

			isopengps = ApplicationSettings.getNearCanseeState(activity);

			// Exactly one of the closed-visibility prompt and the list stays visible.
			if (isopengps) {
				view.findViewById(R.id.layoutclosegps).setVisibility(View.GONE);
			} else {
				nearby_lisview.setVisibility(View.GONE);
			}

			view.findViewById(R.id.staropengps).setOnClickListener(this);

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

			downView.setHasMore(true);

			nearby_lisview.setAdapter(nearbyAdapter);

			int gendertype = ApplicationSettings
					.getNearbyGenderTypeState(activity);

			// A stored 0 and any unknown value both fall back to the F filter.
			switch (gendertype) {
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

			// The first build starts a refresh only when visibility is on; otherwise the list
			// stays empty until the user switches it on.
			if (firstLoad) {
				if (isopengps) {
					downView.onRefresh();
				}
			} else {
				downView.onRefreshComplete();
			}
			firstLoad = false;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private boolean firstLoad = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleandpaopaohao:
		case R.id.title:
		case R.id.gender:
			// The arrow points up while the menu is open and is set back down by onHide when the
			// menu closes.
			titleImage.setImageResource(R.drawable.up_);

			SuspensionView.OnFinish finish = new SuspensionView.OnFinish() {

				@Override
				public void onHide() {
					titleImage.setImageResource(R.drawable.down_);
				}
			};

			SuspensionView listview = new SuspensionView(activity, getResources()
					.getStringArray(R.array.nearby_menu), titleandpaopaohao,
					finish);

			listview.setBackgroundDrawable(new BitmapDrawable());
			listview.show(listview.new SuspensionOnitemClick() {

				@Override
				public void onSuspensionItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					// Menu positions 0 to 2 map to F, M and ALL with the same indices as the saved
					// setting. A refresh runs only when the filter actually changes, but the
					// choice is saved each time; position 3 turns visibility off.
					if (isopengps) {
						switch (arg2) {
						case 0:
							if (nearbyEnum != NearbyEnum.F) {
								nearbyEnum = NearbyEnum.F;
								downView.onRefresh();
							}

							ApplicationSettings.setNearbyGenderTypeState(
									MApplication.getInstance(), 0);

							break;

						case 1:
							if (nearbyEnum != NearbyEnum.M) {
								nearbyEnum = NearbyEnum.M;
								downView.onRefresh();
							}

							ApplicationSettings.setNearbyGenderTypeState(
									MApplication.getInstance(), 1);

							break;
						case 2:
							if (nearbyEnum != NearbyEnum.ALL) {
								nearbyEnum = NearbyEnum.ALL;
								downView.onRefresh();
							}

							ApplicationSettings.setNearbyGenderTypeState(
									MApplication.getInstance(), 2);

							break;
						case 3:
							// Visibility is switched off and saved, the list hidden and the prompt
							// shown before the dialog appears, however the dialog is closed.
							userList.clear();
							// Empties the shown list before it is hidden, so stale users do not
							// reappear when visibility is switched back on.
							nearbyAdapter.notifyDataSetInvalidated();

							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							builder.setIcon(null);
							builder.setTitle(null);
							Api.setNearCanSee("OFF");
							ApplicationSettings.setNearCanseeState(
									MApplication.getInstance(), false);
							isopengps = false;
							nearby_lisview.setVisibility(View.GONE);
							layoutclosegps.setVisibility(View.VISIBLE);

							builder.setItems(
									new String[] { getString(R.string.clean_location) },
									null);
							builder.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();

							break;
						default:
							break;
						}
					}

				}
			});

			break;
		// Turns visibility on, tells the server and saves the state, then saves the current filter
		// and refreshes. M saves as 1, ALL as 2, and F or an unset filter as 0.
		case R.id.staropengps:
			Api.setNearCanSee("ON");
			ApplicationSettings.setNearCanseeState(activity, true);
			isopengps = true;

			layoutclosegps.setVisibility(View.GONE);
			nearby_lisview.setVisibility(View.VISIBLE);

			int gender = 0;

			if (nearbyEnum == NearbyEnum.M) {
				gender = 1;
			} else if (nearbyEnum == NearbyEnum.ALL) {
				gender = 2;
			} else {
				gender = 0;
			}

			ApplicationSettings.setNearbyGenderTypeState(activity, gender);

			downView.onRefresh();

			break;

		}
	}

	TaskToNet taskToNet;

	/**
	 * Because the previous task is cancelled, a new refresh replaces a load-more still in flight.
	 * A cancelled AsyncTask does not reach onPostExecute, so the cancelled task's results never
	 * touch userList.
	 */
	private void executeTask(boolean isRefresh) {
		if (taskToNet != null) {
			taskToNet.cancel(true);
		}

		// A refresh asks for the first page; a load-more sends the cursor stored by the last
		// accepted response.
		if (isRefresh) {
			since_id = "0";
		}

		taskToNet = null;
		taskToNet = new TaskToNet(isRefresh);
		SearchNearbyReqest nearbyReqest = new SearchNearbyReqest();

		nearbyReqest.getData().setSince_id(since_id);

		// Also resets the title to match the filter; ALL sends a null type, so no gender
		// restriction goes in the request.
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
			nearbyReqest.getData().setType(null);
			title.setText(getResources().getStringArray(R.array.nearby_menu)[2]);
			break;

		}

		// doInBackground reads the request from index 1; isRefresh travels in the task's own field
		// instead.
		taskToNet.execute(isRefresh, nearbyReqest);
	}

	class TaskToNet extends AsyncTask<Object, Void, SearchNearbyResponse> {

		boolean isRefresh;

		public TaskToNet(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		/**
		 * Only a refresh scrolls the list and the pull-down view back to the top before loading.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (isRefresh) {
				nearby_lisview.setSelection(0);
				downView.moveToTop();
			}
		}

		/**
		 * Runs off the main thread. It starts the location client if one exists, copies the
		 * application's current coordinate into the request, sends the request as the "json" form
		 * field and parses the reply.
		 */
		@Override
		protected SearchNearbyResponse doInBackground(Object... params) {
			SearchNearbyReqest nearbyReqest = (SearchNearbyReqest) params[1];

			if (MApplication.getInstance().mLocationClient != null) {
				MApplication.getInstance().mLocationClient.start();
			}

			nearbyReqest.getData().setCoordinate(
					MApplication.getInstance().getCoordinate());

			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("json", JsonUtls
					.BeanToJson(nearbyReqest)));

			Log.i(TAG, JsonUtls.BeanToJson(nearbyReqest));

			String req = HttpUtils.ExecuteHttpPost(null, p);

			return JsonUtls.JsonToObject(req, SearchNearbyResponse.class);
		}

		@Override
		protected void onPostExecute(SearchNearbyResponse result) {
			super.onPostExecute(result);

			// A response is used only when it is non-null, its rsp is not "0" and it carries data;
			// otherwise userList and since_id are left unchanged.
			if (result != null && !"0".equals(result.getRsp())
					&& result.getData() != null) {
				// A refresh replaces the list, while load-more appends to it. For example, two
				// pages of 10 users give 20 rows until the next refresh clears them.
				if (isRefresh) {
					userList.clear();
					nearbyAdapter.notifyDataSetChanged();
				}

				userList.addAll(result.getData().getList());
				since_id = result.getData().getSince_id();

				// The server's havenextpage flag decides whether load-more stays available.
				downView.setHasMore(result.getData().getHavenextpage());

				if (isRefresh) {
					nearbyAdapter.notifyDataSetInvalidated();
				} else {
					nearbyAdapter.notifyDataSetChanged();
				}
			}

			// The matching pull-down state is always completed, even after a failed response, so
			// the loading indicator stops.
			if (isRefresh) {
				downView.onRefreshComplete();
			} else {
				downView.onLoadMoreComplete();
			}
		}
	}

	/**
	 * Takes the user at the clicked position from the list's adapter and opens that user's page.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		User user = (User) arg0.getAdapter().getItem(arg2);

		UIUtil.startToOtherMainPage(activity, user, null, null);
	}

}
