/*
 * Finds installed apps that have a music-player main activity or export a media browser service,
 * and merges both kinds into one set; a null package name searches every package.
 */
package app.bridera.volume;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

public final class MusicApps {
    /** The installed music apps: music player activities and media browser services. */
    public static Set<ResolveInfo> query(PackageManager pm, String packageName) {
        Set<ResolveInfo> musicApps = new HashSet<>();
        Intent playerIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC).setPackage(packageName);
        // Flags of 0 ask for no extra matching options. Activity and service matches go into the
        // same set.
        musicApps.addAll(pm.queryIntentActivities(playerIntent, 0));
        Intent browserIntent = new Intent("android.media.browse.MediaBrowserService").setPackage(packageName);
        musicApps.addAll(pm.queryIntentServices(browserIntent, 0));
        return musicApps;
    }
}
