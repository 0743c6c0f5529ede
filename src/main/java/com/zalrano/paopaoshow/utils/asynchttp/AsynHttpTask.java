/*
 * Base for a serializable runnable job whose id is its creation time in milliseconds. Subclasses
 * do the work in asynRun, then call commit to delete the job's stored row or fail to retry.
 */
package com.zalrano.paopaoshow.utils.asynchttp;

import com.zalrano.paopaoshow.utils.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AsynHttpTask implements Runnable ,Serializable{
	private static final String TAG = "AsynHttpTask";

	private static final long serialVersionUID = -3216119393638561141L;
	
	private long id = System.currentTimeMillis();
	
	
	
	public long getId() {
		return id;
	}


	@Override
	public void run() {
		asynRun();
	}

	public abstract void asynRun();
	
	public void commit(){
		//删除任务标志成功
		AsynDBAPI.delObject(id);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		Log.i(TAG, "成功执行，结束时间："+sdf.format(date));
		Log.i(TAG, "成功执行！任务id："+id);
	}
	public final  void fail(){
		Log.i(TAG, "失败了！任务id："+id);
		//先暂停3秒，再执行
		try {
			// The retry sleeps three seconds, then runs asynRun again on the same thread, blocking
			// it in the meantime.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		asynRun();
	}
	
	public abstract void cancel();
}
