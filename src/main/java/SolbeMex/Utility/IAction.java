/*
 * Single-argument callback with no result, implemented reflectively by Action.
 */
package SolbeMex.Utility;

public interface IAction<T>
{
    void invoke(T value);
}
