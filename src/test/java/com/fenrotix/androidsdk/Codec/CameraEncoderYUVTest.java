package com.fenrotix.androidsdk.Codec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.hardware.Camera;

import com.fenrotix.androidsdk.Codec.Cfg.VideoEncodeCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraEncoderYUVTest {

	/** stop() after the work thread has been running a while ends it. */
	@Test(timeout = 30000)
	public void stopEndsTheWorkThread() throws Exception {
		CameraEncoderYUV enc = new CameraEncoderYUV(new VideoEncodeCfg(), 0, frame -> {
		});
		enc.start();
		Thread work = enc._workThread;
		Thread.sleep(500);
		enc.stop();
		work.join(2000);
		assertFalse(work.isAlive());
	}

	/** start() after stop() opens a new camera instead of reusing the released one. */
	@Test(timeout = 30000)
	public void startAfterStopOpensTheCameraAgain() {
		CameraEncoderYUV enc = new CameraEncoderYUV(new VideoEncodeCfg(), 0, frame -> {
		});
		enc.start();
		Camera first = enc.GetCamera();
		enc.stop();
		enc.start();
		Camera second = enc.GetCamera();
		enc.stop();
		assertNotNull(second);
		assertNotSame(first, second);
	}
}
