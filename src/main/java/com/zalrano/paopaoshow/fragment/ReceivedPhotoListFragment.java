/*
 * Shows groups of reposted photos read from the local database, keeping the fragment's list in
 * step with the shared DataSpace.receivePhotoList. onResume first removes photos listed in
 * DataSpace.deleteReceivedPhotoIdList and shows the cached global list. It then calls loadData,
 * which queries the database on a worker thread and posts the result back through handler to
 * replace both lists. A tap opens ReceivedPhotoActivity for a group with photos, a long press
 * deletes one group, and the right header button clears everything after confirmation. emptyRemind
 * toggles the placeholder after every change.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zalrano.paopaoshow.DataSpace;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.AutoPick;
import com.zalrano.paopaoshow.activity.ReceivedPhotoActivity;
import com.zalrano.paopaoshow.adapter.ReceivedPhotoAdaper;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 内容摘要： 转载照片(原收件箱)列表
 */
public class ReceivedPhotoListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, RefreshOnAgainClick
{
	final protected static String TAG = "ReceivedPhotoListFragment";
	Activity activity;
	List<ReceivedPhotoItem> list;
	ReceivedPhotoAdaper receivedPhotoAdaper;
	/**
	 * Shared singleton. receivePhotoList is the global copy of the groups and list is this
	 * adapter's own copy, so every change is applied to both.
	 */
	DataSpace dataSpace;
	/**
	 * Created with the fragment on the main thread. loadData posts database results through it so
	 * lists and adapter are touched only there.
	 */
	Handler handler = new Handler();
	View no_content_layout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
		list = new ArrayList<ReceivedPhotoItem>();
		receivedPhotoAdaper = new ReceivedPhotoAdaper(activity, list);
		dataSpace = DataSpace.getInstance();
		// Guarantees the global list exists, since onResume and loadData read and fill it without
		// null checks.
		if (dataSpace.receivePhotoList == null)
		{
			dataSpace.receivePhotoList = new ArrayList<ReceivedPhotoItem>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.received_photo_fragment, null);
		// views[0] is wired as the back button and views[1] is relabelled as the clean button.
		View[] views = UIUtil.getHeadButtons(view,
				activity.getString(R.string.receive_photo), false, true, true,
				false);
		views[0].setOnClickListener(this);
		no_content_layout = view.findViewById(R.id.no_content_layout);
		TextView rightButton = (TextView) views[1];
		rightButton.setText(R.string.clean);
		rightButton.setOnClickListener(this);
		ListView received_list = (ListView) view
				.findViewById(R.id.received_list);
		received_list.setOnItemClickListener(this);
		received_list.setAdapter(receivedPhotoAdaper);
		received_list.setOnItemLongClickListener(this);
		((TextView) view.findViewById(R.id.no_content_textview))
				.setText(R.string.zanwuguanzhudongtai);

