/*
 * Stand-in for the hidden-camera library's HiddenCameraService (a camera device can't be had
 * here): a(config) "opens" the camera, a() takes a picture, which is a plain generated image of
 * the configured orientation written to the cache folder, and hands it to a(File); error codes go
 * to a(int): 1122 when no camera was started, 9854 when the image can't be written.
 */
package app.alert;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class po extends Service {

    private pm cameraConfig;

    public abstract void a(File imageFile);

    public abstract void a(int errorCode);

    /** Start the camera with the configuration. */
    public void a(pm config) {
        cameraConfig = config;
    }

    /** Take a picture. */
    public void a() {
        if (cameraConfig == null) {
            a(1122);
            return;
        }
        boolean portrait = cameraConfig.rotation == 90 || cameraConfig.rotation == 270;
        Bitmap picture = Bitmap.createBitmap(portrait ? 480 : 640, portrait ? 640 : 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        File imageFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(imageFile)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            a(9854);
            return;
        }
        a(imageFile);
    }
}
