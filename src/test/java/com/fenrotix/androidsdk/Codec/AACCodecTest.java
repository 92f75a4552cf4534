/*
 * Robolectric tests for the AAC encoder and decoder. A 440 Hz sine of amplitude 8000 at 44100 Hz
 * is encoded and decoded back, and the encoder's output is compared across different ways of
 * splitting the same input. The tests expect the encoder to buffer input across calls and to
 * return an empty array until it has a whole frame. They expect the decoder to output nothing
 * before a key frame.
 */
package com.fenrotix.androidsdk.Codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;
import com.fenrotix.androidsdk.Media.MediaFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import SolbeMex.NTConverter;

@RunWith(RobolectricTestRunner.class)
public class AACCodecTest {

	/**
	 * An empty range divides 0 by 0 and gives NaN.
	 */
	private static double rms(short[] s, int from, int to) {
		double e = 0;
		for (int i = from; i < to; i++)
			e += (double) s[i] * s[i];
		return Math.sqrt(e / (to - from));
	}

	/** A 440 Hz tone in chunks that are not whole frames goes through ADTS AAC and back. */
	@Test
	public void toneSurvivesEncodeAndDecodeOnceAKeyFrameCame() {
		AudioEncodeCfg cfg = new AudioEncodeCfg();
		cfg.frequency = 44100;
		cfg.channel = 1;
		cfg.bitrate = 32000;
		AACCodec.AACEncodec enc = new AACCodec.AACEncodec(cfg);
		AACCodec.AACDecodec dec = new AACCodec.AACDecodec(cfg);
		short[] pcm = new short[44100];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		short[] out = new short[0];
		int frames = 0;
		// 1500-sample chunks are not whole 1024-sample frames, so some calls return nothing. 29
		// chunks fit in the input, and the last 600 samples are never encoded.
		for (int off = 0; off + 1500 <= pcm.length; off += 1500) {
			byte[] aac = enc.Encode(Arrays.copyOfRange(pcm, off, off + 1500));
			if (aac.length == 0)
				continue;
			assertEquals(0xFFF, ((aac[0] & 0xFF) << 4) | ((aac[1] & 0xF0) >> 4));
			// frames is compared before it is incremented. The first non-empty output goes in as a
			// non-key frame and must decode to nothing, and the second is flagged as the key
			// frame.
			short[] got = dec.Decode(new MediaFrame(1, frames++ == 1 ? 1 : 0, aac));
			if (frames == 1)
				assertEquals(0, got.length); // before the first key frame
			int n = out.length;
			out = Arrays.copyOf(out, n + got.length);
			System.arraycopy(got, 0, out, n, got.length);
		}
		assertTrue(out.length > 30000 && out.length <= pcm.length);
		// The tone's RMS is about 5657 (8000/√2), so the tolerance is about 849. The first 4096
		// decoded samples are left out of the comparison.
		assertEquals(rms(pcm, 0, pcm.length), rms(out, 4096, out.length), 0.15 * rms(pcm, 0, pcm.length));
		enc.Dispose();
		dec.Dispose();
	}

	private static short[] tone(int n) {
		short[] pcm = new short[n];
		for (int i = 0; i < n; i++)
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		return pcm;
	}

	private static AACCodec.AACEncodec encoder() {
		AudioEncodeCfg cfg = new AudioEncodeCfg();
		cfg.bitrate = 32000;
		return new AACCodec.AACEncodec(cfg);
	}

	/** A second in one call (not a whole number of 1024-byte chunks) gives every frame, as 1024-byte calls do. */
	@Test
	public void aLongBufferIsEncodedWhole() {
		// At two bytes per sample this is 88200 bytes: 86 full 1024-byte chunks and a last chunk
		// of 136.
		byte[] pcm = NTConverter.Int16ToByte(tone(44100));
		AACCodec.AACEncodec chunked = encoder();
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		for (int off = 0; off < pcm.length; off += 1024) {
			byte[] aac = chunked.Encode(Arrays.copyOfRange(pcm, off, Math.min(off + 1024, pcm.length)));
			want.write(aac, 0, aac.length);
		}
		// A fresh encoder given every byte at once must produce exactly the concatenated chunked
		// output.
		assertArrayEquals(want.toByteArray(), encoder().Encode(pcm));
	}

	/** 600 samples are buffered; the next 3000 go after them, as when all 3600 come in one call. */
	@Test
	public void aLargeChunkAfterABufferedOneKeepsTheOrder() {
		short[] pcm = tone(3600);
		AACCodec.AACEncodec split = encoder();
		// 600 samples are less than one 1024-sample frame, so nothing comes out yet.
		assertEquals(0, split.Encode(Arrays.copyOf(pcm, 600)).length);
		byte[] got = split.Encode(Arrays.copyOfRange(pcm, 600, 3600));
		assertTrue(got.length > 0);
		// Both runs see 3600 samples: three whole frames with 528 left over. The outputs must
		// therefore match byte for byte.
		assertArrayEquals(encoder().Encode(pcm), got);
	}
}
