/*
 * Builds an explicit intent for a class, optionally fills its extras from a map, and starts it
 * from the given context, either for a result or finishing the caller afterwards. Every launch
 * path goes through intent(), so the new-task rule for non-activity contexts applies to all of
 * them.
 */
package lib.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

/** Starts activities, with extras taken from a map. */
public class ActivityUtils {
    private static Intent intent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Android refuses to start an activity from a context that is not an Activity, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void putExtras(Intent intent, Map<String, Object> extras) {
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            Object value = entry.getValue();
            // Boolean, Integer and String are tested before Serializable so they use their own
            // putExtra overloads; a null value or any other type is skipped without notice.
            if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) value);
            }
        }
    }

    public static void launch(Context context, Class<?> cls) {
        context.startActivity(intent(context, cls));
    }

    public static void launchAndFinish(Context context, Class<?> cls) {
        launch(context, cls);
        // A non-activity context has nothing to close, so only the launch happens.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void launchWithExtras(Activity activity, Class<?> cls, Map<String, Object> extras) {
        Intent intent = intent(activity, cls);
        putExtras(intent, extras);
        activity.startActivity(intent);
    }

    /** withExtras false leaves the map out of the intent. */
    public static void launchForResult(Activity activity, Class<?> cls, Map<String, Object> extras,
                                       boolean withExtras, int requestCode) {
        Intent intent = intent(activity, cls);
        if (withExtras) {
            putExtras(intent, extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Starts the screen afresh, closing the running instance, e.g. to load a new language. */
    public static void relaunch(Context context, Class<?> cls) {
        launchAndFinish(context, cls);
    }
}
