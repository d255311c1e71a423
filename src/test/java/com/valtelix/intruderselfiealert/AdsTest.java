/*
 * Drives the ad logic through MainActivity under Robolectric. A JSON file in the files directory
 * decides which interstitial slots are on, and no network means no ads at all. The pro prompt and
 * the rewarded video can remove the banner, a launch extra opens the remove-ads prompt, and a
 * reward lapses five days after first launch. MyApp keeps the interstitials and the reward amount
 * in static fields that outlive each test, so reset clears them first. Every step that opens an
 * activity or taps a dialog button drains the main looper, because the code under test posts its
 * work.
 */
package com.valtelix.intruderselfiealert;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.ads.reward.RewardItem;
import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.activities.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import app.alert.AdSlotFlags;
import app.alert.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    Context app = RuntimeEnvironment.getApplication();
    /**
     * The ad slot config is read from this file; the first test writes it, then deletes it to
     * force a failed read.
     */
    File cloud = new File(app.getFilesDir(), "cloud-database.json");

    @Before
    public void reset() {
        ShadowSettings.setCanDrawOverlays(true);
        MyApp.prefsEditor.putBoolean("firstStart", true).commit();
        // Static ad fields survive between tests in one JVM, so each test starts with no
        // interstitials and no reward.
        MyApp.fbInterstitial1 = MyApp.fbInterstitial2 = null;
        MyApp.adMobInterstitial1 = MyApp.adMobInterstitial2 = null;
        MyApp.rewardAmount = 0;
    }

    MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static int banner(MainActivity a) {
        return a.findViewById(R.id.adView).getVisibility();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void adsFollowTheCloudConfigAndLoadThenShow() throws Exception {
        // The two entries disagree; the flags asserted below match entry b, the later one.
        Files.write(cloud.toPath(), ("{\"FireClass\":{\"a\":{\"isFirst\":false,\"isFourth\":true},"
                + "\"b\":{\"isFirst\":true,\"isSecond\":false,\"isThird\":true,\"isFourth\":false}}}").getBytes());
        MainActivity a = start(null);
        assertEquals(View.VISIBLE, banner(a));
        AdSlotFlags f = MyApp.getInstance(a).adConfig;
        assertTrue(f.isFirst && f.isThird);
        assertFalse(f.isSecond || f.isFourth);
        // onCreate asked for slot 1 before the config came: all slots on, slot four sends it to AdMob.
        assertTrue(MyApp.adMobInterstitial1.isLoaded());
        AppUtils.showAdMobInterstitial(a, 1);
        // Showing the ad consumes it, so it no longer counts as loaded.
        assertFalse(MyApp.adMobInterstitial1.isLoaded());

        // The first call loads slot 1, which is ready only after the looper runs; the second call
        // shows it and so unloads it.
        AppUtils.showFacebookInterstitial(a, 1);
        idle();
        assertTrue(MyApp.fbInterstitial1.isAdLoaded());
        AppUtils.showFacebookInterstitial(a, 1);
        assertFalse(MyApp.fbInterstitial1.isAdLoaded());
        // Slot two is off in this config, so the request loads nothing.
        AppUtils.showFacebookInterstitial(a, 2);
        idle();
        assertFalse(MyApp.fbInterstitial2.isAdLoaded());

        // A failed read turns every slot on.
        cloud.delete();
        AppUtils.loadAdConfig(a);
        idle();
        f = MyApp.getInstance(a).adConfig;
        assertTrue(f.isFirst && f.isSecond && f.isThird && f.isFourth);
        // With slot four back on, the slot-two request goes to AdMob, as the slot-one request did
        // at start-up.
        AppUtils.showFacebookInterstitial(a, 2);
        idle();
        assertTrue(MyApp.adMobInterstitial2.isLoaded());
    }

    @Test
    public void noNetworkNoAds() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network means offline: no config is loaded, the banner is hidden and no
        // interstitial object is created.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity a = start(null);
        assertNull(MyApp.getInstance(a).adConfig);
        assertEquals(View.GONE, banner(a));
        AppUtils.showAdMobInterstitial(a, 1);
        assertNull(MyApp.fbInterstitial1);
        assertNull(MyApp.adMobInterstitial1);
        // back online before any config was loaded: an interstitial request loads nothing
        shadowOf(manager).setActiveNetworkInfo(online);
        AppUtils.showFacebookInterstitial(a, 1);
        assertNull(MyApp.fbInterstitial1);
    }

    @Test
    public void proPromptOkLoadsVideoAndFullRewardDropsTheBanner() {
        MainActivity a = start(null);
        // A reward of 5 falls short and 10 is enough; the asserts below put the cut-off between 9
        // and 10.
        for (int reward : new int[]{5, 10}) {
            shadowOf(a).clickMenuItem(R.id.menu_ads);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            // Accepting the prompt marks a pending request and opens a second dialog that is
            // already showing.
            click(prompt, BUTTON_POSITIVE);
            assertTrue(AppUtils.isDemand());
            AlertDialog loaded = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotSame(prompt, loaded);
            assertTrue(loaded.isShowing());
            assertTrue(AppUtils.isDoNotShowVideo());
            a.onRewarded(new RewardItem(reward));
            assertEquals(reward > 9, AppUtils.isVideoComplete());
            assertEquals(reward > 9 ? View.GONE : View.VISIBLE, banner(a));
            click(loaded, BUTTON_POSITIVE);
            assertFalse(AppUtils.isDemand());
            // A full reward stores show_ads 1; a short one stores -1, the same value that
            // declining the prompt stores.
            assertEquals(reward > 9 ? 1 : -1, MyApp.prefs.getInt("show_ads", 0));
        }
        // A fresh activity still hides the banner, so the removal is kept in preferences and not
        // just on screen.
        assertEquals(View.GONE, banner(start(null)));
    }

    @Test
    public void removeAdsLaunchOpensPromptAndCancelOptsOut() {
        // The removeAdsKey extra makes the activity open the pro prompt on launch, without a menu
        // tap.
        start(new Intent(app, MainActivity.class).putExtra(AppUtils.removeAdsKey, true));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        click(prompt, BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertEquals(-1, MyApp.prefs.getInt("show_ads", 0));
        assertTrue(AppUtils.isDoNotShowVideo());
        assertEquals(0, MyApp.prefs.getLong("reward_launch_count", -1));
    }

    @Test
    public void trialResetsFiveDaysAfterFirstLaunch() {
        long day = 24 * 60 * 60 * 1000L;
        for (long days : new long[]{4, 5}) {
            // The extra 1000 ms puts the first launch just past 4 or 5 whole days ago; for 5 days
            // that is 5 × 86,400,000 + 1000 = 432,001,000 ms earlier.
            MyApp.prefsEditor.putLong("date_firstlaunch", System.currentTimeMillis() - days * day - 1000)
                    .putBoolean("is_video_complete", true).putInt("show_ads", 1).commit();
            start(null);
            assertEquals(days < 5, AppUtils.isVideoComplete());
            assertEquals(days < 5 ? 1 : -1, MyApp.prefs.getInt("show_ads", 0));
        }
        assertEquals(0, MyApp.prefs.getLong("date_firstlaunch", -1));
    }
}
