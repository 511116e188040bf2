package app.bridera.volume;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.d3m0li5h3r.apps.bridera.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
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
        if (!transaction.isAddToBackStackAllowed()) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.addToBackStack(null);

        CharSequence summary = GeneralPreferenceFragment.getBluetoothDevicePreference(fragment).getSummary();

        String[] delimiters = new String[] { ", " };

        List<String> selectedDevices;
        String delimiter = delimiters[0];

        if (delimiter.length() != 0) {
            int delimiterStart = StringsKt.indexOf(summary, delimiter, 0, false);
            if (delimiterStart != -1) {
                ArrayList<String> parts = new ArrayList<>(10);
                selectedDevices = parts;
                int partStart = 0;

                do {
                    parts.add(summary.subSequence(partStart, delimiterStart).toString());
                    partStart = delimiter.length() + delimiterStart;
                    delimiterStart = StringsKt.indexOf(summary, delimiter, partStart, false);
                } while (delimiterStart != -1);

                parts.add(summary.subSequence(partStart, summary.length()).toString());
            } else {
                selectedDevices = CollectionsKt.listOf(summary.toString());
            }
        } else {
            selectedDevices = StringsKt.split(summary, delimiters, false, 0);
        }

        ArrayList<String> devices = new ArrayList<>(selectedDevices);
        Fragment fragmentSelectedDevices = new VolumeSettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("devices", devices);
        fragmentSelectedDevices.setArguments(args);
        transaction.replace(R.id.settings, fragmentSelectedDevices);
        transaction.commit();
        return true;
    }
}
