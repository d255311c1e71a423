/*
 * Exercises the intrusion flow under Robolectric by sending device-admin broadcasts to the
 * receiver and by starting the capture service directly. Failed unlocks start the service once the
 * photo and alert thresholds are met. The service needs camera and overlay permissions, takes a
 * photo half a second after it starts and files it, and plays an alarm tone for a set time. An
 * unlock logs itself, lists the photos and notifies. The receiver, the service and the asserts
 * share the preferences, the database and the StorageConstants statics, so setUp resets what would
 * carry over, and timing is checked by advancing the paused main looper's clock.
 */
package com.valtelix.intruderselfiealert;

import static android.app.admin.DeviceAdminReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.media.*;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import app.alert.*;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.activities.PhotoDetailsActivity;
import com.valtelix.intruderselfiealert.receivers.ValtelixDeviceAdminReceivers;
import com.valtelix.intruderselfiealert.services.NewPhotoOreoCaptureService;

import java.io.File;
import java.time.Duration;
import java.util.*;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IntrusionTest {
    static final String LOCATION = "photo_storage_location";
    MyApp app;
    SharedPreferences prefs;
    DatabaseCompartment db;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = MyApp.prefs;
        // Cupboard over the app's own database lets the tests query the IntruderRecord and
        // UnlockRecord rows that the code writes.
        db = CupboardFactory.cupboard().withDatabase(app.database);
        // PrefsStore keeps the preferences of the first application of this JVM
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(PrefsStore.class, "s_pstore"), "prefs", null);
        // With the stored preferences cleared, init binds PrefsStore to this test's application.
        PrefsStore.init(app);
        // An unlock after intrusions rewrites these statics; emptying them first shows that the
        // write happened.
        StorageConstants.IMAGES = new String[0];
        StorageConstants.IMAGE_POSITION = 3;
        ShadowSettings.setCanDrawOverlays(true);
        // Camera access is granted by default; one test takes it away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    void put(String key, Object value) {
        // Only String and Boolean values are handled, and any other type fails the cast to
        // Boolean.
        if (value instanceof String) prefs.edit().putString(key, (String) value).commit();
        else prefs.edit().putBoolean(key, (Boolean) value).commit();
    }

    void send(String action) {
        // The explicit component delivers the broadcast to the admin receiver alone; idling then
        // runs whatever the receiver posted.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, ValtelixDeviceAdminReceivers.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    ServiceController<NewPhotoOreoCaptureService> start(Intent intent) {
        return Robolectric.buildService(NewPhotoOreoCaptureService.class, intent).create().startCommand(0, 1);
    }

    Intent capture() {
        return new Intent(app, NewPhotoOreoCaptureService.class).putExtra("PhotoCaptureStatus", "Capture");
    }

    void idleFor(long ms) {
        // Advances the main looper's clock and runs the tasks that fall due within that time,
        // which is how the delays below are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void failedUnlocksStartTheServiceAtPhotoAndAlertThresholds() {
        // Both thresholds are stored as strings: a photo from the second failure, the alert sound
        // from the third.
        put("number_of_attempts", "2");
        put("alert_attempt", "3");
        send(ACTION_PASSWORD_FAILED);
        assertNull(shadowOf(app).getNextStartedService());
        send(ACTION_PASSWORD_FAILED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewPhotoOreoCaptureService.class.getName(), started.getComponent().getClassName());
        assertEquals("Capture", started.getStringExtra("PhotoCaptureStatus"));
        assertFalse(started.hasExtra("AlertSoundStatus"));
        // The third failure meets the alert threshold and, being past the photo threshold, asks
        // for a photo as well.
        send(ACTION_PASSWORD_FAILED);
        started = shadowOf(app).getNextStartedService();
        assertEquals("Capture", started.getStringExtra("PhotoCaptureStatus"));
        assertTrue(started.getBooleanExtra("AlertSoundStatus", false));

        // an unlock starts the count again: one failure reaches only an alert threshold of 1
        send(ACTION_PASSWORD_SUCCEEDED);
        put("alert_attempt", "1");
        send(ACTION_PASSWORD_FAILED);
        started = shadowOf(app).getNextStartedService();
        // One failure since the unlock is below the photo threshold of 2, so only the alert is
        // asked for.
        assertNull(started.getStringExtra("PhotoCaptureStatus"));
        assertTrue(started.getBooleanExtra("AlertSoundStatus", false));
    }

    @Test
    public void withoutCameraPermissionTheForegroundServiceOnlyShowsItsToast() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        NewPhotoOreoCaptureService service = start(capture()).get();
        // The service still runs in the foreground with its notification, but no attempt is
        // counted even a second later.
        assertEquals("Camera permission not available", ShadowToast.getTextOfLatestToast());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Taking a photo of the intruder", notification.extras.getString(Notification.EXTRA_TEXT));
        idleFor(1000);
        assertEquals(0, AppUtils.getIntrusionAttempts());
    }

    @Test
    public void withoutOverlayPermissionAndOnCameraErrorsNothingIsCaptured() {
        ShadowSettings.setCanDrawOverlays(false);
        NewPhotoOreoCaptureService service = start(capture()).get();
        // Without the overlay permission the service sends the user to the overlay settings screen
        // and captures nothing.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        idleFor(1000);
        assertEquals(0, AppUtils.getIntrusionAttempts());

        int[] codes = {1122, 8722, 5472, 9854};
        String[] toasts = {"Cannot open camera.", "Your device does not have front camera.",
                "Camera permission not available.", "Cannot write image captured by camera."};
        for (int i = 0; i < codes.length; i++) {
            // Each camera error code gets its own toast, pairing codes[i] with toasts[i].
            service.onCameraError(codes[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // This code sends the user to the overlay settings again and stops the service.
        service.onCameraError(3136);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void captureHalfASecondLaterStoresPhotoInTheChosenAlbumAndRecordsIt() {
        File album = new File(app.getFilesDir(), "album");
        put(LOCATION, album.getPath());
        NewPhotoOreoCaptureService service = start(capture()).get();
        // The capture is scheduled 500 ms after start: at 499 ms nothing is recorded, and one more
        // millisecond takes the photo.
        idleFor(499);
        assertEquals(0, AppUtils.getIntrusionAttempts());
        idleFor(1);
        File[] photos = album.listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        IntruderRecord record = db.query(IntruderRecord.class).get();
        assertEquals(photos[0].getPath(), record.intruderImgPath);
        // The new record's id is kept in preferences as the last stored intruder.
        assertEquals((long) record._id, prefs.getLong("appirelastStoredIntruderID", 0));
        assertEquals(1, AppUtils.getIntrusionAttempts());
        assertEquals(1, app.intruderCount);
        // With no gallery or drive preference set, nothing is inserted into MediaStore and no
        // drive folder is made.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(new File(app.getFilesDir(), "drive").exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unmakeableAlbumFallsBackToDefaultAndPhotoGoesToGalleryAndDrive() throws Exception {
        File blocker = new File(app.getFilesDir(), "blocker");
        // A plain file where a directory should be makes the chosen album path impossible to
        // create.
        blocker.createNewFile();
        put(LOCATION, blocker.getPath() + "/album");
        put("exclude_from_gallery", false);
        put("google_drive_upload", true);
        // Running AsyncTask work inline lets the gallery insert and the drive copy finish within
        // the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric's MediaStore refuses _data, as for apps targeting 29+; this app targets 28
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        start(capture());
        idleFor(500);
        // The unusable location is replaced in preferences by the default album, and the photo is
        // saved there.
        assertEquals(StorageConstants.DEFAULT_ALBUM_LOCATION, prefs.getString(LOCATION, null));
        File photo = new File(db.query(IntruderRecord.class).get().intruderImgPath);
        assertEquals(StorageConstants.DEFAULT_ALBUM_LOCATION, photo.getParent());
        assertTrue(photo.exists());
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(photo.getPath(), values.getAsString(MediaStore.Images.ImageColumns.DATA));
        // The drive upload is checked through a copy of the photo, under the same name, in the
        // files directory's drive folder.
        assertTrue(new File(app.getFilesDir(), "drive/" + photo.getName()).exists());
    }

    @Test
    public void alertSoundPlaysAtLoudnessUntilAlertTimeServiceEndOrUnlock() {
        // A 600,000 ms media entry for the default alarm ringtone lets the shadow player open and
        // play that sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, so the last entry is the tone of the latest
        // start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent alert = new Intent(app, NewPhotoOreoCaptureService.class).putExtra("AlertSoundStatus", true);
        start(alert);
        assertTrue(players.isEmpty());

        put("alert_notify", true);
        put("alert_loudness", "2");
        put("alert_time", "5");
        ServiceController<NewPhotoOreoCaptureService> controller = start(alert);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Loudness 2 sets the alarm stream to two thirds of its maximum with integer division; for
        // example, a maximum of 7 gives 4.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 2 / 3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ShadowMediaPlayer tone = players.get(players.size() - 1);
        assertTrue(tone.isReallyPlaying());
        // alert_time 5 stops the tone at exactly 5000 ms.
        idleFor(4999);
        assertTrue(tone.isReallyPlaying());
        idleFor(1);
        assertFalse(tone.isReallyPlaying());

        start(alert);
        tone = players.get(players.size() - 1);
        // Destroying the service stops its tone before the alert time is up.
        controller.destroy();
        assertFalse(tone.isReallyPlaying());
        start(alert);
        tone = players.get(players.size() - 1);
        assertTrue(tone.isReallyPlaying());
        send(ACTION_PASSWORD_SUCCEEDED);
        assertFalse(tone.isReallyPlaying());
    }

    @Test
    public void unlockLogsItAndAfterIntrusionsListsPhotosNewestFirstAndNotifies() {
        put("unlock_notification", true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        send(ACTION_PASSWORD_SUCCEEDED);
        // The first unlock is logged with usageTime 1, and with no intrusions no notification is
        // posted.
        assertEquals(1, db.query(UnlockRecord.class).get().usageTime);
        assertEquals(0, shadowOf(notifications).size());

        // An older record goes in first so the listing order can be checked, and one attempt is
        // already counted.
        db.put(new IntruderRecord("older.jpg", "x"));
        AppUtils.setIntrusionAttempts(1);
        File album = new File(app.getFilesDir(), "album");
        put(LOCATION, album.getPath());
        send(ACTION_PASSWORD_FAILED);
        // The service started by the failure is run by hand, and 500 ms later it has taken its
        // photo.
        start(shadowOf(app).getNextStartedService());
        idleFor(500);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NewPhotoOreoCaptureService.class);
        // Marking the service as running lets the unlock find it and stop it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        send(ACTION_PASSWORD_SUCCEEDED);
        assertArrayEquals(new String[]{"file:///" + album.listFiles()[0].getPath(), "file:///older.jpg"}, StorageConstants.IMAGES);
        assertEquals(0, StorageConstants.IMAGE_POSITION);
        assertEquals(2, db.query(UnlockRecord.class).orderBy("_id desc").get().usageTime);
        Notification notification = shadowOf(notifications).getNotification(123456789);
        // The count of 2 is the preset attempt plus the photo just taken.
        assertEquals("2 intrusion(s) detected", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PhotoDetailsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(0, AppUtils.getWrongAttempts());
        assertEquals(NewPhotoOreoCaptureService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void adminEnableAndDisableStoreTheFlagAndDisableRequestShowsToast() {
        send(ACTION_DEVICE_ADMIN_ENABLED);
        assertTrue(prefs.getBoolean("appiredeviceAdminActive", false));
        send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        assertEquals("You can now, uninstall Intruder Selfie Alert Now!.", ShadowToast.getTextOfLatestToast());
        send(ACTION_DEVICE_ADMIN_DISABLED);
        assertFalse(prefs.getBoolean("appiredeviceAdminActive", true));
    }
}
