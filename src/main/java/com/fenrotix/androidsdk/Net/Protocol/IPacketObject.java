package com.fenrotix.androidsdk.Net.Protocol;

import SolbeMex.Model.IByteObj;

/**
 * Objects sent as raw bytes; SetBytes reads the layout that GetBytes writes.
 */
public interface IPacketObject extends IByteObj
{
	/// <summary>设置字节
	/// </summary>
	/// <param name="bs">Bs.</param>
	void SetBytes(byte bs[]);

	/// <summary>获取字节
	/// </summary>
	/// <returns>The bytes.</returns>
	byte[] GetBytes();
}
