/*
 * Bridges an Android camera to native video processing. Native code constructs it, sets the native
 * handle and the capture config, and then calls start, switchCamera, stop and destroy. Each
 * captured frame is converted to I420 and rotated upright when needed. It is then passed with a
 * millisecond timestamp to native code, but only while the handle is non-zero; camera errors are
 * forwarded the same way. Because stop clears the handle first, frames and errors that arrive
 * later are dropped.
 */
package com.rz.paas.capture;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.internal.PermissionsProcess;
import com.rz.paas.log.RZLog;
import com.rz.paas.utils.Constant;

import java.nio.ByteBuffer;

public class VideoSource {

	private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

	private static final String TAG = "VideoSource";
	private final Context mAppContext;
    /**
     * Static and shared by all instances: getRootEglBase returns the most recently created one,
     * and destroying that instance sets it to null.
     */
    private static EglBase mEglBase;
    private final EglBase eglBase;
    
    private VideoCapturer mVideoCapturer;
    /**
     * Set after dispose so a second stop does not dispose again; start and changeCaptureFormat
     * clear it.
     */
    private boolean mVideoCapturerStopped;

    private SurfaceTextureHelper mSurfaceTextureHelper;

	/**
	 * Zero means there is no native receiver. volatile so that writes from setnativeVideoProcess
	 * and stop are seen by the callbacks, which copy it once into a local before use.
	 */
	private volatile long nativeVideoProcess = 0l;

	/**
	 * Default format of 640x360 at 15 fps, used by start until setVideoConfig accepts a change.
	 */
	private int width =640;
	private int height =360;
	private int fps =15;

	// buffers used to rotate locally captured frames
	VideoFrame.I420Buffer srcBuffer;
	JavaI420Buffer i420Buffer;


