package app.bridera.volume;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.d3m0li5h3r.apps.bridera.R;

import d.o.j;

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
        autoAdjust = this.toggle.S;

        int VOLUME_LEVEL_DEFAULT = VolumeSettingsFragment.DEFAULT_VALUE;
        keyFormat = fragment.z(R.string.pref_key_volume_level);

        Object[] formatArgs = new Object[]{deviceName};
        formatArgs = Arrays.copyOf(formatArgs, formatArgs.length);
        String formattedKey = String.format(keyFormat, formatArgs);

        keyFormat = formattedKey;
        j manager = fragment.Z;
        String key = keyFormat;
        PreferenceGroup group = manager.g;
        if (group == null) {
            levelPreference = null;
        } else {
            levelPreference = group.O((CharSequence)key);
        }
        if (levelPreference != null) {
            levelPreference.E(autoAdjust);
        }
        return true;
    }
}
