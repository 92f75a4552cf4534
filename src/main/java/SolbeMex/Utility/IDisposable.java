/*
 * Declares a single no-argument Dispose method.
 */
package SolbeMex.Utility;

public interface IDisposable
{
	void Dispose();
}
