/*
 * Holds a signed length of time in milliseconds. The getXs methods return whole totals truncated
 * toward zero, while the singular getters return the clock part that remains after the larger
 * units.
 */
package SolbeMex.Utility;

import java.util.Date;

public class TimeSpan {
	public static final TimeSpan ZERO = new TimeSpan(0);
	private long _totalMilliSeconds = 0;
	public TimeSpan(long totalMilliSeconds) {
		_totalMilliSeconds = totalMilliSeconds;
	}
	
	/**
	 * The result is afterDate minus beforeDate, so it is negative when the arguments are swapped.
	 */
	public TimeSpan(Date afterDate,Date beforeDate)
	{
		this(afterDate.getTime()-beforeDate.getTime());
	}
	
	public long getMilliSeconds()
	{
		return _totalMilliSeconds;
	}
	public long getSeconds()
	{
		// Integer division truncates, so 1999 ms gives 1.
		return _totalMilliSeconds / 1000;
	}
	public long getMinutes()
	{
		return _totalMilliSeconds / (1000*60);
	}
	public long getHours()
	{
		return _totalMilliSeconds / (1000*60*60);
	}
	/**
	 * 3725000 ms gives 3725 whole seconds, of which 5 remain after removing whole minutes.
	 */
	public long getSecond()
	{
		return (_totalMilliSeconds /1000) % 60;
	}
	public long getMinute()
	{		
		return  (_totalMilliSeconds /(1000*60)) % 60;
	}
	public long getHour()
	{
		// Hours wrap at 24, so 90000000 ms (25 hours) gives 1, and ToShortString drops whole days.
		return  (_totalMilliSeconds /(1000*60*60)) % 24;
	}
	/**
	 * Zero-padded HH:mm:ss. For example, 3725000 ms gives "01:02:05", and -3725000 ms "-01:02:05".
	 */
	public String ToShortString()
	{
		if (_totalMilliSeconds < 0)
			return "-" + new TimeSpan(-_totalMilliSeconds).ToShortString();
		String sec = getSecond() >= 10? (String.valueOf(getSecond())):("0"+String.valueOf(getSecond()));
		String min = getMinute() >= 10? (String.valueOf(getMinute())):("0"+String.valueOf(getMinute()));
		return String.format("%s:%s:%s",
				getHour() >= 10? (String.valueOf(getHour())):("0"+String.valueOf(getHour())),
				min,sec);
	}
}
