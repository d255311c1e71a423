/*
 * Process-wide hub built before any activity. onCreate fills the static preference handles, binds
 * PrefsStore and opens a writable Cupboard database, which screens then reach through static
 * fields or getInstance. Ad state lives in static interstitial slots and in adConfig, which stays
 * null until init runs. The alert sound is one alarm ringtone with a self-cancelling timer, so
 * each start replaces the earlier sound and its timer.
 */
package com.valtelix.intruderselfiealert.ApplicationClass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.alert.AdMobInterstitial;
import app.alert.AdSlotFlags;
import app.alert.IntruderRecord;
import app.alert.PrefsStore;
import app.alert.UnlockRecord;

import com.facebook.ads.InterstitialAd;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Application object: holds the shared preferences, the Cupboard database of intruder and unlock
 * records, the cached interstitials and the alert sound.
 */
public class MyApp extends Application {

    static {
        // Registered in the static initializer so Cupboard knows both entity classes before
        // DatabaseHelper.onCreate creates their tables.
        CupboardFactory.cupboard().register(IntruderRecord.class);
        CupboardFactory.cupboard().register(UnlockRecord.class);
    }

    /**
     * Set in onCreate, so the no-argument getInstance gives null before the application object
     * exists.
     */
    private static MyApp instance;

    public static SharedPreferences prefs;
    /**
     * One editor shared by all callers; its edits stay pending until someone commits or applies
     * through it.
     */
    public static SharedPreferences.Editor prefsEditor;

    public static InterstitialAd fbInterstitial1, fbInterstitial2, fbInterstitial3, fbInterstitial4, fbInterstitial5;
    public static AdMobInterstitial adMobInterstitial1, adMobInterstitial2, adMobInterstitial3, adMobInterstitial4;
    public static int rewardAmount;

    public AdSlotFlags adConfig;
    public int unlockAttempts;
    public boolean comingFromFailure;
    public SQLiteDatabase database;
    public int intruderCount;

    private Ringtone alertTone;
    /**
     * Bound to the looper of the thread that builds the application, which is the main thread, so
     * the stopper runs there.
     */
    private final Handler alertHandler = new Handler();
    private final Runnable alertStopper = new Runnable() {
        @Override
        public void run() {
            stopAlertSound();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        PrefsStore.init(this);
        // Opening here runs DatabaseHelper.onCreate on first launch, so the tables exist before
        // any screen queries them.
        database = new DatabaseHelper(this).getWritableDatabase();
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static MyApp getInstance(Context context) {
        // Casts the application context, so it throws ClassCastException if that context is not a
        // MyApp.
        return (MyApp) context.getApplicationContext();
    }

    /**
     * Called once ads are allowed: every interstitial slot starts enabled until the remote config
     * arrives.
     */
    public static void init(Activity activity) {
        getInstance(activity).adConfig = new AdSlotFlags();
    }

    /**
     * Plays the default alarm tone with the alarm stream at level thirds of its maximum (level 1
     * to 3), and stops it after the alert time setting.
     */
    public void startAlertSound(int level) {
        // Stops any sound still playing and cancels its timer, so the new timeout counts from
        // zero.
        stopAlertSound();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // Integer thirds clamped to 1..max: with max 7, level 2 gives 14/3 = 4, level 3 gives 7,
        // and level 0 gives 0, which is raised to 1.
        int volume = Math.max(1, Math.min(max, max * level / 3));
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        alertTone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // getRingtone can return null; the timer is still posted, and when it fires it only clears
        // state.
        if (alertTone != null) {
            alertTone.setStreamType(AudioManager.STREAM_ALARM);
            alertTone.play();
        }
        // The alert time is in seconds, and multiplying by 1000L keeps large values from
        // overflowing int.
        alertHandler.postDelayed(alertStopper, PrefsStore.getAlertTime() * 1000L);
    }

    public void stopAlertSound() {
        alertHandler.removeCallbacks(alertStopper);
        if (alertTone != null) {
            alertTone.stop();
            alertTone = null;
        }
    }

    /**
     * Creates the tables of the Cupboard-registered records on first use.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "intruder.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CupboardFactory.cupboard().withDatabase(db).createTables();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CupboardFactory.cupboard().withDatabase(db).upgradeTables();
        }
    }
}
