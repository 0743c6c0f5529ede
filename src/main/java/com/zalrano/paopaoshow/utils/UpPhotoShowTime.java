/*
 * Keeps one shared map from photo id to a display counter and uploads it in batches. The counting
 * and posting methods both lock the single instance, so a post cannot interleave with an
 * increment. Posting empties the map, so each upload holds only the counts gathered since the
 * previous one.
 */
package com.zalrano.paopaoshow.utils;

import com.zalrano.paopaoshow.beans.SysPhototimer;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;

import java.util.Set;

public class UpPhotoShowTime {
	
	private static UpPhotoShowTime photoShowTime;
	
	private UpPhotoShowTime(){
	}
	public static synchronized UpPhotoShowTime getInstance(){
		if (photoShowTime == null) {
			photoShowTime = new UpPhotoShowTime();
		}
		return photoShowTime;
	}
	/**
	 * 记录每个 PhotoId 的展示次数
	 */
	private SysPhototimer sysPhototimer = new SysPhototimer();

	synchronized public void inserTimeAndPhotoId(int photo_id){
		// Counting starts at -1, so the first call for an id stores 0 and the third stores 2.
		int time = -1;
		if (sysPhototimer.getData().getLog().containsKey(photo_id)) {
			time = sysPhototimer.getData().getLog().get(photo_id);
		}
		time ++;
		Log.i("sysPhototimer", "photo_id:"+photo_id+" time:"+time);
		sysPhototimer.getData().getLog().put(photo_id, time);
	}
	public synchronized void post(){
		if (sysPhototimer != null) {
			Api.SysPhototimerFinal sysPhototimerFinal = new Api.SysPhototimerFinal();
			Set<Integer> keys= sysPhototimer.getData().getLog().keySet();
			for (Integer key : keys) {
				Integer[] integers = new Integer[2];
				integers[0] = key;
				integers[1] = sysPhototimer.getData().getLog().get(key);
				sysPhototimerFinal.getData().getLog().add(integers);
			}
			Log.i("sysPhototimer", JsonUtls.BeanToJson(sysPhototimerFinal));
			Api.upShowPhotoTime(sysPhototimerFinal);
			// Cleared after the batch is handed to the API, so later increments start a new batch.
			sysPhototimer.getData().getLog().clear();
		}
	}
	
}
