/*
 * Exposes an already connected socket as both a DataInput and a DataOutput by forwarding each call
 * to a LittleEndianDataInputStream over the socket's input stream or a
 * LittleEndianDataOutputStream over its output stream. The two wrappers are built once in the
 * constructor and kept for the object's life. Reads and writes share no state in this class. The
 * socket is stored but never closed here, so its owner must close it.
 */
package SolbeMex.Utility;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.Socket;

public class NetworkStream implements DataInput , DataOutput
{
	private LittleEndianDataInputStream _di = null;
	private LittleEndianDataOutputStream _do = null;	
	private Socket _sock = null;
	
	/**
	 * Fails at construction if the socket cannot supply its streams, for example when it is closed
	 * or not connected. The checked exception is rethrown unchecked as a RuntimeExceptionEx.
	 */
	public NetworkStream( Socket sock)
	{
		_sock = sock;

		try
		{
            this._di = new LittleEndianDataInputStream( this._sock.getInputStream() );
			this._do = new LittleEndianDataOutputStream( this._sock.getOutputStream()  );
		}
		catch( Exception e )
		{
		    RuntimeExceptionEx.GetStackTraceString( e );
        	throw RuntimeExceptionEx.Create(e);
		}
	}

	/**
	 * Forwards to the output wrapper; this class holds no buffer of its own.
	 */
	public void flush() throws IOException
	{
		this._do.flush();
	}
	
	/**
	 * Each DataInput method forwards unchanged to _di, so byte order, blocking and end-of-stream
	 * errors are those of the input wrapper.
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
	 * Allocates exactly len bytes and blocks until all have arrived; a negative len throws
	 * NegativeArraySizeException before anything is read.
	 */
	public byte[] readFully(int len) throws IOException
	{
		byte[] buf = new byte[len];
		this._di.readFully( buf );
		return buf;	
	}
	
	/**
	 * Each DataOutput method forwards unchanged to _do, so values are encoded by the output
	 * wrapper.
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
