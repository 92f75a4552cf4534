/*
 * Single-method test that MapEx lookups use to pick matching entries.
 */
package SolbeMex.Utility;

public interface Predicate<T>
{
    boolean Test(T obj);
}
