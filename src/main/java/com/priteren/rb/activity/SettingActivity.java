/*
 * Settings screen that mirrors the device's Bluetooth and GPS state and the app's language choice
 * in three switches, and opens the alert settings screen, a weight unit choice and cache clearing.
 * onCreate injects the annotated views and wires listeners once. onResume calls refreshState every
 * time the screen shows, so the switches are re-read after returning from system screens. Clicks
 * in onClick either act at once or start a system screen with request code 1, 2 or 3, and
 * onActivityResult handles the result. Language and weight unit choices are kept in preferences
 * under fixed keys.
 */
package com.priteren.rb.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.common.base.utils.StringUtil;
import lib.android.common.util.ActivityUtils;
import lib.android.common.util.CacheUtils;
import lib.android.common.util.DialogUtil;
import lib.android.common.util.PrefUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.log.AppLog;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.constants.AppConstants;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so shared by all instances. bluetoothAdapter is set in initViews and isChineseLocale
     * in each refreshState, and both are read by later clicks.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private static boolean isChineseLocale;
    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.sc_bt)
    private SwitchCompat bluetoothSwitch;
    @ViewId(R.id.sc_gps)
    private SwitchCompat gpsSwitch;
    @ViewId(R.id.sc_lang)
    private SwitchCompat languageSwitch;
    @ViewId(R.id.rl_alert_set)
    private RelativeLayout alertSetLayout;
    @ViewId(R.id.rl_clear_cache)
    private RelativeLayout clearCacheLayout;
    @ViewId(R.id.textView_cache_size)
    private TextView cacheSizeView;
    @ViewId(R.id.rl_unit_set)
    private RelativeLayout unitSetLayout;

    /**
     * Returns true only when GPS is an active location source. Before KitKat it searches the
     * comma-separated allowed-providers setting for the GPS provider name, and a null or empty
     * setting gives false. From KitKat on it reads the location mode instead, since the older
     * setting is deprecated there.
     */
    private boolean isGpsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(providers)) {
                return providers.contains(LocationManager.GPS_PROVIDER);
            }
        } else {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing mode setting is treated as off, so the method returns false rather
                // than failing.
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }
            // Sensors only and high accuracy are the modes that use GPS
            if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the cache through CacheUtils and then shows the new size. Any exception is only
     * logged, and the old size text stays in place.
     */
    private void clearCache() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CacheUtils.clearCache(SettingActivity.this.context);
                            SettingActivity.this.cacheSizeView.setText(CacheUtils.getCacheSize(SettingActivity.this.context));
                        } catch (Exception e) {
                            Log.e(SettingActivity.this.tag, e.getLocalizedMessage());
                        }
                    }
                }
        );
    }

    private void initViews() {
        // A device with no Bluetooth adapter gets a toast and the screen closes before any
        // listener is attached.
        bluetoothAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() : BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The GPS switch gets no check-change listener. Since onCheckedChanged only logs, all real
        // work happens in onClick.
        this.bluetoothSwitch.setOnClickListener(this);
        this.bluetoothSwitch.setOnCheckedChangeListener(this);
        this.gpsSwitch.setOnClickListener(this);
        this.languageSwitch.setOnClickListener(this);
        this.languageSwitch.setOnCheckedChangeListener(this);
        this.alertSetLayout.setOnClickListener(this);
        this.clearCacheLayout.setOnClickListener(this);
        this.unitSetLayout.setOnClickListener(this);
    }

    /**
     * Syncs every switch with the current system and preference state and recomputes the cache
     * size. It needs bluetoothAdapter set, which initViews does; a finish in onCreate means
     * onResume never runs.
     */
    private void refreshState() {
        this.bluetoothSwitch.setChecked(bluetoothAdapter.isEnabled());
        this.gpsSwitch.setChecked(isGpsEnabled(this));
        // Compares only the country code of the current locale with that of
        // Locale.SIMPLIFIED_CHINESE, not the language.
        isChineseLocale = this.getCurrentLocale().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry());
        // The stored language, defaulting to Chinese, is also kept in the inherited language
        // field. The language click uses that field to pick its tip and the new value.
        String storedLanguage = this.language = PrefUtil.getString(this.context, "preference_language", AppConstants.LANGUAGE_CHINESE);
        boolean isChineseSelected = isChineseLocale && storedLanguage.equals(AppConstants.LANGUAGE_CHINESE);
        // The switch is on for English. With a Chinese locale and Chinese stored it is off, and
        // with English stored it is on. With any other country it is on and, by the next line,
        // disabled.
        this.languageSwitch.setChecked(!isChineseSelected);
        this.languageSwitch.setEnabled(isChineseLocale);
        updateCacheSize();
    }

    /**
     * Shows a placeholder text first, then replaces it with the size from CacheUtils. On an
     * exception the placeholder stays.
     */
    private void updateCacheSize() {
        this.cacheSizeView.setText("正在计算...");
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SettingActivity.this.cacheSizeView.setText(CacheUtils.getCacheSize(SettingActivity.this.context));
                        } catch (Exception e) {
                            Log.e(SettingActivity.this.tag, e.getLocalizedMessage());
                        }
                    }
                }
        );
    }

    /**
     * Android calls this before onResume, so refreshState re-reads the real state afterwards
     * anyway. These cases adjust the switches for the returns from the three requests made in
     * onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("onActivityResult");
        switch (requestCode) {
            case 1:
                // On a refusal the switch is turned back off.
                if (resultCode == RESULT_OK) {
                    AppLog.debug("bluetooth opened");
                } else if (resultCode == RESULT_CANCELED) {
                    AppLog.debug("bluetooth rejected");
                    this.bluetoothSwitch.setChecked(false);
                }
                break;
            // Code 2 comes back from location settings opened to turn GPS off. If GPS is indeed
            // off the switch is cleared; otherwise it is left as is.
            case 2:
                if (isGpsEnabled(this)) {
                    AppLog.debug("gps opened");
                } else {
                    AppLog.debug("gps closed");
                    this.gpsSwitch.setChecked(false);
                }
                break;
            // Code 3 comes back from location settings opened to turn GPS on, and the switch is
            // set only when GPS is now on.
            case 3:
                if (isGpsEnabled(this)) {
                    AppLog.debug("gps opened");
                    this.gpsSwitch.setChecked(true);
                } else {
                    AppLog.debug("gps closed");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only logs. The Bluetooth and language switches register this listener, but every action is
     * taken in onClick.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLog.info("onCheckedChanged called");
    }

    /**
     * A switch has already toggled its checked state by the time its click arrives, so isChecked
     * here gives the state the user asked for.
     */
    @Override
    public void onClick(View view) {
        AppLog.info("onClick called");
        switch (view.getId()) {
            case R.id.rl_alert_set:
                ActivityUtils.launch(this.context, AlertSetActivity.class);
                break;
            case R.id.rl_clear_cache:
                clearCache();
                break;
            case R.id.rl_unit_set: {
                // The current unit defaults to Kg when none was stored. If it matches no entry of
                // the unit array, selectedIndex stays -1 and that value is passed as the
                // preselected index.
                String currentUnit = PrefUtil.getString(this.context, "preference_last_weight_unit", "Kg");
                String[] units = StringUtil.getStringArray(this.context, R.array.array_weight_unit);
                int selectedIndex = -1;
                for (int index = 0; index < units.length; index++) {
                    if (currentUnit.equals(units[index])) {
                        selectedIndex = index;
                        break;
                    }
                }
                Log.i(this.tag, "selectedIndex:" + selectedIndex + ",mCurrentWeightUnit:" + currentUnit);
                DialogUtil.showSingleChoiceDialog(this.context, R.string.label_weight_unit_choose, R.array.array_weight_unit, R.string.label_choose, selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The chosen item's text, not its index, is stored, matching the equality
                        // lookup above. Returning true accepts the choice.
                        PrefUtil.putString(SettingActivity.this.context, "preference_last_weight_unit", text.toString());
                        return true;
                    }
                });
                break;
            }
            case R.id.sc_bt:
                AppLog.info("setting_switch_bluetooth");
                // Turning on goes through the system enable request with code 1, since the user
                // must confirm. Turning off calls disable directly without a prompt. Nothing
                // happens when the adapter already matches the switch.
                if (this.bluetoothSwitch.isChecked()) {
                    if (!bluetoothAdapter.isEnabled()) {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                    }
                    break;
                }
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
                break;
            case R.id.sc_gps:
                // Both directions open the location settings screen, with code 3 to turn on and
                // code 2 to turn off. This happens only when the current GPS state differs from
                // the switch.
                if (this.gpsSwitch.isChecked()) {
                    if (!isGpsEnabled(this)) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3);
                    }
                    break;
                }
                if (isGpsEnabled(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
                }
                break;
            case R.id.sc_lang:
                // With a Chinese locale, a confirm dialog explains the switch, and its wording is
                // picked from the language stored by refreshState.
                if (isChineseLocale) {
                    String tip = this.language.equals(AppConstants.LANGUAGE_CHINESE)
                            ? StringUtil.getResString(this.context, R.string.tip_switch_current_chinese)
                            : StringUtil.getResString(this.context, R.string.tip_switch_current_english);
                    DialogUtil.showConfirmDialog(this.context, tip, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Cancel toggles the switch back, undoing the flip the click already
                            // made.
                            SettingActivity.this.languageSwitch.setChecked(!SettingActivity.this.languageSwitch.isChecked());
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Confirm flips between the two languages, saves the choice under
                            // preference_language and relaunches this screen through
                            // ActivityUtils.
                            String newLanguage = SettingActivity.this.language.equals(AppConstants.LANGUAGE_CHINESE)
                                    ? AppConstants.LANGUAGE_ENGLISH : AppConstants.LANGUAGE_CHINESE;
                            PrefUtil.putString(SettingActivity.this.context, "preference_language", newLanguage);
                            ActivityUtils.relaunch(SettingActivity.this.context, SettingActivity.class);
                        }
                    });
                    break;
                }
                // Any other locale only gets an English notice. Its positive button does nothing
                // and the switch is not reset.
                DialogUtil.showConfirmDialog(this.context, "Current Locale is English,can't switch to other languages!", new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * View injection must run before setupToolbarRes and initViews, which both use the injected
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewInjector.of(this).inject();
        setupToolbarRes(this.toolbar, R.string.title_system_settings, true, this.titleView, true, R.color.primary_theme_light);
        initViews();
    }

    /**
     * Refreshing on each resume keeps the switches in step after the user returns from the
     * Bluetooth or location system screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }
}
