/*
 * Converts between GMT server timestamps in the form yyyy-MM-dd'T'HH:mm:ss'Z' and display text in
 * a caller-given zone. It also produces the current time, dates from epoch seconds and relative
 * "time ago" phrases. Each method builds its own SimpleDateFormat, so no formatter is shared
 * between calls or threads. Parse failures come back as null, false or an empty string, except in
 * getDateFromUnixtime, which lets its NumberFormatException out.
 */
package com.galvotor.api.util;

import com.ocpsoft.pretty.time.PrettyTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
	/**
	 * Both instants are parsed as GMT and then reduced to their calendar day in timeZone. For
	 * example, 23:30Z and 01:00Z of the next day share a day in a zone four hours behind GMT, but
	 * not in GMT itself. Input with fractional seconds fails to parse and gives false, and an
	 * unknown zone ID acts as GMT.
	 */
	public static boolean checkDateEquality(String startTime, String endTime, String timeZone)
	{
		boolean equal = false;

		try
	    {
			DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));

			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

			String dateStart = dateFormat.format(dateFormatXML.parse(startTime));
			String dateEnd = dateFormat.format(dateFormatXML.parse(endTime));
			equal = dateStart.equals(dateEnd);
	    }
		catch (ParseException e) {}

		return equal;
	}

	/**
	 * The parser and the formatter use the same zone, so the local midnight that is parsed prints
	 * back as the same day; returns null when date is not yyyy-MM-dd.
	 */
	public static String formatDate(String date, String timeZone)
	{
		String output = null;

		try
	    {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

			DateFormat dateFormatOutput = new SimpleDateFormat("EEEE, MMM d");
			dateFormatOutput.setTimeZone(TimeZone.getTimeZone(timeZone));
			output = dateFormatOutput.format(dateFormat.parse(date));
	    }
		catch (ParseException e) {}

		return output;
	}

    public static String formatDateRange(String startTime, String endTime, String timeZone)
	{
		String output = null;

	    try
	    {
	        SimpleDateFormat simpleDateFormat;
			DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));

			// When both ends fall on one local day, the start shows only its time, giving "h:mm a
			// to h:mm a on EEE, MMM d"; otherwise both ends carry their own day.
			if (checkDateEquality(startTime, endTime, timeZone))
				simpleDateFormat = new SimpleDateFormat("h:mm a");
			else
				simpleDateFormat = new SimpleDateFormat("h:mm a 'on' EEE, MMM d");

			simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			output = simpleDateFormat.format(dateFormatXML.parse(startTime)) + " to ";

			simpleDateFormat = new SimpleDateFormat("h:mm a 'on' EEE, MMM d");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			output += simpleDateFormat.format(dateFormatXML.parse(endTime));
	    }
	    catch (ParseException exception) {}

	    return output;
	}

	/**
	 * Uses the server timestamp layout plus a six-letter fraction field, which is the same pattern
	 * getTimeMillis parses.
	 */
	public static String getCurrentTime()
	{
	    DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
	    dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return dateFormatXML.format(new Date());
	}

	public static String getCurrentTimeWithoutFraction()
	{
		DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return dateFormatXML.format(new Date());
	}

	public static String getDateFromTimestamp(String timestamp)
	{
		return getFormattedTimestamp(timestamp, "MMM dd, yyyy");
	}

	public static Date getDateFromUnixtime(String unixtime)
	{
		// The input is whole seconds since the epoch, so "90" becomes 90000 ms; non-numeric text
		// throws NumberFormatException.
		long millis = Long.parseLong(unixtime) * 1000;
		return new Date(millis);
	}

	public static Date getDateFromXmlTime(String xmlTimestamp)
	{
		Date date = null;

		try
	    {
	        // Only the form without fractional seconds parses; a value ending in ":30.250Z" fails
	        // and gives null.
	        DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));
	        date = dateFormatXML.parse(xmlTimestamp);
	    }
	    catch (ParseException exception) {}

		return date;
	}

	/**
	 * Output is in GMT, not a local zone. Returns null for an unparseable timestamp.
	 */
	public static String getFormattedTimestamp(String xmlTimestamp, String pattern)
	{
	    Date date = getDateFromXmlTime(xmlTimestamp);
	    if (date == null) return null;

	    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
	    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return dateFormat.format(date).toString();
	}

	public static String getTimeFromTimestamp(String timestamp)
	{
		return getFormattedTimestamp(timestamp, "hh:mm a");
	}

	/**
	 * Expects the fractional form that getCurrentTime writes; on a parse failure it prints the
	 * stack trace and returns null.
	 */
	public static Long getTimeMillis(String timestamp)
	{
		Date date = null;

		DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
		dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));

		try
	    {
	        date = dateFormatXML.parse(timestamp);
	    }
	    catch (ParseException e)
	    {
	        e.printStackTrace();
	    }

		// null when the timestamp could not be parsed
	    Long millis = null;
		if (date != null)
			millis = date.getTime();

		return millis;
	}

	/**
	 * Compares year and day-of-year in the device's default zone. False for an unparseable
	 * timestamp.
	 */
	public static boolean isToday(String xmlTimestamp)
	{
	    Calendar calendarDate = Calendar.getInstance();
	    Calendar calendarNow = Calendar.getInstance();

	    Date date = getDateFromXmlTime(xmlTimestamp);
	    if (date == null) return false;
	    calendarDate.setTime(date);
	    return calendarDate.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR) &&
	    	   calendarDate.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR);
	}

	public static String prettyTime(String date)
	{
		String result;
		try {
			// The fraction is cut off first because the pattern below has none. The phrase is
			// relative to the current moment, and a parse failure is printed and yields an empty
			// string.
			date = stripFractionalSeconds(date);
	    	DateFormat dateFormatXML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    	dateFormatXML.setTimeZone(TimeZone.getTimeZone("GMT"));
			result = new PrettyTime().format(dateFormatXML.parse(date));
		}
		catch (ParseException pe)
		{
			result = "";
            System.out.println(pe);
		}

		return result;
	}

	/**
	 * Everything from the first dot onward becomes "Z", so "10:15:30.250Z" becomes "10:15:30Z";
	 * text without a dot is returned unchanged.
	 */
	public static String stripFractionalSeconds(final String date)
	{
		String result = date;

		int index = date.indexOf(".");
		if (index != -1)
			result = date.substring(0, index) + "Z";

		return result;
	}
}
