/*
 * Maps AAC transport types to integer ids and back. Each constant registers itself in a shared
 * lookup table as it is constructed.
 */
package SolbeMex.Codec.AAC;

import java.util.HashMap;

/**
 * 音频传输类型
 *
 */
public enum TransportType
{
	TT_UNKNOWN(-1),
	TT_MP4_RAW(0),
	TT_MP4_ADIF(1),
	TT_MP4_ADTS(2),
	TT_MP4_LATM_MCP1(6),
	TT_MP4_LATM_MCP0(7),
	TT_MP4_LOAS(10),
	TT_DRM(12),
	TT_MP1_L1(16),
	TT_MP1_L2(17),
	TT_MP1_L3(18),
	TT_RSVD50(50);
	
	private TransportType(int id)
	{
		this.id = id;
		getMappings().put(id, this);
	}
	private int id;
	public int getId()
	{
		return id;
	}
	private static HashMap<Integer, TransportType> mappings;

	/**
	 * The table is created lazily because enum constants are built before any static field
	 * initializer would run.
	 */
	private static synchronized HashMap<Integer, TransportType> getMappings()
	{
		if (mappings == null)
			mappings = new HashMap<Integer, TransportType>();
		return mappings;
	}

	/**
	 * Returns null for an id that has no constant, such as 3.
	 */
	public static TransportType forId(int id)
	{
		return getMappings().get(id);
	}
}
