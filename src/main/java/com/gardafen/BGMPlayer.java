/*
 * Plays three short audio cues from raw resources through one eagerly created shared instance: an
 * intercom prompt on a MediaPlayer and two effects on separate SoundPools. init must store a
 * Context before initIntercomPlayer, initKeySound, initIntercomNotEntered or playIntercom use it.
 * Each play call returns at once and starts its sound on a new thread. The intercom player
 * notifies the Handler from the latest playIntercom call when playback completes.
 */
package com.gardafen;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.gardafen.intercom.R;

public class BGMPlayer {
	private static BGMPlayer single = new BGMPlayer();
	private Handler intercomHandler;
	
	private MediaPlayer intercomPlayer;
	/**
	 * Set by the prepared listener and cleared by the error listener. While it is false,
	 * playIntercom rebuilds the player instead of starting it.
	 */
	private boolean intercomPlayerPrepared;
	private Context context;
	
	private SoundPool keySound;
	private int keySoundId;
	private boolean keySoundLoadComplete;
	
	private SoundPool notEnteredIntercom;
	private int notEnteredIntercomId;
	private boolean notEnteredIntercomLoadComplete;
	/**
	 * Raised when the not-entered cue is played; callers test and clear it through the getter and
	 * setter.
	 */
	private boolean isnotEnteredIntercomPlayed;
	
	private BGMPlayer() {

	}
	public void init(Context context)
	{
		this.context = context;
	}
	public static BGMPlayer getInstance() {
		return single;
	}
	public void playIntercom(Handler handler) {
		intercomHandler = handler;
		// The first call, or a call after an error, goes through initIntercomPlayer. Later calls
		// only start the existing player when it is idle, so a cue that is already playing is not
		// started twice.
		if(!intercomPlayerPrepared||intercomPlayer==null)
		{
			initIntercomPlayer();
		}
		else
		{
			if(!intercomPlayer.isPlaying())
			{
				new Thread("播放手台提示音") {
					public void run() {
						try {
							intercomPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				
			}
		}
	}
	public void playKey() {
		// Until the pool reports the sample loaded, the key tone is silently skipped; a sound id
		// of 0 is skipped too.
		if(!keySoundLoadComplete||keySound==null||keySoundId==0)
		{
			return;
		}
		new Thread("播放按键音") {
			public void run() {
				try {
					// SoundPool.play takes the sound id, left and right volume, priority 0, loop 0
					// meaning a single play, and rate 1 meaning normal speed.
					keySound.play(keySoundId, 2, 2, 0, 0, 1);//播放
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void playNotEnteredIntercom() {
		if(!notEnteredIntercomLoadComplete||notEnteredIntercom==null||notEnteredIntercomId==0)
		{
			return;
		}
		new Thread("播放按键音") {
			public void run() {
				try {
					isnotEnteredIntercomPlayed = true;
					notEnteredIntercom.play(notEnteredIntercomId, 2, 2, 0, 0, 1);//播放
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public boolean isIsnotEnteredIntercomPlayed() {
		return isnotEnteredIntercomPlayed;
	}
	public void setIsnotEnteredIntercomPlayed(boolean isnotEnteredIntercomPlayed) {
		this.isnotEnteredIntercomPlayed = isnotEnteredIntercomPlayed;
	}
	private void initIntercomPlayer()
	{
		if (intercomPlayer != null) {
			// The old player is released before it is replaced, so its native resources are not
			// left held.
			intercomPlayer.release();
		}
		intercomPlayer = MediaPlayer.create(context, R.raw.voice_intercom);
		if (null != intercomPlayer) {
			intercomPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//加载音频文件成功
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					intercomPlayerPrepared = true ;
					intercomPlayer.start();
				}
			});
			intercomPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false from onError makes MediaPlayer also invoke the completion
					// listener.
					intercomPlayerPrepared =false;
					return false;
				}
			});
			intercomPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					if(intercomHandler!=null)
					{
						// Sends message what 0 to the handler passed to the most recent
						// playIntercom call.
						intercomHandler.sendEmptyMessage(0);
					}
					Log.i("BGMPlayer", "onCompletion");
				}
			});
		}
	}
	public void initKeySound()
	{
		keySound = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
		keySoundId = keySound.load(context, R.raw.voice_key, 0);
		keySound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {//加载完声音
                keySoundLoadComplete = true;
            }
        });
	}
	public void initIntercomNotEntered()
	{
		notEnteredIntercom = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
		notEnteredIntercomId = notEnteredIntercom.load(context, R.raw.voice_notenter_intercom, 0);
		notEnteredIntercom.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {//加载完声音
            	notEnteredIntercomLoadComplete = true;
            }
        });
	}
}
