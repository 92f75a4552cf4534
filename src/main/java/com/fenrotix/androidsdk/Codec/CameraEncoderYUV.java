/*
 * Turns camera preview frames, laid out as a full-size luma plane followed by interleaved two-byte
 * chroma pairs at half height, into video MediaFrames for the receiver. start() opens and
 * configures the camera in setup(), then runs WorkThread on its own thread, which wraps whatever
 * buffer _previewData holds after passing it through compressImage. CameraDataReceived fills
 * _previewData, rotating first when the orientation is 90. stop() clears the volatile flag the
 * loop polls, waits up to 1000 ms for the thread, then frees the camera.
 */
package com.fenrotix.androidsdk.Codec;

import SolbeMex.Utility.CallBack;
import SolbeMex.Utility.Console;
import SolbeMex.Utility.Event;
import SolbeMex.Utility.Ex.StringEx;
import SolbeMex.Utility.Queue;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.ThreadEx;

import android.annotation.SuppressLint;
import android.hardware.Camera;

import com.fenrotix.androidsdk.Codec.Cfg.VideoEncodeCfg;
import com.fenrotix.androidsdk.Media.CameraHelper;
import com.fenrotix.androidsdk.Media.MediaFrame;
import com.fenrotix.androidsdk.Module.CLLog;

import java.util.List;

@SuppressLint("NewApi")
public class CameraEncoderYUV extends CameraEncoder
{
	public CameraEncoderYUV(VideoEncodeCfg cfg, int restartSpan, CameraEncoderDataReceiver receiver)
	{
		super(cfg, restartSpan, receiver);
		// Frames get rotated in CameraDataReceived, so the encoded size is swapped while _oWidth
		// and _oHeight keep the capture size: a 640x480 capture becomes 480x640 frames.
		if (cfg.Orientation == 90 )
		{
			int tempSize = encCfg.width;
			encCfg.width = encCfg.height;
			encCfg.height = tempSize;
		}
	}

	protected void CameraDataReceived(final byte[] data)
	{
		if (encCfg.Orientation == 90)
		{

			// The rotation cannot read and write one array, so it reads a copy and writes the
			// rotated bytes back into data.
			byte[] temp = data.clone();
			rotateYUV420SP(temp,data,_oWidth,_oHeight);
		}
		_previewData = data;
	}

	@Override
	public void StartPreview()
	{
		StopPreview();
		_camPreview = CameraHelper.StartPreview(encCfg.cameraId, encCfg.holder,
				_oWidth, _oHeight, encCfg.Orientation);
	}

	protected Camera _cam = null;
	protected Thread _workThread = null;
	protected volatile boolean _isWorking = false;

	@Override
	public void start()
	{
		if (!_isWorking)
		{
			// Set before setup() so that a failing setup, which calls stop(), clears it again and
			// the thread started next leaves its loop at once.
			_isWorking = true;
			setup();
			_workThread = ThreadEx.GetThreadHandle(new CallBack(this,
					"WorkThread"));
			_workThread.start();
		}
	}

	@Override
	public void stop()
	{
		if (_isWorking)
		{
			_isWorking = false;
			ThreadEx.waitStop(_workThread, 1000);
			_workThread = null;
			release();
		}
	}

	@Override
	public void AutoFocus()
	{
		if (_cam != null)
		{
			_cam.autoFocus(null);
		}
		else
		{
			super.AutoFocus();
		}
	};

	@Override
	public byte[] GetThumbnail()
	{
		return null;
	};

	@Override
	public Camera GetCamera()
	{
		return _cam;
	}

	protected int _previewFmt;
	protected Camera.Size _previewSize;

	private void setup()
	{
		if (_cam == null)
		{
			try
			{
				_cam = Camera.open(encCfg.cameraId);
				Console.d("CameraEncoder", "camera opened");
				Camera.Parameters parameters = _cam.getParameters();

				_previewFmt = parameters.getPreviewFormat();
				_previewSize = parameters.getPreviewSize();

				List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
				Camera.Size size = picSizes.get(picSizes.size() - 1);
				parameters.setPreviewFrameRate(encCfg.frameRate);
				Console.d("CameraEncoder", "setPreviewFrameRate  "+ encCfg.frameRate);
				_cam.setParameters(parameters);
			    // The preview size is only changed when the camera's default differs from _oWidth
			    // x _oHeight, and is reread so _previewSize holds what the camera accepted.
			    if (_previewSize.width != _oWidth
			            || _previewSize.height != _oHeight) {
					parameters.setPreviewSize(_oWidth, _oHeight);
					_cam.setParameters(parameters);
					Console.d("CameraEncoder", String.format("setPreviewSize width:%s height:%s", _oWidth, _oHeight));
					_previewSize = parameters.getPreviewSize();
				}
				_cam.setDisplayOrientation(encCfg.Orientation);
				_cam.setPreviewDisplay(encCfg.holder);
				_cam.setPreviewCallback(previewCallback);
				_cam.startPreview();
				
			}
			catch (Exception e)
			{ 
				RuntimeExceptionEx.GetStackTraceString(e);
				// A camera-service connection failure is logged wrapped with its own message, any
				// other error as is; stop() then releases the camera.
				if(StringEx.equalsIgnoreCase("Fail to connect to camera service", e.getMessage()))
				{
					CLLog.Error(new RuntimeExceptionEx("连接摄像头失败", e));
				}else
				{
				CLLog.Error(e);
				}
				stop();
			}
		}
	}

