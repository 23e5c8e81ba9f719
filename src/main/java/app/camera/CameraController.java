/*
 * Opens one Android camera chosen by source mode and view type, configures it, and streams its
 * preview into a SurfaceTexture while notifying a PreviewCallback when the preview starts and
 * stops. openCamera scans the camera indexes, treating index 0 as the composite source when
 * cvbsAvailable is set and classifying the others by facing, then applies either channel
 * parameters or USB-camera parameters. startPreview and releaseCamera work on the shared camera
 * and previewing fields under cameraLock. A Handler-driven RetryRunnable and a USB broadcast
 * receiver call checkRetry, which releases the camera when a camera of the other source mode is
 * found, or retries the preview in mode 2.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.os.Handler;

import settings.SettingsStore;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CameraController {

	/**
	 * Filled only on the non-composite path of openCamera, where it supplies the facing and
	 * orientation for the display rotation.
	 */
	Camera.CameraInfo cameraInfo;
	private Context context;
	private PreviewCallback callback;
	private Camera camera;
	private SurfaceTexture surfaceTexture;
	private String[] cameraSourceNames = { "backview", "backview_cvbs", "backview_usb", "frontview", "rightview", "avin", "dtv", "dvr", "dvd", "view_back", "view_back_cvbs", "view_back_usb", "view_front", "view_right", "front" };
	private int[] cameraSourceCodes = { 0, 128, 1, 0, 1, 1, 0, 2, 0, 0, 1, 6, 0, 1, 7, 1, 1, 2, 2, 1, 3, 6, 1, 4, 3, 1, 5, 4, 128, 1, 4, 1, 1, 4, 2, 1, 4, 1, 6, 4, 1, 7, 5, 2, 0 };
	/**
	 * Sent by configureChannel as the "soc_camera_channel" string, so the default 0 becomes "0".
	 */
	private int channel = 0;
	private int mode = 0;
	/**
	 * In mode 2, values 0 and 4 select a back-facing camera and 5 a front-facing one; the default
	 * 7 matches neither, so mode 2 selects nothing until it changes.
	 */
	private int viewType = 7;
	/**
	 * Set only after Camera.startPreview returns and cleared in releaseCamera; openCamera will not
	 * open a camera while it is true.
	 */
	private boolean previewing = false;
	private int cameraId = 0;
	/**
	 * Mode 1 picks the composite camera at index 0 and mode 2 picks by facing; with any other
	 * value no camera is selected.
	 */
	private int sourceMode = 0;
	private boolean started = false;
	/**
	 * Counts retry ticks; once it reaches 20 the runnable stops reposting itself, and checkRetry
	 * sets it to 20 directly to end the loop early.
	 */
	private int retryCount = 0;
	private Lock cameraLock = new ReentrantLock();
	private CamcorderProfile profile = null;

	private String sourceName = null;
	/**
	 * When true, index 0 is taken as the composite camera instead of being classified by facing.
	 */
	private Boolean cvbsAvailable = false; // default: don't use CVBS
	/**
	 * Created without a Looper argument, so it binds to the constructing thread's looper and retry
	 * ticks run on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable retryTask = new RetryRunnable();
	private BroadcastReceiver usbReceiver = new UsbReceiver();

	public CameraController(Context contextParam)
	{
		SettingsStore settings = new SettingsStore();
		// Read once here, so a later change to the setting has no effect on this instance.
		cvbsAvailable = settings.getBoolean("cvbs_available");
		context = contextParam;
	}
	
	private void openCamera()
	{
		// Stays -1 when no index matches, which turns the open step below into a no-op.
		int selectedCameraId = -1;
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIndex = 0; camIndex < cameraCount; camIndex++)
		{
			Camera.CameraInfo camInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camIndex, camInfo);
			// 非 CVBS カメラは FRONT か BACK のどちらか一方として判定する
			if (!cvbsAvailable || camIndex != 0)
			{
				// Any facing other than back, including values besides front, is handled as front.
				if (camInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					logMessage("camera" + camIndex + ":FRONT");
					if (sourceMode == 2 && viewType == 5)
					{
						selectedCameraId = camIndex;
						break;
					}
				}
				else
				{
				logMessage("camera" + camIndex + ":BACK");
				if (sourceMode == 2 && (viewType == 0 || viewType == 4))
				{
					selectedCameraId = camIndex;
					break;
				}
				}
			}
			else
			{
			logMessage("camera" + camIndex + ":CVBS");
			if (sourceMode == 1)
			{
				selectedCameraId = camIndex;
				break;
			}
			}
		}
		cameraId = selectedCameraId;
		
		if( cameraId != -1 && !previewing ) {
			
			logMessage("open camera " + cameraId);
			try {
				// If opening throws, camera is set to null and none of the setup below runs.
				camera = Camera.open( cameraId );
			} catch ( Exception ex ) {
				camera = null;
				logMessage("Camera Open fail!! " );
			}
			if (camera != null)
			{
				camera.lock();
				camera.setErrorCallback( new CameraErrorListener() );
				// The composite path keeps rotation 0; only the USB path derives it from the
				// camera orientation.
				int displayRotation = 0;
				if ( sourceMode == 1 )		// CVBS 時の parameter 設定
				{
					// Parameter failures are swallowed, so the preview still starts with the
					// device defaults.
					try {
						configureChannel( camera, cameraId );
					} catch ( Exception ex ) {
					}
				} 
				else		// USB cam 時の parameter 設定
				{
					cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo( cameraId, cameraInfo );
					displayRotation = getDisplayRotation( cameraInfo );
					
					try {
						configureParameters( camera, cameraId );
					} catch ( Exception ex ) {
					}
				}
				camera.setDisplayOrientation( displayRotation );		// 配置角度
			}
		}	
	}

	private void logMessage(String message) {
	}

	private void releaseCamera()
	{
		cameraLock.lock();
		
		if( camera != null ) {
			// The callback and stopPreview are used only if a preview actually started.
			if( previewing ) {
				if( callback != null ) {
					try {
						// The callback is told before stopPreview, and its exceptions are ignored
						// so the release still happens.
						callback.onPreviewStop();
					} catch (Exception ex) {}
				}
				try {
					camera.stopPreview();
				} catch (Exception ex)
				{
					logMessage("Camera.stopGLPreview Exception");			
				}
			}
			try {
				camera.lock();
			} catch (Exception ex)
			{
				logMessage("Camera.release Exception");			
			}
			try {
				camera.release();
			} catch (Exception ex)
			{
				logMessage("Camera.release Exception");			
			}
			
			// Cleared even when the steps above threw, so the next startPreview opens a fresh
			// camera.
			previewing = false;
			camera = null;
		}
	
		cameraLock.unlock();
	}
	
	private void startPreview()
	{
		cameraLock.lock();
		
		// Does nothing if a camera is already held, so repeated calls do not reopen it.
		if( camera == null ) {
			openCamera();
			if (camera != null)
			{
				try {
					camera.setPreviewTexture( surfaceTexture );
				} catch (IOException ex)
				{
					logMessage("Camera.setPreviewTexture Exception");
					// The lock is released before the early return; the camera stays open with
					// previewing false.
					cameraLock.unlock();
					return;
				}
					
				try {
					camera.startPreview();
					previewing = true;
					if( callback != null ) {
						try {
							// Passes true when the preview comes from the composite source (mode
							// 1).
							callback.onPreviewStart(sourceMode == 1);
						} catch (Exception ex) {}
					}
				} catch (Exception ex)
				{
					logMessage("Camera.startPreview Exception");
				}
			}
		}
		cameraLock.unlock();
	}
	
	private void checkRetry(boolean startPreviewCompulsory)
	{
		// In mode 1, finding a mode-2 camera ends the retry loop and releases the composite
		// camera.
		if(started && sourceMode == 1)
		{
			if(findCamera(2) >= 0)
			{
				// リトライ終了
				// usbが増えたので、プレビューフレームを止め
				handler.removeCallbacks(retryTask);
				// Forcing 20 makes the tick that is running now skip its repost, because run
				// checks retryCount < 20 after this call.
				retryCount = 20;
				context.unregisterReceiver(usbReceiver);
				releaseCamera();
				
				// throws and immediately catches a NullPointerException
				try {
					throw null;
				} catch (Exception ex) {
				}
			}
		}
		else if(started && sourceMode == 2 && camera == null && startPreviewCompulsory)
		{
			if(findCamera(1) >= 0)
			{
				// リトライ終了
				handler.removeCallbacks(retryTask);
				context.unregisterReceiver(usbReceiver);
				releaseCamera();

				// throws and immediately catches a NullPointerException
				try {
					throw null;
				} catch (Exception ex) {
				}
			}
		}
		else if(camera == null && sourceMode == 2)
		{
			// Otherwise a mode-2 controller with no camera tries the preview again on each tick or
			// broadcast.
			startPreview();
		}
	}
	
	private int getDisplayRotation(Camera.CameraInfo cameraInfo)
	{
		if( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
			// Front cameras are mirrored, so the orientation is negated: 270 gives (360 - 270) %
			// 360 = 90. A back camera at 90 gives (90 + 360) % 360 = 90.
			return ( 360 - (cameraInfo.orientation % 360) ) % 360;
		} else {
			return ( cameraInfo.orientation + 360 ) % 360;
		}
	}
	
	/**
	 * Any camera error cancels the pending retries and releases the camera; nothing here restarts
	 * it.
	 */
	class CameraErrorListener extends Object implements Camera.ErrorCallback
	{

		@Override
		public void onError(int error, Camera camera) {
			logMessage("CAMERA ERR " + error);

			handler.removeCallbacks(retryTask);
			releaseCamera();
		}
		
	}
	
	class RetryRunnable extends Object implements Runnable
	{
		@Override
		public void run()
		{
			// Incremented before the check, so the twentieth tick is the only one that passes
			// true.
			retryCount++;
			checkRetry(retryCount == 20);
			if(retryCount < 20)
			{
				// Reposts every 200 ms, so the loop lasts about 4 seconds unless checkRetry ends
				// it first.
				handler.postDelayed(this, 200);
			}
		}
	};

	/**
	 * Each index falls into exactly one class here, as in openCamera. The parameter and the local
	 * shadow the fields, so the fields are left untouched.
	 */
	private int findCamera(int mode) // viewType: 0, 4 = back, 5 = front
	{
		// Returns the first matching index or -1, and reads the viewType field as openCamera does.
		int cameraId = -1;
		int cameraCount = Camera.getNumberOfCameras();
		
		for (int camIndex = 0; camIndex < cameraCount; camIndex++)
		{
			Camera.CameraInfo camInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camIndex, camInfo);
			if (cvbsAvailable && camIndex == 0) // コンポジットカメラが 0
			{
				logMessage("camera" + camIndex + ":CVBS");
				if (mode == 1)
				{
					cameraId = camIndex;
					break;
				}
			}
			else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) // 後方カメラ
			{
				logMessage("camera" + camIndex + ":BACK");
				if (mode == 2 && (viewType == 0 || viewType == 4 ))
				{
					cameraId = camIndex;
					break;
				}
			}
			else			// 前方カメラ
			{
				logMessage("camera" + camIndex + ":FRONT");
				if (mode == 2 && viewType == 5)
				{
					cameraId = camIndex;
					break;
				}
			}
		}
		
		return cameraId;
	}

	class UsbReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the USB_CAMERA action with flags 0x8012 triggers a check, and that check is not
			// compulsory.
			if(intent.getAction().equals("android.intent.action.USB_CAMERA"))
			{
				if(intent.getFlags() != 0x8011)
				{
				}
				if(intent.getFlags() == 0x8012)
				{
					checkRetry(false);
				}
			}
		}
	};


	private boolean listContains( String param, List list )
	{
		if( list != null ) {
			// indexOf compares with equals; a null list gives false.
			if( list.indexOf( param ) >= 0 ) {
				return true;
			}
		}
		return false;	
	}

	/**
	 * Uses the first entry of each supported list, except the preview size, which takes the
	 * largest area; the changes take effect only through the single setParameters call at the end.
	 */
	private void configureParameters( Camera camera, int index )
	{
		if( camera != null ) {
			Camera.Parameters parameters = camera.getParameters();
			String colorEffect;

			
			colorEffect = parameters.get( "video-frame-format" );
			
			List<Camera.Size> 		sizesPicture   = parameters.getSupportedPictureSizes();
			List<Camera.Size> 		sizesPrevPicture = parameters.getSupportedPreviewSizes();
			List<Integer> 			prevFmtsPicture	= parameters.getSupportedPreviewFormats();
			List<Integer> 			prevFpsPicture  = parameters.getSupportedPreviewFrameRates();
			List<int[]>				prevFpsPicture2 = parameters.getSupportedPreviewFpsRange();
			List<String>			focusModes 		= parameters.getSupportedFocusModes();

			int						fpsFormat		 = CameraProfile.QUALITY_HIGH;

			
			if( sizesPicture != null && sizesPicture.size() > 0 )
			{
				// The first listed picture size is used, whatever its dimensions.
				parameters.setPictureSize(
						sizesPicture.get( 0 ).width,
						sizesPicture.get( 0 ).height );
				
				for( int i = 0; i < sizesPicture.size(); i++ )
				{
				}
			}

			if( parameters.get( "picture-size-values" ) == null ) {
				colorEffect = parameters.get( "picture-size-value" );
			}

			if( sizesPrevPicture != null && sizesPrevPicture.size() > 0 ) 
			{
				// 面積が最大のプレビューサイズを選ぶ
				Camera.Size sizeMax = sizesPrevPicture.get( 0 );
				for( int i = 1; i < sizesPrevPicture.size(); i++ ) 
				{
					// For example, 640x480 (307200) loses to 1280x720 (921600); on a tie the
					// earlier size stays.
					if( ( sizesPrevPicture.get( i ).height * sizesPrevPicture.get( i ).width ) > ( sizeMax.width * sizeMax.height ) ) {
						sizeMax = sizesPrevPicture.get( i );
					}
				}
				parameters.setPreviewSize( sizeMax.width, sizeMax.height );
			}
			
			if( parameters.get( "preview-size-values" ) == null ) {
				colorEffect = parameters.get( "preview-size-value" );
			}
			
			if( prevFmtsPicture != null && prevFmtsPicture.size() > 0 ) {
				parameters.setPreviewFormat( prevFmtsPicture.get( 0 ) );
				
				for( int i = 0; i < prevFmtsPicture.size(); i++ ) 
				{

				}
			}
			
			// FPS 範囲が設定できなかった場合のみフレームレートを設定する
			boolean doPrevFps = true;
			// doPrevFps stays true only when the first range array is empty; a null or empty range
			// list also clears it.
			if( prevFpsPicture2 != null && prevFpsPicture2.size() > 0 ) 
			{
				int[] prevFps = prevFpsPicture2.get( 0 );
				if( prevFps.length > 0 ) {
					// Uses the minimum and maximum of the first supported range.
					parameters.setPreviewFpsRange( prevFps[ 0 ], prevFps[ 1 ] );
					doPrevFps = false;
				}
			}
			else
			{
				doPrevFps = false;
			}
			
			if( prevFpsPicture != null && prevFpsPicture.size() > 0 ) {
				if( doPrevFps ) {
					parameters.setPreviewFrameRate( prevFpsPicture.get( 0 ) );
				}
				for( int i = 0; i < prevFpsPicture.size(); i++ ) {
				}
			}
			
			boolean hasContinuousVideoMode = this.listContains( "continuous-video", focusModes );
			if( hasContinuousVideoMode )  {
				parameters.setFocusMode( "continuous-video" );
			}

			String videoStabilizationSupported = parameters.get( "video-stabilization-supported" );
			// "true".equals also copes with a missing (null) value.
			if( "true".equals( videoStabilizationSupported ) ) 
			{
				parameters.set( "video-stabilization", "true" ); 
			}
			// The JPEG quality comes from CameraProfile's high-quality level for this camera id.
			parameters.setJpegQuality( CameraProfile.getJpegEncodingQualityParameter( index, fpsFormat ) );
			
			parameters.set( "watermark-en", "true" );		// 透かし
			parameters.set( "recording-hint", "true" ); 

			camera.setParameters( parameters );
		}
	}

	private void configureChannel( Camera camera, int index )
	{
		if( camera != null ) {
			Camera.Parameters parameters = camera.getParameters();
			// A fixed 720x480 size is used without checking the supported sizes.
			parameters.setPreviewSize(720, 480);
			parameters.set( "soc_camera_channel", "" + channel );
			camera.setParameters( parameters );
		}
	}
}
