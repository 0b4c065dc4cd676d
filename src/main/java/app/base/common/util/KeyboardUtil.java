/*
 * Hides the soft keyboard through the input method service, using the window token of the
 * activity's focused view.
 */
package app.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard. */
public class KeyboardUtil {
    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so the call is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
