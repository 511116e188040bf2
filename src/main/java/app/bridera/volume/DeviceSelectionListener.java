package app.bridera.volume;

import android.os.Bundle;

import androidx.preference.Preference;

import com.d3m0li5h3r.apps.bridera.R;

import d.k.b.f0;
import d.k.b.m;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeviceSelectionListener implements Preference.OnPreferenceClickListener {
    public final GeneralPreferenceFragment fragment;

    public DeviceSelectionListener(GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        f0 fm = fragment.t();
        d.k.b.a transaction = new d.k.b.a(fm);
        if (!transaction.h) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = null;

        CharSequence summary = GeneralPreferenceFragment.getBluetoothDevicePreference(fragment).k();

        String[] delimiters = new String[] { "," };

        List<String> selectedDevices;
        String delimiter = delimiters[0];

        if (delimiter.length() != 0) {
            int delimiterStart = f.q.e_2.b(summary, delimiter, 0, false);
            if (delimiterStart != -1) {
                ArrayList<String> parts = new ArrayList<>(10);
                selectedDevices = parts;
                int partStart = 0;

                do {
                    parts.add(summary.subSequence(partStart, delimiterStart).toString());
                    partStart = delimiter.length() + delimiterStart;
                    delimiterStart = f.q.e_2.b(summary, delimiter, partStart, false);
                } while (delimiterStart != -1);

                parts.add(summary.subSequence(partStart, summary.length()).toString());
            } else {
                selectedDevices = e.c.a.a.a.G(summary.toString());
            }
        } else {
            List delimiterList = e.c.a.a.a.c(delimiters);
            f.q.f_2 nextRange = new f.q.f_2(delimiterList, false);
            f.q.a rangeSequence = new f.q.a(summary, 0, 0, (f.l.a.c_2) nextRange);
            f.p.d_2 ranges = new f.p.d_2(rangeSequence);
            int capacity = e.c.a.a.a.g(ranges, 10);
            ArrayList<String> parts = new ArrayList<>(capacity);
            selectedDevices = parts;
            Iterator iterator = ranges.iterator();

            while (iterator.hasNext()) {
                f.n.a range = (f.n.c_2) iterator.next();
                parts.add(summary.subSequence(Integer.valueOf(range.e_3).intValue(), Integer.valueOf(range.f).intValue() + 1).toString());
            }
        }

        ArrayList<String> devices = new ArrayList<>(selectedDevices);
        m fragmentSelectedDevices = new VolumeSettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("devices", devices);
        fragmentSelectedDevices.o0(args);
        transaction.d(R.id.settings, fragmentSelectedDevices);
        transaction.f();
        return true;
    }
}