	private void release()
	{
		if (_cam != null)
		{
			// Separate try blocks let release() still run when stopPreview() throws.
			try
			{
				_cam.setPreviewCallback(null);
				_cam.stopPreview();
			}
			catch (Exception ex)
			{
				RuntimeExceptionEx.GetStackTraceString(ex);
			}
			try
			{
				_cam.release();
			}
			catch (Exception ex)
			{
				RuntimeExceptionEx.GetStackTraceString(ex);
			}
			// A released camera cannot be used again, so the next setup() opens a new one.
			_cam = null;
		}
	}

	protected int _frameIndex = 0;
	protected int _maxPicSize = 5120;
	protected Queue<byte[]> _queueData = new Queue<byte[]>();
	protected int _maxFrameRate = 20;
	protected byte[] _previewData = null;

	public void WorkThread()
	{
		while (_isWorking)
		{
			if (_cam != null)
			{
				// Read once so the null check and OnCaptured see the same array; the field is not
				// cleared, so one frame is passed on again each pass until a new one arrives.
				byte[] temp = _previewData;
				if (temp != null)
				{
					OnCaptured(temp);
				}
			}
		}
	}

	protected void OnCaptured(byte[] data)
	{
		if (data != null)
		{
				byte[] outData = compressImage(data);
				if (outData != null)
				{
					final MediaFrame frame;
					// every 60th frame is sent as a key frame
					if (_frameIndex++ % 60 == 0){
						frame = MediaFrame.createVideoKeyFrame(encCfg, 0, outData, 0,
								outData.length);
					} else {
						frame = MediaFrame.CreateVideoFrame(encCfg, 0,
								outData, 0, outData.length);
					}
					
					receiver.Received(frame);
				}
		}
	}
	/**
	 * Field initializers run before the constructor body, so these keep the configured size from
	 * before any 90 degree swap.
	 */
	protected int _oWidth = encCfg.width;
	protected int _oHeight = encCfg.height;

	/**
	 * OnCaptured drops the frame when this returns null.
	 */
	protected byte[] compressImage(byte[] data)
	{
		return data;
	}

	public final Event<byte[]> OnPreviewFrame = new Event<byte[]>();
	protected byte[] _lastData = null;
	protected int _lastOptions = 100;

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
		}
	};

	@Override
	public void RestartCamera()
	{
		// Needs a camera opened by a successful start().
		_cam.setPreviewCallback(previewCallback);
		_cam.startPreview();
	}
	/**
	 * Rotates 90 degrees clockwise into dst, which needs srcWidth*srcHeight*3/2 bytes. Source
	 * column i becomes output row i, source row j landing at srcHeight-1-j; luma [a b; c d]
	 * becomes [c a; d b].
	 */
	public static void rotateYUV420SP(byte[] src,byte[] dst,int srcWidth,int srcHeight){  
        
        int wh = 0;  
        int uvHeight = 0;  
        if(srcWidth != 0 || srcHeight != 0){  
            wh = srcWidth * srcHeight;  
            uvHeight = srcHeight >> 1; // uvHeight = srcHeight / 2  
        }  
        //旋转Y  
        int k = 0;  
        for(int i = 0; i < srcWidth; i++){  
            int nPos = 0;  
            for(int j = 0; j < srcHeight; j++){  
                dst[srcHeight - j - 1 + k] = src[nPos + i];  
                nPos += srcWidth;  
            }  
            k += srcHeight;  
        }  
        // interleaved UV plane
        for(int i = 0; i < srcWidth; i+=2){  
            int nPos = wh;  
            for(int j = 0; j < uvHeight; j++) {  
                dst[k + srcHeight - j - j - 2] = src[nPos + i];  
                dst[k + srcHeight - j - j - 1] = src[nPos + i + 1];  
                nPos += srcWidth;  
            }  
            k += srcHeight;  
        }  
    }
	/**
	 * Rotates 90 degrees counter-clockwise: output row i is source column srcWidth-1-i read top to
	 * bottom, so [a b; c d] becomes [b d; a c].
	 */
	public static   void   YUV420spRotateNegative90(byte [] src,  byte [] dst, int  srcWidth,  int  srcHeight)     
    {     
             int nWidth =  0 ,  nHeight =  0 ;     
             int wh =  0 ;     
             int uvHeight =  0 ;     
            if (srcWidth != nWidth || srcHeight != nHeight)
            {     
                 wh = srcWidth * srcHeight;     
                uvHeight = srcHeight  >>  1 ;  
            }          
             //旋转Y     
             int   k =  0 ;     
             for  ( int  i =  0 ; i < srcWidth; i++) {     
                 int  nPos =  srcWidth  -  1 ;     
                 for  ( int  j =  0 ; j < srcHeight; j++)    
                {     
                        dst[k] = src[nPos - i];     
                       k++;     
                       nPos +=  srcWidth;     
                }     
            }     
             // Chroma pairs are taken from the rightmost pair column leftwards, each read top to
             // bottom.
             for  ( int  i =  0 ; i < srcWidth; i+= 2 ){     
                 int  nPos = wh +  srcWidth  -  1 ;     
                 for  ( int  j =  0 ; j < uvHeight; j++) {     
                      dst[k] = src[nPos - i -  1 ];     
                      dst[k+ 1 ] = src[nPos - i];     
                      k +=  2 ;     
                     nPos +=  srcWidth;     
                }     
            }     
    }     
}
