/*
 * Records every screen-unlock failure and success reported to this device admin, and starts or
 * stops the photo capture service to match. Each failure raises the wrong-attempt count in
 * AppUtils and compares it with two thresholds: one for taking a photo and one for the alert
 * sound. Reaching either threshold starts NewPhotoOreoCaptureService, with an extra for each
 * threshold reached. A successful unlock clears the failure flag and stops the alert sound. It
 * then stores an UnlockRecord, builds the image list from the intruder photos saved so far, may
 * post a notification, and resets the counters.
 */
package com.valtelix.intruderselfiealert.receivers;

import app.alert.IntruderRecord;
import app.alert.UnlockRecord;
import app.alert.AppUtils;
import app.alert.PrefsStore;
import app.alert.StorageConstants;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.activities.PhotoDetailsActivity;
import com.valtelix.intruderselfiealert.services.NewPhotoOreoCaptureService;

import nl.qbusict.cupboard.CupboardFactory;

// Device admin receiver that tracks failed and successful unlock attempts,
// starts the photo capture service and notifies the user about intrusions.


public class ValtelixDeviceAdminReceivers extends DeviceAdminReceiver {
    /**
     * Set in onPasswordSucceeded. Both notification helpers and createNotificationChannel read it,
     * so they must run only after that assignment.
     */
    public Context savedContext;
    private MyApp appInstance;
    /**
     * Static, so it survives across broadcasts within one process. It is raised on each failure
     * and reset to 0 on success.
     */
    private static int failedAttemptCount = 0 ;
    /**
     * Used only by the pre-Oreo notification. The Oreo path posts under 123456789, so the two
     * notifications never replace each other.
     */
    private final int NOTIFICATION_ID = 1234;
    private static String PASSWORD_FAILED_ACTION = "android.app.action.ACTION_PASSWORD_FAILED";


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }

    public ValtelixDeviceAdminReceivers() {

    }

    @Override
    public CharSequence onDisableRequested(final Context context, final Intent intent) {

        Toast.makeText(context, "You can now, uninstall Intruder Selfie Alert Now!.", Toast.LENGTH_LONG).show();

        // The Toast is only a side effect. The text the system shows the user comes from the
        // superclass.
        return super.onDisableRequested(context, intent);

    }

    //Called after the administrator is enabled.
    @Override
    public void onEnabled(final Context context, final Intent intent) {
        super.onEnabled(context, intent);

        // Save a preference indicating that the app has device admin permission.

        SharedPreferences sharedPreferences;
        // onDisabled writes false under this same key, so both keys must stay identical for the
        // flag to track the admin state.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("appiredeviceAdminActive", true);
        editor.apply();
    }

    //Called when the administrator is disabled.
    @Override
    public void onDisabled(final Context context, final Intent intent) {
        super.onDisabled(context, intent);

        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("appiredeviceAdminActive", false);
        editor.apply();
    }

    @Override
    public void onPasswordChanged(final Context context, final Intent intent) {
        super.onPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordFailed(final Context context, final Intent intent) {
        super.onPasswordFailed(context, intent);



        Log.d("DeviceAdminReceiver","onPasswordFailed");

        failedAttemptCount++;
        // Both thresholds below are compared with the AppUtils count, not with failedAttemptCount.
        AppUtils.setWrongAttempts(AppUtils.getWrongAttempts()+1);

        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        // The setting is stored as a string, and the default "1" means a photo is taken on the
        // first failure. A non-numeric value makes parseInt throw NumberFormatException.
        int numberOfAttemptsTaken = Integer.parseInt(sharedPreferences.getString(context.getString
                (R.string.general_fragment_number_of_attempts_key),"1"));



        // After saving a photo, NewPhotoOreoCaptureService stops itself only when this flag is
        // false, so it keeps running between failed attempts.
        MyApp.getInstance().comingFromFailure = true;
        AppUtils.setComingFromFailure(true);

        int numAttemptCapture = PrefsStore.getAlertAttempt();

        // For example, with a photo threshold of 3 and an alert threshold of 5, failures 3 and 4
        // send only the capture extra. From failure 5 on, both extras are sent. Below 3, the
        // service is not started at all.
        if((AppUtils.getWrongAttempts() >= numberOfAttemptsTaken) || (AppUtils.getWrongAttempts() >=numAttemptCapture)){
            Intent photoServiceIntent = new Intent(context, NewPhotoOreoCaptureService.class);
            if(AppUtils.getWrongAttempts() >= numberOfAttemptsTaken)
            photoServiceIntent.putExtra("PhotoCaptureStatus","Capture");
            if(AppUtils.getWrongAttempts() >=numAttemptCapture)
            photoServiceIntent.putExtra("AlertSoundStatus",true);
            try{
                if(AppUtils.isAndroidOreo()){
                    // On Oreo and later the service must call startForeground soon after starting.
                    // It does this in its onCreate.
                    context.startForegroundService(photoServiceIntent);
                }else{
                    context.startService(photoServiceIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPasswordSucceeded(final Context context, final Intent intent) {
        super.onPasswordSucceeded(context, intent);
        Log.d("DeviceAdminReceiver","onPasswordSucceeded");

        // Must come before the notification helpers, which use this field instead of the method's
        // context.
        savedContext = context;

        appInstance = MyApp.getInstance();

        // Lets a running capture service stop itself after its next saved photo.
        MyApp.getInstance().comingFromFailure =false;
        AppUtils.setComingFromFailure(false);

        // Stops the alert sound that the capture service started through MyApp.
        appInstance.stopAlertSound();

        // Raised by one for each photo the capture service saves to the database.
        int cIntruder = AppUtils.getIntrusionAttempts();

        if(cIntruder > 0){

            saveIntruderEntry(AppUtils.getIntrusionAttempts(), 1L);
            // Id of the newest IntruderRecord, written by the capture service after each insert.
            long lastRecordId = PreferenceManager.getDefaultSharedPreferences(context).getLong("appirelastStoredIntruderID",0);
            IntruderRecord gIntruderRecord;
            StorageConstants.IMAGES = new String[AppUtils.getIntrusionAttempts()];
            // Reads ids counting down from the newest. For example, 3 attempts with last id 42
            // fill IMAGES with rows 42, 41 and 40, newest first.
            for(int i = 0 ; i < AppUtils.getIntrusionAttempts() ; i++){
                gIntruderRecord = CupboardFactory.cupboard().withDatabase(appInstance.database).get(IntruderRecord.class, lastRecordId-i);
                StorageConstants.IMAGES[i] = "file:///"+ gIntruderRecord.intruderImgPath;
            }
            // The photo viewer opens at index 0, the newest photo.
            StorageConstants.IMAGE_POSITION = 0;

            try {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(savedContext);
                // Off by default, so no notification appears unless the user turns it on.
                boolean notificationStatus = sharedPreferences.getBoolean(savedContext.getString(R.string.settings_preference_unlock_notification_key),false);
                if(notificationStatus) {
                    // Oreo and later need a notification channel. The older path has none, and
                    // adds sound, lights and a large icon instead.
                    if (AppUtils.isAndroidOreo()) {
                        showIntrusionNotification(System.currentTimeMillis());
                    } else {
                        showIntrusionNotificationWithImage(System.currentTimeMillis());
                    }
                }
            } catch (SecurityException ex){
                ex.printStackTrace();
            }


        }else{

            saveIntruderEntry(1L, 1L);

        }



        // Resetting both counters makes the next series of failures count from 1 again.
        failedAttemptCount = 0;
        AppUtils.setWrongAttempts(0);
        // Stops the service if a capture or alert is still active after the correct unlock.
        if(AppUtils.isServiceRunning(context, NewPhotoOreoCaptureService.class)){
            context.stopService(new Intent(context, NewPhotoOreoCaptureService.class));
        }

    }


    private void showIntrusionNotification(long currentTimeStamp){

        // Posting on Oreo and later needs the channel to exist. Creating it again with the same id
        // is allowed.
        createNotificationChannel();

        String name = AppUtils.getIntrusionAttempts()+" "+savedContext.getString(R.string.notification_intrusion_title);
        Log.e("Intruder",name);
        String content = savedContext.getString(R.string.notification_intusion_msg);

        Intent intentCapture = new Intent(savedContext.getApplicationContext(), PhotoDetailsActivity.class);
        intentCapture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentCapture.putExtra("Test","Notification");
        intentCapture.putExtra("When",""+currentTimeStamp);
        intentCapture.putExtra("WrongAttempts",AppUtils.getIntrusionAttempts());
        // The timestamp in the data URI makes each intent distinct. As a result, getActivity with
        // request code 0 creates a new PendingIntent rather than reusing an earlier one with stale
        // extras.
        intentCapture.setData(Uri.parse("content://"+currentTimeStamp));
        // FLAG_ONE_SHOT lets the notification open PhotoDetailsActivity only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(savedContext.getApplicationContext(), 0, intentCapture, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(savedContext,AppUtils.channelId)
                .setSmallIcon(R.drawable.logo_spy)
                .setContentTitle(content)
                .setContentText(name)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(savedContext);

        // The fixed id means a newer intrusion notification replaces the previous one.
        notificationManager.notify(123456789,mBuilder.build());
    }

    private void createNotificationChannel(){
        // Channels exist only from Oreo on. On older releases this method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = savedContext.getResources().getString(R.string.SHOW_NOTIFICATION_CHANNEL_NAME);
            String description = savedContext.getResources().getString(R.string.SHOW_NOTIFICATION_CHANNEL_DESCRIPTION);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(AppUtils.channelId,name,importance);
            channel.setDescription(description);
            NotificationManager notificationManager = savedContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }

    private void showIntrusionNotificationWithImage(long currentTimeStamp){
        String name = AppUtils.getIntrusionAttempts()+" "+savedContext.getString(R.string.notification_intrusion_title);
        String content = savedContext.getString(R.string.notification_intusion_msg);
        Bitmap iconLogo = BitmapFactory.decodeResource(savedContext.getResources(), R.mipmap.ic_launcher);
        Intent intentCapture = new Intent(savedContext.getApplicationContext(), PhotoDetailsActivity.class);
        intentCapture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentCapture.putExtra("Test","Notification");
        intentCapture.putExtra("When",""+currentTimeStamp);
        intentCapture.putExtra("WrongAttempts",AppUtils.getIntrusionAttempts());
        intentCapture.setData(Uri.parse("content://"+currentTimeStamp));
        // Built the same way as in showIntrusionNotification, so both open PhotoDetailsActivity
        // with the same extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(savedContext.getApplicationContext(), 0, intentCapture, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) savedContext.getApplicationContext().getSystemService (Context.NOTIFICATION_SERVICE);
         // This builder has no channel id, which is why it is used only below Oreo.
         notificationManager.notify(NOTIFICATION_ID,new NotificationCompat.Builder(savedContext.getApplicationContext())
                .setWhen(currentTimeStamp)
                .setContentText(name)
                .setContentTitle(content)
                .setSmallIcon(R.drawable.logo_spy)
                .setAutoCancel(true)
                .setTicker(content)
                .setLargeIcon(iconLogo)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .build());


    }


    /**
     * Stores an unlock event with the current time and the given count in the Cupboard database. A
     * failure is only printed, so the unlock handling continues.
     */
    public void saveIntruderEntry(long attempts, long isPreview){

        try{
            MyApp myApp = MyApp.getInstance();

            CupboardFactory.cupboard().withDatabase(myApp.database).put(new UnlockRecord(System.currentTimeMillis(),attempts));

        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
