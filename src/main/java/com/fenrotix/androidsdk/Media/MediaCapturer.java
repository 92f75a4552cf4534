/*
 * Start runs a thread that reads microphone PCM in blocks of samples per channel, paces itself to
 * real time, encodes each block and marks every keyFrameRate-th non-empty result as a key frame.
 * Stop clears the running flag; the thread releases the recorder and encoder on its way out. Any
 * failure on the thread is logged and ends capture.
 */
package com.fenrotix.androidsdk.Media;

import SolbeMex.Utility.IAction;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.ThreadEx;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fenrotix.androidsdk.Codec.AACCodec;
import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;
import com.fenrotix.androidsdk.Codec.Cfg.VideoEncodeCfg;
import com.fenrotix.androidsdk.Codec.IAudioEncodec;
import com.fenrotix.androidsdk.Module.CLLog;

import java.util.Arrays;

/**
 * Records the microphone, encodes it and hands each encoded frame to the callback. Capture keeps
 * running while paused; Pause and Continue only gate delivery.
 */
public class MediaCapturer
{
	// video capture is not done here
	public boolean IsVideoPub = false;

	private final AudioEncodeCfg _aCfg;
	private final IAction<MediaFrame> _callback;
	/**
	 * Volatile because Start and Stop write it on the caller's thread while the capture loop reads
	 * it.
	 */
	private volatile boolean _running = false;
	private volatile boolean _paused = false;
	private int _frameIndex = 0;
	private Thread _audioThread = null;

	public MediaCapturer(VideoEncodeCfg vCfg, AudioEncodeCfg aCfg, IAction<MediaFrame> callback)
	{
		_aCfg = aCfg;
		_callback = callback;
	}

	public void Start()
	{
		// A second Start while running does nothing.
		if (_running)
			return;
		_running = true;
		_audioThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AudioThread();
			}
		}, "音频采集线程");
		_audioThread.start();
	}

	public void Stop()
	{
		_running = false;
		if (_audioThread != null)
			ThreadEx.join(_audioThread, 1000);
		_audioThread = null;
	}

	public void Pause()
	{
		_paused = true;
	}

	/**
	 * The next delivered frame is a key frame, so receivers can decode from it.
	 */
	public void Continue()
	{
		// Resetting the counter gives the next frame index 0, which the modulo test marks as a key
		// frame.
		_frameIndex = 0;
		_paused = false;
	}

	private IAudioEncodec createEncoder()
	{
		// Only encoder names starting with AAC are accepted; the default AAC_ matches, and any
		// other name throws on the capture thread and ends capture.
		if (_aCfg.Encoder != null && _aCfg.Encoder.startsWith("AAC"))
			return new AACCodec.AACEncodec(_aCfg);
		throw new RuntimeExceptionEx("不支持的音频编码:" + _aCfg.Encoder);
	}

	private void AudioThread()
	{
		AudioRecord rec = null;
		IAudioEncodec enc = null;
		try
		{
			enc = createEncoder();
			int chIn = _aCfg.channel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
			short[] buf = new short[_aCfg.samples * _aCfg.channel];
			int minSize = AudioRecord.getMinBufferSize(_aCfg.frequency, chIn, AudioFormat.ENCODING_PCM_16BIT);
			// The record buffer holds at least four blocks in bytes (1024 × 1 × 2 × 4 = 8192 with
			// defaults), or the platform minimum if that is larger.
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, _aCfg.frequency, chIn,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, buf.length * 2 * 4));
			rec.startRecording();
			long start = System.nanoTime();
			long read = 0;
			while (_running)
			{
				int n = rec.read(buf, 0, buf.length);
				// Zero or a negative error code is retried after 10 ms rather than ending capture.
				if (n <= 0)
				{
					ThreadEx.sleep(10);
					continue;
				}
				// keep to real time even when a read returns at once
				read += n;
				// ahead is how far the audio read so far runs past wall time: at 44100 Hz mono,
				// 44100 samples cover one second, so if only 0.8 s have passed the thread sleeps
				// about 200 ms.
				long ahead = start + read * 1000000000L / ((long) _aCfg.frequency * _aCfg.channel) - System.nanoTime();
				if (ahead > 0)
					ThreadEx.sleep((int) (ahead / 1000000));
				// A short read is trimmed so the encoder sees only real samples.
				byte[] data = enc.Encode(n == buf.length ? buf : Arrays.copyOf(buf, n));
				if (data.length == 0)
					continue;
				// The index also advances while paused, so key-frame spacing holds across a pause
				// unless Continue resets it; empty encoder output above never advances it.
				int key = _frameIndex++ % _aCfg.keyFrameRate == 0 ? 1 : 0;
				if (!_paused)
					_callback.invoke(new MediaFrame(1, key, data));
			}
		}
		catch (Exception ex)
		{
			RuntimeExceptionEx.GetStackTraceString(ex);
			CLLog.Error(ex);
		}
		finally
		{
			if (rec != null)
			{
				try
				{
					// Caught so that release still runs if stopping fails.
					rec.stop();
				}
				catch (Exception ex)
				{
					RuntimeExceptionEx.GetStackTraceString(ex);
				}
				rec.release();
			}
			if (enc != null)
				enc.Dispose();
		}
	}
}
