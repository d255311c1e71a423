/*
 * Drives the main screen's photo grid and the details screen against real files in Robolectric's
 * external storage. setUp points the photo location at a fresh album and makes AsyncTask work run
 * inline. The tests create empty photo files and open the activities, then wait for the grid
 * threads and drain the main looper before asserting. Details tests set the static
 * StorageConstants fields before building the screen.
 */
package app.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.activities.MainActivity;
import com.valtelix.intruderselfiealert.activities.PhotoDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    File album;
    ActivityController<MainActivity> main;
    GalleryFragment gallery;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTask background work then runs on the calling thread, so its result is ready before
        // the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(Environment.getExternalStorageDirectory(), "album");
        // Stores firstStart and the album path; the directory itself is created only when a photo
        // is added.
        pref(album);
    }

    void pref(File dir) {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart", true).putString("photo_storage_location", dir.getPath()).commit();
    }

    static File photo(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    /** Waits until each grid-loading thread has posted its list (it then ends), and runs it. */
    static void settle() throws Exception {
        // Polls every 5 ms with no timeout, so a grid thread that neither ends nor parks hangs the
        // test. A thread inside Looper.loop has already posted its list and only waits, so it
        // counts as settled.
        for (Thread t : Thread.getAllStackTraces().keySet())
            while (t.isAlive() && t.getClass().getName().startsWith("app.alert.GalleryFragment")
                    && !Arrays.toString(t.getStackTrace()).contains("Looper.loop("))
                Thread.sleep(5);
        // Runs the posted list on the main thread, where the adapter is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() throws Exception {
        // setup takes the activity through create, start and resume, which starts the grid load.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The fragment is found by type, and gallery stays null if none is attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof GalleryFragment) gallery = (GalleryFragment) f;
    }

    @Test
    public void tabListsPhotosOrShowsEmptyImage() throws Exception {
        // Threads alive before opening are left out, so only grid threads started by this open are
        // checked to end.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        open();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getClass().getName().startsWith("app.alert.GalleryFragment")) {
                t.join(2000);
                assertFalse("grid-loading thread still running", t.isAlive());
            }
        // An empty album still gets a .nomedia file.
        assertTrue(new File(album, ".nomedia").exists());
        assertEquals(0, gallery.adapter.getCount());
        assertEquals(View.VISIBLE, gallery.emptyImage.getVisibility());

        File other = new File(Environment.getExternalStorageDirectory(), "other");
        photo(other, "IMG_20200102_030405.jpg");
        photo(new File(other, "sub"), "IMG_20200101_000000.jpg");
        // Changing the location and cycling pause and resume makes the screen reload from the new
        // directory.
        pref(other);
        main.pause().resume();
        settle();
        // A count of two shows that photos in subdirectories are listed too.
        assertEquals(2, gallery.gridView.getCount());
        assertEquals(View.GONE, gallery.emptyImage.getVisibility());
    }

    @Test
    public void photoOptionsOpenShareDeleteInfo() throws Exception {
        photo(album, "IMG_20200102_030405.jpg");
        photo(album, "IMG_20210102_030405.jpg");
        // FileProvider caches the first external-storage root it saw; each test gets a new one
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        open();
        // Grid order is not assumed; the expected URI is built from whichever file sits at
        // position 1.
        String path = gallery.adapter.getGalleryItem(1).path;
        String uri = "content://com.valtelix.intruderselfiealert.provider/external_files/album/" + new File(path).getName();
        tap(1, R.id.openImage);
        Intent view = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData().toString());
        tap(1, R.id.shareImage);
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("This person tried to unlock my phone.", send.getStringExtra(Intent.EXTRA_TEXT));
        tap(1, R.id.infoImage);
        // The toast shows the Date parsed from the name after its four-character IMG_ prefix, in
        // Date.toString form.
        assertEquals("This picture was taken at " + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss")
                .parse(new File(path).getName().substring(4)), ShadowToast.getTextOfLatestToast());
        tap(1, R.id.deleteImage);
        assertFalse(new File(path).exists());
        // Deleting removes both the file and the grid entry without a reload.
        assertEquals(1, gallery.adapter.getCount());
    }

    @Test
    public void selectionModeSelectsAndDeletes() throws Exception {
        for (int i = 1; i < 4; i++) photo(album, "IMG_2020010" + i + "_000000.jpg");
        open();
        TabLayout tabs = main.get().findViewById(R.id.tabs);
        // Selects the second tab and lets any grid load it starts finish.
        tabs.getTabAt(1).select();
        settle();
        longPress();
        // Selection mode swaps the menu, showing delete and hiding settings, and turns on
        // home-as-up, which is display option bit 4.
        assertTrue(menu(R.id.delete));
        assertFalse(menu(R.id.settings));
        assertTrue((main.get().getSupportActionBar().getDisplayOptions() & 4) != 0);
        View third = gallery.gridView.getChildAt(2);
        // In selection mode a click toggles the mark on the tapped view itself.
        gallery.gridView.performItemClick(third, 2, 2);
        assertEquals(View.VISIBLE, third.findViewById(R.id.selectedMark).getVisibility());
        gallery.gridView.performItemClick(third, 2, 2);
        // The two taps cancel out, leaving only the item picked by the long press.
        assertEquals(1, gallery.adapter.getSelected().size());
        // Select all acts as a toggle: when everything is already selected, a second click clears
        // the selection.
        shadowOf(main.get()).clickMenuItem(R.id.select_all);
        assertEquals(3, gallery.adapter.getSelected().size());
        shadowOf(main.get()).clickMenuItem(R.id.select_all);
        assertEquals(0, gallery.adapter.getSelected().size());
        gallery.gridView.performItemClick(third, 2, 2);
        String gone = gallery.adapter.getGalleryItem(2).path;
        shadowOf(main.get()).clickMenuItem(R.id.delete);
        // Delete asks first, and the dialog stays up until the main looper runs its queued work.
        // After that the file is gone and selection mode has ended.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, gallery.adapter.getCount());
        assertFalse(new File(gone).exists());
        assertTrue(menu(R.id.settings));

        longPress();
        // The up button leaves selection mode and turns home-as-up off again.
        shadowOf(main.get()).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(menu(R.id.settings));
        assertTrue((main.get().getSupportActionBar().getDisplayOptions() & 4) == 0);
        longPress();
        // A full back press, key down then key up, also leaves selection mode and clears every
        // selection.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(menu(R.id.settings));
        assertEquals(0, gallery.adapter.getSelected().size());
    }

    @Test
    public void detailsPagerResetsCountersAndSetsHints() throws Exception {
        ImageLoader.getInstance().destroy(); // opened from the notification, before any gallery
        StorageConstants.IMAGES = new String[] {"file:///a", "file:///b", "file:///c"};
        StorageConstants.IMAGE_POSITION = 2;
        // Both counters start nonzero so that their reset to 0 on opening can be seen.
        AppUtils.setIntrusionAttempts(3);
        MyApp.getInstance().unlockAttempts = 4;
        PhotoDetailsActivity details = Robolectric.buildActivity(PhotoDetailsActivity.class).setup().get();
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, AppUtils.getIntrusionAttempts());
        assertEquals(0, MyApp.getInstance().unlockAttempts);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(details);
        // The zooming-hint flag is set on the first opening, the promotion flag only on the
        // second.
        assertTrue(prefs.getBoolean("appireisZoomingHintShown", false));
        assertFalse(prefs.getBoolean("appireisAppLockPromotionShown", false));
        Robolectric.buildActivity(PhotoDetailsActivity.class).setup();
        assertTrue(prefs.getBoolean("appireisAppLockPromotionShown", false));
    }

    @Test
    public void detailsMenuDeletesAndLeaves() throws Exception {
        // The main screen opens before the files exist, so its grid starts empty.
        open();
        File a = photo(album, "IMG_1"), b = photo(album, "IMG_2"), c = photo(album, "IMG_3");
        StorageConstants.IMAGES = new String[] {"file:///" + a, "file:///" + b, "file:///" + c};
        StorageConstants.IMAGE_POSITION = 2;
        PhotoDetailsActivity details = Robolectric.buildActivity(PhotoDetailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = details.findViewById(R.id.pager);
        // Deleting the last page removes its file, shortens the shared array and moves to the new
        // last page, index 1.
        shadowOf(details).clickMenuItem(R.id.delete_single_image);
        assertFalse(c.exists());
        assertArrayEquals(new String[] {"file:///" + a, "file:///" + b}, StorageConstants.IMAGES);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(item(details, R.id.delete_all_image));
        // Deleting the other two leaves one placeholder entry, a single page, and a hidden
        // delete-all item.
        shadowOf(details).clickMenuItem(R.id.delete_single_image);
        shadowOf(details).clickMenuItem(R.id.delete_single_image);
        assertFalse(a.exists() || b.exists());
        assertArrayEquals(new String[] {"file:///no_content.png"}, StorageConstants.IMAGES);
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(item(details, R.id.delete_all_image));
        details.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());

        // rotated while deleting all: the task ends after the screen and its windows are gone
        photo(album, "IMG_5");
        // The task is queued instead of run, so it can be started after the activity has been
        // recreated.
        java.util.List<Runnable> work = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ActivityController<PhotoDetailsActivity> rotated = Robolectric.buildActivity(PhotoDetailsActivity.class).setup();
        shadowOf(rotated.get()).clickMenuItem(R.id.delete_all_image);
        // Keeps the window token of the dialog that delete all shows, so its windows can be closed
        // the way the system does when the activity goes away.
        android.os.IBinder token = ShadowDialog.getLatestDialog().getWindow().getAttributes().token;
        rotated.recreate();
        android.view.WindowManagerGlobal.getInstance().closeAll(token, null, null); // as a device does
        shadowOf(Looper.getMainLooper()).idle();
        // The queued task then finishes against a destroyed screen and a closed dialog, yet still
        // deletes the album directory.
        work.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.exists());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        StorageConstants.IMAGES = new String[] {"file:///" + photo(album, "IMG_4")};
        details = Robolectric.buildActivity(PhotoDetailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(details).clickMenuItem(R.id.delete_all_image);
        shadowOf(Looper.getMainLooper()).idle();
        // Delete all removes the whole album directory, not only the listed file, then shows the
        // placeholder.
        assertFalse(album.exists());
        assertArrayEquals(new String[] {"file:///no_content.png"}, StorageConstants.IMAGES);
        assertFalse(item(details, R.id.delete_all_image));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The up button leaves the same way as back: it starts the main screen and finishes the
        // details screen.
        shadowOf(details).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    static boolean item(PhotoDetailsActivity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    void longPress() throws Exception {
        // Calls the long-click listener directly on the first cell, then waits for any reload.
        gallery.gridView.getOnItemLongClickListener().onItemLongClick(gallery.gridView, gallery.gridView.getChildAt(0), 0, 0);
        settle();
    }

    boolean menu(int id) {
        return ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    void tap(int position, int option) {
        // Outside selection mode a tap opens the photo options dialog, and the option is clicked
        // in the newest dialog.
        gallery.gridView.performItemClick(gallery.gridView.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
