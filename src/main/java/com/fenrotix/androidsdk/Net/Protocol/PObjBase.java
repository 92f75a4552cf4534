/*
 * Adapts the lowercase getBytes and setBytes, which declare throws Exception, to the abstract
 * GetBytes and SetBytes that subclasses implement.
 */
package com.fenrotix.androidsdk.Net.Protocol;

import SolbeMex.Model.IByteObj;

public abstract class PObjBase implements IPacketObject, IByteObj
{
	public int getSize()
	{
		return -1;
	}

    public byte[] getBytes() throws Exception
	{
		return GetBytes();
	}

    public void setBytes(byte[] bs) throws Exception
	{
		SetBytes(bs);
	}

    public abstract void SetBytes(byte bs[]);

    public abstract byte[] GetBytes();
}
