/*
 * Launches MainActivity once under Robolectric and prints the visible text of its window as an
 * indented tree, then does the same for the top dialog if one is showing; it asserts nothing.
 */
package com.valtelix.intruderselfiealert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtelix.intruderselfiealert.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app in its host: Robolectric launches MainActivity with the overlay permission
 * granted, then prints what the screen shows. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during start-up, so dialogs opened that way exist before the
        // screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return a dialog that has already closed, so only a showing one is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog on top:");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all its children, since isShown is false when the
        // view or any ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        // Every TextView subclass, buttons included, prints its text, and empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
