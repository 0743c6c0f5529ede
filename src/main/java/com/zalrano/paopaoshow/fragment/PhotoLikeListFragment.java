/*
 * Shows the like notifications for the user's photos and posts as a paged list, with
 * pull-to-refresh and load-more driven by PullDownView. Each load runs in an ObtainGoodData task
 * and sends the since_id cursor the fragment shares with it. A refresh resets the cursor and
 * replaces the list, and a load-more appends to it. After every load, the empty state and the
 * matching PullDownView indicator are updated. Tapping an item of type "2" or "4" opens a
 * view/delete menu. The chosen row is kept in item so the dialog listeners can act on it later.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.activity.PhotoDetails;
import com.zalrano.paopaoshow.adapter.PhotoGoodAdapter;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodResponse;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 内容摘要： 赞列表
 */
public class PhotoLikeListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshOnAgainClick
{
	final private static String TAG = "PhotoGoodListFragment";
	/**
	 * Paging cursor sent with each request. "0" asks for the first page, and each successful
	 * response replaces it with the server's since_id.
	 */
	private String since_id = "0";
	/**
	 * The one load in flight. executeAsyn cancels it while it is running before starting a new
	 * one, so two loads never both write into list.
	 */
	ObtainGoodData obtainGoodData;
	View view;
	private FragmentActivity activity;
	private PullDownView pullDownView;
	ListView listView;
	private List<PhotoGoodCommentItem> list;
	private PhotoGoodAdapter photoGoodAdapter;
	private Handler handler;
	private TextView receive_remind, point_remind;
	/**
	 * Row last tapped in onItemClick. Both menu listeners read it when a choice is made, so it
	 * must be set before a menu is shown.
	 */
	PhotoGoodCommentItem item;
	/**
	 * A single listener reused for every type-"2" menu. setDel stores the tapped position on it
	 * each time.
	 */
	MenuOnclick menuOnclick = new MenuOnclick();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity();
		list = new ArrayList<PhotoGoodCommentItem>();
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreateView+");
		// The inflated view is cached in the field, so list, adapter and scroll state survive a
		// view rebuild. Inflation, listener wiring and the first load happen only once.
		if (view == null)
		{
			view = inflater.inflate(R.layout.support, null);
			ApplicationSettings.setHasNewLikePhoto(false);
			point_remind = (TextView) view.findViewById(R.id.point_remind);
			receive_remind = (TextView) view.findViewById(R.id.receive_remind);
			listView = (ListView) view.findViewById(R.id.listview);
			photoGoodAdapter = new PhotoGoodAdapter(activity, list);
			listView.setAdapter(photoGoodAdapter);
			listView.setOnItemClickListener(this);
			pullDownView = (PullDownView) view
					.findViewById(R.id.list_pulldown_view);

			pullDownView
					.setRefreshListioner(new PullDownView.OnRefreshListioner()
					{
						@Override
						public void onRefresh()
						{
							executeAsyn(true);
						}

						@Override
						public void onLoadMore()
						{
							executeAsyn(false);
						}
					});
			pullDownView.setEmptyHeaderViewText(activity
					.getString(R.string.no_like));

			executeAsyn(true);

			MainFragment.setRefreshOnAgainClick(this);
		}
		// A cached view can still be attached to its previous container, and ViewGroup.addView
		// throws if a child already has a parent, so it is detached before being returned.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null)
		{
			p.removeView(view);
		}
		return view;
	}

	private void removeGoodRedPoint()
	{
		// Clears the stored flag and broadcasts REMOVE_PHOTO_LIKE_REMIND so other components can
		// drop the new-like badge.
		ApplicationSettings.setHasNewLikePhoto(false);
		Intent intent = new Intent();
		intent.setAction(Constants.REMOVE_PHOTO_LIKE_REMIND);
		activity.sendBroadcast(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			MainFragment.setRefreshOnAgainClick(this);
			removeGoodRedPoint();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.right_button:
			cleanGood();
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the badge, cancels any running load, scrolls to the top for a refresh and starts a
	 * new task. A cancelled task gets onCancelled instead of onPostExecute.
	 */
	private void executeAsyn(boolean isRefresh)
	{
		removeGoodRedPoint();
		if (obtainGoodData != null
				&& obtainGoodData.getStatus() == AsyncTask.Status.RUNNING)
		{
			obtainGoodData.cancel(true);
			obtainGoodData = null;
		}
		if (isRefresh)
		{
			pullDownView.moveToTop();
		}
		obtainGoodData = new ObtainGoodData();
		// Set before execute so onCancelled sees the right mode even if the task is cancelled
		// before doInBackground runs.
		obtainGoodData.isRefresh = isRefresh;
		obtainGoodData.execute(isRefresh);
	}

	class ObtainGoodData extends AsyncTask<Boolean, Void, String>
	{
		private boolean isRefresh;

		@Override
		protected String doInBackground(Boolean... params)
		{
			this.isRefresh = params[0];
			if (isRefresh)
			{
				// A refresh restarts paging, so the request fetches the newest page instead of
				// continuing from the last cursor.
				since_id = "0";
			}
			// Requests a page of 20 and returns the raw JSON. onPostExecute treats a null result
			// as nothing to apply.
			return Api.getPhotoLike(since_id, "20");
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// A cancelled load-more still has to stop its footer indicator.
			if (!isRefresh)
			{
				pullDownView.onLoadMoreComplete();
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				removeGoodRedPoint();
				PhotoGoodResponse photoGoodResponse = JsonUtls
						.JsonToObject(result, PhotoGoodResponse.class);
				// Only rsp "1" with a non-null list is applied. Otherwise list stays as it was,
				// but the indicators below are still completed.
				if ("1".equals(photoGoodResponse.getRsp())
						&& photoGoodResponse.getData().getList() != null)
				{
					// For example, a refresh sends "0" and the server answers with since_id "57",
					// so the next load-more sends "57".
					since_id = photoGoodResponse.getData().getSince_id();
					if (isRefresh)
					{
						list.clear();
					}

					list.addAll(photoGoodResponse.getData().getList());
					if (isRefresh)
					{
						// A refresh replaced the whole list, so views are invalidated. An append
						// only needs a change notice.
						photoGoodAdapter.notifyDataSetInvalidated();
					}
					else
					{
						photoGoodAdapter.notifyDataSetChanged();
					}
					if (photoGoodResponse.getData().isHavenextpage())
					{
						pullDownView.setHasMore(true);
					}
					else
					{
						pullDownView.setHasMore(false);
					}
					if (photoGoodResponse.getData().getNew_count() > 0)
					{
						// receive_good is a format string filled with the new count, for example
						// 3, and then shown with an animation.
						String text = String.format(
								activity.getString(R.string.receive_good),
								photoGoodResponse.getData().getNew_count());
						receive_remind.setText(text);
						UIUtil.showInfodAnim(activity, receive_remind);
					}
					if (photoGoodResponse.getData().getCharm() > 0)
					{
						point_remind.setText(activity
								.getString(R.string.charm_value)
								+ "+"
								+ photoGoodResponse.getData().getCharm());
						UIUtil.remindAnim(point_remind, handler);
					}
				}
			}
			// Runs on failure too, so the empty header shows whenever no rows are held.
			if (list == null || list.size() == 0)
			{
				pullDownView.setUseempty(true);
				pullDownView.setShowFootDividers(false);
			}
			else
			{
				pullDownView.setUseempty(false);
				pullDownView.setShowFootDividers(true);
			}
			// Completes whichever indicator this load started, refresh header or load-more footer.
			if (isRefresh)
			{
				pullDownView.onRefreshComplete();
			}
			else
			{
				pullDownView.onLoadMoreComplete();
			}
		}
	}

	/**
	 * On confirmation, empties the local list and asks the server to clean the "vote" messages.
	 * The list is not reloaded afterwards.
	 */
	public void cleanGood()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.delete_all_good));
		builder.setPositiveButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						list.clear();
						photoGoodAdapter.notifyDataSetInvalidated();
						Api.messageClean("vote");
					}
				});

		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		item = (PhotoGoodCommentItem) parent.getAdapter().getItem(position);
		// Type "2" gets the photo menu and type "4" the talk menu. Any other type does nothing on
		// tap.
		if ("2".equals(item.getType()))
		{
			menuOnclick.setDel(position);
			UIUtil.getItemDialog(activity, null,
					activity.getResources().getStringArray(R.array.good_menu),
					menuOnclick).show();
		}
		else if ("4".equals(item.getType()))
		{
			UIUtil.getItemDialog(activity, null,
					activity.getResources().getStringArray(R.array.good_menu2),
					onClickListener2).show();
		}
	}

	DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Log.i(TAG, JsonUtls.BeanToJson(item));
			switch (which)
			{
			case 0:
				// 查看
				int talk_id = Integer.valueOf(item.getTalk().getId());
				Intent intent = new Intent(activity, DynamicDetails.class);
				intent.putExtra("talk_id", talk_id);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			case 1:
				Api.messageDelete(item.getId());
				// Removes by object, so the row goes even if the list changed since the tap.
				list.remove(item);
				photoGoodAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void refreshAnginClick()
	{
		// Re-tapping the tab scrolls to the top and reloads through externalRefresh.
		externalRefresh();
	}

	class MenuOnclick implements DialogInterface.OnClickListener
	{
		private int position;

		public void setDel(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case 0:
				// 查看
				PhotoGoodCommentItem.Photo photo = item.getPhoto();
				Intent intent = new Intent(activity, PhotoDetails.class);
				intent.putExtra(PhotoDetails.HPOTO_KEY, photo);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			case 1:
				Api.messageDelete(item.getId());
				// Removes by the index recorded in onItemClick, so it relies on list being
				// unchanged between the tap and the choice.
				list.remove(position);
				photoGoodAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		}
	}

	public void externalRefresh()
	{
		// Posted to the UI thread so the method may be called from any thread. It resets the
		// scroll and then asks PullDownView to run its refresh.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				photoGoodAdapter.notifyDataSetInvalidated();
				pullDownView.moveToTop();
				listView.setSelection(0);
				pullDownView.onRefresh();
			}
		});
	}
}
