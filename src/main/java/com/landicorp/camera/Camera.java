/*
 * Wraps android.hardware.Camera in a SurfaceView that shows the preview, either placed by the
 * caller or inside a dialog built by the constructor. Calls must follow this order: openCamera or
 * openCameraById, then startPreview, then takePictureAndWait or takePictureAsync. startPreview
 * reads the camera's parameters and fails with a NullPointerException if no camera is open. A
 * picture request passes through pictureCallback, which decodes the JPEG and creates a
 * PictureSaver. PictureSaver writes the file, restarts the preview and sets its saved flag, which
 * the waiting methods poll through the volatile saver field. Video recording uses a separate
 * MediaRecorder that writes to videoSavePath.
 */
package com.landicorp.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.landicorp.g.CommonUtils;
import com.landicorp.l.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 相机控制类<\br> 
 * 本类仅提供一些简便实用的相机方法，如需要更多的控制，请自行实现一个Camera
 * 
 */
public class Camera extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "landi_tag_andcomlib_Camera";
	/**
	 * showPlace values: the char default, 0, means the caller places the view;
	 * DEFAULT_PLACE_DIALOG makes startPreview and stopPreview show and dismiss the dialog.
	 */
	private static final char DEFAULT_PLACE_NONE = 0x00;
	private static final char DEFAULT_PLACE_DIALOG = 0x01;

	private int width;
	private int height;
	
	private MediaRecorder recorder = null;
	private String picSavePath = null;
	private String videoSavePath = null; 
	private char showPlace;	/** 相机预览显示的位置 0（默认）：自行设置位置已显示；0x01：弹出窗口显示；0x02：界面预览显示*/
	private Bitmap picture = null;
	/**
	 * Written by pictureCallback and read by the polling loop in takePictureAndWait and by
	 * isPictureSaved; volatile lets the poller see the new saver.
	 */
	private volatile PictureSaver saver;
	private Dialog dialog = null;
	private SurfaceHolder holder = null;
	private android.hardware.Camera camera = null;
	
	CommonUtils fileHelper;
	/**
	 * Remembered across calls: once an overload sets it to false, later plain calls also skip
	 * saving.
	 */
	boolean saveOnCapture = true;

	/**
	 * 相机打开方式（界面预览显示）
	 */
	public final char placePreview = 0x02;
	
	
	
	/**
	 * 相机打开方式（弹出窗口显示）
	 */
	public final char placeDialog = DEFAULT_PLACE_DIALOG;
	
	/**
	 * 相机构造函数
	 * @param	context	SurfaceView依赖
	 * @param	showDialog	窗口显示
	 * @param	width	图像分辨率:宽度
	 * @param	height	图像分辨率:高度
	 */
	public Camera(Context context, Boolean showDialog, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		
		fileHelper = new CommonUtils();
		initSurface(context);
		// showDialog is unboxed here, so passing null throws NullPointerException.
		if (showDialog) {
			createDialog(context);
			showPlace = DEFAULT_PLACE_DIALOG;
		}
	}
	
	private void initSurface(Context context){
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers is the surface type older Android versions require for a camera preview
		// surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Without mounted external storage, both save paths stay null and isStoragePathSet returns
		// false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			picSavePath = getExternalDirPath();
			videoSavePath = getExternalDirPath();
		}
	}

	private String getExternalDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator;
	}

	private void createDialog(Context context){
		dialog = new Dialog(context);
    	LinearLayout contentLayout = new LinearLayout(context);
    	contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    	// The dialog's content is this view itself, so showing the dialog shows the preview
    	// surface.
    	contentLayout.addView(this);
    	dialog.setContentView(contentLayout);
	}
	
	/**
	 * 打开相机
	 */
	public boolean openCamera() {
		// Camera.open throws a RuntimeException when the camera can't be connected, and the
		// exception reaches the caller instead of a false result.
		camera = android.hardware.Camera.open(0);
		return camera != null ? true : false;
	}

	
	/**
	 * 根据相机类型打开相机
	 * @param	id	类型
	 */
	public boolean openCameraById(int id){
		camera = android.hardware.Camera.open(id);
		return camera != null ? true : false;
	}
	
	/**
	 * 相机开始预览
	 */
	public void startPreview() {
		//dialog preview
		if(dialog!=null && showPlace == DEFAULT_PLACE_DIALOG) dialog.show();
		// Needs an opened camera; with camera null this call throws NullPointerException.
		android.hardware.Camera.Parameters param = camera.getParameters();
		param.setPreviewFrameRate(5);
		param.setPictureFormat(ImageFormat.JPEG);
		param.set("jpeg-quality", 100);
		
		//根据选出的PreviewSize来设置预览分辨率
		// With no supported size below the wanted one, the camera keeps its own preview size.
		android.hardware.Camera.Size previewSize = findPreviewSize(this.width, this.height);
		if (previewSize != null) param.setPreviewSize(previewSize.width, previewSize.height);
		param.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
		// The still-picture size is always 320x240, whatever width and height were passed to the
		// constructor.
		param.setPictureSize(320, 240);
		//FLASH_MODE_TORCH 允许摄影师在拍摄过程中整个时间持续开启闪光灯。就意味着当拍照时，不需要另外的闪光灯。
		param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
		// setParameters throws a RuntimeException if the device rejects a value, for example an
		// unsupported flash or focus mode.
		camera.setParameters(param);
		
		try {
			// If attaching the surface fails, the error is only printed and the preview is still
			// started.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(camera!=null) camera.startPreview();
		
	}

	/**
	 * 拍摄并等待图片处理完成
	 */
	public void takePictureAndWait(){
		// Clearing saver makes the loop below wait until the new picture's callback creates a
		// saver and that saver reports saved. It polls every 50 ms with no timeout; with no camera
		// open it returns at once.
		saver = null;
		if (camera != null) {
			camera.takePicture(shutterCallback, rawPictureCallback, pictureCallback);
		}
		
		// Also exits if another thread releases the camera while this loop waits.
		while(camera != null && (null==saver || !saver.saved)){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets saveOnCapture for this and all later captures, then waits as the no-argument version
	 * does.
	 */
	public void takePictureAndWait(boolean saveOnCapture){
		this.saveOnCapture = saveOnCapture;
		takePictureAndWait();
	}
	
	/**
	 * Also true right after a capture with saveOnCapture false, because the callback marks that
	 * saver saved without starting it.
	 */
	public boolean isPictureSaved(){
		return saver!=null&&saver.saved;
	}
	/**
	 * Returns at once; poll isPictureSaved to learn when the picture is ready.
	 */
	public void takePictureAsync(){
		saver = null;
		if (camera != null) {
			camera.takePicture(shutterCallback, rawPictureCallback, pictureCallback);
		}
	}
	
	public void takePictureAsync(boolean saveOnCapture){
		this.saveOnCapture = saveOnCapture;
		takePictureAsync();
	}
	
	
	/**
	 * 停止预览
	 */
	public void stopPreview() {
		if(dialog!=null && showPlace == DEFAULT_PLACE_DIALOG) dialog.dismiss();
		//stop
		if(camera!=null) camera.stopPreview();
	}
	/**
	 * 释放（销毁）相机
	 */
	public void release() {
		if(camera!=null){
			camera.release();
			camera = null;
		}
	}

	/**
	 * 录制
	 * @return
	 */
	public boolean startRecord(){
		//if camera path not exits, create it
		if(!fileHelper.isDirExists(videoSavePath)){
			if(!fileHelper.createDir(videoSavePath)) return false; 
		}
		
		// MediaRecorder needs this order: sources, then output format, then encoders and size,
		// then prepare, then start.
		recorder = new MediaRecorder();  
		recorder.reset();
		recorder.setPreviewDisplay(holder.getSurface());
		recorder.setVideoSource(android.media.MediaRecorder.VideoSource.CAMERA);
		recorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(android.media.MediaRecorder.VideoEncoder.H264);  
		recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setVideoSize(320, 240);
		recorder.setVideoFrameRate(15);
		// Video is written into videoSavePath, with a timestamp as the file name.
		String fileName = videoSavePath + DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";
		recorder.setOutputFile(fileName);
		
		try {
			recorder.prepare();
			// On IOException the method returns false and the recorder field keeps the unstarted
			// recorder.
			recorder.start();
		} catch (IOException e) {
			Logger.e("Camera.java[startRecord]", e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 停止录像
	 * @return
	 */
	public boolean stopRecord(){
		// With no active recorder this reports success without doing anything.
		if(recorder != null){
			try {
				recorder.stop();
				recorder.release();
				recorder = null;
			} catch (IllegalStateException e) {
				Logger.e("Camera.java[stopRecord]", e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 路径是否设置
	 * @return
	 */
	public boolean isStoragePathSet(){
		// setPicSavePath can fill picSavePath alone, but this still returns false while
		// videoSavePath is null.
		return (picSavePath != null && videoSavePath != null);
	}
	
	/**
	 * 相机位置
	 * @param place
	 */
	public void setShowPlace(char place){
			// Any char is stored; in this class only DEFAULT_PLACE_DIALOG changes behaviour.
			showPlace = place;
	}
	
	/** 
	 * 在较短的一边上，选出小于目标值且最接近目标值的预览分辨率
	 */
	private android.hardware.Camera.Size findPreviewSize(int aimWidth, int aimHeight) {
		android.hardware.Camera.Size result = null;
		boolean widthIsShorter = false;
		int diff;
		int mostOptimize = 1000;
		int secondOptimize = 1000;
		int compareResult;
		// Only the target's shorter side is compared. When width and height are equal, width is
		// used.
		int minWidth = (aimWidth < aimHeight) ? aimWidth : aimHeight;
		widthIsShorter = (minWidth==aimWidth)?true:false;
		List<android.hardware.Camera.Size> previewSizeArr = camera.getParameters().getSupportedPreviewSizes();
		for (android.hardware.Camera.Size s : previewSizeArr) {
			if(widthIsShorter){
				// A size qualifies only if its side is strictly smaller than the target and the
				// gap is below secondOptimize, which starts at 1000; otherwise -1000 marks it as
				// skipped.
				compareResult = (diff = aimWidth - s.width)>0 && diff<secondOptimize ? (diff) : -1000;
				// Example with target 640x480, so heights are compared, and supported heights 480,
				// 360 and 240. 480 gives gap 0 and is skipped. 360 gives gap 120, becomes the
				// result and moves secondOptimize to 1000. 240 gives gap 240 and only lowers
				// secondOptimize to 240. The result is the size with height 360.
				if(compareResult>0 && compareResult<mostOptimize){
					secondOptimize = mostOptimize;
					mostOptimize = compareResult;
					result = s;
				}else if(compareResult>0 && compareResult>mostOptimize && compareResult<secondOptimize){
					secondOptimize = (diff);
				}
			}else{
				compareResult = (diff = aimHeight - s.height)>0 && diff<secondOptimize ? (diff) : -1000;
				if(compareResult>0 && compareResult<mostOptimize){
					secondOptimize = mostOptimize;
					mostOptimize = compareResult;
					result = s;
				}else if(compareResult>0 && compareResult>mostOptimize && compareResult<secondOptimize){
					secondOptimize = (diff);
				}
			}
		}
		// Null when no supported size is smaller than the target on the compared side.
		return result;
	}
	
	public void setPicSavePath(String picPath) {
		this.picSavePath = picPath;
	}

	private List<Integer> getPictureFormats(){
		return camera.getParameters().getSupportedPictureFormats();
	}

	/**
	 * Asks the package manager for FEATURE_CAMERA and logs which way the answer went.
	 */
	private boolean hasCamera(Context context){
		PackageManager pm=context.getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
        	Logger.i(TAG, "camera is exists");
            return true;
        }else{
        	Logger.i(TAG, "camera is not exists");
        }
        return false;
	}
    
    /**
	 * 获取相机数量
	 * @return
	 */
	public int getCameraCount(){
		//getCameraInfo(int, Camera.CameraInfo) 方法来得到每个摄像头的信息
		return android.hardware.Camera.getNumberOfCameras();		
	}

	/**
	 * The data is JPEG because startPreview set the picture format.
	 */
	android.hardware.Camera.PictureCallback pictureCallback = new android.hardware.Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
			picture = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The saver is published before it finishes, so waiters see a non-null saver whose
			// saved flag stays false until run completes.
			saver = new PictureSaver(picture);
			if(saveOnCapture){
				saver.saved = false;
				saver.start();
			}else{
				// In this path no thread runs and the preview is not restarted. Android stops the
				// preview after takePicture, so the caller must call startPreview again.
				saver.saved = true;
			}
		}
	};

	
	/**
	 * 图片保存线程
	 *
	 */
	class PictureSaver extends Thread {
		/**
		 * Writes the Bitmap as a JPEG at quality 50 to picSavePath, using a timestamp to the
		 * second as the file name.
		 */
		private Bitmap picture;
		private volatile boolean saved = false;
		public PictureSaver(Bitmap bmp) {
			this.picture = bmp;
		}
		@Override
		public void run() {
			if(!fileHelper.isDirExists(picSavePath))
				fileHelper.createDir(picSavePath);
				String fileName = picSavePath
						+ DateFormat.format("yyyyMMddhhmmss",
								Calendar.getInstance(Locale.CHINA)) + ".jpg";
				File f = new File(fileName);
				try {
					Logger.i(TAG, "create camera " + f.getAbsolutePath() + " :" + f.createNewFile());
					BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(f));
					picture.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.flush();
					out.close();
				} catch (IOException e) {
					Logger.e("Camera Log", "Save Pic Failed" + e.getMessage());
				} finally {
					// Restarts the preview that takePicture stopped; postInvalidate is used
					// because this runs off the UI thread.
					camera.startPreview();
					postInvalidate();
				}
				// Set after the finally block, so a save that failed with IOException still
				// releases takePictureAndWait.
				saved = true;
		}
	}

	/**
	 * A non-null shutter callback lets the camera play its shutter sound; the body does nothing.
	 */
	android.hardware.Camera.ShutterCallback shutterCallback = new android.hardware.Camera.ShutterCallback() {  
		public void onShutter() {
		}
	};
	
    /**
     * Empty raw-data callback; only the JPEG callback handles the image.
     */
    android.hardware.Camera.PictureCallback rawPictureCallback = new android.hardware.Camera.PictureCallback() {  
  
        @Override  
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {  
        }
    };  

	/**
	 * 不做任何操作
	 */
	public void setPreviewEnabled(boolean visible){
	}

	/**
	 * The surface callbacks are empty; startPreview attaches the holder itself.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width,
			int height) {
	}
}
