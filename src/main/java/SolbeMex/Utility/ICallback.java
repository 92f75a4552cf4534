/*
 * No-argument callback, implemented reflectively by CallBack.
 */
package SolbeMex.Utility;

public interface ICallback
{
    public void invoke();
}
