/*
 * Enables or disables one device's volume level bar each time that device's auto-adjust checkbox
 * is clicked. The bar is found by formatting the level key resource with the stored device name.
 */
package app.bridera.volume;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.d3m0li5h3r.apps.bridera.R;

public final class VolumeToggleListener implements Preference.OnPreferenceClickListener {
    public final CheckBoxPreference toggle;
    public final VolumeSettingsFragment fragment;
    public final String deviceName;

    public VolumeToggleListener(CheckBoxPreference toggle, VolumeSettingsFragment fragment, String deviceName) {
        this.toggle = toggle;
        this.fragment = fragment;
        this.deviceName = deviceName;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The checkbox toggles itself before click listeners run, so this reads the new state.
        boolean autoAdjust = this.toggle.isChecked();
        String keyFormat = this.fragment.getString(R.string.pref_key_volume_level);
        // Must produce the same key VolumeSettingsFragment gave the seek bar, or the lookup finds
        // nothing.
        String key = String.format(keyFormat, this.deviceName);
        PreferenceManager manager = this.fragment.getPreferenceManager();
        PreferenceGroup group = manager.getPreferenceScreen();
        Preference levelPreference;
        if (group == null) {
            levelPreference = null;
        } else {
            levelPreference = group.findPreference(key);
        }
        // If the screen or the bar is missing, the click changes nothing.
        if (levelPreference != null) {
            levelPreference.setEnabled(autoAdjust);
        }
        return true;
    }
}