	@CalledByNative
	private VideoSource(Context appContext,boolean isFrontCamera){
		mAppContext = appContext;
		// Each instance owns its eglBase and also publishes it through the static field, replacing
		// any earlier instance's.
		mEglBase = eglBase = EglBase.create();

        EglBase.Context eglContext = eglBase.getEglBaseContext();
		// The texture helper runs on this instance's EGL context; destroy disposes both.
		mSurfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglContext);
		// Uses the Camera1 path with the requested facing; the result is null when no device
		// yields a capturer.
		mVideoCapturer = CameraFactory.createVideoCapture(
				mAppContext,
				isFrontCamera,
				new CameraVideoCapturer.CameraEventsHandler() {
					@Override
					public void onCameraError(String errorDescription) {
						RZLog.e("VideoSource mVideoCapturer.onCameraError"+errorDescription);
						// Reads the handle once so that a concurrent stop cannot zero it between
						// the check and the native call.
						long process = nativeVideoProcess;
						if(process != 0){
							nativeOnCameraError(process, Constant.ERR_VDM_CAPTURE_FAILED);
						}
					}
					@Override
					public void onCameraDisconnected() {
					}
					@Override
					public void onCameraFreezed(String errorDescription) {
					}
					@Override
					public void onCameraOpening(String cameraName) {
					}
					@Override
					public void onFirstFrameAvailable() {
					}
					@Override
					public void onCameraClosed() {
					}
				});
		// Without a usable camera there is nothing to initialize; start reports the failure.
		if (mVideoCapturer == null) {
			return;
		}
		// Every frame is dropped while the native handle is zero.
		mVideoCapturer.initialize(mSurfaceTextureHelper, mAppContext, new CapturerObserver() {
			@Override
			public void onCapturerStarted(boolean success) {
			}

			@Override
			public void onCapturerStopped() {
			}

			@Override
			public void onFrameCaptured(VideoFrame frame) {
				long process = nativeVideoProcess;
				if(process != 0){
					// The I420 buffer is released on both paths below once its pixels have been
					// sent or copied.
					srcBuffer = frame.getBuffer().toI420();
					// Unrotated frames are sent directly with rotated=false, which skips the
					// allocation and copy.
					if (frame.getRotation()==0){
						nativeSendFrameCapturedData(process, srcBuffer.getDataY(),srcBuffer.getDataU(),srcBuffer.getDataV(), srcBuffer.getStrideY(), srcBuffer.getStrideU(),srcBuffer.getStrideV(), srcBuffer.getWidth(), srcBuffer.getHeight(), false, SystemClock.elapsedRealtime());
						srcBuffer.release();
						return;
					}

					// A new buffer at the frame's rotated size receives the rotated pixels.
					i420Buffer = JavaI420Buffer.allocate(frame.getRotatedWidth(), frame.getRotatedHeight());
					// Rotates using the source width and height and frame.getRotation(), so the
					// source can be released right after.
					YuvHelper.I420Rotate(srcBuffer.getDataY(), srcBuffer.getStrideY(),
									srcBuffer.getDataU(), srcBuffer.getStrideU(),
									srcBuffer.getDataV(), srcBuffer.getStrideV(),
									i420Buffer.getDataY(), i420Buffer.getStrideY(),
									i420Buffer.getDataU(), i420Buffer.getStrideU(),
									i420Buffer.getDataV(), i420Buffer.getStrideV(),
									srcBuffer.getWidth(), srcBuffer.getHeight(),frame.getRotation());
					srcBuffer.release();

					// The rotated flag is true only for rotation 270. elapsedRealtime supplies the
					// milliseconds since boot that timestampMs expects.
					nativeSendFrameCapturedData(process, i420Buffer.getDataY(),i420Buffer.getDataU(),i420Buffer.getDataV(), i420Buffer.getStrideY(), i420Buffer.getStrideU(),i420Buffer.getStrideV(), i420Buffer.getWidth(), i420Buffer.getHeight(),frame.getRotation()==270, SystemClock.elapsedRealtime());
					i420Buffer.release();
				}
			}
		});
	}

	@CalledByNative
	public void setnativeVideoProcess(long nativeVideoProcess){
		// A non-zero handle turns on frame and error delivery; stop resets it to zero.
		this.nativeVideoProcess = nativeVideoProcess;
	}

	@CalledByNative
	private void setVideoConfig(int width,int height,int fps){
		// A zero in any argument leaves the whole config unchanged.
		if(width == 0|| height == 0||fps == 0){
			return;
		}
		// Only a real change reaches the capturer; for example, passing 640, 360, 15 right after
		// construction does nothing.
		if(this.width != width || this.height != height || this.fps != fps){
			Log.e("ygsVideoSource","setVideoConfig:----- ");
			this.width = width;
			this.height =height;
			this.fps = fps;
			changeCaptureFormat();
		}
	}
	
	@CalledByNative
	private int start(){
		// A capturer that was never created, because no camera was found in the constructor, is
		// reported as a capture failure before permission is checked.
		if (mVideoCapturer == null) {
			return Constant.ERR_VDM_CAPTURE_FAILED;
		}
		// Permission is checked on every start; without it the capturer is not touched and the
		// flag stays as it was.
		if(!PermissionsProcess.checkCameraPermission(mAppContext)){
			return Constant.ERR_VDM_CAMERA_NO_PERMISSION;
		}
		mVideoCapturerStopped = false;
		mVideoCapturer.startCapture(width, height, fps);
		return 0;
	}
	
	/**
	 * Reached from setVideoConfig only after a change; it clears the stopped flag just as start
	 * does.
	 */
	private void changeCaptureFormat() {
		if (mVideoCapturer == null) {
			return;
		}
		mVideoCapturerStopped = false;
		mVideoCapturer.changeCaptureFormat(width,height,fps);
	}
	
	@CalledByNative
	private void switchCamera(){
		// Only CameraVideoCapturer instances can switch, so other capturers ignore the call; the
		// null handler means no switch result is reported.
		if(mVideoCapturer instanceof CameraVideoCapturer){
			CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) mVideoCapturer;
			cameraVideoCapturer.switchCamera(null);
		}
	}
	
	@CalledByNative
    private void stop() {
		// A zero handle means stop already ran or no handle was ever set; in both cases nothing
		// happens, and the capturer is left as it is.
		if(nativeVideoProcess == 0){
			return;
		}
		Log.e("ygsVideoSource","videosource--stop: " + this);
		// Clears the handle before disposing, so callbacks that read it after this point drop
		// their data.
		nativeVideoProcess = 0;
		// Capture ends through dispose here; the flag prevents a second dispose.
		if (mVideoCapturer != null && !mVideoCapturerStopped) {
            Log.e("ygsVideoSource","videosource--stop: in " + this);
            mVideoCapturer.dispose();
			mVideoCapturerStopped = true;
		}
    }
	
	private native void nativeSendFrameCapturedData(
			long nativeVideoProcess,
			ByteBuffer dstY,
			ByteBuffer dstU,
			ByteBuffer dstV,
			int strideY,
			int strideU,
			int strideV,
			int width,
			int height,
			boolean rotated,
			long timestampMs);

	private native void nativeOnCameraError(long nativeVideoProcess, int error);

    /**
     * Null before any instance is created.
     */
    public static EglBase getRootEglBase() {
        return mEglBase;
    }
    
    @CalledByNative
    public void destroy(){
		// Releases only this instance's texture helper and EGL base; the capturer is handled by
		// stop.
		mSurfaceTextureHelper.dispose();
		eglBase.release();
		// Clears the shared reference only while it still points at this instance's EglBase, so
		// destroying an older instance leaves a newer one published.
		if (mEglBase == eglBase) {
			mEglBase = null;
		}
    }
}
