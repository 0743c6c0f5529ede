/*
 * Formats millisecond timestamps for chat display, choosing a shorter pattern the closer the time
 * is to now. It also decides when a chat log needs a time stamp. Patterns use Locale.CHINA through
 * one static formatter, which is recreated on each call.
 */
package com.zalrano.paopaoshow.im;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IMTimeRender {

	/**
	 * Five minutes, 300000 ms.
	 */
	private static final long distanceTime = 1000 * 60 * 5;

	private static SimpleDateFormat formatBuilder;

	public static String getDate(String format,long date) {
		formatBuilder = new SimpleDateFormat(format, Locale.CHINA);
		// A zero or negative time formats the current moment instead.
		return date <=0? formatBuilder.format(new Date()) : formatBuilder.format(new Date(date));
	}
	public static String getDate(long date) {
		Date  messageDate= new Date(date);
		Date  now= new Date();
		int  messageYear=messageDate.getYear();
		int  nowYear=now.getYear();
		int  messageMonth=messageDate.getMonth();
		int  nowMonth=now.getMonth();
		int  messageDay=messageDate.getDate();
		int  nowDay=now.getDate();
	
		// A different year shows the full date and time, the same day shows only HH:mm, and
		// another day this year shows month, day and time.
		return  (messageYear != nowYear) ? getDate("yyyy年MM月dd日  HH:mm",date) :(messageMonth==nowMonth&&messageDay==nowDay) ?getDate("HH:mm",date):getDate("MM月dd日 HH:mm",date);
	}
	public static String getDateMouth(long date) {
		Date  messageDate= new Date(date);
		Date  now= new Date();
		int  messageYear=messageDate.getYear();
		int  nowYear=now.getYear();
		int  messageMonth=messageDate.getMonth();
		int  nowMonth=now.getMonth();
	
		int  messageDay=messageDate.getDate();
		int  nowDay=now.getDate();
	
		// Same rules as getDate(long), but older dates show no time.
		return  (messageYear != nowYear) ? getDate("yyyy年MM月dd日",date) : (messageMonth!=nowMonth||messageDay!=nowDay)?getDate("MM月dd日",date):getDate("HH:mm",date);
	}

	public static String getChatLogDate(long lastTime, long nowTime) {
		// Returns null when the gap is under five minutes: 240000 ms gives null, 300000 ms gives
		// nowTime formatted.
		if (nowTime - lastTime < distanceTime) {
			return null;
		}
		return getDate(nowTime);
	}

}
