/*
 * Robolectric tests of SettingActivity. They check that the Bluetooth and GPS switches mirror the
 * adapter and the location mode, that the rows clear the cache, open the alerts screen and store a
 * weight unit, and that the language switch relaunches the screen in the other language. The
 * helpers build a fresh activity, and they read or press buttons on whichever MaterialDialog was
 * shown last. The app and prefs fields share the application's default preferences, which the
 * assertions read after the screen writes them.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.rb.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void setGps(boolean on) {
        // Writes Settings.Secure LOCATION_MODE directly: 3 is high accuracy (on), 0 is off.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", on ? 3 : 0);
    }

    private static SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static MaterialDialog dialog() {
        // Returns the most recently shown dialog; the cast fails if that dialog is not a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
    }

    @Test
    public void bluetoothSwitchFollowsTheAdapterAsksToEnableAndTurnsBackOffOnRefusal() {
        shadowOf(adapter()).setEnabled(false);
        SettingActivity activity = start();
        SwitchCompat bt = activity.findViewById(R.id.sc_bt);
        assertFalse(bt.isChecked());
        // With the adapter off, a click must ask the system to enable it through a result request
        // with code 1.
        bt.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        // A refused request must turn the switch back off.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(bt.isChecked());

        // A fresh screen reads the now enabled adapter; switching off disables it at once, with no
        // request.
        shadowOf(adapter()).setEnabled(true);
        bt = start().findViewById(R.id.sc_bt);
        assertTrue(bt.isChecked());
        bt.performClick();
        assertFalse(adapter().isEnabled());
    }

    @Test
    public void gpsSwitchOpensLocationSettingsAndTakesTheRealStateBack() {
        setGps(false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        SwitchCompat gps = activity.findViewById(R.id.sc_gps);
        assertFalse(gps.isChecked());
        gps.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // Switching on opens location settings with request code 3. The switch then follows the
        // real location mode, not the result code: RESULT_CANCELED still leaves it checked because
        // GPS was turned on meanwhile.
        assertEquals(3, request.requestCode);
        setGps(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gps.isChecked());

        gps.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // Switching off uses request code 2.
        assertEquals(2, request.requestCode);
        // The result arrives while the screen is paused, and after resume the switch must still
        // match the location mode, which is on.
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertTrue(gps.isChecked());
    }

    @Test
    public void rowsOpenAlertsClearTheCacheAndStoreTheWeightUnit() throws Exception {
        // 2048 bytes in the cache dir must show as "2.0KB", and clearing it must show "0B".
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "junk"))) {
            out.write(new byte[2048]);
        }
        SettingActivity activity = start();
        TextView size = activity.findViewById(R.id.textView_cache_size);
        assertEquals("2.0KB", size.getText().toString());
        activity.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("0B", size.getText().toString());

        activity.findViewById(R.id.rl_alert_set).performClick();
        assertEquals(AlertSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_unit_set).performClick();
        // With no stored unit, index 1 is preselected. Picking index 2 stores "lb", and reopening
        // preselects index 2 again.
        assertEquals(1, dialog().getSelectedIndex());
        dialog().setSelectedIndex(2);
        press(DialogAction.POSITIVE);
        assertEquals("lb", prefs.getString("preference_last_weight_unit", null));
        activity.findViewById(R.id.rl_unit_set).performClick();
        assertEquals(2, dialog().getSelectedIndex());
    }

    @Test
    public void noBluetoothAdapterShowsToastAndCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Only create runs, since the screen shows the toast and finishes during onCreate.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).create().get();
        assertEquals(app.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the language switch, checks the prompt, confirms, and expects the screen to finish
     * and start itself again. It then builds that started intent and checks the title is in the
     * new language.
     */
    private static SettingActivity switchLanguage(SettingActivity activity, String tip, String title) {
        activity.findViewById(R.id.sc_lang).performClick();
        assertEquals(tip, dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        return activity;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageSwitchInChineseLocaleRelaunchesInTheOtherLanguageAndBack() {
        SettingActivity activity = start();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sc_lang)).isChecked());
        activity = switchLanguage(activity, "当前语言为中文，是否切换为英文？", "Settings");
        assertTrue(((SwitchCompat) activity.findViewById(R.id.sc_lang)).isChecked());
        activity = switchLanguage(activity, "The current language is English. Switch to Chinese?", "系统设置");

        SwitchCompat lang = activity.findViewById(R.id.sc_lang);
        lang.performClick();
        // Declining leaves the switch off, and the stored language stays "zh" from the previous
        // switch back.
        press(DialogAction.NEGATIVE);
        assertFalse(lang.isChecked());
        assertEquals("zh", prefs.getString("preference_language", null));
    }

    @Test
    public void languageSwitchOutsideChineseLocaleOnlyInforms() {
        // Outside a Chinese locale the switch is disabled, yet a click still shows an information
        // dialog, and confirming stores no language.
        SwitchCompat lang = start().findViewById(R.id.sc_lang);
        assertFalse(lang.isEnabled());
        lang.performClick();
        assertTrue(dialog().getContentView().getText().toString().startsWith("Current Locale is English"));
        press(DialogAction.POSITIVE);
        assertNull(prefs.getString("preference_language", null));
    }
}
