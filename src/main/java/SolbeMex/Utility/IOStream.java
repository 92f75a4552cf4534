/*
 * Byte pipe: each Write appends its slice to a queue as a separate segment and adds to the unread
 * count. Read waits until at least the requested number of bytes are buffered, then takes them
 * from the segments in write order. Read returns exactly the requested length, never fewer bytes.
 */
package SolbeMex.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class IOStream
{
    private AQueue<MemoryStream>	_queueMS	= new AQueue<MemoryStream>();
    private MemoryStream	_curMS	= null;

    private Object			_lock	= new Object();

    /**
     * 此stream线程安全，可读，可缓存。
     */
    public IOStream()
    {}

    /**
     * Unread bytes, including whatever is left in a partly read segment.
     */
    public int	_size	= 0;

    public long Length()
    {
        return _size;
    }

    public int Size()
    {
        return _size;
    }

    public void Write(byte[] bs)
    {
        Write(bs, 0, bs.length);
    }

    public void Write(byte[] bs, int index, int count)
    {
        synchronized (_lock)
        {
            _Write(bs, index, count);
        }
    }

    public byte[] Read(int len)
    {
        synchronized (_lock)
        {
            return _Read(len);
        }
    }

    public int Read(byte[] buf, int offset, int len)
    {
        byte[] tmp = Read(len);
        System.arraycopy(tmp, 0, buf, offset, len);
        return tmp.length;
    }

    private void _Write(byte[] bs, int index, int count)
    {
        MemoryStream ms = new MemoryStream(bs, index, count);
        ms.reset();
        
        synchronized (_queueMS.GetLock())
        {
            _queueMS.Enqueue(ms);
            _size += count;
        }
    }

    /**
     * Polls every 10 ms with no timeout until len bytes have been written, waiting on _lock so
     * that Write can take it meanwhile.
     */
    private byte[] _Read(int len)
    {

        // wait until enough bytes have been written
        while (_size < len)
        {
            try
            {
                _lock.wait(10);
            }
            catch (InterruptedException e)
            {}
        }
        // Example: after writes of 3 and 5 bytes, Read(6) takes all 3 from the first segment and 3
        // from the second, leaving 2 in _curMS for the next read.
        byte[] buf = new byte[len];
        int readed = 0;
        synchronized (_queueMS.GetLock())
        {
            while (readed < len)
            {
                if (_curMS == null)
                    _curMS = _queueMS.Dequeue();

                readed += _curMS.read(buf, readed, len - readed);
                if (_curMS.available() == 0)
                    _curMS = null;
            }
            if (readed != len)
                throw new RuntimeExceptionEx("readed != len");
            _size -= len;
            return buf;
        }
    }

    public static void Test()
    {}

    /**
     * Drains everything buffered, so the stream is empty afterwards.
     */
    public byte[] ToArray()
    {
        byte[] buf = new byte[_size];
        Read(buf, 0, buf.length);
        return buf;
    }

    /**
     * Unread data is discarded; a later Read of more than zero bytes waits for new writes.
     */
    public void Close()
    {
        synchronized (_queueMS.GetLock())
        {
            _queueMS.clear();
            _size = 0;
        }
        if (_curMS != null)
        {
            try
            {
                _curMS.close();
            }
            catch (IOException e)
            {
                throw RuntimeExceptionEx.Create(e);
            }
            _curMS = null;
        }
    }

    /**
     * ByteArrayInputStream keeps a reference to the written array, not a copy, so changes the
     * writer makes to it before it is read show up in the bytes returned.
     */
    private class MemoryStream extends ByteArrayInputStream
    {

        public MemoryStream(byte[] buf)
        {
            super(buf);
        }

        public MemoryStream(byte[] buf, int offset, int length)
        {
            super(buf, offset, length);
        }
    }
}
