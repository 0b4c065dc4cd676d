/*
 * Created with of() for one activity; inject() then walks its class chain and assigns views by
 * reflection.
 */
package lib.android.common.util.inject;

import android.app.Activity;

import java.lang.reflect.Field;

/** Sets each @ViewId field of an activity, its superclasses included, by findViewById. */
public class ViewInjector {
    private final Activity activity;

    private ViewInjector(Activity activity) {
        this.activity = activity;
    }

    public static ViewInjector of(Activity activity) {
        return new ViewInjector(activity);
    }

    public void inject() {
        // The walk stops at Activity, so only the app's own classes are scanned.
        for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Must run after setContentView; before that, findViewById gives null and the
                    // field is set to null.
                    field.set(activity, activity.findViewById(viewId.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
