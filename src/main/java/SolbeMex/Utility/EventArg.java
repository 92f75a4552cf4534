/*
 * Carries the sending object and the event value to each handler.
 */
package SolbeMex.Utility;

public class EventArg<T>
{
    public Object sender;
    public T e;
    public EventArg(Object sender,T e)
    {
        this.sender = sender;
        this.e = e;
    }
}
