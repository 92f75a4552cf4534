/*
 * Turns a socket into a DataInput and DataOutput by wrapping its own input and output streams in
 * LittleEndianDataInputStream and LittleEndianDataOutputStream objects. The convenience connect
 * overloads end in the overridden connect(SocketAddress,int), which opens the socket first and
 * only then builds both wrappers. Every read and write method hands straight to those wrappers.
 * Checked exceptions from the constructor, from connecting by host and port, and from closing are
 * rethrown unchecked through RuntimeExceptionEx.Create.
 */
package SolbeMex.Utility;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class StreamSocket extends Socket implements DataInput,DataOutput
{
	/**
	 * Both wrappers stay null until connect succeeds, so any read or write before that fails with
	 * NullPointerException.
	 */
	private LittleEndianDataInputStream _di = null;
	private LittleEndianDataOutputStream _do = null;

	
	public StreamSocket(){
		try{
			// Both buffers are set to 4096 bytes before the connection exists.
			setReceiveBufferSize(1024*4);
			setSendBufferSize(1024*4);
		}
    	catch(Exception ex)
    	{
    		throw RuntimeExceptionEx.Create(ex);
    	}
	}
	
	public void connect(String ip,int port)
	{
		// The default timeout is 1000*5*3 = 15000 ms.
		connect(ip,port,1000*5*3);
	}
	
	public void connect(String ip,int port,int timeout)
    {
    	try
    	{
    		// The host name is resolved here; if it cannot be resolved, connect throws
    		// UnknownHostException, which comes back wrapped as an unchecked exception.
    		SocketAddress addr =  new InetSocketAddress(ip, port);  
    		connect(addr,timeout);
        } 
    	catch (Exception e)
    	{
    		RuntimeExceptionEx.GetStackTraceString(e);
    		throw RuntimeExceptionEx.Create(e);
    	} 
    }

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException
	{
		super.connect(endpoint, timeout);
		// The wrappers are built only after super.connect returns, because getInputStream and
		// getOutputStream need a connected socket; if connecting throws, both fields keep their
		// old values.
		_di = new LittleEndianDataInputStream(getInputStream());
		_do = new LittleEndianDataOutputStream(getOutputStream());
	}
	
	public int available() throws IOException
	{
		return _di.available();
	}
	/**
	 * Allocates a new array of exactly len bytes and has the input wrapper fill the whole array.
	 */
	public byte[] readFully(int len) throws IOException
	{
		byte[] buf = new byte[len];
		_di.readFully(buf);
		return buf;
	}

	@Override
	public void readFully(byte[] b) throws IOException
	{
		_di.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException
	{
		_di.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		return _di.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		return _di.readBoolean();
	}

	@Override
	public byte readByte() throws IOException
	{
		return _di.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException
	{
		return _di.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException
	{
		return _di.readShort();
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		return _di.readUnsignedShort();
	}

	@Override
	public char readChar() throws IOException
	{
		return _di.readChar();
	}

	@Override
	public int readInt() throws IOException
	{
		return _di.readInt();
	}

	@Override
	public long readLong() throws IOException
	{
		return _di.readLong();
	}

	@Override
	public float readFloat() throws IOException
	{
		return _di.readFloat();
	}

	@Override
	public double readDouble() throws IOException
	{
		return _di.readDouble();
	}

	
	/**
	 * DataInput.readLine is deprecated, so the warning is suppressed for this delegating override.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String readLine() throws IOException
	{
		return _di.readLine();
	}

	@Override
	public String readUTF() throws IOException
	{
		return _di.readUTF();
	}
	
	
	//---------------Output----------------------
	
	
	public void flush() throws IOException
	{
		// Flushes whatever the output wrapper holds out to the socket's output stream.
		_do.flush();
	}

	@Override
	public void write(int b) throws IOException
	{
		_do.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		_do.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		_do.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException
	{
		_do.writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException
	{
		_do.writeByte(v);
	}

	@Override
	public void writeShort(int v) throws IOException
	{
		_do.writeShort(v);
	}

	@Override
	public void writeChar(int v) throws IOException
	{
		_do.writeChar(v);
	}

	@Override
	public void writeInt(int v) throws IOException
	{
		_do.writeInt(v);
	}

	@Override
	public void writeLong(long v) throws IOException
	{
		_do.writeLong(v);
	}

	@Override
	public void writeFloat(float v) throws IOException
	{
		_do.writeFloat(v);
	}

	@Override
	public void writeDouble(double v) throws IOException
	{
		_do.writeDouble(v);
	}

	@Override
	public void writeBytes(String s) throws IOException
	{
		_do.writeBytes(s);
	}

	@Override
	public void writeChars(String s) throws IOException
	{
		_do.writeChars(s);
	}

	@Override
	public void writeUTF(String s) throws IOException
	{
		_do.writeUTF(s);
	}
	
	/**
	 * Declared without throws IOException, so callers need no try block. Closing the socket also
	 * closes both of its streams, and with them the wrappers' sources.
	 */
	public void close()
	{
		
		try {
			super.close();
		} catch (Exception e) {
			throw RuntimeExceptionEx.Create(e);
		}
	}
}
