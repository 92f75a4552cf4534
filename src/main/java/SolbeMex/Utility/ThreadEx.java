/*
 * Static helpers for creating threads around ICallback or IAction, for sleeping and joining, and
 * for stopping threads by interrupting them. Each thread or pool task made here runs its callback
 * through Invoke. When the callback fails, Invoke notifies ThreadExceptionEvent handlers and then
 * rethrows the error wrapped in RuntimeExceptionEx with the thread's name. The stop helpers never
 * force a thread to end. They only interrupt it, optionally after calling notifyAll on a lock so
 * that a thread waiting on it wakes up.
 */
package SolbeMex.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadEx
{
	/**
	 * One cached pool is shared by every ThreadPoolCall; it reuses idle threads and creates new
	 * ones when none are free.
	 */
	private static final ExecutorService _pool = Executors.newCachedThreadPool();
	
	public static final Event<Exception> ThreadExceptionEvent = new Event<Exception>();
	private static void OnThreadExceptionEvent(Exception e) {
		if(ThreadExceptionEvent.getHandleCount() > 0)
			ThreadExceptionEvent.Trigger(null,e);
	}
	

	public static void sleep(int millis)
	{
		// A zero delay returns without sleeping. An interruption is swallowed, and since
		// Thread.sleep clears the interrupt flag when it throws, the caller cannot see the
		// interruption afterwards.
		if(millis != 0)
			try {Thread.sleep(millis);} catch(Throwable e) {}
	}
	public static void sleep()
	{
		sleep(10);
	}
	
	public static void join(Thread t,int millis)
	{
		try 
		{
			// A value of zero or less joins with no time limit.
			if(millis>0)
				t.join(millis);
			else
				t.join();
		} catch (InterruptedException e) {}
	}
	
	public static void stop(Thread t)
	{		
		if(t!=null)
		{
			try 
			{
				t.interrupt();
			} catch (Exception e) {
				RuntimeExceptionEx.GetStackTraceString(e);
			}
		}
	}
	public static void stop(Thread t,Object lockObj)
	{
		try
		{
			// Waking every thread waiting on lockObj lets it recheck its condition before the
			// interrupt below. Any exception here, such as one from a null lock, is ignored.
			synchronized(lockObj)
			{
				lockObj.notifyAll();	
			}
		}
		catch(Exception e)
		{}
		if(t!=null)
		{
			try 
			{
				t.interrupt();
			} catch (Exception e) {}
		}
	}
	
	public static void waitStop(Thread t,Object lockObj,int time)
	{
		try
		{
			synchronized(lockObj)
			{
				lockObj.notifyAll();	
			}		
		}
		catch(Exception e)
		{}
		waitStop(t,time);
	}
	
	public static void waitStop(Thread t,int time)
	{
		// Always sleeps the full time, even when t is null or ends early: with time 500 and a
		// thread that finishes after 100 ms, the call still takes 500 ms.
		if(t==null || t.isAlive())
		{
			sleep(time);
			
			if(t!=null && t.isAlive())
			{
				t.interrupt();
			}
		}
	}
	
	
	private static void Invoke(ICallback d)
	{
		try
		{
			d.invoke();
		}
		catch(Exception e)
		{
			String nameString = Thread.currentThread().getName();
			// The message is the current thread's name followed by a fixed suffix.
			nameString += "线程调用出错";

			RuntimeExceptionEx.GetStackTraceString(e);
			try
			{
				OnThreadExceptionEvent(e);
			}
			catch(Throwable e1) {}
			// Throwing from inside run ends the thread, and the wrapped exception goes to the
			// thread's uncaught-exception handling.
			throw new RuntimeExceptionEx(nameString,e);
		}
	}
	
	private static <T> void Invoke(IAction<T> d,T t)
	{
		try
		{
			d.invoke(t);
		}
		catch(Exception e)
		{
			String nameString = Thread.currentThread().getName();
			nameString += "线程调用出错";

			RuntimeExceptionEx.GetStackTraceString(e);
			try
			{
				OnThreadExceptionEvent(e);
			}
			catch(Throwable e1) {}
			throw new RuntimeExceptionEx(nameString,e);
		}
	}
	
	
	public static Thread GetThreadHandle(final ICallback d)
	{
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				ThreadEx.Invoke(d);
			}
		});
		
		if(d instanceof CallBack && d!=null)
		{
			CallBack cb = (CallBack)d;
			// A CallBack gives the thread a name made of its GetForm() text, a dot and
			// GetMethodName().
			thread.setName(cb.GetForm().toString()+"."+cb.GetMethodName());
		}
		return thread;
	}
	
	public static Thread GetThreadHandle(final ICallback d,String name)
	{		
		Thread t = GetThreadHandle(d);
		// The given name replaces any name that a CallBack assigned.
		t.setName(name);
		return t;
	}
	
	public static <T> Thread GetThreadHandle(final IAction<T> d,final T t)
	{
		return new Thread(new Runnable() {
			public void run()
			{
				ThreadEx.Invoke(d,t);
			}
		});
	}
	
	public static void ThreadCall(final ICallback d)
	{
		new Thread(new Runnable()
		{
			public void run() 
			{
				ThreadEx.Invoke(d);
			}
		}).start();
		
	}
	
	
	public static <T> void ThreadCall(final IAction<T> d, final T t)
	{
		new Thread(new Runnable()
		{
			public void run() 
			{
				ThreadEx.Invoke(d,t);	
			}
		}).start();
	}


	public static void ThreadPoolCall(final ICallback d)
	{
		_pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadEx.Invoke(d);
			}
			
		});
	}
}
