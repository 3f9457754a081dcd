// Stand-in for the camera device: a shadow of android.hardware.Camera whose pictures are the
// JPEG of the scene image file named by the system property "camera.scene" (a path). As on a
// device, one client at a time holds the camera: opening it while it is held fails.
package com.evvolia.jigsawking;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    @RealObject Camera camera;
    static Camera held;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (held != null) throw new RuntimeException("Fail to connect to camera service");
        return held = ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override protected void release() {
        super.release();
        if (held == camera) held = null;
    }

    /** As a device: fails without a preview, then shutter, raw (no raw buffer: null) and jpeg come later on this looper. */
    @Implementation
    @Override protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        if (!isPreviewing()) throw new RuntimeException("takePicture failed");
        final byte[] picture;
        try {
            picture = Files.readAllBytes(Paths.get(System.getProperty("camera.scene", "")));
        } catch (Exception e) {
            throw new RuntimeException("takePicture failed: no scene image (-Dcamera.scene=path)", e);
        }
        stopPreview();
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override public void run() {
                if (shutter != null) shutter.onShutter();
                if (raw != null) raw.onPictureTaken(null, camera);
                if (jpeg != null) jpeg.onPictureTaken(picture, camera);
            }
        });
    }
}
