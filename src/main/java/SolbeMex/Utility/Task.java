package SolbeMex.Utility;

public class Task
{
	private WaitResult<Object> _wait = new WaitResult<Object>();
	private ICallback _callback = null;
	private boolean _isFinish = false;
	public Thread WorkThread = null;
	
	public Task(ICallback callback) {
		_callback = callback;
		WorkThread = ThreadEx.GetThreadHandle(new ICallback()
		{
			public void invoke()
			{
				try
				{
					_callback.invoke();
				}
				finally
				{
					// The flag is set before signalling, so WaitStop still sees completion when the
					// signal came before its wait began. A failing callback finishes the task too.
					_isFinish = true;
					_wait.Finish(new Object());
				}
			}
		});
	}

	public void Start()
	{
		WorkThread.start();
	}
	
	public void Wait()
	{
		WaitStop(0);
	}
	
	/**
	 * A time of 0 waits without limit. On timeout with work unfinished, the worker is only
	 * interrupted, which ends it only if the callback reacts to interruption.
	 */
	public void WaitStop(int time) {
		if(_isFinish == false)
		{
			_wait.Wait(time);
			if(_isFinish == false && _wait.GetIsFinish() == false)
			{
				ThreadEx.stop(WorkThread);
			}
		}
	}
}
