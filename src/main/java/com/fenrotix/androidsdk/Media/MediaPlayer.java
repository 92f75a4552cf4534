/*
 * Sorts incoming media frames into an audio queue and a video queue, then drains them on one
 * playback thread, passing frames to an AudioPlay instance. Start must run before frames are
 * played. It sets the running flag and then starts the thread, which prefers audio and sleeps on a
 * shared lock when both queues are empty. Received wakes it through that lock. Stop clears the
 * flag and waits for the thread to end. Failures from AudioPlay and from the loop are re-raised on
 * the Error event.
 */
package com.fenrotix.androidsdk.Media;

import SolbeMex.Utility.CallBack;
import SolbeMex.Utility.Event;
import SolbeMex.Utility.EventArg;
import SolbeMex.Utility.Queue;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.ThreadEx;

import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;
import com.fenrotix.androidsdk.Module.CLLog;

public class MediaPlayer {
    /**
     * Lock shared by Received, which notifies after queuing, by PlayThread, which waits while
     * idle, and by Stop, which passes it to waitStop.
     */
    private Object _objAsyn = new Object();
    private boolean _playing = false; //是否在播放
    private Thread _playThread = null;
    private AudioPlay _ap;

    private Queue<MediaFrame> _audioQueue = new Queue<MediaFrame>();
    private Queue<MediaFrame> _videoQueue = new Queue<MediaFrame>();

    public boolean IsVideoPlay = true;
    public boolean IsAudioPlay = true;
    // EVENT: 发生错误异常时触发该事件
    public final Event<Throwable> Error = new Event<Throwable>();


    public MediaPlayer(VideoImage img, boolean isReal) {
        _ap = new AudioPlay(isReal);
        // The handler is given by name as a string, so it must match the AudioPlay_Error method
        // below.
        _ap.Error.add(this, "AudioPlay_Error");
    }

    /**
     * 设置AEC模块
     */
    public void SetAECModule(AECModule aec) {
        _ap.AECModule = aec;
    }

    /**
     * 开始播放
     */
    public void Start() {
        // Set before the thread starts so that the loop's first check of the flag sees true.
        _playing = true;
        _ap.Start();
        //开启播放线程
        _playThread = ThreadEx.GetThreadHandle(new CallBack(this, "PlayThread"), "网络媒体播放线程");
        _playThread.start();
    }

    /**
     * 停止播放
     */
    public void Stop() {
        if (_playing) {
            _playing = false;

            try {
                _ap.Stop();
                // Waits at most 500 for the play thread to finish, and any failure while stopping
                // is only printed.
                ThreadEx.waitStop(_playThread, _objAsyn, 500);
            } catch (Exception ex) {
                RuntimeExceptionEx.PrintException(ex);
            }
        }
    }

    /**
     * 接收到媒体帧
     *
     * @param frame 媒体帧
     */
    public void Received(MediaFrame frame) {
        // A value of 0 means video and 1 means audio; any other value, or a disabled stream, drops
        // the frame.
        if (frame.nIsAudio == 0 && this.IsVideoPlay) {
            _videoQueue.add(frame);
        }
        if (frame.nIsAudio == 1 && this.IsAudioPlay) {
            _audioQueue.add(frame);
        }
        // Notifies even when nothing was queued; with a single waiting thread, notify is enough.
        synchronized (_objAsyn) {
            _objAsyn.notify();
        }
    }

    /**
     * 播放线程，优先处理音频队列
     */
    public void PlayThread() {
        try {
            while (_playing) {
                // The continue restarts the loop, so video plays only when the audio queue is
                // empty; with 3 audio frames and 1 video frame queued, all 3 audio frames go
                // first.
                if (_audioQueue.size() > 0) {
                    MediaFrame frame = _audioQueue.remove();
                    Play(frame);
                    continue;
                }
                if (_videoQueue.size() > 0) {
                    MediaFrame frame = _videoQueue.remove();
                    Play(frame);
                    continue;
                }
                try {
                    synchronized (_objAsyn) {
                        // Sleeps until Received calls notify on the same lock after queuing a
                        // frame. The flag and the queues are checked again under the lock, so a
                        // Stop or a frame since the checks above is not missed.
                        if (_playing && _audioQueue.size() == 0 && _videoQueue.size() == 0)
                            _objAsyn.wait();
                    }
                } catch (InterruptedException exp) {
                    CLLog.Error(exp);
                    RuntimeExceptionEx.GetStackTraceString(exp);
                    // Rethrown so that the outer catch raises Error and the loop ends.
                    throw RuntimeExceptionEx.Create(exp);
                }
            }
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            OnError(ex);
        }
        // Cleared on every exit, normal or after an error.
        _playThread = null;
    }

    private void Play(MediaFrame frame) {
        try {
            // Any non-zero value counts as audio here, though Received queues only frames marked
            // 1.
            if (frame.nIsAudio != 0 && this.IsAudioPlay) {
                _ap.Play(frame);
            }
        } catch (Exception ex) {
            RuntimeExceptionEx.GetStackTraceString(ex);
            CLLog.Error(ex);
            OnError(RuntimeExceptionEx.Create("播放媒体帧出错", ex));
            // A frame that fails to play ends playback once Error has been raised.
            this.Stop();
        }
    }


    ////////////////////////////////////////////////////////////////
    // Clean: 清空播放队列
    public void Clean() {
        // Empties both queues and AudioPlay's buffer without stopping the thread.
        _audioQueue.clear();
        _videoQueue.clear();
        _ap.Clean();
    }

    /**
     * 设置播放模式
     */
    public void SetPlayMode(boolean isKeyFrameMode) {

    }

    /**
     * 视频切换
     */
    public void VideoSwitch(boolean status) {
    }

    /**
     * 音视切换
     */
    public void AudioSwitch(boolean status) {
        // The flag gates both queuing in Received and playback in Play.
        this.IsAudioPlay = status;
        if(_ap != null){
            _ap.PlaySwitch(status);
        }
    }

    /**
     * 触发错误事件
     */
    private void OnError(Throwable e) {
        this.Error.Trigger(this, e);
    }


    public void VideoPlay_Error(EventArg<Throwable> e) {
        this.OnError(e.e);
    }

    public void AudioPlay_Error(EventArg<Throwable> e) {
        this.OnError(e.e);
    }

    /**
     * 设置缩放模式
     */
    public void SetScaleMode(VideoImage.ScaleMode scaleMode) {

    }

    /**
     * cleanScreen 清屏
     */
    public void CleanScreen() {

    }

    /**
     * 队列是否已无数据
     */
    public boolean IsEmpty() {
        return false;
    }

    /**
     * 设置耳机插拔状态
     */
    public void SetHeadsetPlugStatus(boolean isOpen) {
        _ap.SetHeadsetPlugStatus(isOpen);
    }

    public void SetCodecCfg(AudioEncodeCfg cfg) {
        _ap.SetCodecCfg(cfg);
    }
}
