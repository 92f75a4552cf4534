package SolbeMex.Utility;

	/**
	 * Subscribers are pairs of object and public method name. Each method takes a single EventArg.
	 */
	public class Event<T>
	{

	    private ListEx<Info>	list	= new ListEx<Info>();

	    class Info
	    {

	        public Object				Form;
	        public String						ModuleName;
	        public IAction<EventArg<T>>	Action;

	        public Info(Object form, String moduleName)
	        {
	            Form = form;
	            ModuleName = moduleName;
	            
	            // No parameter type is given, so the method is found on first trigger from
	            // EventArg's class.
	            Action = new Action<EventArg<T>>(form,moduleName);
	        }
	    }

	    private static boolean sameName(String a, String b)
	    {
	        return a == null ? b == null : a.equals(b);
	    }

	    /**
	     * The object is compared by identity and the name by equals, so the same pair is only
	     * added once.
	     */
	    public void add(Object from, String moduleName)
	    {
	        boolean exist = false;
	        synchronized (list)
	        {
	            for (Info i : list)
	            {
	                if (i.Form == from && sameName(i.ModuleName, moduleName))
	                {
	                    exist = true;
	                    break;
	                }
	            }
	            if (!exist)
	                list.add(new Info(from, moduleName));

	        }
	    }

	    public void remove(Object from, String moduleName)
	    {
	        synchronized (list)
	        {
	            list.RemoveAll(new Predicate<Info>()
	            {

	                public boolean Test(Info i)
	                {
	                    return i.Form == from && sameName(i.ModuleName, moduleName);
	                }
	            });
	        }
	    }
	    
	    /**
	     * Registers the receiver's own Trigger method, which forwards to the wrapped action.
	     */
	    public void add(EventReceiver<T> receiver)
	    {
	        add(receiver,"Trigger");
	    }

	    public void remove(EventReceiver<T> receiver)
	    {
	        remove(receiver,"Trigger");
	    }


	    public static class EventReceiver<T>
	    {

	        private  IAction<EventArg<T>> _action;
	        
	        public EventReceiver(IAction<EventArg<T>> action)
	        {
	            _action = action;
	        }

	        public void Trigger(EventArg<T> e)
	        {
	            _action.invoke(e);
	        }
	    }

	    /**
	     * Copies the list under the lock, then calls handlers outside it. A handler can add or
	     * remove subscribers without blocking, and the change only shows on the next trigger.
	     */
	    public void Trigger(Object from,T t)
	    {
	        ListEx<Info> list = this.list;
	        
	        synchronized (this.list)
	        {
	            list = this.list.ToList();
	        }

	        for (Info i : list)
	        {
	            i.Action.invoke(new EventArg<T>(from,t));
	        }
	    }

	    public int getHandleCount()
	    {
	        synchronized (list)
	        {
	            return list.size();
	        }
	    }


	}
