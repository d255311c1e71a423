/*
 * AppCompat activity base that exposes the support action bar through one public accessor.
 */
package app.alert;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that host SettingsFragment.
 */
public class BaseActivity extends AppCompatActivity {

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }
}
