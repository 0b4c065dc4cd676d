/*
 * Wraps MaterialDialog.Builder so each kind of dialog is built and shown in one call; the caller's
 * callback receives the button clicks, the chosen item or the typed text. Most dialogs use the
 * sure string for the positive button, and the confirm dialogs add a cancel button unless told not
 * to.
 */
package lib.android.common.util;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.rb.R;

/** Builds and shows the app's MaterialDialogs. */
public class DialogUtil {
    /**
     * The title is the fixed tips string; both buttons report through the one ButtonCallback,
     * which tells positive from negative clicks.
     */
    public static void showConfirmDialog(Context context, CharSequence content, MaterialDialog.ButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.label_tips)
                .content(content)
                .positiveText(R.string.menu_sure)
                .negativeText(R.string.label_cancel)
                .callback(callback)
                .show();
    }

    /**
     * Same as above, but the title and content are string resource ids rather than text.
     */
    public static void showConfirmDialog(Context context, int title, int content, MaterialDialog.ButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.menu_sure)
                .negativeText(R.string.label_cancel)
                .callback(callback)
                .show();
    }

    /** negativeText -1 shows no negative button. */
    public static void showConfirmDialog(Context context, String title, String content, int negativeText,
                                         MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.menu_sure)
                .callback(callback);
        // Any value other than -1 is treated as a string resource id for the negative button.
        if (negativeText != -1) {
            builder.negativeText(negativeText);
        }
        builder.show();
    }

    /**
     * An alert with only the sure button, so the callback sees only positive clicks.
     */
    public static void showAlert(Context context, String content, MaterialDialog.ButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.label_tips)
                .content(content)
                .positiveText(R.string.menu_sure)
                .callback(callback)
                .show();
    }

    /** The dialog stays open until the callback dismisses it. */
    public static void showCustomDialog(Context context, String title, View view, MaterialDialog.ButtonCallback callback) {
        // customView with true wraps the given view in a scroll view, so tall content can scroll
        // inside the dialog.
        new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(R.string.menu_sure)
                .negativeText(R.string.label_cancel)
                .autoDismiss(false)
                .callback(callback)
                .show();
    }

    /**
     * items is a string-array resource id; selectedIndex marks the choice shown as selected, and
     * the callback gets the chosen index and its text.
     */
    public static void showSingleChoiceDialog(Context context, int title, int items, int positiveText, int selectedIndex,
                                              MaterialDialog.ListCallbackSingleChoice callback) {
        new MaterialDialog.Builder(context)
                .title(title)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, callback)
                .positiveText(positiveText)
                .show();
    }

    /**
     * minLength and maxLength go to inputRange, which checks the typed length; hint and prefill
     * fill the input box. The typed text reaches inputCallback, while buttonCallback gets the
     * button clicks.
     */
    public static void showInputDialog(Context context, int title, int content, int positiveText, int negativeText,
                                       int minLength, int maxLength, int inputType, String hint, String prefill,
                                       MaterialDialog.InputCallback inputCallback,
                                       MaterialDialog.ButtonCallback buttonCallback) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .inputType(inputType)
                .inputRange(minLength, maxLength)
                .input(hint, prefill, inputCallback)
                .callback(buttonCallback)
                .show();
    }
}
