/*
 * Global mutable state: the default album path under external storage, fixed once at class load,
 * plus the photo array and start index that the details screen reads.
 */
package app.alert;

import android.os.Environment;

/**
 * Where intruder photos are kept, and the photo list that the details screen pages through.
 */
public class StorageConstants {

    public static final String DEFAULT_ALBUM_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IntruderPhotos";

    /** "file:///" paths of the photos shown, index 0 first. */
    public static String[] IMAGES = new String[0];

    /** The photo the details screen opens on. */
    public static int IMAGE_POSITION = 0;
}
