/*
 * Unchecked exception that records its own stack as text at construction and, through static
 * helpers, formats any Throwable with its cause chain. Message and CanCancel are set only by the
 * constructors that take both a message and a cause. Those constructors also note whether a
 * message was given, and Create(msg, e) reads that note to return an existing exception instead of
 * wrapping it again.
 */
package SolbeMex.Utility;

public class RuntimeExceptionEx extends RuntimeException
{
	private static final long serialVersionUID = -3507359152115621034L;
	
	private boolean _setMsged = false;

	public String Message = null;
	
	public boolean CanCancel = false;
	
	public String StackTraceString = "";
	
	public RuntimeExceptionEx( String msg )
	{
		super(msg);
        SetStackTraceString();
	}

	public RuntimeExceptionEx(final String msg, Throwable e , boolean canCancel )
	{
		super(msg, e);
		
		this.CanCancel = canCancel;
		if( msg!=null )
			_setMsged = true;
		
		this.Message = msg;

        SetStackTraceString();
	}
	
	public RuntimeExceptionEx( Throwable e )
	{
		super(e);

		SetStackTraceString();
	}
	
	public RuntimeExceptionEx( final String msg, Throwable e )
	{
		this(msg , e , false);
	}


	/**
	 * Writes one Class.method:line entry per frame, each ended by \r, innermost frame first as
	 * getStackTrace returns them.
	 */
	private void SetStackTraceString()
    {
        StringBuilder sBuilder = new StringBuilder();
        for( StackTraceElement stack : this.getStackTrace() )
        {
            sBuilder.append( String.format("%s.%s:%d\r" ,  stack.getClassName() , stack.getMethodName() , stack.getLineNumber()) );
        }

        StackTraceString = sBuilder.toString();
    }

    public static String GetStackTraceString( Throwable e )
    {
        return GetStackTraceString( e , "" );
    }

	/**
	 * Lists frames outermost caller first, then recurses into the cause with span grown by four
	 * spaces, so nested causes print indented. A null Throwable gives null.
	 */
	public static String GetStackTraceString( Throwable e , String span )
	{
		if( e!=null )
		{
			StringBuilder sBuilder = new StringBuilder();

			Throwable cause = e;

			if (cause instanceof IllegalStateException)
			{
				sBuilder.append(cause + "-->请求状态出错：\r");
			}

			sBuilder.append(span + cause.toString()+"-->" + e.getMessage() + "\r"+span+"-----------------\r");

			StackTraceElement[] stacks = e.getStackTrace();
			for (int i = stacks.length - 1; i >= 0; i--)
			{
				StackTraceElement stack = stacks[i];

				sBuilder.append(span + String.format("%s.%s:%d\r", stack.getClassName(), stack.getMethodName(), stack.getLineNumber()));
			}

			if( cause.getCause()!=null )
                sBuilder.append( GetStackTraceString(cause.getCause(), span+"    ") );

			return sBuilder.toString();
		}
		return null;
	}

    public static void PrintException( Throwable e )
    {
        Console.d("PrintException", GetStackTraceString(e) );
    }

	public static RuntimeExceptionEx Create(Throwable e)
	{
		return new RuntimeExceptionEx(e);
	}

	public static RuntimeExceptionEx Create( String msg )
	{
		return new RuntimeExceptionEx(msg);
	}
	
	/**
	 * Returns e itself only if it is a RuntimeExceptionEx built with a non-null message, so the
	 * first message set along a call chain is kept; otherwise wraps e with msg.
	 */
	public static RuntimeExceptionEx Create( final String msg , Throwable e )
	{
		RuntimeExceptionEx ex = null;
		if( e instanceof RuntimeExceptionEx )
		{
			ex = (RuntimeExceptionEx)e;
			if( ex._setMsged ) return ex;
		}
		ex = new RuntimeExceptionEx( msg , e);
		return ex;
	}	
}
