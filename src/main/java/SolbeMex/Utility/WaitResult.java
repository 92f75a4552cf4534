/*
 * One-shot completion signal that carries a result. A waiter blocks on _lockObject until Finish
 * sets the volatile flag and calls notify, which wakes a single waiting thread. Wait(long) waits
 * at most once, so it can return without completion; callers check GetIsFinish afterwards.
 */
package SolbeMex.Utility;

public class WaitResult<T>
{
	private volatile boolean _isFinish = false;
	private volatile Thread _waitThread = null;
	private Object _lockObject = new Object();
	
	public T Result = null;
	/**
	 * Returns at once when Finish already ran.
	 */
	public void Wait()
	{
		_waitThread = Thread.currentThread();
		try 
		{
			synchronized(_lockObject)
			{
				while(!_isFinish) _lockObject.wait();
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
				// A timeout of 0 waits with no limit. An interruption comes out wrapped in
				// RuntimeExceptionEx.
				if(!_isFinish) _lockObject.wait(timeout);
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
				_lockObject.notify();
			}
		}
	}
	public boolean GetIsFinish(){
		return _isFinish;
	}
	
}
