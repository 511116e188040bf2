/*
 * Forwards each view click to the static SettingsActivity.handleClick, passing the activity that
 * was captured when this listener was built.
 */
package app.bridera.volume;

import android.view.View;

import com.d3m0li5h3r.apps.bridera.SettingsActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public ActivityClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity.handleClick(activity);
    }
}
