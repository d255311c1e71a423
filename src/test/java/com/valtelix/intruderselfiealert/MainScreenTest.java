/*
 * Robolectric tests that drive MainActivity through its startup permission chain, its options menu
 * and its back-press rating dialog. Each step is checked by the intents it queues, the dialogs it
 * shows and the preferences it writes. Every test starts with overlay permission granted by the
 * @Before method unless it turns it off, and later() builds an activity that is already past the
 * first-start disclosure. Posted main-looper work runs only when idle() is called, so any action
 * that posts work is followed by idle() before asserting. next() consumes started intents in
 * order, so each call must match the next intent the activity queued.
 */
package com.valtelix.intruderselfiealert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;

import com.valtelix.intruderselfiealert.activities.MainActivity;
import com.valtelix.intruderselfiealert.activities.SettingsActivity;
import com.valtelix.intruderselfiealert.receivers.ValtelixDeviceAdminReceivers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences of the test application. Robolectric gives each test a fresh
     * application, so values written in one test do not reach another.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void overlayGranted() {
        // Without this, MainActivity opens the overlay permission screen and shows no tabs, as the
        // first test checks. Tests that want that path turn the permission off again.
        ShadowSettings.setCanDrawOverlays(true);
    }

    static void idle() {
        // Runs everything queued on the paused main looper, including the Handler posts made by
        // the ad and database stubs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity later() {
        // With firstStart already true, the activity skips the disclosure dialog and shows no
        // dialog at startup. The rating test relies on this when it expects the latest dialog to
        // be null. commit writes synchronously, so the value is in place before onCreate runs.
        prefs.edit().putBoolean("firstStart", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static String next(MainActivity a) {
        // getNextStartedActivity removes the intent from the queue, so successive calls walk the
        // started intents in order. It throws NullPointerException here when nothing was started.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test
    public void startupAsksOverlayThenDisclosureThenAdminThenTabsAndHint() throws Exception {
        // Overrides the @Before grant so that startup stops at the overlay request.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        idle();
        ShadowActivity sa = shadowOf(a);
        // peek leaves the intent queued, so next() can read its data URI right after.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sa.peekNextStartedActivity().getAction());
        assertEquals("package:" + a.getPackageName(), next(a));
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(0, tabs.getTabCount());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the activity check the permission again; now that it is
        // granted, it moves on to the disclosure dialog.
        c.pause().resume();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Not cancelable, so back cannot skip the dialog, and the tabs still wait for OK.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(0, tabs.getTabCount());
        d.findViewById(R.id.btnOk).performClick();
        idle();
        // Clicking OK asks for device admin with request code 1002 and the app's explanation text,
        // dismisses the dialog, and only then fills in the two tabs.
        ShadowActivity.IntentForResult admin = sa.getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        assertEquals(1002, admin.requestCode);
        assertEquals(a.getString(R.string.device_admin_help_text),
                admin.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertFalse(d.isShowing());
        assertEquals(2, tabs.getTabCount());

        // Taken images tab: no hint flag while empty, stored once it has photos.
        File album = new File(a.getFilesDir(), "album");
        album.mkdirs();
        // Points the app at a private album folder, so the test controls whether photos exist.
        prefs.edit().putString(a.getString(R.string.settings_preference_photo_storage_location_key), album.getPath()).commit();
        // The empty pass must come first: once the flag is stored as true, nothing in the test
        // clears it, so a later false check could not pass.
        for (boolean photos : new boolean[]{false, true}) {
            if (photos) new File(album, "IMG_20240101_120000.jpg").createNewFile();
            // Resuming again and then selecting index 1, the Taken Images tab, makes the activity
            // look at the album anew. Only with a photo present is appireisDeletionHintShown
            // stored.
            c.pause().resume();
            idle();
            ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
            idle();
            assertEquals(photos, prefs.getBoolean("appireisDeletionHintShown", false));
        }
    }

    @Test
    public void optionsMenuOpensItsScreens() throws Exception {
        MainActivity a = later();
        ShadowActivity sa = shadowOf(a);
        // Settings is started for a result with slide_in_right as its enter animation, which is
        // read back from the ActivityOptions bundle.
        sa.clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult s = sa.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), s.intent.getComponent().getClassName());
        assertEquals(R.anim.slide_in_right, s.options.getInt("android:activity.animEnterRes"));
        sa.clickMenuItem(R.id.menu_privacy);
        assertEquals("https://privacy-policy.example/", next(a));

        // No store app: the web address; with one, the market: address.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no registered activity handles. Registering only http makes the market: links unable to
        // open, so the menu items end up at the web addresses.
        view("browser", "http");
        sa.clickMenuItem(R.id.action_more);
        assertEquals("http://play.google.com/store/apps/developer?id=ExampleStudio", next(a));
        sa.clickMenuItem(R.id.action_rate_share);
        assertEquals("http://play.google.com/store/apps/details?id=com.valtelix.intruderselfiealert", next(a));
        // Once a market: handler exists, the same two items open market: addresses instead.
        view("store", "market");
        sa.clickMenuItem(R.id.action_more);
        assertEquals("market://developer?id=ExampleStudio", next(a));
        sa.clickMenuItem(R.id.action_rate_share);
        assertEquals("market://details?id=com.valtelix.intruderselfiealert", next(a));
        // Turned off again so the share chooser and the delete intent need no registered handler.
        shadowOf(app).checkActivities(false);

        // Sharing wraps a plain-text intent in a chooser, and the text carries this app's details
        // link.
        sa.clickMenuItem(R.id.action_share);
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.valtelix.intruderselfiealert"));

        DevicePolicyManager dpm = (DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(a, ValtelixDeviceAdminReceivers.class);
        // Marks the receiver as an active admin so the uninstall item has an admin to remove.
        // Clearing the queue keeps older intents out of the peeks below.
        shadowOf(dpm).setActiveAdmin(admin);
        sa.clearNextStartedActivities();
        sa.clickMenuItem(R.id.uninstall);
        // Admin removal happens at once, but the delete screen is not started at once. The loop
        // polls every 100 ms for up to about 10 seconds until it shows up, and then its package:
        // URI names this app.
        assertFalse(dpm.isAdminActive(admin));
        assertNull(sa.peekNextStartedActivity());
        for (int i = 0; i < 100 && sa.peekNextStartedActivity() == null; i++) Thread.sleep(100);
        assertEquals(Intent.ACTION_DELETE, sa.peekNextStartedActivity().getAction());
        assertEquals("package:com.valtelix.intruderselfiealert", next(a));
    }

    /**
     * Registers a fake activity that answers ACTION_VIEW for one URI scheme. CATEGORY_DEFAULT is
     * needed because implicit startActivity intents resolve only to filters that list it.
     */
    void view(String name, String scheme) {
        ComponentName c = new ComponentName(name, name + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @Test
    public void backShowsRatingDialogAfterFirstLaunch() {
        // Rating dialog state lives in a private preferences file named after the package, apart
        // from the default preferences.
        SharedPreferences rating = app.getSharedPreferences("com.valtelix.intruderselfiealert", 0);
        MainActivity a = later();
        // On the first launch, back finishes at once, and no dialog has appeared anywhere in the
        // test yet.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // The second launch shows the rating dialog, and its doNotShow box stays hidden on this
        // first showing.
        a = later();
        Dialog d = back(a);
        assertEquals(View.GONE, d.findViewById(R.id.doNotShow).getVisibility());
        // The three logo taps queue market: pages in array order, which next() reads back one by
        // one. None of these taps finishes the activity.
        for (int id : new int[]{R.id.logo_blender, R.id.logo_calc, R.id.logo_restore}) d.findViewById(id).performClick();
        for (String p : new String[]{"com.valtelix.applockfingerprintpassword", "calculatorvault.hidephotos.hidevideos", "com.valtelix.photoblender"}) {
            assertEquals("market://details?id=" + p, next(a));
        }
        assertFalse(a.isFinishing());
        // Rating finishes the activity and closes the dialog.
        d.findViewById(R.id.rateButton).performClick();
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());

        // 3 opens the other app's page, 4 this app's and stores "rate".
        for (int stars = 3; stars <= 4; stars++) {
            // 3 stars must run before 4 so that rate is still unset when the 3-star case asserts
            // false. Because the check is stars > 3, 4 is the lowest count that goes to this app's
            // own page.
            a = later();
            ((RatingBar) back(a).findViewById(R.id.ratingBar)).setRating(stars);
            assertEquals("market://details?id=" + (stars > 3 ? "com.valtelix.intruderselfiealert" : "com.valtelix.applockfingerprintpassword"), next(a));
            assertEquals(stars > 3, rating.getBoolean("rate", false));
            assertTrue(a.isFinishing());
        }

        // On a later showing doNotShow is visible, and ticking it stores donotshow and finishes
        // the activity.
        a = later();
        d = back(a);
        View box = d.findViewById(R.id.doNotShow);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        assertTrue(rating.getBoolean("donotshow", false));
        assertTrue(a.isFinishing());

        // After donotshow, back finishes without building a new dialog, so the latest dialog is
        // still the earlier one.
        a = later();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    /**
     * Presses back and checks that the rating dialog is up and holding the activity open, then
     * returns the dialog for the caller's clicks.
     */
    static Dialog back(MainActivity a) {
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        return d;
    }
}
