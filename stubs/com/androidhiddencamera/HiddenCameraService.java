/*
 * Stand-in for the hidden-camera library's HiddenCameraService (a camera device can't be had
 * here): startCamera "opens" the camera, takePicture takes a picture, which is a plain generated
 * image of the configured orientation written to the cache folder, and hands it to onImageCapture;
 * error codes go to onCameraError: 1122 when no camera was started, 9854 when the image can't be
 * written.
 */
package com.androidhiddencamera;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class HiddenCameraService extends Service {

    private CameraConfig cameraConfig;

    public abstract void onImageCapture(File imageFile);

    public abstract void onCameraError(int errorCode);

    public void startCamera(CameraConfig config) {
        cameraConfig = config;
    }

    public void takePicture() {
        if (cameraConfig == null) {
            onCameraError(1122);
            return;
        }
        boolean portrait = cameraConfig.rotation == 90 || cameraConfig.rotation == 270;
        Bitmap picture = Bitmap.createBitmap(portrait ? 480 : 640, portrait ? 640 : 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        File imageFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(imageFile)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            onCameraError(9854);
            return;
        }
        onImageCapture(imageFile);
    }
}
