/*
 * Builds the settings screen, or the main screen hosting the same fragment, and checks preference
 * summaries, the intruder switch against device-admin state, the unlock log, the remove-ads route
 * and the values that reach PrefsStore. Each test starts from a rebound PrefsStore. Preference
 * dialogs are driven by clicking and then draining the main looper. The helpers look preferences
 * up by key in f, so open, or setting f directly, must come first.
 */
package app.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.activities.MainActivity;
import com.valtelix.intruderselfiealert.activities.SettingsActivity;
import com.valtelix.intruderselfiealert.activities.UnlockLogActivity;
import com.valtelix.intruderselfiealert.receivers.ValtelixDeviceAdminReceivers;

import nl.qbusict.cupboard.CupboardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;
    ActivityController<SettingsActivity> ctl;
    SettingsFragment f;

    @Before
    public void setUp() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // PrefsStore binds once per process; each test here has a new application
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(PrefsStore.class, "s_pstore"), "prefs", null);
        PrefsStore.init(app);
        ShadowSettings.setCanDrawOverlays(true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() {
        ctl = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        f = (SettingsFragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    Preference p(String key) {
        return f.findPreference(key);
    }

    String summary(String key) {
        return p(key).getSummary().toString();
    }

    void pick(String key, int i) {
        // The click opens the list dialog, and after the idle the item click picks entry i by its
        // zero-based position.
        p(key).performClick();
        idle();
        // The newest dialog is taken to be the one the preference opened.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void summariesShowStoredValuesAndFollowChanges() {
        // The values are stored before opening, so the summaries are computed from them when the
        // screen is created.
        prefs.edit().putString("number_of_attempts", "3").putString("capture_attempts", "7").commit();
        open();
        assertEquals("A photo is taken after 3 wrong attempts", summary("number_of_attempts"));
        // A stored 7 shows None; picking index 1 later shows Yes, which reads back as 1.
        assertEquals("None", summary("capture_attempts"));
        // With no stored location, the summary is the default album path.
        assertEquals(StorageConstants.DEFAULT_ALBUM_LOCATION, summary("photo_storage_location"));
        pick("number_of_attempts", 0);
        assertEquals("A photo is taken after the first wrong attempt", summary("number_of_attempts"));
        // Picking the first entry stores the string 1.
        assertEquals("1", prefs.getString("number_of_attempts", null));
        pick("number_of_attempts", 1);
        assertEquals("A photo is taken after 2 wrong attempts", summary("number_of_attempts"));
        pick("capture_attempts", 1);
        assertEquals("Yes", summary("capture_attempts"));
        assertEquals(1, PrefsStore.getCaptureAttempts());
    }

    @Test
    public void intruderSwitchFollowsDisclosureResultAndAdmin() {
        open();
        Activity a = ctl.get();
        SwitchPreferenceCompat sw = (SwitchPreferenceCompat) p("intruder_detection");
        ShadowDevicePolicyManager dpm = shadowOf(a.getSystemService(DevicePolicyManager.class));
        ComponentName admin = new ComponentName(a, ValtelixDeviceAdminReceivers.class);
        // Turning the switch on checks it at once and shows the disclosure dialog.
        sw.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(sw.isChecked());
        assertTrue(d.isShowing());
        // Cancelling the disclosure turns the switch back off.
        d.cancel();
        idle();
        assertFalse(sw.isChecked());

        sw.performClick();
        // Agreeing closes the dialog but keeps the switch off until the admin request returns.
        d.findViewById(R.id.btnOk).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(sw.isChecked());
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, r.intent.getAction());
        // The low 16 bits hold the request code, because the support fragment machinery stores the
        // fragment's index above them.
        assertEquals(1002, r.requestCode & 0xffff);
        dpm.setActiveAdmin(admin);
        // An OK result with the admin active checks the switch and shows the completion toast.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(sw.isChecked());
        assertEquals("All permissions are done. You may use this app and track any intruders.", ShadowToast.getTextOfLatestToast());

        p("disclosure").performClick();
        // The disclosure item reuses the same dialog object.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(d.isShowing());
        d.findViewById(R.id.btnOk).performClick();
        idle();
        // While the request is pending the switch stays on.
        assertTrue(sw.isChecked());
        r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled result unchecks the switch. Resume then reads the real admin state and turns
        // it back on, since the admin is still active.
        assertFalse(sw.isChecked());
        ctl.pause().resume();
        assertTrue(sw.isChecked());

        sw.performClick();
        // Turning the switch off removes the admin at once.
        assertFalse(sw.isChecked());
        assertFalse(AppUtils.isDeviceAdminActive(a));
        dpm.setActiveAdmin(admin);
        // The uninstall item also removes an active admin and shows a toast.
        p("uninstall").performClick();
        assertFalse(AppUtils.isDeviceAdminActive(a));
        assertEquals("Device Administrator Permission has been disabled.", ShadowToast.getTextOfLatestToast());
        ctl.pause().resume();
        // On resume the switch follows the removed admin.
        assertFalse(sw.isChecked());
    }

    @Test
    public void unlockLogItemListsStoredRecordsNewestFirst() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The first constructor argument is the time that appears in the row text.
        CupboardFactory.cupboard().withDatabase(app.database).put(new UnlockRecord(100, 1), new UnlockRecord(300, 1));
        open();
        p("unlock_log").performClick();
        Intent i = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(UnlockLogActivity.class.getName(), i.getComponent().getClassName());
        // UnlockLogActivity sets a bare ListView as its content, so the list is the content
        // frame's first child.
        ListView list = (ListView) ((android.view.ViewGroup) Robolectric.buildActivity(UnlockLogActivity.class, i).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Newest first, so 300 comes before 100.
        assertEquals("Unlock Time: 300", list.getItemAtPosition(0).toString());
    }

    @Test
    public void mainTabHostsSettingsAndRemoveAdsOpensProPrompt() {
        // A custom location shows that the tab's fragment reads the stored value, not the default.
        prefs.edit().putBoolean("firstStart", true).putString("photo_storage_location", "/sdcard/Spy").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The settings fragment is the first fragment MainActivity attaches.
        f = (SettingsFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals("/sdcard/Spy", summary("photo_storage_location"));
        p("remove_ads").performClick();
        Intent fromTab = shadowOf(main).getNextStartedActivity();
        open();
        p("remove_ads").performClick();
        Intent i = shadowOf(ctl.get()).getNextStartedActivity();
        // Both routes give the same intent: MainActivity, the remove-ads extra, and clear-top so
        // that an existing main screen comes forward.
        for (Intent x : new Intent[] {fromTab, i}) {
            assertEquals(MainActivity.class.getName(), x.getComponent().getClassName());
            assertTrue(x.getBooleanExtra(AppUtils.removeAdsKey, false));
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, x.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Starting MainActivity with that intent opens the pro prompt dialog.
        Robolectric.buildActivity(MainActivity.class, i).setup();
        idle();
        Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.display_ad_dialog_pro),
                ((TextView) pro.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void settingsReachPrefsStoreReceiverAndService() {
        open();
        // Index 2 of each list gives 3 alert attempts and loudness 3, and index 0 of alert time
        // gives 10 seconds.
        pick("alert_attempt", 2);
        pick("alert_loudness", 2);
        pick("alert_time", 0);
        // One click toggles each switch from its current value.
        for (String k : new String[] {"alert_notify", "google_drive_upload", "exclude_from_gallery", "unlock_notification"})
            p(k).performClick();
        assertEquals(3, PrefsStore.getAlertAttempt());
        assertEquals(3, PrefsStore.getAlertLoudness());
        assertEquals(10, PrefsStore.getAlertTime());
        assertTrue(PrefsStore.isAlertNotify());
        assertTrue(prefs.getBoolean(f.getString(R.string.settings_preference_google_drive_upload_status_key), false));
        // Exclude-from-gallery reads back false, so the click turned it off from on.
        assertFalse(prefs.getBoolean(f.getString(R.string.settings_preference_exclude_intruders_photo_from_gallery_key), true));
        assertTrue(prefs.getBoolean(f.getString(R.string.settings_preference_unlock_notification_key), false));
    }
}
