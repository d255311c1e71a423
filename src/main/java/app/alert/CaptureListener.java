/*
 * Callback that receives a saved photo file and an attempt count.
 */
package app.alert;

import java.io.File;

interface CaptureListener {

    public void onPhotoSaved(File file);

    public void onAttempt(int count);
}
