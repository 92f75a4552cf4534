/*
 * Writes a throwable's stack-trace text to Console under the "TH.err" tag, one entry per piece
 * split on "\r", followed by a separator line.
 */
package SolbeMex.Utility;

public class THPrint
{
	public THPrint()
	{
		Console.d("TH.err"," ");
		Console.d("TH.err"," ");
		Console.d("TH.err"," ");
		Console.d("TH.err"," ");
		Console.d("TH.err"," ");
		Console.d("TH.err"," ");
	}

	public void Print(EventArg<Throwable> arg)
	{
		Throwable e = arg.e;
		String[] lines = RuntimeExceptionEx.GetStackTraceString(e).split("\r");
		for(String line:lines)
		{
			Console.d("TH.err",line);
		}
		Console.d("TH.err","________________________________________________________________________");
	}
	
}
