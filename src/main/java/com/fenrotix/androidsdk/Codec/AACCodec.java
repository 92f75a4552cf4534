/*
 * Wraps an AAC encoder and decoder behind the audio codec interfaces, turning 16-bit PCM into
 * encoded frames and media frames back into PCM. The encoder is built in its constructor from the
 * audio config. It buffers short-sample input until whole 2048-byte blocks exist, then feeds the
 * native encoder 1024-byte chunks through a reused 2048-byte output buffer. The decoder is created
 * only when the first key frame arrives. Transport type defaults to ADTS and can be overridden by
 * an integer id in the config params, and Dispose releases whichever native codec exists.
 */
package com.fenrotix.androidsdk.Codec;

import SolbeMex.Codec.AAC.AACDecoder;
import SolbeMex.Codec.AAC.AACEncoder;
import SolbeMex.Codec.AAC.AudioObjectType;
import SolbeMex.Codec.AAC.TransportType;
import SolbeMex.NTConverter;
import SolbeMex.Utility.RuntimeExceptionEx;

import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;
import com.fenrotix.androidsdk.Media.MediaFrame;

import java.io.ByteArrayOutputStream;

public class AACCodec
{
	/**
	 * Aliases for the transport types that config params may select by id; ADTS is the default for
	 * both encoder and decoder.
	 */
	public static TransportType FDKAAC_TT_ADTS = TransportType.TT_MP4_ADTS;
	public static TransportType FDKAAC_TT_ADIF = TransportType.TT_MP4_ADIF;
	public static TransportType FDKAAC_TT_LOAS = TransportType.TT_MP4_LOAS;
	
	public static AudioObjectType FDKAAC_AOT_LC = AudioObjectType.AOT_AAC_LC;
	public static AudioObjectType FDKAAC_AOT_LD = AudioObjectType.AOT_ER_AAC_LD;
	
	public static boolean LDMODE = false;// 是否是LD模式
	/**
	 * Holds partial PCM between calls, so one instance should serve one ordered stream.
	 */
	public static class AACEncodec implements IAudioEncodec
	{
		private AACEncoder _enc = null;
		private AudioEncodeCfg _cfg = null;
		
		private byte[] _encBuff = null;
		
		// 缓存不足一帧的PCM数据
		private ByteArrayOutputStream _osPCMTempBuffer = new ByteArrayOutputStream();
		private int _minEncodeFrameSize = 2048;
		
		/**
		 * Mutates the passed config: samples becomes 1024, which Encode(byte[]) later reads as its
		 * chunk size in bytes.
		 */
		public AACEncodec(final AudioEncodeCfg cfg) {
			 this._cfg = cfg;
			
			_enc = new AACEncoder();
			
			
			AudioObjectType aot = FDKAAC_AOT_LC;
			TransportType tt = FDKAAC_TT_ADTS;
			// A param value must be an Integer id, or the cast throws.
			if(cfg.Params.HasKey("AudioObjectType"))
			{
				aot = AudioObjectType.forId((Integer)cfg.Params.Get("AudioObjectType"));
			}
			if(cfg.Params.HasKey("TransportType"))
			{
				tt = TransportType.forId((Integer)cfg.Params.Get("TransportType"));
			}
			_enc.init(aot, _cfg.frequency, _cfg.channel, cfg.bitrate, tt);
			_enc.getFrameByteCount();// 进行采样大小（原始PCM的大小)
			_cfg.samples = 1024;
			// Output buffer reused by every encode call; each result is copied out, so returned
			// arrays are not overwritten by later calls.
			_encBuff = new byte[2048];
		}
		
