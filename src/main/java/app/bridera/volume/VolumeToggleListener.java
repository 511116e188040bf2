package app.bridera.volume;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.d3m0li5h3r.apps.bridera.R;

import java.util.Arrays;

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
    public final boolean onPreferenceClick(Preference it) {
        String keyFormat;
        Preference levelPreference;
        boolean autoAdjust;
        VolumeSettingsFragment fragment = this.fragment;
        String deviceName = this.deviceName;
        autoAdjust = this.toggle.isChecked();

        int VOLUME_LEVEL_DEFAULT = VolumeSettingsFragment.DEFAULT_VALUE;
        keyFormat = fragment.getString(R.string.pref_key_volume_level);

        Object[] formatArgs = new Object[]{deviceName};
        formatArgs = Arrays.copyOf(formatArgs, formatArgs.length);
        String formattedKey = String.format(keyFormat, formatArgs);

        keyFormat = formattedKey;
        PreferenceManager manager = fragment.getPreferenceManager();
        String key = keyFormat;
        PreferenceGroup group = manager.getPreferenceScreen();
        if (group == null) {
            levelPreference = null;
        } else {
            levelPreference = group.findPreference((CharSequence)key);
        }
        if (levelPreference != null) {
            levelPreference.setEnabled(autoAdjust);
        }
        return true;
    }
}
