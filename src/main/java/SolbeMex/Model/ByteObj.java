/*
 * Base class that turns public annotated fields into a fixed binary layout and reads that layout
 * back. Fields are found by reflection, ordered by their annotation index, and cached per class.
 * getBytes and setBytes walk that list in the same order through a DataOutput or DataInput. The
 * IsLittleEndian flag chooses the byte order.
 */
package SolbeMex.Model;

import SolbeMex.Utility.BitConverter;
import SolbeMex.Utility.ListEx;
import SolbeMex.Utility.LittleEndianDataInputStream;
import SolbeMex.Utility.LittleEndianDataOutputStream;
import SolbeMex.Utility.RuntimeExceptionEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;

public abstract class ByteObj implements IByteObj
{

	@Override
	public byte[] getBytes()
	{
		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutput output = createDataOutput(bOutput);
		// Data is written into the in-memory stream, whose buffer is then copied out.
		autoGetBytes(output);
		return bOutput.toByteArray();
	}

	@Override
	public void setBytes(byte[] bytes) throws Exception
	{
		DataInput input = createDataInput(bytes);
		autoSetBytes(input);
	}	

	/**
	 * Shared cache keyed by concrete class, so reflection runs only on the first use of each
	 * subclass.
	 */
	final static HashMap<Class<? extends ByteObj>, ListEx<ByteObjFieldDes>> classFieldGroupCacheHashMap = new HashMap<Class<? extends ByteObj>, ListEx<ByteObjFieldDes>>();
	protected ListEx<ByteObjFieldDes> getByteObjMembers()
	{
		Class<? extends ByteObj> type = this.getClass();
		ListEx<ByteObjFieldDes> list = new ListEx<ByteObjFieldDes>();
		if (!classFieldGroupCacheHashMap.containsKey(type))
		{
			// getFields returns only public fields, inherited ones included, so non-public
			// annotated fields are never serialized.
			Field[] fs = type.getFields();
			for (Field f : fs)
			{
				ByteObjMember member = f.getAnnotation(ByteObjMember.class);
				// Any annotated field of another type is silently skipped and adds no bytes.
				if (member!=null && 
					(f.getType()==int.class || f.getType()==byte.class || f.getType()==short.class || f.getType()==long.class || 
					 f.getType()==String.class || f.getType()==byte[].class))
				{
					list.add(new ByteObjFieldDes(f, member, f.getType()));
				}
			}
			list.OrderBy(new Comparator<ByteObjFieldDes>()
			{
				public int compare(ByteObjFieldDes o1, ByteObjFieldDes o2)
				{
					// Orders by ascending index(), and equal indexes compare as 0.
					return o1.des.index()==o2.des.index() ? 0 : (o1.des.index()>o2.des.index() ? 1 : -1);
				}
			});
			classFieldGroupCacheHashMap.put(type, list);
		}
		else
		{
			list = classFieldGroupCacheHashMap.get(type);
		}
		return list;
	}

