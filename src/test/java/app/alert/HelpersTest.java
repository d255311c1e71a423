/*
 * Robolectric tests of small helpers: font caching, PrefsStore's fallback defaults before it is
 * bound and its parsing after, the ad and demand flags tied to a completed video, the file list
 * updates, and the date taken from a photo's name. Several helpers keep static state, so each test
 * sets or checks that state directly.
 */
package app.alert;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fontIsLoadedOnceAndAMissingOneGivesNull() throws Exception {
        // The app ships no fonts: a fresh AssetManager gets an apk holding assets/fonts/t.ttf
        // (empty: the legacy Typeface shadow only checks that it exists)
        File apk = File.createTempFile("font", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/fonts/t.ttf"));
        }
        // The ContextWrapper returns these assets, so the code under test sees the temp apk's
        // files without the application being changed.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        ContextWrapper ctx = new ContextWrapper(app) {
            @Override public AssetManager getAssets() { return assets; }
        };
        Typeface font = TypefaceCache.loadTypeface(ctx, "t.ttf");
        assertNotNull(font);
        // Getting the same instance on a second call shows the cache is keyed by file name.
        assertSame(font, TypefaceCache.loadTypeface(ctx, "t.ttf"));
        // A missing asset gives null rather than an exception.
        assertNull(TypefaceCache.loadTypeface(ctx, "none.ttf"));
    }

    @Test
    public void prefsStoreGivesDefaultsUntilInitThenStoredValues() {
        // MyApp.onCreate (this or an earlier test's) has bound it already
        Object store = ReflectionHelpers.getStaticField(PrefsStore.class, "s_pstore");
        // With the bound preferences cleared, every getter falls back to its default whatever is
        // stored.
        ReflectionHelpers.setField(store, "prefs", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alert_time", "30")
                .putString("alert_attempt", "3").putString("alert_loudness", "2")
                .putString("capture_attempts", "5").putBoolean("alert_notify", true).commit();
        // The defaults are 120 seconds, 1 attempt, loudness 1, 0 capture attempts and notify off.
        assertEquals(120, PrefsStore.getAlertTime());
        assertEquals(1, PrefsStore.getAlertAttempt());
        assertEquals(1, PrefsStore.getAlertLoudness());
        assertEquals(0, PrefsStore.getCaptureAttempts());
        assertFalse(PrefsStore.isAlertNotify());

        PrefsStore.init(app);
        assertEquals(30, PrefsStore.getAlertTime());
        assertEquals(3, PrefsStore.getAlertAttempt());
        assertEquals(2, PrefsStore.getAlertLoudness());
        assertEquals(5, PrefsStore.getCaptureAttempts());
        assertTrue(PrefsStore.isAlertNotify());
        // Values are stored as strings and parsed on each read, so a non-numeric value throws from
        // the getter.
        MyApp.prefsEditor.putString("alert_time", "soon").commit();
        try {
            PrefsStore.getAlertTime();
            fail();
        } catch (NumberFormatException expected) {
        }
        ReflectionHelpers.setField(store, "prefs", null); // let the next MyApp bind its own
    }

    @Test
    public void showAdsAndDemandYieldToACompletedVideo() {
        AppUtils.setShowAds(-1);
        AppUtils.setDemand(true);
        assertEquals(-1, AppUtils.getShowAds());
        assertTrue(AppUtils.isDemand());
        // A completed video forces showAds to 1 and clears demand, whatever they were set to
        // before.
        AppUtils.setVideoComplete(true);
        assertEquals(1, AppUtils.getShowAds());
        assertFalse(AppUtils.isDemand());
    }

    @Test
    public void googleFileListAddsOnceAndRemoves() {
        // The list starts null, and the first update creates it.
        assertNull(AppUtils.getGoogleFileList());
        AppUtils.updateGoogleFileList("a.jpg", false);
        // Adding the same name twice keeps one entry, and passing true removes it.
        AppUtils.updateGoogleFileList("a.jpg", false);
        AppUtils.updateGoogleFileList("b.jpg", false);
        AppUtils.updateGoogleFileList("a.jpg", true);
        assertEquals(Collections.singleton("b.jpg"), AppUtils.getGoogleFileList());
    }

    @Test
    public void imageDateComesFromTheName() {
        // The part after IMG_ is read as yyyyMMdd_HHmmss in local time, with the calendar's month
        // 0 being January.
        assertEquals(new GregorianCalendar(2020, 0, 2, 3, 4, 5).getTime(),
                AppUtils.parseImageDate("file:///sdcard/Intruders/IMG_20200102_030405.jpg"));
        long before = System.currentTimeMillis();
        // A name that does not parse falls back to the current time, which is checked between two
        // clock readings.
        Date now = AppUtils.parseImageDate("IMG_photo.jpg");
        assertTrue(now.getTime() >= before && now.getTime() <= System.currentTimeMillis());
    }
}
