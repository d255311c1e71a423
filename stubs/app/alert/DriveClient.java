/*
 * Stand-in for the Google Drive client (a server with sign-in that can't be had here): the drive
 * is the folder "drive" in the app's files folder; connecting makes it, uploading copies the file
 * into it.
 */
package app.alert;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DriveClient {

    private final File driveFolder;

    public DriveClient(Context context) {
        driveFolder = new File(context.getFilesDir(), "drive");
    }

    public void connect() {
        driveFolder.mkdirs();
    }

    public void prepareUpload() {
        connect();
    }

    public void upload(File file) {
        try {
            Files.copy(file.toPath(), new File(driveFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
