package com.valtelix.intruderselfiealert.services;

import app.alert.IntruderRecord;
import app.alert.AppUtils;
import app.alert.PrefsStore;
import app.alert.StorageConstants;
import app.alert.DriveClient;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.androidhiddencamera.CameraConfig;
import com.androidhiddencamera.HiddenCameraService;
import com.androidhiddencamera.HiddenCameraUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.qbusict.cupboard.CupboardFactory;

// This class captures intruder photos with the front camera, stores them,
// optionally adds them to the gallery and uploads them to Google Drive.

public class NewPhotoOreoCaptureService extends HiddenCameraService {

    private IntruderRecord intruderRecord;
    boolean excludeFromGallery;
    /**
     * Static application context used by the capture callbacks and by record storage.
     */
    private static Context appContext;
    private String photoTimestamp;
    private DriveClient driveUploader;
    boolean driveUploadEnabled = false;
    private boolean pendingFlag = false;


    // Called when the service is first created.
    @Override
    public void onCreate() {
        super.onCreate();


           appContext = getApplicationContext();

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(NewPhotoOreoCaptureService.this);
                // The drive client is created and connected here so it is ready before the first
                // upload.
                driveUploadEnabled = sharedPrefs.getBoolean(getString(R.string.settings_preference_google_drive_upload_status_key), false);

                //If drive upload is enabled, create and connect the drive client.
                if(driveUploadEnabled){
                    driveUploader = new DriveClient(NewPhotoOreoCaptureService.this);

                    driveUploader.connect();
                }

                // Defaults to true, so photos stay out of the gallery until the user turns the
                // option off.
                excludeFromGallery = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.settings_preference_exclude_intruders_photo_from_gallery_key), true);

        // onCreate runs before onStartCommand, so the foreground call comes in time after
        // startForegroundService.
        startForegroundNotification();

    }

    /**
     *  Returns START_NOT_STICKY, so the service is not restarted when it is killed.
     *  @param intent Intent used to call the service {@link Intent}
     * @param flags Additional data about this start request. {@link Integer}
     * @param startId A unique integer representing this specific request to start {@link Integer}
     * @return Integer
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without camera permission only a toast is shown, nothing is captured and the service stops.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED){

            if (HiddenCameraUtils.canOverDrawOtherApps(this)){


            CameraConfig cameraConfig = new CameraConfig()
                    .getBuilder(this)
                    .setCameraFacing(1)
                    .setImageRotation(270)
                    .setCameraResolution(2006)
                    .setImageFormat(849)
                    .build();

            if(intent!=null){
                startCamera(cameraConfig);


                // Each extra set to "Capture" schedules its own capture, so when both are set two
                // captures follow.
                String timerStr = intent.getStringExtra("PhotoCaptureStatus");
                if(timerStr!=null) {
                    if (timerStr.equals("Capture")) {
                        Log.d("NewOreoService", "onStartCommand : PhotoCaptureStatus");
                        scheduleCapture();
                    }
                }
                timerStr = intent.getStringExtra("SuccessCaptureStatus");
                if(timerStr!=null) {
                    if (timerStr.equals("Capture")) {
                        Log.d("NewOreoService", "onStartCommand : successCaptureStatus");
                        scheduleCapture();
                    }
                }

                // The alert sound is independent of capture and can play without a photo.
                boolean isPlaySound = intent.getBooleanExtra("AlertSoundStatus",false);

                if(isPlaySound){
                    playAlertSound();
                }
            }

            }else {

                HiddenCameraUtils.openDrawOverPermissionSetting(NewPhotoOreoCaptureService.this);
            }
        }

        else {
         Toast.makeText(NewPhotoOreoCaptureService.this, "Camera permission not available", Toast.LENGTH_SHORT).show();
         stopSelf();
        }

        // The system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Method to schedule capture
     */
    private void scheduleCapture(){

        // The handler is created on the main thread that runs onStartCommand, and capture starts
        // half a second later.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                takePicture();

            }
        }, 500);

    }

    /**
     * Method to process captured photo
     * @param takenPhotoFile Captured image file {@link File}
     */

    @Override
    public void onImageCapture(File takenPhotoFile)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;

        // ARGB_8888 without scaling keeps the photo at its full pixel size. If decoding fails,
        // nothing is written or stored.
        Bitmap originalBitmap = BitmapFactory.decodeFile(takenPhotoFile.getAbsolutePath(), options);

        // If creating the photo file succeeds, write the image, save it in the database, optionally add it to the gallery and call the drive uploader.

        File photoFile = createPhotoFile(takenPhotoFile);

        if (photoFile != null && originalBitmap != null) {
            try {

                FileOutputStream fos = new FileOutputStream(photoFile);
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                //Always save intruder record in database; add file to gallery only
                // when "Exclude Photo from Gallery" option is turned off in Settings.

                    if (excludeFromGallery){
                        // The intruder record is stored in both branches; the gallery insert
                        // happens only when photos are not excluded.
                        saveIntruderRecord(photoFile.getAbsolutePath(), NewPhotoOreoCaptureService.appContext.getApplicationContext());
                    }
                    else{
                        addToGallery(photoFile.getAbsolutePath(), NewPhotoOreoCaptureService.appContext.getApplicationContext());
                        saveIntruderRecord(photoFile.getAbsolutePath(), NewPhotoOreoCaptureService.appContext.getApplicationContext());
                    }

                // The bitmap is not needed once it has been written.
                originalBitmap.recycle();


                /**
                 * Upload the intruder image to Google Drive.
                 */
                if(driveUploadEnabled) {
                    Log.d("NewOreoService","Start of Drive Upload Call");
                    // The upload runs on a background thread, so the service's main thread is not
                    // blocked.
                    new DriveUploadTask(NewPhotoOreoCaptureService.appContext,driveUploader).execute(photoFile);
                    Log.d("NewOreoService","End of Drive Upload Call");

                }

                Log.d("NewOreoService", "Photo Taken");
                int captureState = PrefsStore.getCaptureAttempts();
                Log.d("NewOreoService","onPictureTaken : captureState = "+String.valueOf(captureState));

                // After a capture that was not started by a failed unlock, the service stops
                // itself here when the capture-attempts setting is non-zero.
                if (captureState != 0) {

                    if (!AppUtils.isComingFromFailure()) {

                        if (AppUtils.isServiceRunning(NewPhotoOreoCaptureService.class, NewPhotoOreoCaptureService.appContext)) {
                            Log.d("NewOreoService", "onPictureTaken : isComeFromFailure = false");

                            MyApp.getInstance().comingFromFailure = false;
                            AppUtils.setComingFromFailure(false);
                             /* Stop the NewPhotoOreoCaptureService by using appContext */
                            NewPhotoOreoCaptureService.appContext.stopService(new Intent(NewPhotoOreoCaptureService.appContext,
                                    NewPhotoOreoCaptureService.class));
                        }

                    }
                }

            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        Log.d("Image capture", takenPhotoFile.length() + "");

        // Every capture ends the service, whether or not the photo was stored.
        stopSelf();
    }
    //Creating the file for the given photo
    private File createPhotoFile(File takenPhotoFile)
    {
        //Then get the shared preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewPhotoOreoCaptureService.this);
        File photoDirectory = new File(sharedPreferences.getString(this.getString(R.string.settings_preference_photo_storage_location_key),StorageConstants.DEFAULT_ALBUM_LOCATION));

        // Check if Directory exists or not then create new directory

            if (!photoDirectory.exists()) {
                // If no existing directory and unable to create a new one try fall back to
                // default location

                if (!photoDirectory.mkdirs()) {
                    // Falls back to the default album location when the chosen directory can't be
                    // created. Returning null skips writing and storing the photo.
                    photoDirectory = new File(StorageConstants.DEFAULT_ALBUM_LOCATION);
                    if (!photoDirectory.exists() && !photoDirectory.mkdirs()) // Default location unavailable
                        return null;

                    //Store the default directory in preference for next time.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saved so later captures use the default directory directly; commit writes
                    // synchronously.
                    editor.putString(this.getString(R.string.settings_preference_photo_storage_location_key),StorageConstants.DEFAULT_ALBUM_LOCATION);
                    editor.commit();
                }
            }
        // Create photo
        photoTimestamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names have one-second resolution, so two captures in the same second share a path and
        // the later write replaces the file. The timestamp is also kept in a field that
        // saveIntruderRecord reads, so this method must run first.
        String photoPath = photoDirectory.getPath() + File.separator + "IMG_" + photoTimestamp + ".jpg";

        return new File(photoPath);
    }


    /**
     * @param path Indicating the photofile {@link String}
     * @param context Application Context {@link Context}
     */
    public void addToGallery(String path, Context context) {
        ContentValues values = new ContentValues();
        // Inserts a MediaStore row that points at the absolute file path.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }


    public void saveIntruderRecord(String imagePath, Context context){


        intruderRecord = new IntruderRecord(imagePath,photoTimestamp);

        MyApp myApp = MyApp.getInstance();

        long newIntruderID = CupboardFactory.cupboard().withDatabase(myApp.database).put(intruderRecord);

        // Store lastStored Intruder ID in preference
        SharedPreferences.Editor preferencesEditor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The receiver counts ids down from this saved id, using the intrusion count increased
        // below, to find the photos of the current intrusion.
        preferencesEditor.putLong("appirelastStoredIntruderID",newIntruderID);
        preferencesEditor.apply();

        //Increase the number of attempts
        AppUtils.setIntrusionAttempts(AppUtils.getIntrusionAttempts()+1);
        myApp.intruderCount = myApp.intruderCount+1;

    }

    /**
     *
     * @param error Indicating the Cameraerror {@link Integer}
     */

    @Override
    public void onCameraError(int error)
    {

        // Every error code, listed or not, ends the service through stopSelf.
        switch (error) {

            //This is the error to indicate when camera is unable to open.
            case 1122:
                Toast.makeText(this, "Cannot open camera.", Toast.LENGTH_LONG).show();
                break;

            //This is the error to indicate that front camera is not available in the device.
            case 8722:
                Toast.makeText(this, "Your device does not have front camera.", Toast.LENGTH_LONG).show();
                break;

            //This is the error to indicate that camera permission is not provided by the user.
            case 5472:
                Toast.makeText(this, "Camera permission not available.", Toast.LENGTH_LONG).show();
                break;

            case 3136:
                HiddenCameraUtils.openDrawOverPermissionSetting(NewPhotoOreoCaptureService.this);
                break;

            //This is the error to indicate unable to write an image captured by the camera.
            case 9854:
                Toast.makeText(this, "Cannot write image captured by camera.", Toast.LENGTH_LONG).show();
                break;
        }

        stopSelf();
    }


    /**
     * Uploads a captured photo in the background.
     */
    class DriveUploadTask extends AsyncTask<File,Void,String>{

        DriveClient uploader;
        Context context;

        @Override
        protected String doInBackground(File... files) {
            return uploadInBackground(files);
        }

        @Override
        protected void onPostExecute(String s) {

            onUploadFinished(s);

        }

        @Override
        protected void onProgressUpdate(Void... values) {

            onUploadProgress(values);

        }

        @Override
        protected void onPreExecute() {

        }

        public DriveUploadTask(Context context,DriveClient uploader){
            this.uploader = uploader;
            this.context = context;
        }

        protected String uploadInBackground(File... file){

            // Only the first file is uploaded, and prepareUpload must come before upload. The
            // result is always "Executed".
            uploader.prepareUpload();
            uploader.upload(file[0]);
            return "Executed";
        }


        protected void onUploadProgress(Void...progress){
        }

        protected void onUploadFinished(String uploadResult){
        }


    }


    private void playAlertSound(){
        // Sound plays only when alert notifications are enabled, at the saved loudness.
        if(PrefsStore.isAlertNotify()) {
            applyAlertLevel(PrefsStore.getAlertLoudness());
        }
    }
    private void applyAlertLevel(int alertLevel){
        ((MyApp)getApplication()).startAlertSound(alertLevel);
    }




    private void releaseResources(){
        // Exceptions are ignored so onDestroy always finishes.
        try{
            ((MyApp)getApplication()).stopAlertSound();
        } catch (Exception ignore){
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startForegroundNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below Android O no foreground call is made, and the service runs as a normal started
            // service.
            String channelId    = "my_channel_01";
            CharSequence name = getResources().getString(R.string.NOTIFICATION_CHANNEL_NAME);
            String      description = getResources().getString(R.string.NOTIFICATION_CHANNEL_DESCRIPTION);
            int         importance  = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("Intruder")
                    .setContentText(getResources().getString(R.string.notification_text))
                    .build();
            startForeground(1, notification);
        }

    }
}
