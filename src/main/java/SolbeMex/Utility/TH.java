/*
 * Passes a throwable on to every handler of throwEvent. The one-argument Throw skips an instance
 * that is identical to the last one it passed on.
 */
package SolbeMex.Utility;

public class TH
{
	private static Throwable _lastEx = null;
	
	public static void Throw(Throwable e)
	{
		if(_lastEx !=e)
		{
			_lastEx = e;
			Throw(e,null);	
		}
	}
	public static void Throw(Throwable e,String _msg)
	{
		String msg = _msg;
		if(msg == null)
			msg = e.getMessage();
		if(msg == null)
			msg = e.getClass().getName();
		throwEvent.Trigger(null,e);
	}
	
	public static final Event<Throwable> throwEvent = new Event<Throwable>();
	public static Event<Throwable> getThrowEvent()
	{
		return throwEvent;
	}
}