		MainFragment.setRefreshOnAgainClick(this);
		return view;
	}

	private void emptyRemind()
	{
		// A null or empty list shows the placeholder layout, and any rows hide it.
		if (list == null || list.size() == 0)
		{
			no_content_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			no_content_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume()
	{
		if (list != null)
		{
			if (dataSpace.deleteReceivedPhotoIdList != null)
			{
				for (PhotoGoodCommentItem.Photo photo : dataSpace.deleteReceivedPhotoIdList)// 从全局里面删除
				{
					for (ReceivedPhotoItem ri : dataSpace.receivePhotoList)
					{
						// Matches are gathered in tmp and removed after the loop, because removing
						// inside a for-each over the same list throws
						// ConcurrentModificationException.
						List<PhotoGoodCommentItem.Photo> tmp = new ArrayList<PhotoGoodCommentItem.Photo>();
						for (PhotoGoodCommentItem.Photo p : ri.getList())
						{
							if (p.getId() == photo.getId())
							{
								tmp.add(p);
								Log.i(TAG, "REMOVE PHOTO : " + photo.getId());
							}
						}
						ri.getList().removeAll(tmp);
					}
				}
				// Cleared so each recorded deletion is applied only once.
				dataSpace.deleteReceivedPhotoIdList.clear();
			}
			list.clear();
			// Shows the cached groups at once, before the slower database reload in loadData
			// replaces them.
			list.addAll(dataSpace.receivePhotoList);
			receivedPhotoAdaper.notifyDataSetChanged();
		}
		loadData();
		super.onResume();
		ApplicationSettings.setHasInbox(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			MainFragment.setRefreshOnAgainClick(this);
			loadData();
		}
	}

	public void loadData()
	{
		emptyRemind();
		new Thread()
		{
			@Override
			public void run()
			{
				// The database query runs off the main thread.
				final long startTime = System.currentTimeMillis();

				final List<ReceivedPhotoItem> temp = new ArrayList<ReceivedPhotoItem>();
				final List<ReceivedPhotoItem> sql_temp = RecivedPhotoApi
						.getReceivedPhotoList();
				// A null result from the database counts as no groups.
				if (sql_temp != null)
				{
					temp.addAll(sql_temp);
				}
				long endTime = System.currentTimeMillis();
				// load takes at least 800 ms
				if (endTime - startTime < 800)
				{
					try
					{
						Thread.sleep(800 - (endTime - startTime));
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				Log.i(TAG, startTime - System.currentTimeMillis());
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Back on the main thread, global and local lists are both replaced with
						// the same snapshot so they stay identical.
						dataSpace.receivePhotoList.clear();
						dataSpace.receivePhotoList.addAll(temp);
						list.clear();
						list.addAll(temp);
						receivedPhotoAdaper.notifyDataSetChanged();
						emptyRemind();
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_button:
			activity.onBackPressed();
			break;
		case R.id.right_button:
			// Asks for confirmation, then records the analytics event with the user's gender.
			showCleanPhotoDialog();
			PB_CYAgent.onEvent(activity,"faxian-focusdongtai-Btn_qingkong","sex",PB_CY_TOOLS.getGenderCYMyUser());
		default:
			break;
		}
	}

	/**
	 * Menu listener: option 0 asks to clear all and option 1 opens AutoPick. It is shown by
	 * creatDialog.
	 */
	DialogInterface.OnClickListener ondialogClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case 0:
				showCleanPhotoDialog();
				break;
			case 1:
				Intent intent = new Intent(activity, AutoPick.class);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			default:
				break;
			}
		}
	};

	private void creatDialog()
	{
		final String[] arr = activity.getResources().getStringArray(
				R.array.received_photo_menu);
		UIUtil.getItemDialog(activity, null, arr, ondialogClickListener)
				.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intent = new Intent(activity, ReceivedPhotoActivity.class);
		ReceivedPhotoItem receivedPhotoItem = (ReceivedPhotoItem) parent
				.getAdapter().getItem(position);
		intent.putExtra(Constants.USER_KEY, receivedPhotoItem.getUser());
		intent.putExtra("receivedPhotoItem", receivedPhotoItem);
		intent.putExtra("list_index", position);
		Log.i(TAG, "position:"+position);
		// The whole list is handed over through the application singleton, so the next screen can
		// use list_index as an index into it.
		MApplication.getInstance().setPhotoList(list);//传递照片列表给下一个页面

		// Only groups whose count is above zero open the detail screen. Others ignore the tap.
		if (receivedPhotoItem.getNum() > 0)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtil.startActivityForAnim(activity, intent);
			PB_CYAgent.onEvent(activity,"faxian-focusdongtai-Btn_liebiao","sex",PB_CY_TOOLS.getGenderCYMyUser());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id)
	{
		String[] arr = new String[]{activity.getString(R.string.del)};
		UIUtil.getItemDialog(activity, null, arr, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					ReceivedPhotoItem receivedPhotoItem = (ReceivedPhotoItem) parent
							.getAdapter().getItem(position);
					// An auto-pick group (autoPick 1) is cleared with cleanAutoPick. Any other
					// group is cleared by its user.
					if (receivedPhotoItem.getAutoPick() == 1)
					{
						RecivedPhotoApi.cleanAutoPick();
					}
					else
					{
						RecivedPhotoApi.cleanUserPhoto(receivedPhotoItem
								.getUser());
					}
					// The local list is trimmed by index and the global one by object, so both
					// lose the same group.
					list.remove(position);
					dataSpace.receivePhotoList.remove(receivedPhotoItem);
					receivedPhotoAdaper.notifyDataSetChanged();
					emptyRemind();
					break;
				default:
					break;
				}
			}
		}).show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	private void showCleanPhotoDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.delete_all_photo));
		builder.setPositiveButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Empties both lists and the placeholder state first, then clears the
						// auto-pick and all stored photos in the database.
						list.clear();
						dataSpace.receivePhotoList.clear();
						receivedPhotoAdaper.notifyDataSetInvalidated();
						emptyRemind();
						RecivedPhotoApi.cleanAutoPick();
						RecivedPhotoApi.cleanAll();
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

	/**
	 * Re-tapping does nothing on this screen. Reloads happen in onResume and onHiddenChanged.
	 */
	@Override
	public void refreshAnginClick()
	{
	}
}
