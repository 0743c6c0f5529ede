/*
 * Turns date strings into Date objects, display labels and ages. The label method parses a past
 * timestamp in two ways. It then shows the full date and time for an earlier year, the date alone
 * for an earlier day of this year, and otherwise a seconds, minutes or hours ago label whose
 * suffix comes from the application's string resources. Unparseable input comes back unchanged
 * from that method, as null from the plain parser and as "0" from the age method.
 */
package com.zalrano.paopaoshow.utils;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	private static final String TAG = "TimeUtils";
	


	
	
	/**
	 * Returns null instead of throwing when the text does not match the pattern; the format uses
	 * the default locale.
	 */
	public static Date StringToDate(String time,String parten) {
		DateFormat dd = new SimpleDateFormat(parten);  
	        Date date = null;
	        try {  
	            date = dd.parse(time);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }  
	    return date;
	}
	
	/**
	 * 为用户资料显示时间格式，这个时间应是过去的时间。
	 * 先用 new Date(String) 解析，失败再按 yyyy-MM-dd HH:mm 解析；都失败则原样返回。
	 */
	public final static String getUserInformationStringDate(String time)  {
		Calendar c=Calendar.getInstance();
		String pattern_date="yyyy-MM-dd HH:mm";
		Date d=null;
		try {
			// The deprecated Date(String) constructor throws IllegalArgumentException on text it
			// cannot read, which sends control to the yyyy-MM-dd HH:mm fallback.
			d=new Date(time);
		} catch (Exception e) {
			e.printStackTrace();
			//解析失败 换一种方式
			SimpleDateFormat f = new SimpleDateFormat(pattern_date,Locale.getDefault());  
	        try {
				d=f.parse(time);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}  
		}
		
		if (d==null) { // 还解析失败 那就不解析了
			return time;
		}
		c.setTime(d);
		
	 
		Calendar c_now=Calendar.getInstance(); //当前时间
		int year_cnow=c_now.get(Calendar.YEAR);
		int year_c=c.get(Calendar.YEAR);
		
		if (year_cnow>year_c) { //小于 当前年份 就是不同一年 
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
			return  df.format(c.getTime());  //返回比如 2012-04-20 21:22
		}else{
			int month_c_now=c_now.get(Calendar.MONTH);
			int month_c=c.get(Calendar.MONTH);
			if (c.getTime().before(c_now.getTime())) {
				Log.i("TimeUtils", "YSE");
			}else{
				Log.i("TimeUtils", "NO");
			}
			// Reached for the current year or a later one; a date in an earlier month, or on an
			// earlier day of the same month, gets a date-only label.
			if (month_c_now>month_c||(month_c_now==month_c&&c_now.get(Calendar.DAY_OF_MONTH)>c.get(Calendar.DAY_OF_MONTH))) {//一年内 跨月或跨天情况
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				Log.i("TimeUtils", c.getTime().toGMTString());
				return  df.format(c.getTime());  //返回比如 2012-04-20
			}else{ // 同一天
				long dTimeOfcs=(c_now.getTimeInMillis()-c.getTimeInMillis())/1000;   //时间差秒数
				Log.i("TimeUtils", c_now.getTimeInMillis()+"oooooooooo"+dTimeOfcs+"  "+c.getTimeInMillis());
				
				Log.i("TimeUtils", c_now.getTime().getYear());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
				Log.i("TimeUtils", df.format(c.getTime()));
				Log.i("TimeUtils", df.format(c_now.getTime()));
				// A timestamp later than now gives a negative gap, so it is shown as zero seconds
				// ago.
				if (dTimeOfcs<0) {
					dTimeOfcs=0;
				}
				
				if (dTimeOfcs<60) {
					return dTimeOfcs+MApplication.getInstance().getString(R.string.second_ago) ;
				}else if (dTimeOfcs<3600) {//小于1个小时
					// Integer division truncates: a gap of 150 seconds gives 2 followed by the
					// minutes-ago text.
					return dTimeOfcs/60 +MApplication.getInstance().getString(R.string.minute_ago)  ;
				}else if (dTimeOfcs<86400) {//小于一天
					return dTimeOfcs/3600 + MApplication.getInstance().getString(R.string.hour_ago)  ;
				}else{
					return time;
					
				}
				
			}
   
			
		}
		
		
	}
	
	public static String getAge(String time)  {
		String pattern_date="yyyy-MM-dd";
		Log.i(TAG, time+"  ------------");
		SimpleDateFormat f = new SimpleDateFormat(pattern_date,Locale.getDefault());  
		Date d=null;
		int age=0;
		try {
			 d=f.parse(time);  //生日
			  Date dateNow=new Date(); //现在
			  // Only calendar years are subtracted, so month and day are ignored and a birthday
			  // not yet reached this year still counts.
			  age=dateNow.getYear()-d.getYear();
		} catch (ParseException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		// Covers birthdays in a future year; a parse failure leaves age at zero.
		if (age<0) {
			age=0;
		}
		return age+"";
	}
}
