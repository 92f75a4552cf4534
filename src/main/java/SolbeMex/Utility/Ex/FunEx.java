package SolbeMex.Utility.Ex;

import SolbeMex.Utility.RuntimeExceptionEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.UUID;

public class FunEx
{
    /**
     * Sixteen bytes from a new java.util.Random on each call.
     */
    public static byte[] GetGUIDBytes()
    {
        byte[] buff = new byte[16];
        Random rand = new Random();
        rand.nextBytes(buff);
        return buff;
    }

    public static UUID GetGUID()
    {
        byte[] buffFlag = GetGUIDBytes();
        // nameUUIDFromBytes hashes the bytes with MD5 and sets the version-3 bits, so the UUID is
        // derived from the bytes rather than holding them unchanged.
        return UUID.nameUUIDFromBytes(buffFlag);
    }

    public static String GetGUIDString()
    {
        return GetGUID().toString();
    }

    /**
     * Returns the same array when its length equals size and offset is 0. Otherwise it copies size
     * elements from index offset into a new array. An offset plus size beyond in.length makes
     * arraycopy throw.
     */
    public static byte[] ArrayResize(byte[] in,int offset,int size)
    {
        if (in.length != size || offset != 0)
        {
            byte[] data = new byte[size];
            System.arraycopy(in, offset, data, 0, size);
            in = data;
        }
        return in;
    }

    public static short[] ArrayResize(short[] in, int offset, int size)
    {
        if (in.length != size || offset != 0)
        {
            short[] data = new short[size];
            System.arraycopy(in, offset, data, 0, size);
            in = data;
        }
        return in;
    }

    public static void copyfile1(File fromFile,File toFile,Boolean rewrite)
    {
    }

    public static void cutFile(String fromFile,String toFile)
    {
        cutFile(new File(fromFile),new File(toFile));
    }

    public static void cutFile(File fromFile,File toFile)
    {
        // Copies with overwrite enabled, then deletes the source if it still exists. An unreadable
        // source is not copied, so it is kept.
        copyfile(fromFile,toFile,true);
        if(fromFile.exists() && fromFile.canRead())
        {
            fromFile.delete();
        }
    }

    //文件复制
    public static void copyfile(File fromFile,File toFile,Boolean rewrite)
    {
        // A missing, non-file or unreadable source returns without copying anything and without an
        // error.
        if(!fromFile.exists())
        {
            return;
        }

        if(!fromFile.isFile())
        {
            return;
        }
        if(!fromFile.canRead())
        {
            return;
        }

        if(!toFile.getAbsoluteFile().getParentFile().exists())
        {
            toFile.getAbsoluteFile().getParentFile().mkdirs();
        }
        // When rewrite is false, an existing target is left as it is.
        if(toFile.exists() && !rewrite)
        {
            return;
        }
        if(toFile.exists() && rewrite)
        {
            toFile.delete();
        }
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try
        {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of file, which ends the loop.
            while ( (c=fosfrom.read(bt)) > 0)
            {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
        }
        catch (Exception e)
        {
            RuntimeExceptionEx.GetStackTraceString(e);
            throw RuntimeExceptionEx.Create(e);
        }
        finally
        {
            // After a failure the streams are still open; closing them again is harmless.
            try
            {
                if(fosfrom != null) fosfrom.close();
                if(fosto != null) fosto.close();
            }
            catch (Exception e)
            {}
        }
    }
}
