package SolbeMex.Utility;

import java.util.concurrent.LinkedBlockingQueue;

	// 所有对外的操作基本都是线程安全。
	public class AQueue<T> extends LinkedBlockingQueue<T>
	{
	    /**
	     * Starts empty; the other constructors fill the queue in source order.
	     */
	    public AQueue()
	    {
	        
	    }
	    
		public AQueue(ListEx<T> src)
		{
			for (T i : src)
			{
				offer(i);
			}
		}

		public AQueue(T[] src)
		{
			for (T i : src)
			{
				offer(i);
			}
		}

		
		/**
		 * Guarded by the same lock as Dequeue and Enqueue. Other inherited methods such as clear
		 * or take are not guarded by it.
		 */
		@Override
		public int size()
		{
			synchronized (_lockMode1)
			{
				return super.size();
			}
		}

		public T Dequeue()
		{
			synchronized (_lockMode1)
			{
				return poll();
			}
		}

		public void Enqueue(T item)
		{
			synchronized (_lockMode1)
			{
				offer(item);
			}
		}

		@Override
		public <T> T[] toArray(T[] a)
		{
			synchronized (_lockMode1)
			{
				return super.toArray(a);
			}
		}

		private Object _lockMode1 = new Object();

		/**
		 * Lets callers hold the lock across several calls so they act as one step.
		 */
		public Object GetLock()
		{
			return _lockMode1;
		}

	}
