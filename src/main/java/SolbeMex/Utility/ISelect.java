/*
 * Maps an item of type T to a value of type U; ListEx.Select applies it to each element.
 */
package SolbeMex.Utility;

public interface ISelect<T,U>
{
    public U Select(T item);
}
