/*
 * Shows uploaded photos in a grid with comment and like counts and a tick overlay on each cell,
 * keeping the selection in a map from position to Boolean. getView also sends a LOGDE_MORE
 * broadcast once the last cell is bound, so a receiver can load the next page. The tick methods
 * change the map and call notifyDataSetChanged so visible cells redraw.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.utils.ImageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyUpLoadPhotoAdapter extends BaseAdapter {

	public static final String LOGDE_MORE = "londing_more";
	private LayoutInflater inflater;
	private List<Photo> list;
	private Context context;
	/**
	 * Guards the load-more broadcast so it is sent once; the owner has to set it back to true
	 * before another request can go out.
	 */
	public boolean hasMore = true;
	public MyUpLoadPhotoAdapter(List<Photo> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Only positions present at construction get an entry; later positions have none and count
		// as unselected.
		map = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			map.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private Map<Integer, Boolean> map;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Photo photo = list.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_photo_grid_item, null);
			viewHold = new ViewHold();
			viewHold.image = (ImageView) convertView.findViewById(R.id.image);
			viewHold.tick = (ImageView) convertView.findViewById(R.id.tick);
			viewHold.photo_comment_num = (TextView) convertView.findViewById(R.id.photo_comment_num);
			viewHold.photo_like_num = (TextView) convertView.findViewById(R.id.photo_like_num);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		// A missing entry is treated the same as false.
		if(map.get(position) == null || map.get(position) == false){
			viewHold.tick.setVisibility(View.INVISIBLE);
		}else {
			viewHold.tick.setVisibility(View.VISIBLE);
		}
		
		viewHold.photo_comment_num.setText(""+photo.getComment_count());
		viewHold.photo_like_num.setText(""+photo.getVote_good());
		ImageManager.getInstance().download(photo.getThumb_url_t(), viewHold.image);
		
		// With 20 photos, binding position 19 sends the broadcast and clears hasMore, so scrolling
		// back over that cell sends nothing more.
		if(hasMore && position == list.size() - 1){
			hasMore = false;
			Intent intent = new Intent();
			intent.setAction(LOGDE_MORE);
			context.sendBroadcast(intent);
		}
		return convertView;
	}

	class ViewHold {
		ImageView image;
		ImageView tick;
		TextView photo_comment_num;
		TextView photo_like_num;
	}
	
	public synchronized void addTick(int position){
		map.put(position, true);
		notifyDataSetChanged();
	}
	
	public synchronized void deleteTick(int position){
		map.put(position, false);
		notifyDataSetChanged();
	}
	
	/**
	 * Flips one position; a position with no entry becomes selected.
	 */
	public synchronized void togle(int position){
		if(map.get(position) == null || map.get(position) == false){
			map.put(position, true);
		}else {
			map.put(position, false);
		}
		notifyDataSetChanged();
	}
	
	/**全选*/
	public synchronized void selectedAll(){
		// Changes only positions already in the map, so cells without an entry stay unticked.
		Set<Integer> keySet = map.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			Integer integer = iterator.next();
			map.put(integer, true);
		}
		notifyDataSetChanged();
	}
	
	/**全不选*/
	public synchronized void unSelectedAll(){
		// Touches only keys already in the map, but missing keys already count as unselected, so
		// every cell ends unticked.
		Set<Integer> keySet = map.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			Integer integer = iterator.next();
			map.put(integer, false);
		}
		notifyDataSetChanged();
	}
	
}
