/*
 * Base for packet bodies; Packet.SetBytes fills Kind, From and To from the header, and
 * Packet(PBSignal) reads From and To back.
 */
package com.fenrotix.androidsdk.Net.Protocol;

public abstract class PBody extends PObjBase implements IPacketObject
{
	public PacketType Kind  = PacketType.None;

    public int From;

    public int To;
    /// <summary>设置字节
    /// </summary>
    /// <param name="bs">Bs.</param>
    public abstract void SetBytes(byte bs[]);

    /// <summary>获取字节
    /// </summary>
    /// <returns>The bytes.</returns>
    public abstract byte[] GetBytes();
}
