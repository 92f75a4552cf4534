/*
 * Listens on a TCP port and raises Accepted for each incoming connection. The port is bound in the
 * constructor, before StartAccept runs a single accept thread.
 */
package SolbeMex.Utility;

import java.net.ServerSocket;
import java.net.Socket;

public class SocketService
{
	private int _port = 0;
	
	private ServerSocket _svr = null;
	
	private Thread _accThread = null;
	
	private int _max_connect = 0;
	
	public final Event<Socket> Accepted = new Event<Socket>();
	
	public SocketService( int port )
	{
		this( port , 0);
	}
	
	public SocketService( int port , int max_connect )
	{
		_max_connect = max_connect;
		_port = port;
		try
		{
			_svr = new ServerSocket( port );
		}
		catch( Exception e )
		{
			throw RuntimeExceptionEx.Create(e);	
		}
	}
	
	public void StartAccept()
	{
		if( _accThread == null )
		{
			_accThread = ThreadEx.GetThreadHandle( new CallBack(this , "AcceptThread") );
			_accThread.start();		
		}
	}
	
	public void StopAccept()
	{
		ThreadEx.stop( _accThread );
		// accept does not heed the interrupt; closing the socket makes it throw and frees the port.
		try
		{
			_svr.close();
		}
		catch( Exception e )
		{
			throw RuntimeExceptionEx.Create(e);
		}
	}
	
	/**
	 * Runs Accepted handlers on the accept thread, so a slow handler delays the next accept. The
	 * loop ends only when accept throws, for example after StopAccept closes the listener.
	 */
	public void AcceptThread()
	{
		try
		{
			while(true)
			{
				Socket socket = _svr.accept();	
				this.Accepted.Trigger(this, socket);
			}
		}
		catch( Exception e )
		{
			throw RuntimeExceptionEx.Create(e);		
		}	
	}
}
