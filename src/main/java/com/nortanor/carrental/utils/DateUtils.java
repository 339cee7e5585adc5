package com.nortanor.carrental.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app. The server sends times as milliseconds; the screens show and send them
 * as "yyyy-MM-dd HH:mm", or as "yyyy-MM-dd" where only the day counts.
 */
public class DateUtils {

	private static final String DATETIME = "yyyy-MM-dd HH:mm";
	private static final String DATE = "yyyy-MM-dd";

	/**
	 * A server time in milliseconds as "yyyy-MM-dd HH:mm"; "" when there is none.
	 */
	public static String todatetime(String millis) {
		if (millis == null || millis.length() == 0) {
			return "";
		}
		return new SimpleDateFormat(DATETIME, Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}

	/**
	 * The day of a "yyyy-MM-dd HH:mm" text, e.g. "2016-08-01 10:30" gives "2016-08-01".
	 */
	public static String todate(String datetime) {
		try {
			return new SimpleDateFormat(DATE, Locale.CHINA).format(parseDate(datetime));
		} catch (ParseException e) {
			return datetime;
		}
	}

	public static String tolocalstring(Date date) {
		return new SimpleDateFormat(DATETIME, Locale.CHINA).format(date);
	}

	public static Date parseDate(String datetime) throws ParseException {
		return new SimpleDateFormat(DATETIME, Locale.CHINA).parse(datetime);
	}

	/**
	 * The given day at the time of day "HH:mm", seconds cleared.
	 */
	public static Date parseDate(Date day, String time) {
		String[] parts = time.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * The date days after the given one.
	 */
	public static Date dateOperation(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * e.g. "08月01日".
	 */
	public static String dateFormatter1(Date date) {
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
	}

	/**
	 * e.g. "08月02日 周二".
	 */
	public static String dateFormatter2(Date date) {
		return new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA).format(date);
	}
}
