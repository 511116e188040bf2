/*
 * Builds a preference screen in code from the "devices" argument, with one category per device
 * name. Each category holds an auto-adjust checkbox and a volume level seek bar. Each key is made
 * by formatting a string resource with the device name, so stored values are kept per device.
 * After the screen is set, a second pass enables each bar only if its checkbox is checked.
 * VolumeToggleListener keeps the two in step on later clicks, using the same key format.
 */
package app.bridera.volume;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import com.d3m0li5h3r.apps.bridera.R;

import java.util.ArrayList;

public final class VolumeSettingsFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreatePreferences(Bundle state, String rootKey) {
        PreferenceManager manager = this.getPreferenceManager();
        Context context = this.getContext();

        // The screen starts empty, so without arguments or a device list an empty screen is shown.
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            ArrayList<String> devices = arguments.getStringArrayList("devices");
            if (devices != null) {
                // One category per device, holding an auto-adjust toggle and a volume level bar.
                for (String device : devices) {
                    PreferenceCategory category = new PreferenceCategory(this.getContext(), null);
                    String titleFormat = this.getResources().getString(R.string.pref_category_title_volume_device);
                    // The device name fills the placeholder in the localized category title.
                    String title = String.format(titleFormat, device);
                    category.setTitle(title);
                    category.setIconSpaceReserved(false);
                    screen.addPreference(category);

                    CheckBoxPreference autoAdjustPreference = new CheckBoxPreference(this.getContext(), null);
                    String autoAdjustKeyFormat = this.getString(R.string.pref_key_volume_auto_adjust);
                    // Two equal device names would produce the same key and so share one stored
                    // value.
                    String autoAdjustKey = String.format(autoAdjustKeyFormat, device);
                    autoAdjustPreference.setKey(autoAdjustKey);
                    autoAdjustPreference.setTitle(this.getString(R.string.pref_title_volume_auto_adjust));
                    autoAdjustPreference.setIconSpaceReserved(false);
                    // The listener keeps the checkbox and the device name so it can rebuild the
                    // level key and find the matching bar.
                    autoAdjustPreference.setOnPreferenceClickListener(new VolumeToggleListener(autoAdjustPreference, this, device));
                    category.addPreference(autoAdjustPreference);

                    Preference levelPreference = new SeekBarPreference(this.getContext(), null);
                    String levelKeyFormat = this.getString(R.string.pref_key_volume_level);
                    String levelKey = String.format(levelKeyFormat, device);
                    levelPreference.setKey(levelKey);
                    levelPreference.setTitle(this.getString(R.string.pref_title_volume_auto_adjust));
                    // The seek bar shows 50 when nothing is stored yet under its key.
                    levelPreference.setDefaultValue(50);
                    levelPreference.setIconSpaceReserved(false);
                    // The bar starts disabled; the pass after setPreferenceScreen enables it when
                    // auto-adjust is on.
                    levelPreference.setEnabled(false);
                    category.addPreference(levelPreference);
                }
            }
        }

        // The second pass must come after this call, because its lookups go through the manager's
        // preference screen, which stays unset before it.
        this.setPreferenceScreen(screen);

        Bundle savedArguments = this.getArguments();
        if (savedArguments != null) {
            ArrayList<String> devices = savedArguments.getStringArrayList("devices");
            if (devices != null) {
                // Enable each level bar only when its auto-adjust toggle is checked.
                for (String device : devices) {
                    PreferenceManager toggleManager = this.getPreferenceManager();
                    String autoAdjustKeyFormat = this.getString(R.string.pref_key_volume_auto_adjust);
                    String autoAdjustKey = String.format(autoAdjustKeyFormat, device);
                    PreferenceGroup toggleGroup = toggleManager.getPreferenceScreen();
                    // findPreference also searches inside the categories; a missing screen or key
                    // counts as unchecked.
                    TwoStatePreference autoAdjustPreference = toggleGroup == null ? null : toggleGroup.findPreference(autoAdjustKey);
                    boolean autoAdjust = autoAdjustPreference != null && autoAdjustPreference.isChecked();

                    PreferenceManager levelManager = this.getPreferenceManager();
                    String levelKeyFormat = this.getString(R.string.pref_key_volume_level);
                    String levelKey = String.format(levelKeyFormat, device);
                    PreferenceGroup levelGroup = levelManager.getPreferenceScreen();
                    Preference levelPreference;
                    if (levelGroup == null) {
                        levelPreference = null;
                    } else {
                        levelPreference = levelGroup.findPreference(levelKey);
                    }

                    if (levelPreference != null) {
                        // A checked toggle enables the bar and an unchecked one disables it, so
                        // the bar reflects the stored toggle state when the screen opens.
                        levelPreference.setEnabled(autoAdjust);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
