/*
 * Robolectric test of first-start behaviour starting from empty preferences. The first
 * MainActivity shows the disclosure dialog with its OK button. A second MainActivity built in the
 * same test, even without OK being clicked, shows no new dialog and lays out the Settings and
 * Taken Images tabs in that order.
 */
package com.valtelix.intruderselfiealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.valtelix.intruderselfiealert.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsDisclosureAndLaterStartShowsTheTabs() {
        // Granted so startup goes straight to the disclosure instead of the overlay permission
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog disclosure = ShadowDialog.getLatestDialog();
        assertTrue(disclosure.isShowing());
        assertTrue(disclosure.findViewById(R.id.btnOk).isShown());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(disclosure, ShadowDialog.getLatestDialog());
        TabLayout tabs = later.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        assertEquals("Taken Images", tabs.getTabAt(1).getText().toString());
    }
}
