/*
 * Opens the per-device volume screen when the Bluetooth device preference is clicked. The
 * preference's summary is split on ", " into device names. A VolumeSettingsFragment gets those
 * names in its "devices" argument and replaces the content of R.id.settings.
 */
package app.bridera.volume;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.d3m0li5h3r.apps.bridera.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public final class DeviceSelectionListener implements Preference.OnPreferenceClickListener {
    public final GeneralPreferenceFragment fragment;

    public DeviceSelectionListener(GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = fragment.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Putting the transaction on the back stack lets back navigation return to the screen
        // being replaced.
        transaction.addToBackStack(null);

        CharSequence summary = GeneralPreferenceFragment.getBluetoothDevicePreference(fragment).getSummary();

        String[] delimiters = new String[] { ", " };
        // The summary "Car, Headset" gives ["Car", "Headset"]; false makes the delimiter match
        // case-sensitive, and 0 means no limit on the number of parts.
        List<String> selectedDevices = StringsKt.split(summary, delimiters, false, 0);

        ArrayList<String> devices = new ArrayList<>(selectedDevices);
        Fragment fragmentSelectedDevices = new VolumeSettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("devices", devices);
        fragmentSelectedDevices.setArguments(args);
        transaction.replace(R.id.settings, fragmentSelectedDevices);
        transaction.commit();
        // Returning true marks the click as handled.
        return true;
    }
}
