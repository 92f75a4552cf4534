/*
 * Buffers written byte arrays as a chain of chunks and hands them back one byte at a time in write
 * order, without copying them into one array. The chunk being read sits in cut_bytes with its own
 * cursor, and later chunks wait in _queue. pos and len count bytes read and written since the
 * start of the current chunk.
 */
package SolbeMex.Utility;

import java.io.ByteArrayInputStream;

//内存流
public class MemoryStream
{
    Queue<byte[]> _queue = new Queue<byte[]>();

    byte[]  cut_bytes;
    int cut_bytes_pos = 0;
    int cut_bytes_len = 0;

    int pos = 0;
    int len = 0;

    public void write( byte[] bs )
    {
        if( bs.length == 0 )
            return;

        // Empty arrays are ignored, so no zero-length chunk ever becomes current or enters the
        // queue.
        len += bs.length;
        if( cut_bytes == null )
        {
            cut_bytes = bs;
            cut_bytes_len = bs.length;
        }
        else
            _queue.add( bs );
    }

    public byte read()
    {
        if( pos >= len )
            throw new RuntimeException("MemoryStream缓冲区为零");

        if( cut_bytes_pos == cut_bytes_len )
            nextChunk();

        byte r = cut_bytes[ cut_bytes_pos ];
        cut_bytes_pos++;
        pos++;
        return  r;
    }

    public int available(  )
    {
        return this.len - this.pos;
    }

    // Drops the exhausted chunk and moves on to the next queued one
    void nextChunk()
    {
        // Rebases both counters to the next chunk. After writes of 3 and 2 bytes and 3 reads, pos
        // 3 and len 5 become 0 and 2, so available still reports 2.
        this.pos -=  cut_bytes.length;
        this.len -=  cut_bytes.length;

        if( _queue.size() == 0 )
            throw new RuntimeException("MemoryStream缓冲区为零");

        cut_bytes = _queue.remove();
        cut_bytes_len = cut_bytes.length;
        cut_bytes_pos = 0;
    }

    public void Close()
    {

    }


    public void ToBytes()
    {
        byte[] bs = new byte[ available() ];
    }

    int BufMAX = 1024*10;

    public void r()
    {
        byte[] buf = new byte[ BufMAX ];

        new ByteArrayInputStream( buf );
    }

    public void w()
    {
        byte[] bs = new byte[ BufMAX ];

    }

    public void a()
    {

    }



}
