/*
 * Multicast event whose handlers are each registered as a target object plus a method name and
 * wrapped in a reflective Action. Trigger calls every handler in registration order with an
 * EventArg of sender and value. Changes to the list and Trigger's copy of it happen under the
 * list's lock, but handlers run on the copy outside that lock. A handler may therefore add or
 * remove handlers, and the change takes effect from the next Trigger.
 */
package SolbeMex.Utility;

	public class Event<T>
	{

	    private ListEx<Info>	list	= new ListEx<Info>();

	    class Info
	    {

	        public Object				Form;
	        public String						MethodName;
	        public IAction<EventArg<T>>	Action;

	        public Info(Object form, String methodName)
	        {
	            Form = form;
	            MethodName = methodName;
	            
	            // No parameter type is passed, so the method is looked up on the first Trigger
	            // from the EventArg's class; handler methods must be public and declare an
	            // EventArg parameter.
	            Action = new Action<EventArg<T>>(form,methodName);
	        }
	    }

	    private static boolean sameName(String a, String b)
	    {
	        return a == null ? b == null : a.equals(b);
	    }

	    public void add(Object form, String methodName)
	    {
	        boolean exist = false;
	        synchronized (list)
	        {
	            for (Info i : list)
	            {
	                // A pair already present, with the same object by identity and an equal name,
	                // is not added again, so each pair registers once.
	                if (i.Form == form && sameName(i.MethodName, methodName))
	                {
	                    exist = true;
	                    break;
	                }
	            }
	            if (!exist)
	                list.add(new Info(form, methodName));

	        }
	    }

	    public void remove(Object form, String methodName)
	    {
	        synchronized (list)
	        {
	            list.RemoveAll(new Predicate<Info>()
	            {

	                public boolean Test(Info i)
	                {
	                    return i.Form == form && sameName(i.MethodName, methodName);
	                }
	            });
	        }
	    }
	    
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
