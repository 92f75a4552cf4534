package com.fenrotix.androidsdk.Media;

import SolbeMex.NTConverter;
import SolbeMex.Utility.Event;
import SolbeMex.Utility.RuntimeExceptionEx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenrotix.androidsdk.Codec.AACCodec;
import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;

/**
 * Decodes audio frames (AAC) and plays the PCM through an AudioTrack. In real-time mode the
 * audio waiting to be played is kept under MaxDelay ms: when a frame would exceed it, the backlog
 * is dropped.
 */
public class AudioPlay
{
	// 最大延迟（毫秒）
	public static int MaxDelay = 2000;

	public final Event<Throwable> Error = new Event<Throwable>();

	public AECModule AECModule = null;

	private final boolean _isReal;
	private final Object _lock = new Object();
	private AudioEncodeCfg _cfg = new AudioEncodeCfg();
	private AACCodec.AACDecodec _dec = null;
	private AudioTrack _track = null;
	private boolean _playOn = true;
	// time (ms, System.nanoTime based) when the written audio ends
	private long _playEnd = 0;

	public AudioPlay(boolean isReal)
	{
		_isReal = isReal;
	}

	public void Start()
	{
		synchronized (_lock)
		{
			if (_track != null)
				return;
			try
			{
				int chMask = _cfg.channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
				int minSize = AudioTrack.getMinBufferSize(_cfg.frequency, chMask, AudioFormat.ENCODING_PCM_16BIT);
				// room for MaxDelay ms, so a write within the bound does not block
				int size = Math.max(minSize, (int) ((long) _cfg.frequency * _cfg.channel * 2 * MaxDelay / 1000));
				_dec = new AACCodec.AACDecodec(_cfg);
				_track = new AudioTrack(AudioManager.STREAM_MUSIC, _cfg.frequency, chMask,
						AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
				if (_track.getState() != AudioTrack.STATE_INITIALIZED)
					throw new RuntimeExceptionEx("音频播放初始化失败");
				_track.play();
				_playEnd = 0;
			}
			catch (Exception ex)
			{
				RuntimeExceptionEx.GetStackTraceString(ex);
				release();
				Error.Trigger(this, ex);
			}
		}
	}

	public void Stop()
	{
		synchronized (_lock)
		{
			release();
		}
	}

	private void release()
	{
		if (_track != null)
		{
			try
			{
				_track.stop();
			}
			catch (Exception ex)
			{
				RuntimeExceptionEx.GetStackTraceString(ex);
			}
			_track.release();
			_track = null;
		}
		if (_dec != null)
		{
			_dec.Dispose();
			_dec = null;
		}
	}

	public void Play(MediaFrame frame)
	{
		synchronized (_lock)
		{
			if (_track == null || !_playOn)
				return;
			short[] pcm = _dec.Decode(frame);
			if (pcm.length == 0)
				return;
			long now = System.nanoTime() / 1000000;
			long dur = pcm.length * 1000L / ((long) _cfg.frequency * _cfg.channel);
			if (_playEnd < now)
				_playEnd = now;
			if (_isReal && _playEnd - now + dur > MaxDelay)
				flush();
			byte[] bs = NTConverter.Int16ToByte(pcm);
			_track.write(bs, 0, bs.length);
			_playEnd += dur;
		}
	}

	private void flush()
	{
		_track.pause();
		_track.flush();
		_track.play();
		_playEnd = System.nanoTime() / 1000000;
	}

	public void Clean()
	{
		synchronized (_lock)
		{
			if (_track != null)
				flush();
		}
	}

	public void PlaySwitch(boolean status)
	{
		synchronized (_lock)
		{
			_playOn = status;
			if (!status && _track != null)
				flush();
		}
	}

	/**
	 * Headset plugged in or not: routing is left to the system, so nothing changes here.
	 */
	public void SetHeadsetPlugStatus(boolean isOpen)
	{
	}

	/**
	 * Takes new audio settings; a running player restarts with them.
	 */
	public void SetCodecCfg(AudioEncodeCfg cfg)
	{
		synchronized (_lock)
		{
			_cfg = cfg;
			if (_track != null)
			{
				release();
				Start();
			}
		}
	}
}
