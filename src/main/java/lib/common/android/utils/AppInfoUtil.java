package lib.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Reads the app's own package information. */
public class AppInfoUtil {
    /** The versionName of the manifest, "" when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
