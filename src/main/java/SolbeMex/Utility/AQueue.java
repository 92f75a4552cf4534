/*
 * LinkedBlockingQueue that can be filled from a ListEx or an array, and that adds Enqueue and
 * Dequeue wrappers. size, Dequeue, Enqueue and toArray also hold a private lock that GetLock
 * exposes, so a caller holding that lock keeps those four calls out.
 */
package SolbeMex.Utility;

import java.util.concurrent.LinkedBlockingQueue;

	// 所有对外的操作基本都是线程安全。
	public class AQueue<T> extends LinkedBlockingQueue<T>
	{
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

		
		@Override
		public int size()
		{
			synchronized (_lock)
			{
				return super.size();
			}
		}

		public T Dequeue()
		{
			synchronized (_lock)
			{
				// Does not block: poll returns null when the queue is empty.
				return poll();
			}
		}

		public void Enqueue(T item)
		{
			synchronized (_lock)
			{
				offer(item);
			}
		}

		@Override
		public <T> T[] toArray(T[] a)
		{
			synchronized (_lock)
			{
				return super.toArray(a);
			}
		}

		private Object _lock = new Object();

		public Object GetLock()
		{
			return _lock;
		}

	}
