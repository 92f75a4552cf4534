/*
 * Sends and receives IByteObj messages over a StreamSocket in one of two framings. In Fixed mode,
 * write puts each message's int size in front of it, and read takes the length from that prefix.
 * In NoFixed mode nothing precedes the bytes, and read uses the size that the supplied object
 * already reports.
 */
package SolbeMex.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import SolbeMex.Model.IByteObj;

	public class ByteObjSocket extends StreamSocket
	{
	    public enum ProtocolMode
	    {
	        Fixed(0),NoFixed(1);
	        private int id;
	        ProtocolMode(int id)
	        {
	            this.id =id;
	        }
	        public int getId()
	        {
	            return id;
	        }
	    }

	    public final ProtocolMode	Model;

	    public ByteObjSocket(ProtocolMode model)
	    {
	        Model = model;
	    }

	    public void read(IByteObj out_RecMsg) throws Exception
	    {
	        int dataSize = 0;
	        if (Model == ProtocolMode.Fixed)
	        {
	            dataSize = readInt();
	        }
	        else
	        {
	            dataSize = out_RecMsg.getSize();
	        }
	        byte[] bytes = readBytes(dataSize);
	        out_RecMsg.setBytes(bytes);
	    }

	    private static final int READ_CHUNK_SIZE = 64 * 1024;

	    private byte[] readBytes(int size) throws Exception
	    {
	        if (size < 0)
	            throw new IOException(String.format("数据长度无效:%d", size));
	        // Up to 64 KiB is read into one array. Larger sizes are read in chunks, e.g. 150000
	        // bytes as 65536, 65536 and 18928, so the buffer for each read stays bounded.
	        if (size <= READ_CHUNK_SIZE)
	        {
	            byte[] bytes = new byte[size];
	            readFully(bytes);
	            return bytes;
	        }
	        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
	        byte[] buf = new byte[READ_CHUNK_SIZE];
	        int remaining = size;
	        while (remaining > 0)
	        {
	            int n = Math.min(remaining, READ_CHUNK_SIZE);
	            // Only the final chunk can be shorter, and it gets an array of exactly n bytes
	            // because readFully is given the whole buffer.
	            if (n != buf.length)
	                buf = new byte[n];
	            readFully(buf);
	            out.write(buf, 0, n);
	            remaining -= n;
	        }
	        return out.toByteArray();
	    }

	    public void write(IByteObj msg) throws Exception
	    {
	        int size = msg.getSize();
	        if (Model == ProtocolMode.Fixed)
	        {
	            writeInt(size);
	        }
	        byte[] bytes = msg.getBytes();
	        write(bytes);
	    }

	}