		@Override
		public byte[] Encode(short[] pcm)
		{
			// Sizes are in bytes, with two per 16-bit sample. With 2048, 600 samples (1200 bytes)
			// are only buffered and return an empty array; the next 600 make 2400 bytes, so 2048
			// are encoded and 352 are kept. While bytes are buffered, a large chunk is buffered behind
			// them too, so the samples keep their order.
			if(pcm.length * 2 >= _minEncodeFrameSize && _osPCMTempBuffer.size() == 0)
				return _Encode(pcm);
			else
			{
				byte[] tempBuff = NTConverter.Int16ToByte(pcm);
				try
				{
					_osPCMTempBuffer.write(tempBuff);
					// 凑够一帧后编码，剩余部分留待下次
					if(_osPCMTempBuffer.size() >= _minEncodeFrameSize)
					{
						tempBuff = _osPCMTempBuffer.toByteArray();
						// Rounds down to whole blocks: 2400 buffered bytes give 2400 - 352 = 2048.
						int frameBytes = tempBuff.length - tempBuff.length % _minEncodeFrameSize;
						byte[] encBuff = new byte[frameBytes];
						System.arraycopy(tempBuff, 0, encBuff, 0, frameBytes);
						// The stream is replaced, not reset, and then any bytes past the whole frames
						// are written back as the start of the next frame.
						_osPCMTempBuffer = new ByteArrayOutputStream();
						if(tempBuff.length > frameBytes)
							_osPCMTempBuffer.write(tempBuff, frameBytes, tempBuff.length - frameBytes);
						short[] inbuf = NTConverter.ByteToInt16(encBuff);
						return _Encode(inbuf);
					}
					else
						return new byte[0];
				}
				catch(Exception e)
				{
					RuntimeExceptionEx.GetStackTraceString(e);
					throw RuntimeExceptionEx.Create(e);
				}
			}
			
		}

		@Override
		public byte[] Encode(byte[] pcm) {

			// Splits input into _cfg.samples-byte chunks, 1024 after construction: 2500 bytes are
			// encoded as 1024, 1024 and 452, and the outputs are joined in order.
			if(pcm.length > _cfg.samples)
			{
				int offset = 0;
				byte[] data = new byte[_cfg.samples];
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				while(offset < pcm.length)
				{
					// the last chunk may be shorter
					if(pcm.length - offset < data.length)
						data = new byte[pcm.length - offset];
					System.arraycopy(pcm, offset, data, 0, data.length);
					offset += data.length;
					byte[] enc = _Encode(data);
					os.write(enc, 0, enc.length);
				}
				return os.toByteArray();
			}
			return _Encode(pcm);
		}
		private byte[] _Encode(final byte[] pcm)
		{
			final int len = _enc.encode(pcm, pcm.length, _encBuff);
			// A count of zero or less yields an empty array rather than an exception.
			if(len <= 0) return new byte[0];
			final byte[] arry = new byte[len];
			System.arraycopy(_encBuff, 0, arry, 0, len);
			return arry;
		}
		private byte[] _Encode(final short[] pcm)
		{
			// Goes through the public byte path so the chunking applies; a 2048-byte block becomes
			// two encoder calls.
			return Encode(NTConverter.Int16ToByte(pcm));
		}
		@Override
		public void Dispose() {
			if(this._enc != null) this._enc.uninit();
		}
	}
	public static class AACDecodec implements IAudioDecodec
	{
		private AACDecoder _dec = null;
		private byte[] _decBuff = null;
		private AudioEncodeCfg _cfg = null;
		public AACDecodec(final AudioEncodeCfg cfg) {
			// 32 KiB area that receives one decode call's output before its bytes are copied out.
			_decBuff = new byte[1024 * 32];
			_cfg = cfg;
		}

		@Override
		public short[] Decode(MediaFrame mf) {
			
			// 收到关键帧时才初始化解码器
			if(mf.nIsKeyFrame == 1 && _dec == null)
			{
				AudioObjectType aot = FDKAAC_AOT_LC;
				TransportType tt = FDKAAC_TT_ADTS;
				if(_cfg != null)
				{
					if(_cfg.Params.HasKey("AudioObjectType"))
					{
						AudioObjectType.forId((Integer)_cfg.Params.Get("AudioObjectType"));
					}
					if(_cfg.Params.HasKey("TransportType"))
					{
						tt = TransportType.forId((Integer)_cfg.Params.Get("TransportType"));
					}
				}
				// Only the transport type is passed to the decoder's init.
				_dec = new AACDecoder();
				_dec.init(tt);
			}
			// Frames before the first key frame are dropped.
			if(_dec == null) return new short[0];
			// Decoded bytes are 16-bit samples, so len bytes become len/2 shorts.
			int len = _dec.decode(mf.Data, mf.Data.length, _decBuff);
			if(len <= 0) return new short[0];
			byte[] buf = new byte[len];
			System.arraycopy(_decBuff, 0, buf, 0, len);
			return ToShortArray(buf);
		}
		
		private short[] ToShortArray(final byte[] buf)
		{
			 return NTConverter.ByteToInt16(buf);
		}
		private byte[] ToByteArray(final short[] buf)
		{
			return NTConverter.Int16ToByte(buf);
		}

		@Override
		public void Dispose() {
			// Guarded because a decoder that never saw a key frame has no native decoder to
			// release.
			if(_dec != null) _dec.uninit();
		}
		
	}
}
