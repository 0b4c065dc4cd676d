/*
 * Shows a resource string or given text as a short toast; each call makes a new Toast.
 */
package lib.android.common.util;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts. */
public class ToastUtil {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
