package SolbeMex.Codec.AAC;

import java.util.HashMap;

/**
 * 音频对象类型
 *
 */
public enum AudioObjectType
{
	/**
	 * Each id is passed unchanged to the native encoder through getId, so every value must match
	 * the codec's numbering. AOT_NONE carries -1.
	 */
	AOT_NONE(-1),

	AOT_NULL_OBJECT(0),        ///< Null
	AOT_AAC_MAIN(1),           ///< AAC Main Profile
	AOT_AAC_LC(2),             ///< AAC Low Complexity
	AOT_AAC_SSR(3),            ///< AAC Scalable Sample Rate
	AOT_AAC_LTP(4),            ///< AAC Long Term Predictor
	AOT_SBR(5),                ///< Spectral Band Replication
	AOT_AAC_SCAL(6),           ///< AAC Scalable
	AOT_TWIN_VQ(7),            ///< Twin VQ
	AOT_CELP(8),               ///< CELP
	AOT_HVXC(9),               ///< HVXC
	AOT_RSVD_10(10),           ///< (reserved)
	AOT_RSVD_11(11),           ///< (reserved)
	AOT_TTSI(12),              ///< TTSI Object
	AOT_MAIN_SYNTH(13),        ///< Main Synthetic object
	AOT_WAV_TAB_SYNTH(14),     ///< Wavetable Synthesis object
	AOT_GEN_MIDI(15),          ///< General MIDI object
	AOT_ALG_SYNTH_AUD_FX(16),  ///< Algorithmic Synthesis and Audio FX object

	AOT_ER_AAC_LC(17),         ///< Error Resilient(ER) AAC Low Complexity
	AOT_RSVD_18(18),           ///< (reserved)
	AOT_ER_AAC_LTP(19),        ///< Error Resilient(ER) AAC LTP object
	AOT_ER_AAC_SCAL(20),       ///< Error Resilient(ER) AAC Scalable object
	AOT_ER_TWIN_VQ(21),        ///< Error Resilient(ER) TwinVQ object
	AOT_ER_BSAC(22),           ///< Error Resilient(ER) BSAC object
	AOT_ER_AAC_LD(23),         ///< Error Resilient(ER) AAC LowDelay object
	AOT_ER_CELP(24),           ///< Error Resilient(ER) CELP object
	AOT_ER_HVXC(25),           ///< Error Resilient(ER) HVXC object
	AOT_ER_HILN(26),           ///< Error Resilient(ER) HILN object
	AOT_ER_PARA(27),           ///< Error Resilient(ER) Parametric object
	AOT_RSVD_28(28),           ///< (reserved)

	AOT_PS(29),                ///< Parametric Stereo
	AOT_MPEGS(30),             ///< MPEG Surround

	AOT_ESCAPE(31),            ///< Escape Value

	AOT_MP3ONMP4_L1(32),       ///< MPEG-Layer1 in mp4
	AOT_MP3ONMP4_L2(33),       ///< MPEG-Layer2 in mp4
	AOT_MP3ONMP4_L3(34),       ///< MPEG-Layer3 in mp4
	AOT_RSVD_35(35),           ///< (reserved)
	AOT_RSVD_36(36),           ///< (reserved)
	AOT_AAC_SLS(37),           ///< AAC+SLS
	AOT_SLS(38),               ///< SLS
	AOT_ER_AAC_ELD(39),        ///< AAC Enhanced Low Delay

	AOT_USAC(42),              ///< USAC
	AOT_SAOC(43),              ///< SAOC
	AOT_LD_MPEGS(44),          ///< Low Delay MPEG Surround

	AOT_RSVD50(50),            ///< Interim AOT for Rsvd50

	AOT_MP2_AAC_MAIN(128),     ///< MPEG-2 AAC Main Profile
	AOT_MP2_AAC_LC(129),       ///< MPEG-2 AAC Low Complexity
	AOT_MP2_AAC_SSR(130),      ///< MPEG-2 AAC Scalable Sample Rate
	AOT_MP2_SBR(132),          ///< MPEG-2 SBR Profile

	AOT_DAB(134),              ///< DAB - Digitaler Rundfunk
	AOT_DABPLUS_AAC_LC(135),   ///< DAB+ - AAC Low Complexity
	AOT_DABPLUS_SBR(136),      ///< DAB+ - SBR
	AOT_DABPLUS_PS(137),       ///< DAB+ - PS

	AOT_PLAIN_MP1(140),        ///< MPEG-1 Layer1
	AOT_PLAIN_MP2(141),        ///< MPEG-1 Layer2
	AOT_PLAIN_MP3(142),        ///< MPEG-1 Layer3

	AOT_DRM_AAC(143),          ///< MPEG-4 AAC USAC DRM Audio Object
	AOT_DRM_SBR(144),          ///< DRM SBR
	AOT_DRM_MPEG_PS(145),      ///< MPEG Surround
	AOT_DRM_SURROUND(146),     ///< DRM Surround

	AOT_MP2_PS(156),           ///< MPEG-2 SBR+PS Advanced Profile

	AOT_MPEGS_RESIDUALS(256);  ///< Residuals of MPEG Surround

	/**
	 * Enum constants are built before the static fields are initialised. Each constructor
	 * therefore registers through the lazy getMappings, because it cannot touch a plain static
	 * map.
	 */
	private AudioObjectType(int id)
	{
		this.id = id;
		getMappings().put(id, this);
	}
	private int id;
	public int getId()
	{
		return id;
	}
	/**
	 * Deliberately left without an initializer. A "= new HashMap" here would run after the
	 * constants and wipe every registration.
	 */
	private static HashMap<Integer, AudioObjectType> mappings;

	private static synchronized HashMap<Integer, AudioObjectType> getMappings()
	{
		if (mappings == null)
			mappings = new HashMap<Integer, AudioObjectType>();
		return mappings;
	}

	/**
	 * Returns null for ids without a constant, e.g. 40, 41 or 131.
	 */
	public static AudioObjectType forId(int id)
	{
		return getMappings().get(id);
	}
}
