package lib.common.base.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/** Looks up strings, colours, string arrays and drawables among the app's resources. */
public class StringUtil {
    public static String getResString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getResColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    /** The id of the drawable with this name, 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
