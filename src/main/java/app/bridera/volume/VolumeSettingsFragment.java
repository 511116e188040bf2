package app.bridera.volume;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import com.d3m0li5h3r.apps.bridera.R;

import d.o.j;

import java.util.ArrayList;
import java.util.Arrays;

public final class VolumeSettingsFragment extends d.o.f_2 {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void v0(Bundle state, String rootKey) {
        j manager = this.Z;
        Context context = this.l();

        PreferenceScreen screen = new PreferenceScreen(context, null);
        screen.q(manager);
        Bundle arguments = this.j_2;
        if (arguments != null) {
            ArrayList<String> devices = arguments.getStringArrayList("devices");
            if (devices != null) {
                // One category per device, holding an auto-adjust toggle and a volume level bar.
                for (String device : devices) {
                    PreferenceCategory category = new PreferenceCategory(this.l(), null);
                    Object[] titleArgs = new Object[]{device};
                    String titleFormat = this.v().getString(R.string.pref_category_title_volume_device, titleArgs);
                    String title = String.format(titleFormat, Arrays.copyOf(new Object[0], 0));
                    category.K((CharSequence)title);
                    category.G(false);
                    screen.N(category);

                    CheckBoxPreference autoAdjustPreference = new CheckBoxPreference(this.l(), null);
                    String autoAdjustKeyFormat = this.z(R.string.pref_key_volume_auto_adjust);
                    String autoAdjustKey = String.format(autoAdjustKeyFormat, Arrays.copyOf(new Object[]{device}, 1));
                    autoAdjustPreference.H((CharSequence)autoAdjustKey);
                    autoAdjustPreference.K((CharSequence)this.z(R.string.pref_title_volume_auto_adjust));
                    autoAdjustPreference.G(false);
                    autoAdjustPreference.j = new VolumeToggleListener(autoAdjustPreference, this, device);
                    category.N(autoAdjustPreference);

                    Preference levelPreference = new SeekBarPreference(this.l(), null);
                    String levelKeyFormat = this.z(R.string.pref_key_volume_level);
                    String levelKey = String.format(levelKeyFormat, Arrays.copyOf(new Object[]{device}, 1));
                    levelPreference.H((CharSequence)levelKey);
                    levelPreference.K((CharSequence)this.z(R.string.pref_title_volume_auto_adjust));
                    levelPreference.y = 50;
                    levelPreference.G(false);
                    levelPreference.E(false);
                    category.N(levelPreference);
                }
            }
        }

        this.x0(screen);

        Bundle savedArguments = this.j_2;
        if (savedArguments != null) {
            ArrayList<String> devices = savedArguments.getStringArrayList("devices");
            if (devices != null) {
                // Enable each level bar only when its auto-adjust toggle is checked.
                for (String device : devices) {
                    j toggleManager = this.Z;
                    String autoAdjustKeyFormat = this.z(R.string.pref_key_volume_auto_adjust);
                    String autoAdjustKey = String.format(autoAdjustKeyFormat, Arrays.copyOf(new Object[]{device}, 1));
                    PreferenceGroup toggleGroup = toggleManager.g;
                    TwoStatePreference autoAdjustPreference = (CheckBoxPreference) (toggleGroup == null ? null : toggleGroup.O((CharSequence)autoAdjustKey));
                    boolean autoAdjust = autoAdjustPreference != null ? autoAdjustPreference.S : false;

                    j levelManager = this.Z;
                    String levelKeyFormat = this.z(R.string.pref_key_volume_level);
                    String levelKey = String.format(levelKeyFormat, Arrays.copyOf(new Object[]{device}, 1));
                    PreferenceGroup levelGroup = levelManager.g;
                    Preference levelPreference;
                    if (levelGroup == null) {
                        levelPreference = null;
                    } else {
                        levelPreference = levelGroup.O((CharSequence)levelKey);
                    }

                    if (levelPreference != null) {
                        levelPreference.E(autoAdjust);
                    }
                }
            }
        }
    }

    @Override
    public void O() {
        super.O();
    }
}
