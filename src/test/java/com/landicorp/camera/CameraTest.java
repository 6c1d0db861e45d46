/*
 * Runs the camera helper and CameraDevice against Robolectric's shadow camera, which knows only
 * the cameras registered through ShadowCamera.addCameraInfo. The first test goes through open,
 * preview, a saved JPEG, recording and release, and reads the private camera and recorder fields
 * by reflection to check the shadow state. The second covers taking a picture before any camera is
 * open and the two ways CameraDevice opens one.
 */
package com.landicorp.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The camera helper opens the camera, previews, saves a picture to a file, records and releases. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraTest {

    @Test
    public void cameraHelperWorksTheCamera() throws Exception {
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera at id 0, so getCameraCount below returns 1.
        ShadowCamera.addCameraInfo(0, back);
        // Mounted external storage, where the recording below is expected to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        CameraDevice device = new CameraDevice();
        assertEquals(1, device.getCameraCount());
        CameraInfo info = new CameraInfo();
        device.getCameraInfo(0, info);
        assertEquals(CameraInfo.CAMERA_FACING_BACK, info.facing);

        Camera camera = new Camera(RuntimeEnvironment.getApplication(), false, 800, 600);
        assertTrue(camera.isStoragePathSet());
        File pictures = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
        // The path ends in a separator, so file names appended to it land inside the pictures
        // folder.
        camera.setPicSavePath(pictures.getPath() + File.separator);
        assertTrue(camera.openCamera());
        android.hardware.Camera hardware = ReflectionHelpers.getField(camera, "camera");
        camera.startPreview();
        assertTrue(shadowOf(hardware).isPreviewing());
        // For a requested 800 x 600 the helper must pick a preview 480 high.
        assertEquals(480, hardware.getParameters().getPreviewSize().height);

        // Returns only after the picture callback has run, so the file is on disk for the checks
        // below.
        camera.takePictureAndWait();
        assertTrue(camera.isPictureSaved());
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

        assertTrue(camera.startRecord());
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File video = new File(shadowOf(recorder).getOutputPath());
        // The recording goes to the top of external storage, not to the picture path.
        assertEquals(Environment.getExternalStorageDirectory().getAbsoluteFile(), video.getParentFile());
        assertTrue(camera.stopRecord());
        camera.stopPreview();
        assertFalse(shadowOf(hardware).isPreviewing());
        camera.release();
        assertTrue(shadowOf(hardware).isReleased());
    }

    @Test
    public void smallSizeNoCameraAndDeviceOpens() throws Exception {
        ShadowCamera.addCameraInfo(0, new CameraInfo());
        Camera camera = new Camera(RuntimeEnvironment.getApplication(), false, 100, 100);
        // No camera is open, so the wait must end by itself; on a separate thread, a hang shows as
        // a thread still alive after 5 s instead of a stuck test.
        Thread waiting = new Thread(camera::takePictureAndWait);
        waiting.start();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        assertTrue(camera.openCamera());
        camera.startPreview();
        android.hardware.Camera hardware = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(hardware).isPreviewing());
        camera.release();

        CameraDevice device = new CameraDevice();
        device.openCamera(0);
        assertNotNull(device.camera);
        // Released and cleared, so openDefaultCamera starts from no camera and must set the field
        // again.
        device.camera.release();
        device.camera = null;
        device.openDefaultCamera();
        assertNotNull(device.camera);
    }
}
