/*
 * Stand-in for the Firebase Realtime Database (a server that can't be had here): the database is
 * the JSON file cloud-database.json in the app's files folder. A listener gets the data at its
 * path on the main looper; a missing file or bad JSON cancels it.
 */
package app.alert;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CloudDatabase {

    public static final String FILE_NAME = "cloud-database.json";

    private static final CloudDatabase instance = new CloudDatabase();

    public static CloudDatabase getInstance() {
        return instance;
    }

    public Reference getReference() {
        return new Reference(new String[0]);
    }

    public static class Reference {

        private final String[] path;

        Reference(String[] path) {
            this.path = path;
        }

        public Reference child(String name) {
            String[] childPath = new String[path.length + 1];
            System.arraycopy(path, 0, childPath, 0, path.length);
            childPath[path.length] = name;
            return new Reference(childPath);
        }

        /**
         * Reads the file once per listener and never reports later changes, unlike Firebase, which
         * calls onDataChange again on every change at that path.
         */
        public void addValueListener(final ValueListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object value;
                    try {
                        File file = new File(CloudApp.appContext.getFilesDir(), FILE_NAME);
                        value = new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue();
                        for (String name : path) {
                            value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
                        }
                    } catch (IOException | JSONException e) {
                        listener.onCancelled(new DataError(e.toString()));
                        return;
                    }
                    listener.onDataChange(new DataNode(value));
                }
            });
        }
    }
}
