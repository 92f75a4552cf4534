/*
 * Wraps a Socket as both DataInput and DataOutput, forwarding each call to a
 * LittleEndianDataInputStream or LittleEndianDataOutputStream over the socket's streams. It also
 * accepts an unconnected socket; the wrappers are then created by connect, so a caller must
 * connect before reading or writing. Each connect replaces both wrappers. The string-address
 * overloads rethrow failures unchecked, while the SocketAddress overload lets IOException through.
 */
package SolbeMex.Utility;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketEx implements DataInput , DataOutput
{
	private Socket _sock = null;
	
	private LittleEndianDataInputStream _di = null;
	private LittleEndianDataOutputStream _do = null;	
	
	/**
	 * Builds the wrappers only for a socket that is already connected; otherwise _di and _do stay
	 * null until connect succeeds.
	 */
	public SocketEx( Socket sock )
	{
		this._sock = sock;
		
		if( this._sock.isConnected() )
		{
			try
			{
				this._di = new LittleEndianDataInputStream(this._sock.getInputStream());
				this._do = new LittleEndianDataOutputStream(this._sock.getOutputStream());
			}
			catch( Exception e )
			{
	        	throw RuntimeExceptionEx.Create(e);
			}	
		}
	}

    /**
     * Uses a 15000 ms connect timeout.
     */
    public void connect(String ip , int port)
    {
        this.connect(ip , port , 15000);
    }

    /**
     * Any failure, such as an unresolvable host or a refused connection, surfaces as a
     * RuntimeExceptionEx wrapping the original exception.
     */
    public void connect( String ip , int port , int timeout)
    {
        try
        {
            SocketAddress addr = new InetSocketAddress(ip , port);
            this.connect(addr , timeout);
        }
        catch( Exception e)
        {
            RuntimeExceptionEx.GetStackTraceString( e );
            throw RuntimeExceptionEx.Create(e);
        }
    }

	/**
	 * The timeout is in milliseconds, and zero waits without limit, as Socket.connect defines. The
	 * wrappers are built only after connect returns, so a failed attempt leaves any earlier
	 * wrappers in place.
	 */
	public void connect(SocketAddress endpoint , int timeout) throws IOException
	{
		this._sock.connect(endpoint , timeout);

        this._di = new LittleEndianDataInputStream(this._sock.getInputStream());
        this._do = new LittleEndianDataOutputStream(this._sock.getOutputStream());
	}

	public void flush() throws IOException
	{
		this._do.flush();
	}

	/**
	 * Each DataInput method forwards unchanged to _di and throws NullPointerException if the
	 * socket was never connected.
	 */
	@Override
	public void readFully(byte[] b) throws IOException 
	{
		this._di.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException 
	{
		this._di.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException 
	{
		return this._di.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException 
	{
		return this._di.readBoolean();
	}

	@Override
	public byte readByte() throws IOException 
	{
		return this._di.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException 
	{
		return this._di.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException 
	{
		return this._di.readShort();
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		return this._di.readUnsignedShort();
	}

	@Override
	public char readChar() throws IOException
	{
		return this._di.readChar();
	}

	@Override
	public int readInt() throws IOException
	{
		return this._di.readInt();
	}

	@Override
	public long readLong() throws IOException 
	{
		return this._di.readLong();
	}

	@Override
	public float readFloat() throws IOException 
	{
		return this._di.readFloat();
	}

	@Override
	public double readDouble() throws IOException 
	{
		return this._di.readDouble();
	}

	@Override
	public String readLine() throws IOException 
	{
		return this._di.readLine();
	}

	@Override
	public String readUTF() throws IOException 
	{
		return this._di.readUTF();
	}

	/**
	 * Allocates exactly len bytes and blocks until all are read; a negative len throws
	 * NegativeArraySizeException.
	 */
	public byte[] readFully(int len) throws IOException
	{
		byte[] buf = new byte[len];
		this._di.readFully( buf );
		return buf;	
	}
	
	/**
	 * Each DataOutput method forwards unchanged to _do, leaving encoding to that wrapper.
	 */
	@Override
	public void write(int b) throws IOException 
	{
		this._do.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException 
	{
		this._do.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		this._do.write(b, off, len);		
	}

	@Override
	public void writeBoolean(boolean v) throws IOException 
	{
		this._do.writeBoolean(v);		
	}

	@Override
	public void writeByte(int v) throws IOException  
	{
		this._do.writeByte(v);		
	}

	@Override
	public void writeShort(int v) throws IOException 
	{
		this._do.writeShort(v);		
	}

	@Override
	public void writeChar(int v) throws IOException 
	{
		this._do.writeChar(v);
	}

	@Override
	public void writeInt(int v) throws IOException 
	{
		this._do.writeInt(v);
	}

	@Override
	public void writeLong(long v) throws IOException 
	{
		this._do.writeLong(v);
	}

	@Override
	public void writeFloat(float v) throws IOException 
	{
		this._do.writeFloat(v);
	}

	@Override
	public void writeDouble(double v) throws IOException 
	{
		this._do.writeDouble(v);
	}

	@Override
	public void writeBytes(String s) throws IOException
	{
		this._do.writeBytes( s );
	}

	@Override
	public void writeChars(String s) throws IOException 
	{
		this._do.writeChars(s);
	}

	@Override
	public void writeUTF(String s) throws IOException 
	{
		this._do.writeUTF(s);
	}
	
	
	
}
