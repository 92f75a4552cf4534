/*
 * Static date helpers. They cover SimpleDateFormat pattern constants, comparisons against now or
 * between two dates, field arithmetic through Calendar, and parsing and formatting that return
 * null instead of throwing on missing input. They also convert between Date and epoch
 * milliseconds, with 0 standing for null. Each parse or format call builds its own
 * SimpleDateFormat in the default locale and time zone.
 */
package SolbeMex.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil
{
	

	public static final String YYYY_HOUR = "yyyy-MM-dd HH";
	
	public static final String YYYY_MM = "yyyy-MM";

	public static final String YYYY_MM_DD = "yyyy-MM-dd";

	public static final String YYYY_MINUTE = "yyyy-MM-dd HH:mm";

	public static final String YYYY_MILLISECOND = "yyyy-MM-dd HH:mm:ss.SSS";

	// SimpleDateFormat has no nanosecond letter: S counts the milliseconds, here zero-padded to nine digits.
	public static final String YYYY_NANOSECOND = "yyyy-MM-dd HH:mm:ss.SSSSSSSSS";

	public static final String YYYY_SECOND = "yyyy-MM-dd HH:mm:ss";

	public static final String YYYY = "yyyy";

	public static final String MM_YYYY = "MM/yyyy";

	public static final String DD_MM_YYYY = "dd/MM/yyyy";

	public static final String MM_DD_YYYY = "MM/dd/yyyy";
	public static boolean DYNow(Date t1)
	{
		// True only when t1 is strictly later than now; XYNow covers the rest, including equality.
		return t1.after(GetCurrentUtilDate());
	}
	public static boolean XYNow(Date t1)
	{
		return !t1.after(GetCurrentUtilDate());
	}
	
	public static boolean DYTime(Date t1,Date t2)
	{
		return t1.after(t2);
	}
	
	public static boolean XYTime(Date t1,Date t2)
	{
		// True when t1 is earlier than or equal to t2.
		return !t1.after(t2);
	}
	
	public static Date AddMilliseconds(Date date, int millisecond)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.MILLISECOND, millisecond);
		
		return ca.getTime();
	}
	
	public static Date AddSeconds(Date date, int second)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.SECOND, second);
		return ca.getTime();
	}
	
	public static Date AddMinutes(Date date, int minute)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.MINUTE, minute);
		return ca.getTime();
	}
	public static Date AddHours(Date date,int hour)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.HOUR, hour);
		return ca.getTime();
	}
	public static Date AddMonths(Date date, int month)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		// Calendar clamps the day: the 31st of a month plus one month gives the last day of a
		// shorter month.
		ca.add(Calendar.MONTH, month);
		
		return ca.getTime();
	}
	public static Date AddYears(Date date, int year)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.YEAR, year);
		return ca.getTime();
	}
    
    public static Date ToDate(String string)
    {
    	return  ToDate(string,YYYY_SECOND);
    }
	
	public static Date ToDate(String string, String format) {
		Date date = null;
		// Null or blank text, or a null or blank pattern, gives null.
		if (string == null || string.trim().length() == 0 || format == null
				|| format.trim().length() == 0) {
			return date;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// SimpleDateFormat is lenient by default and may stop parsing before the end, so
			// out-of-range fields roll over and trailing text is ignored. A parse failure leaves
			// date null.
			date = sdf.parse(string.trim());
		} catch (ParseException e) {}
		return date;
	}
	

	public static String ToString(Date uDate, String format) {
		String s = null;
		if (uDate == null || format == null || format.trim().length() == 0) {
			return s;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		s = sdf.format(uDate);
		
		return s;
	}
	
	public static String ToString(Date uDate) {
		return ToString(uDate,YYYY_SECOND);
	}
	
	/**
	 * Behaves exactly like ToString(Date,String).
	 */
	public static String uDate2str(Date uDate, String format) {
		String s = null;
		if (uDate == null || format == null || format.trim().length() == 0) {
			return s;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		s = sdf.format(uDate);
		
		return s;
	}
	
	public static long Tolong(Date uDate)
	{
		// A null date maps to 0, and ToDate(long) maps 0 back to null, so the epoch moment itself
		// cannot be told apart from null.
		return uDate == null? 0 : uDate.getTime();
	}
	
	public static Date ToDate(long time)
	{
		return time == 0? null : new Date(time);
	}
	public static long GetCurrentTime()
	{
		return java.lang.System.currentTimeMillis();
	}
	
	public static long GetCurrentSecond()
	{
		return java.lang.System.currentTimeMillis()/1000;
	}
	
	public static long GetCurrentNano()
	{
		return java.lang.System.nanoTime();
	}
	

	public static Date GetCurrentUtilDate() {		
		return new java.util.Date();
	}
	public static Date getCurrentUtilDate() {		
		return new java.util.Date();
	}


	public static TimeSpan GetTimeSpan(Date d1,Date d2)
	{
		// Subtracts the earlier date from the later one, so the span is never negative.
		if( DYTime(d1,d2))
		{
			return new TimeSpan(d1.getTime()-d2.getTime());
		}
		else
		{
			return new TimeSpan(d2.getTime()-d1.getTime());
		}
	}
	
	
	public static int daysBetween(Date date1, Date date2)
	{
		Calendar cal = Calendar.getInstance();

		cal.setTime(date1); 
		long time1 = cal.getTimeInMillis();

		cal.setTime(date2); 
		long time2 = cal.getTimeInMillis();
		// Plain millisecond division truncates toward zero: 36 hours gives 1, and a date2 before
		// date1 gives a negative count. In a zone with daylight saving, two midnights around a
		// 23-hour day give 0.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		// A day count outside int range makes parseInt throw NumberFormatException.
		return Integer.parseInt(String.valueOf(between_days));
	}
}
