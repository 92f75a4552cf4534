package SolbeMex.Utility;

public class WaitResult<T>
{
	private boolean _isFinish = false;
	private Thread _waitThread = null;
	private Object _lockObject = new Object();
	
	public T Result = null;
	/**
	 * Does not check GetIsFinish first. A Finish that ran before this call sends no notification
	 * this wait can receive.
	 */
	public void Wait()
	{
		_waitThread = Thread.currentThread();
		try 
		{
			synchronized(_lockObject)
			{
				_lockObject.wait();
			}			
		} catch (Exception e) {
			throw new RuntimeExceptionEx(e);
		}
	}
	
	public void Wait(long timeout)
	{
		_waitThread = Thread.currentThread();
		try 
		{
			synchronized(_lockObject)
			{
				// A timeout of 0 waits without limit. Timing out returns silently.
				_lockObject.wait(timeout);
			}			
		} catch (Exception e) {
			throw new RuntimeExceptionEx(e);
		}
	}
	
	
	public void Finish(T result) {
		Result = result;
		_isFinish = true;
		if( _waitThread !=null)
		{
			synchronized(_lockObject)
			{
				// Wakes a single waiting thread.
				_lockObject.notify();
			}
		}
	}
	public boolean GetIsFinish(){
		return _isFinish;
	}
	
}