	protected void autoGetBytes(DataOutput output)
	{
		try
		{
			ListEx<ByteObjFieldDes> list = getByteObjMembers();
			for (ByteObjFieldDes fd : list)
			{
				if (fd.type==int.class)
				{
					output.writeInt(fd.field.getInt(this));
				}
				else if (fd.type==byte.class)
				{
					output.writeByte(fd.field.getByte(this));
				}
				else if (fd.type==short.class)
				{
					output.writeShort(fd.field.getShort(this));
				}
				else if (fd.type==long.class)
				{
					output.writeLong(fd.field.getLong(this));
				}
				else if (fd.type==String.class)
				{
					// A size of -1 is the annotation default, meaning no length was given, and
					// strings need a fixed width.
					if (fd.des.size()==-1)
					{
						throw new IllegalArgumentException("未设置字符串长度");
					}
					byte[] buf = new byte[fd.des.size()];
					String str = (String) fd.field.get(this);
					if (str != null)
					{
						byte[] data = BitConverter.GetBytes(str);
						// Bytes longer than size are truncated and shorter ones are zero-padded.
						// For example, size 8 with 3 string bytes writes those 3 bytes and then 5
						// zeros, and a null string writes 8 zeros.
						System.arraycopy(data, 0, buf, 0, data.length > buf.length ? buf.length : data.length);
					}
					output.write(buf);
				}
				else if (fd.type==byte[].class)
				{
					if (fd.des.size()==-1)
					{
						throw new IllegalArgumentException("未设置数组长度");
					}
					byte[] buf = new byte[fd.des.size()];
					byte[] data = (byte[]) fd.field.get(this);
					if (data!=null)
					{
						// Same fixed-width rule as strings: an array of 6 with size 4 writes its
						// first 4 bytes.
						System.arraycopy(data, 0, buf, 0, data.length > buf.length ? buf.length : data.length);
					}
					output.write(buf);
				}
			}
		}
		catch (Exception e)
		{
			// Checked reflection and I/O errors are rethrown unchecked, because getBytes declares
			// no exception.
			throw RuntimeExceptionEx.Create(e);
		}
	}

	/**
	 * Reads fields in the same index order that autoGetBytes writes them, so both sides must agree
	 * on the order and sizes.
	 */
	protected void autoSetBytes(DataInput input) throws Exception
	{
		ListEx<ByteObjFieldDes> list = getByteObjMembers();
		for (ByteObjFieldDes fd : list)
		{
			if (fd.type==int.class)
			{
				fd.field.setInt(this, input.readInt());
			}
			else if (fd.type==byte.class)
			{
				fd.field.setByte(this, input.readByte());
			}
			else if (fd.type==short.class)
			{
				fd.field.setShort(this, input.readShort());
			}
			else if (fd.type==long.class)
			{
				fd.field.setLong(this, input.readLong());
			}
			else if (fd.type==String.class)
			{
				if (fd.des.size()==-1)
				{
					throw new IllegalArgumentException("未设置字符串长度");
				}
				byte[] data = new byte[fd.des.size()];
				// readFully throws EOFException when fewer than size bytes remain.
				input.readFully(data);
				// Any zero padding written on output is handed to BitConverter.ToString here.
				String str = BitConverter.ToString(data);
				fd.field.set(this, str);
			}
			else if (fd.type==byte[].class)
			{
				if (fd.des.size()==-1)
				{
					throw new IllegalArgumentException("未设置数组长度");
				}
				byte[] data = new byte[fd.des.size()];
				input.readFully(data);
				// The field receives a new array of exactly size bytes.
				fd.field.set(this, data);
			}
		}
	}
	
	protected DataInput createDataInput(byte[] bytes)
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		// With the flag false, DataInputStream reads big-endian, so the int 1 comes from the bytes
		// 00 00 00 01.
		return IsLittleEndian ? new LittleEndianDataInputStream(stream) : new DataInputStream(stream);
	}
	
	protected DataOutput createDataOutput(ByteArrayOutputStream stream)
	{
		return IsLittleEndian ? new LittleEndianDataOutputStream(stream) : new DataOutputStream(stream);
	}
	
	protected DataOutput createDataOutput()
	{		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		return createDataOutput(stream);
	}

	@Override
	public abstract int getSize();
	
	/**
	 * Must be set before getBytes or setBytes, because each call builds its stream from the
	 * current value.
	 */
	protected boolean IsLittleEndian = true;
	
	/**
	 * Pairs a reflected field with its annotation and its declared type, which drives the per-type
	 * branch.
	 */
	protected class ByteObjFieldDes
	{
		public Field field;
		public ByteObjMember des;
		public Class<?> type;
		
		public ByteObjFieldDes(Field field, ByteObjMember des, Class<?> type)
		{
			this.field = field;
			this.des = des;
			this.type = type;
		}
	}
}
