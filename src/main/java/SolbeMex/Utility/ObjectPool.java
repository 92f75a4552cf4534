/*
 * Hands out pooled objects wrapped in reference-counted Item holders. Idle items wait in _qIdle,
 * handed-out ones are tracked in _listUsed, and _count totals the items created. A caller takes an
 * item with AllowItem and calls DelRef when done. The item goes back to the idle queue once its
 * count drops to zero.
 */
package SolbeMex.Utility;

public class ObjectPool<T>
{
	//最小限长度
	private int _min = 0;
	
	//最大限长度
	private int _max = 0;

	private int _count = 0;
	
	private AQueue<ObjectPool<T>.Item> _qIdle = new AQueue<ObjectPool<T>.Item>();
	
	private ListEx<ObjectPool<T>.Item> _listUsed = new ListEx<ObjectPool<T>.Item>();
	
	private Fun<T , Object> _getObjectItemCallback = null;
	
	
	public ObjectPool( int count , Fun<T , Object> getObjectItemCallback )
	{
		this( count , count , getObjectItemCallback);
	}
	
	public ObjectPool( int min , int max , Fun<T , Object> getObjectItemCallback )
	{
		_min = min;
		_max = max;
		
		_getObjectItemCallback = getObjectItemCallback;
		this.Init();
	}
	
	/**
	 * There is no callback here, and _min and _max both equal the array length, so AllowItem never
	 * tries to create more items.
	 */
	public ObjectPool( T[] arr )
	{
		_min = arr.length;
		_max = arr.length;
		
		synchronized(_qIdle)
		{
			for(T t : arr )
			{
				Item item = new Item( this , t );
				_qIdle.Enqueue(item);
				_count++;
			}
		}
	}
	
	private void Init()
	{
		for( int i = 0 ; i < _min ; i++ )
		{
			AddItem();	
		}
	}
	
	private void AddItem()
	{
		synchronized(_qIdle)
		{
			T t = _getObjectItemCallback.invoke(null);
			Item item = new Item( this , t );
			_qIdle.Enqueue(item);
			_count++;
		}
	}
	
	/**
	 * Takes an idle item and adds one reference. With none idle, it creates one through the
	 * callback and retries while _count is below _max; otherwise it returns null. The nested call
	 * is allowed because Java monitors are reentrant.
	 */
	public Item AllowItem()
	{
		synchronized(_qIdle)
		{
			Item item = null;
			if( _qIdle.size() > 0 )
			{
				item = _qIdle.Dequeue();
				item.AddRef();
				synchronized(_listUsed)
				{
					if(!_listUsed.contains(item) )
					{
						_listUsed.add(item);
					}
				}
			}
			else
			{
				if( _count < _max )
				{
					this.AddItem();
					item = this.AllowItem();
				}
			}
			
			return item;
		}
	}
	
	public void ReleaseItem( Item item )
	{
		synchronized(_qIdle)
		{
			synchronized(_listUsed)
			{
				_listUsed.remove(item);	
			}
			_qIdle.Enqueue(item);
		}
	}
	
	public void ReleaseObject( T t )
	{
		
	}
	
	public class Item
	{
		private int _refCount = 0;
		private Object _lockObj = new Object();
		private ObjectPool<T> _control = null;
		
		public Item( ObjectPool<T> control , T object )
		{
			this.Obj = object;
			this._control = control;
		}
		public T Obj;
		
		public void AddRef()
		{
			synchronized(_lockObj)
			{
				_refCount++;	
			}
		}
		
		public void DelRef()
		{
			synchronized(_lockObj)
			{
				_refCount--;	
				if( _refCount == 0 )
				{
					_control.ReleaseItem(this);
				}
			}
		}
	}
	

}
