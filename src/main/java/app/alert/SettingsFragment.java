/*
 * Settings screen that loads the general preference XML, keeps the list and attempt-count
 * summaries current, and drives device-admin enrolment from the intruder detection switch. Turning
 * the switch on opens a reused disclosure dialog, and its OK button launches the system
 * add-device-admin screen with request code 1002, whose answer returns through onActivityResult.
 * Turning the switch off, or tapping uninstall, removes admin through AppUtils and unchecks the
 * switch. The switch stores its new value before admin is actually granted, so the dialog's
 * dismiss listener, onActivityResult and onResume each reset it from AppUtils.isDeviceAdminActive.
 * Other entries open the unlock log, relaunch the main activity with a remove-ads extra, or show
 * the stored photo location.
 */
package app.alert;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.activities.MainActivity;
import com.valtelix.intruderselfiealert.activities.UnlockLogActivity;
import com.valtelix.intruderselfiealert.receivers.ValtelixDeviceAdminReceivers;

public class SettingsFragment extends PreferenceFragmentCompat
{
    /**
     * Looked up in onCreate; later callbacks and onResume dereference them, so they must run after
     * onCreate.
     */
    SwitchPreferenceCompat intruderSwitch, unlockNotificationSwitch, excludeGallerySwitch;
    /**
     * Built once in onCreate and reused by every showDisclosureDialog call, which lets isShowing()
     * stop a second copy from opening.
     */
    Dialog disclosureDialog = null;
    private SharedPreferences prefs;


    /**
     * Shared change listener that turns a preference's new value into its summary text; returning
     * true lets the new value be persisted.
     */
    private Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {

                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    // A value found in the list passes on the element at the same index of getEntries().
                    // An unknown value passes "None".
                    preference.setSummary(listPreference.getEntries()[prefIndex]);
                } else {
                    preference.setSummary("None");
                }
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }

    };

    /**
     * Registers the summary listener and then calls it once with the stored string (or "" when
     * nothing is stored), so the summary is filled in when the screen opens and not only after the
     * first change. A Preference holds a single change listener, so any later
     * setOnPreferenceChangeListener on the same preference replaces this one.
     */
    private void bindSummary(Preference preference)
    {
        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here rather than in onCreatePreferences, which is left empty.
        this.addPreferencesFromResource(R.xml.general_preference);

        bindSummary(findPreference("capture_attempts"));


        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        disclosureDialog = new Dialog(getActivity());
        disclosureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disclosureDialog.setContentView(R.layout.disclosure);
        disclosureDialog.setCancelable(true);

        //Number of attempts
        Preference attemptsPref = findPreference(getString(R.string.general_fragment_number_of_attempts_key));
        // Rewrites the attempts summary as the value changes: "3" gives the generic summary
        // formatted with 3, while "1" or lower gives the default summary.
        attemptsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int attempts = Integer.parseInt((String) o);

                if (attempts > 1)
                    attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, attempts));
                else
                    attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));

                return true;
            }
        });


        // Sets the same summary for the value already stored; when nothing is stored, the default
        // "1" selects the default summary.
        if (Integer.parseInt(prefs.getString(getString(R.string.general_fragment_number_of_attempts_key), "1")) > 1) {
            attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, Integer.parseInt(prefs.getString(getString
                    (R.string.general_fragment_number_of_attempts_key), "1"))));
        } else
            attemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));
            /*
            Intruder Detection switch
         */
        intruderSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.general_fragment_intruder_detection_switch_key));
        unlockNotificationSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_preference_unlock_notification_key));
        excludeGallerySwitch = (SwitchPreferenceCompat)findPreference(getString(R.string.settings_preference_exclude_intruders_photo_from_gallery_key));

        // Returning true saves the switch's new state at once, even before the user answers the
        // admin request; the actual admin state is written back to the switch later by the dismiss
        // listener, onActivityResult and onResume.
        intruderSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean turnOn = (Boolean) newValue;
                if (turnOn) {

                    // Keeps repeated toggles from stacking a second show on the shared dialog.
                    if (!disclosureDialog.isShowing()) {
                        showDisclosureDialog(getActivity());
                    }

                } else {
                    disableDeviceAdmin();
                }
                return true;
            }
        });

        //Disclosure
        findPreference(getString(R.string.general_fragment_disclosure_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                if (!disclosureDialog.isShowing()) {
                    showDisclosureDialog(getActivity());
                }
                return true;
            }
        });

        //Uninstall
        findPreference(getString(R.string.general_fragment_uninstall_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Only device admin is removed and a toast is shown; this handler starts no
                // uninstall screen.
                disableDeviceAdmin(); //First remove admin permission
                Toast.makeText(getActivity(), "Device Administrator Permission has been disabled.", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        //Choose photo storage location
        findPreference(getString(R.string.settings_preference_photo_storage_location_key)).setSummary(prefs.getString(getString(R.string.settings_preference_photo_storage_location_key), StorageConstants.DEFAULT_ALBUM_LOCATION));

        //Unlock Log
        findPreference(getString(R.string.general_fragment_unlock_log_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                startActivity(new Intent(getActivity(), UnlockLogActivity.class));
                return true;
            }
        });

        //Remove ads
        findPreference("remove_ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in
                // the task, so that instance receives the remove-ads extra instead of a new copy
                // being stacked on top.
                startActivity(new Intent(getActivity(), MainActivity.class).putExtra(AppUtils.removeAdsKey, true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {

    }

    /**
     * Nothing is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((BaseActivity)getActivity()).getActionBarCompat().setDisplayHomeAsUpEnabled(false);

        // Device admin can be revoked in system settings while this screen is in the background,
        // so the switch is re-synced every time it resumes.
        boolean deviceAdminActive = AppUtils.isDeviceAdminActive(getActivity());

        intruderSwitch.setChecked(deviceAdminActive);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            // 1002 is the request code used by requestDeviceAdmin; results for any other code are
            // ignored.
            case 1002:
                if (resultCode == Activity.RESULT_OK) {

                    intruderSwitch.setChecked(true);
                    Toast.makeText(getActivity(), "All permissions are done. You may use this app and track any intruders.", Toast.LENGTH_SHORT).show();
                } else {
                    intruderSwitch.setChecked(false);
                }
                break;
        }
    }

    /**
     * Shared by the switch's off path and by the uninstall entry.
     */
    public void disableDeviceAdmin() {
        AppUtils.removeDeviceAdmin(getActivity());
        intruderSwitch.setChecked(false);
    }

    /**
     * Asks the system to enrol the app's device-admin receiver and passes along the help text. The
     * user's answer arrives in onActivityResult under code 1002, and if no activity handles the
     * intent, nothing happens.
     */
    public void requestDeviceAdmin() {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(getActivity(), ValtelixDeviceAdminReceivers.class);

            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_help_text));

            startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The click and dismiss listeners are bound again on every call before showing the shared
     * dialog. OK starts the admin request and then dismisses the dialog; any dismissal, including
     * cancelling with back, sets the switch to the current admin state. After OK this state is
     * read before the user has answered, so onActivityResult sets the final value.
     */
    public void showDisclosureDialog(Activity context) {
        Button ok = disclosureDialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestDeviceAdmin();
                disclosureDialog.dismiss();
            }
        });

        disclosureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                intruderSwitch.setChecked(AppUtils.isDeviceAdminActive(getActivity()));
            }
        });
        disclosureDialog.show();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

}
