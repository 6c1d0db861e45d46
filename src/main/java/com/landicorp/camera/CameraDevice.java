/*
 * Keeps at most one android.hardware.Camera in a field; each open call overwrites that field. Also
 * wraps static queries for the camera count and per-camera info.
 */
package com.landicorp.camera;

import android.content.Context;
import android.content.pm.PackageManager;

import com.landicorp.l.Logger;

/**
 * 相机设备
 * <p>
 *     相机控制类
 * </p>
 *
 */
public class CameraDevice {
	
	private static final String TAG = "landi_tag_andcomlib_Camera";
	
	android.hardware.Camera camera = null;
    /**
     * Asks the package manager for FEATURE_CAMERA and logs the answer.
     */
    private boolean hasCameraFeature(Context context){
    	PackageManager pm=context.getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
        	Logger.i(TAG, "camera is exists");
            return true;
        }else{
        	Logger.i(TAG, "camera is not exists");
            return false;
        }
    }
    public int getCameraCount(){
    	//getCameraInfo(int, Camera.CameraInfo) 方法来得到每个摄像头的信息
    	return android.hardware.Camera.getNumberOfCameras();
    }
   
    public void openCamera(int cameraId){
    	// Throws a RuntimeException if the camera is in use or cannot be opened.
    	camera = android.hardware.Camera.open(cameraId);
    }
    
    public void openDefaultCamera(){
    	// With no id, the first back-facing camera is opened; on a device without one, the field
    	// becomes null.
    	camera = android.hardware.Camera.open();
    }
    
    public void getCameraInfo(int cameraId,android.hardware.Camera.CameraInfo cameraInfo){
    	// Fills the caller's CameraInfo object in place.
    	android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
    }
}
