/*
 * Shows live readings from a connected Bluetooth LE weighing device and lets the user choose a
 * charge target weight, which goes back to the caller as the activity result. Broadcasts reach
 * gattReceiver, and data bytes travel from onDataReceived to parseBleData, which reassembles
 * frames across notifications. handleBleData then copies frame fields into the activity's fields,
 * and refreshUi redraws every indicator from those fields. Clicks and dialog callbacks change
 * curSetValue and currentWeightUnit, the same fields the redraw reads. The receiver is registered
 * in onResume and unregistered in onPause. Both preferences are read in onCreate, before any
 * redraw uses the unit.
 */
package com.priteren.rb.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ble.protocol.BleFrame;
import app.ble.protocol.DeviceTypeHelper;
import app.ble.protocol.LevelBucket;
import app.ble.protocol.RssiBucket;

import lib.common.base.utils.StringUtil;
import app.ble.util.ByteUtil;
import lib.android.common.util.DialogUtil;
import app.ble.util.HexUtil;
import lib.android.common.util.PrefUtil;
import lib.core.base.util.SpanUtil;
import lib.android.common.util.ToastUtil;
import lib.core.base.util.WeightUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.log.AppLog;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.widget.CircleButton;
import com.priteren.rb.widget.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every clickable view, telling them apart by view id; the view fields are
 * filled by ViewInjector from the ViewId annotations.
 */
public class DeviceChargeActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.iv_left_menu)
    private ImageView ivLeftMenu;
    @ViewId(R.id.tv_title)
    private TextView tvTitle;
    @ViewId(R.id.cpv)
    private CircleProgressView progressView;
    @ViewId(R.id.tv_battery)
    private TextView tvBattery;
    @ViewId(R.id.iv_signal)
    private AppCompatImageView ivSignal;

    @ViewId(R.id.iv_battery)
    private AppCompatImageView ivBattery;
    @ViewId(R.id.tv_status)
    private TextView tvStatus;
    @ViewId(R.id.ace_setValue)
    private AppCompatTextView setValueView;
    @ViewId(R.id.iv_charge)
    private ImageView ivCharge;
    @ViewId(R.id.tv_charge)
    private TextView tvCharge;
    @ViewId(R.id.iv_clear)
    private ImageView ivClear;
    @ViewId(R.id.iv_recover)
    private ImageView ivRecover;
    @ViewId(R.id.tv_recover)
    private TextView tvRecover;
    @ViewId(R.id.iv_add)
    private ImageView ivAdd;
    @ViewId(R.id.iv_sub)
    private ImageView ivSub;
    @ViewId(R.id.cb_switch)
    private CircleButton cbSwitch;
    @ViewId(R.id.fab_switch)
    private FloatingActionButton fabSwitch;
    @ViewId(R.id.tv_rssi)
    private TextView tvRssi;
    @ViewId(R.id.ll_recover_content)
    private LinearLayout llRecoverContent;
    @ViewId(R.id.ll_charge_content)
    private LinearLayout llChargeContent;
    @ViewId(R.id.ll_clear)
    private LinearLayout llClear;
    @ViewId(R.id.ll_unit)
    private LinearLayout llUnit;
    @ViewId(R.id.tv_set_unit)
    private TextView tvSetUnit;


    /**
     * Latest device weight from a weight frame, in the base unit that WeightUtil.convertToUnit
     * converts from (the logs print it as grams).
     */
    private float currentWeight;
    /**
     * Loaded from preferences with "Kg" as default; it is both the WeightUtil conversion key and
     * the suffix shown on screen, so it must not be null when any display method runs.
     */
    private String currentWeightUnit;//当前重量单位
    /**
     * Amount added or removed so far, updated only for type-two devices; updateOperationViews
     * divides it by curSetValue for the progress ring.
     */
    private float addOrDecWeight;
    /**
     * Target weight in the base unit; changed by the input dialog and the add and subtract
     * buttons, and saved to preferences only when a charge is confirmed.
     */
    private float curSetValue;
    private int rssi;
    /**
     * Holds either a connection code 1 to 4 set by gattReceiver or the device flag from a weight
     * frame; buildStatusText maps both kinds, and the next event of either kind overwrites it.
     */
    private int deviceStatus;
    /**
     * Starts at 48 and is overwritten by every status or weight frame; the DeviceTypeHelper checks
     * on it gate the set value controls.
     */
    private int deviceType = 48;
    /**
     * Raw battery value, overwritten by status frames and turned into a displayed level by
     * LevelBucket.
     */
    private int battery = 53;
    private int adStatus;
    private int switchOptStatus;
    /**
     * Starts true so clicks work before any connection broadcast arrives; any broadcast other than
     * connected makes onClick reject every click.
     */
    private boolean connected = true;
    /**
     * Starts at 10, the value at which updateLeftTimeTip re-arms its alert.
     */
    private int leftTime = 10;
    private boolean keyOpen = false;
    private boolean dataReceived;
    private byte[] deviceUuid;

    /**
     * Raw bytes carried over between notifications until parseBleData finds a frame long enough;
     * only parseBleData adds to it and trims it.
     */
    List<Byte> receiveBuffer = new ArrayList<>();

    /**
     * Enabled is cleared while the left-time dialog is open so later refreshes do not stack more
     * dialogs; Armed is cleared once the user confirms, so the alert stays quiet until leftTime
     * comes back to 10.
     */
    private boolean leftTimeAlertEnabled = true;
    private boolean leftTimeAlertArmed = true;

    /**
     * Same pair of flags for the low-battery alert; here Armed is set again once the battery level
     * rises above 1.
     */
    private boolean batteryAlertEnabled = true;
    private boolean batteryAlertArmed = true;


    /**
     * Builds the screen once; the listeners and the first redraw come later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_old);
        // Injection must follow setContentView, otherwise the ViewId lookups would find no views
        // and every field would stay null.
        ViewInjector.of(this).inject();
        setupToolbarRes(toolbar, R.string.label_charge, false, tvTitle, false, R.color.primary_theme_color);
        // The layout is shared, so only the charge controls are shown here; the recover, clear and
        // unit rows are hidden.
        llChargeContent.setVisibility(View.VISIBLE);
        llRecoverContent.setVisibility(View.GONE);
        llClear.setVisibility(View.GONE);
        llUnit.setVisibility(View.GONE);
        ivLeftMenu.setVisibility(View.VISIBLE);
        ivLeftMenu.setImageResource(R.drawable.selector_leftback_white);
        ivLeftMenu.setOnClickListener(this);
        // Must run before onResume, because refreshUi calls currentWeightUnit.length() and would
        // fail on a null unit.
        loadPreferences();
    }

    /**
     * Each resume keeps the screen on, starts listening for Bluetooth broadcasts, and checks the
     * adapter before binding clicks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with the unregisterReceiver call in onPause, so the receiver only gets broadcasts
        // while the activity is in the foreground.
        registerReceiver(gattReceiver, createIntentFilter());

        BluetoothAdapter bluetoothAdapter = null;
        // BluetoothManager exists only from API 18, so on older systems the adapter stays null and
        // is treated as unsupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        // Returning here skips bindClickListeners, so on such a device no buttons respond and no
        // redraw happens.
        if (bluetoothAdapter == null) {
            AppLog.warn("bluetooth_not_supported");
            ToastUtil.showToast(context, R.string.error_bluetooth_not_supported);
            return;
        }
        // Request code 1 is handled in onActivityResult; binding continues at once without waiting
        // for the user's answer.
        if (!bluetoothAdapter.isEnabled()) {
            Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(btIntent, 1);
        }
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Balances the registration in onResume; a second unregister without a register would
        // throw.
        unregisterReceiver(gattReceiver);
    }

    /**
     * 绑定点击事件并刷新界面
     */
    private void bindClickListeners() {
        // Calling this on every resume does no harm, because setOnClickListener replaces the
        // previous listener instead of adding one.
        Log.i(tag, "resetAll called!");
        setValueView.setOnClickListener(this);
        tvSetUnit.setOnClickListener(this);
        ivCharge.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivRecover.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivSub.setOnClickListener(this);
        cbSwitch.setOnClickListener(this);
        fabSwitch.setOnClickListener(this);
        // The first redraw uses the field defaults and saved preferences, since no frame may have
        // arrived yet.
        refreshUi();
    }

    /**
     * 更新重量显示
     */
    private void updateWeightDisplay() {
        // Posted to the UI thread; the stored weight is converted into the chosen unit and then
        // formatted for that unit.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, "mCurrentWeight -> " + currentWeight + ",mCurrentWeightUnit -> " + currentWeightUnit);
                float weight = WeightUtil.convertToUnit(currentWeight, currentWeightUnit);
                String weightStr = WeightUtil.formatWeight(weight, currentWeightUnit);
                Log.i(tag, "s_mCurrentWeight -> " + weightStr + ",mCurrentWeightUnit -> " + currentWeightUnit);
                progressView.setTitle(weightStr);
                progressView.setTitleSuffix(currentWeightUnit);
                // The set value text uses the same unit, so it is refreshed too; this is how a
                // unit change updates both readouts.
                updateSetValueDisplay();
            }
        });
    }

    /**
     * let users to set value manually
     */
    private void showChargeInputDialog(int max) {
        // max is in the base unit, so it is converted here and the text watcher can compare typed
        // values directly in display units.
        final float maxWeight = WeightUtil.convertToUnit(max, currentWeightUnit);
        final String maxStr = WeightUtil.formatWeight(maxWeight, currentWeightUnit);
        // The field starts out holding the current target, formatted in the display unit.
        final float weight = WeightUtil.convertToUnit(curSetValue, currentWeightUnit);
        final String weightStr = WeightUtil.formatWeight(weight, currentWeightUnit);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.layout_custom_input, null);
        final TextInputLayout inputWrapper = dialogView.findViewById(R.id.inputWrapper);
        final EditText text = dialogView.findViewById(R.id.ace_input);
        // Decimal numeric keyboard, with at most 7 characters in total.
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        text.setHint(R.string.label_input_hint_charge);
        text.setText(weightStr);
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edits below change the Editable, which calls this watcher again with the new
                // text, so each edit is followed by a return.
                String value = s == null ? null : s.toString();
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                int len = value.length();
                // A leading point is completed to "0." and the nested call checks the result.
                if (value.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }
                // Without a decimal point a leading zero allows no more digits. Typing "5" after
                // "0" gives "05", and the last character is deleted again. "0." values go on to
                // the range and precision checks.
                if (value.startsWith("0") && !value.contains(".")) {
                    if (value.length() >= 2) {
                        s.delete(len - 1, len);
                    }
                    return;
                }
                //judge whether out of max weight
                if (Float.parseFloat(value) > maxWeight) {
                    // Going over the limit only shows an error under the field; typing is not
                    // blocked, and the positive button checks the range again.
                    String outofRange = StringUtil.getResString(context, R.string.label_outof_range);
                    inputWrapper.setErrorEnabled(true);
                    inputWrapper.setError(String.format(outofRange, maxStr, currentWeightUnit));
                } else {
                    inputWrapper.setErrorEnabled(false);
                    inputWrapper.setError(null);
                }
                // The fraction still contains the point, so a length above 4 means more than three
                // decimals: "1.2345" gives ".2345" (length 5) and the last digit is deleted,
                // leaving "1.234".
                if (value.contains(".")) {
                    String fraction = value.substring(value.indexOf("."));
                    if (TextUtils.isEmpty(fraction)) {
                        return;
                    }
                    if (fraction.length() > 4) {
                        s.delete(len - 1, len);
                        return;
                    }
                }
            }
        });

        String curWeightUnit = StringUtil.getResString(context, R.string.label_cur_weight_unit);
        TextView tvUnit = dialogView.findViewById(R.id.act_content);
        // Tells the user which unit the typed number is read in.
        tvUnit.setText(curWeightUnit + currentWeightUnit);
        String title = StringUtil.getResString(context, R.string.label_title_charge);
        DialogUtil.showCustomDialog(context, title, dialogView, new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The typed text is turned back into the base unit before the range check, so the
                // target is always stored in the base unit.
                String strValue = text.getText().toString();
                if (TextUtils.isEmpty(strValue)) {
                    ToastUtil.showToast(context, R.string.toast_input_empty);
                    return;
                }
                try {
                    float value = Float.parseFloat(strValue);
                    float current = WeightUtil.convertFromUnit(value, currentWeightUnit);
                    // Too large a value leaves curSetValue as it was and returns before dismiss.
                    if (current > max) {
                        ToastUtil.showToast(context, R.string.toast_input_out_of_range);
                        return;
                    }
                    curSetValue = current;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    AppLog.error(e, e.getLocalizedMessage());
                }
                updateSetValueDisplay();
                dialog.dismiss();
            }
        });
    }

    /**
     * 更新标识信息
     */
    private void updateKeySwitch() {
        Log.i(tag, "mIsKeyOpen -> " + keyOpen);
        // The selection is set only when it differs from keyOpen, so frames that repeat the same
        // state leave the button alone.
        if (fabSwitch.isSelected() != keyOpen) {
            fabSwitch.setSelected(keyOpen);
        }
        cbSwitch.setText(keyOpen ? R.string.label_key_on : R.string.label_key_off);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Bluetooth enable request uses code 1: if refused, the screen closes; if accepted, a
        // toast is shown; any other result goes to the superclass.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                ToastUtil.showToast(context, R.string.bluetooth_not_opened);
                finish();
                return;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                ToastUtil.showToast(context, R.string.bluetooth_opened);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载首选项值，包括单位，预设值
     */
    private void loadPreferences() {
        // These keys are also written by onClick, the unit when it is chosen and the set value
        // when a charge is confirmed.
        currentWeightUnit = PrefUtil.getString(context, "preference_last_weight_unit", "Kg");
        curSetValue = PrefUtil.getFloat(context, "preference_last_set_value", 0);
    }

    /**
     * update operation buttons and progress
     */
    private void updateOperationViews() {
        // The running operation decides which of the two buttons shows stop and how far the ring
        // is filled.
        switch (deviceStatus) {
            case 48:
                //设备正常称重
                ivCharge.setImageResource(R.mipmap.ic_charge);
                tvCharge.setText(R.string.label_charge);
                ivRecover.setImageResource(R.mipmap.ic_recover);
                tvRecover.setText(R.string.label_recover);
                progressView.setProgress(0f);
                break;
            // While recovering or charging, progress is the amount so far over the target, e.g.
            // 2500 / 5000 gives 0.5.
            case 52:
                //设备正回收
                ivCharge.setImageResource(R.mipmap.ic_charge);
                tvCharge.setText(R.string.label_charge);
                ivRecover.setImageResource(R.mipmap.ic_stop);
                tvRecover.setText(R.string.label_stop);
                Log.i(tag, "mAddOrDecWeight->" + addOrDecWeight + ",mCurSetValue->" + curSetValue);
                progressView.setProgress(addOrDecWeight / curSetValue);
                break;
            case 50:
                //设备正充值
                ivCharge.setImageResource(R.mipmap.ic_stop);
                tvCharge.setText(R.string.label_stop);
                ivRecover.setImageResource(R.mipmap.ic_recover);
                tvRecover.setText(R.string.label_recover);
                Log.i(tag, "mAddOrDecWeight->" + addOrDecWeight + ",mCurSetValue->" + curSetValue);
                progressView.setProgress(addOrDecWeight / curSetValue);
                break;
            // Connection codes 1 to 4 and unknown flags clear the ring.
            default:
                progressView.setProgress(0f);
        }
    }

    /**
     * 更新设定值显示
     */
    private void updateSetValueDisplay() {
        Log.i(tag, "mCurSetValue -> " + curSetValue + ",mCurrentWeightUnit -> " + currentWeightUnit);
        // The string resource is filled with the formatted value and the unit. The first place the
        // unit appears in the result is then styled, so the span covers the unit text.
        float value = WeightUtil.convertToUnit(curSetValue, currentWeightUnit);
        String formatSetValue = WeightUtil.formatWeight(value, currentWeightUnit);
        String[] args = {formatSetValue, currentWeightUnit};
        String resultStr = StringUtil.getResString(context, R.string.label_default_data_unit);
        String data = String.format(resultStr, args);
        int start = data.indexOf(currentWeightUnit);
        SpannableString spannableString = SpanUtil.buildSpannable(context, data, start, start + currentWeightUnit.length());
        setValueView.setText(spannableString);
    }

    /**
     * data display or analysis action
     *
     * @param data byte[]
     */
    private void onDataReceived(final byte[] data) {
        // Parsing and handling run together on the UI thread, so the buffer and the fields are
        // only touched from that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] result = parseBleData(data);
                handleBleData(result);
            }
        });
    }

    /**
     * 更新数据
     *
     * @param bytes byte[]
     */
    private void handleBleData(byte[] bytes) {
        // null means parseBleData has not yet collected a whole frame.
        if (bytes == null) {
            return;
        }
        Log.e(tag, "dealWithGeneratedBLEData ->" + HexUtil.toHex(bytes));
        BleFrame bleFrame = BleFrame.parse(bytes);
        if (bleFrame == null) {
            return;
        }
        int atType = bleFrame.getType();
        // Type 53 carries status fields, type 51 carries weights, and type 52 is only logged;
        // every parsed frame, of any type, ends in a full redraw.
        switch (atType) {
            case 53:
                Log.i(tag, "atType ->" + atType + " -> MARK");
                deviceType = bleFrame.getIndex();
                battery = bleFrame.getBattery();
                // The key is open when the byte read by getLeftTime equals 0x30. leftTime is the
                // getOptStatus byte minus 0x30, so a byte of 0x31 gives 1, which raises the alert,
                // and 0x3A gives 10, which re-arms it.
                keyOpen = bleFrame.getLeftTime() == 0x30;
                adStatus = bleFrame.getSwitchStatus();
                switchOptStatus = bleFrame.getMark();
                leftTime = bleFrame.getOptStatus();
                leftTime -= 0x30;
                break;
            case 51:
                Log.i(tag, "atType ->" + atType + " -> WEIG");
                // The header bytes are kept as the device id and are only logged here.
                deviceUuid = bleFrame.getHeader();
                Log.i(tag, "mDeviceUuid ->" + HexUtil.toHex(deviceUuid) + " -> " + ByteUtil.toDecimalString(deviceUuid));
                byte[] currentWeightArr = bleFrame.getWeight();
                Log.i(tag, "normalWeight ->" + HexUtil.toHex(currentWeightArr) + " -> " + ByteUtil.toDecimalString(currentWeightArr) + " -> " + ByteUtil.toFloat(currentWeightArr) + " g");
                currentWeight = ByteUtil.toFloat(currentWeightArr);
                // The frame flag replaces any connection code held in deviceStatus.
                deviceStatus = bleFrame.getFlag();
                deviceType = bleFrame.getIndex();
                // Only type-two devices send a running add or remove amount; for other types the
                // last value stays.
                if (DeviceTypeHelper.isTypeTwo(deviceType)) {
                    byte[] addOrDecWeightArr = bleFrame.getAddOrDecWeight();
                    Log.i(tag, "addOrDecWeight->" + HexUtil.toHex(addOrDecWeightArr) + " -> " + ByteUtil.toDecimalString(addOrDecWeightArr) + " -> " + ByteUtil.toFloat(addOrDecWeightArr) + " g");
                    addOrDecWeight = ByteUtil.toFloat(addOrDecWeightArr);
                }
                // The preset weight the device reports is logged only; curSetValue is not changed
                // by it.
                byte[] setWeightArr = bleFrame.getPresetWeight();
                Log.i(tag, "mSetWeight->" + HexUtil.toHex(setWeightArr) + " -> " + ByteUtil.toDecimalString(setWeightArr) + " -> " + ByteUtil.toFloat(setWeightArr) + " g");
                break;
            case 52:
                Log.i(tag, "atType ->" + atType + " -> PRES");
                break;
        }
        refreshUi();
    }

    /**
     * update battery
     */
    private void updateBatteryDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw battery value becomes a small level number, which also picks the icon
                // drawable by name.
                int grade = LevelBucket.toLevel(battery);
                tvBattery.setText(String.format("%s", grade));
                ivBattery.setImageResource(StringUtil.getDrawableId(context, "ic_battery_0" + grade));
                Log.i(tag, "battery ->" + battery + ",battery_grade -> " + grade);
                // At level 1 the alert appears once. Either button sets Enabled again but clears
                // Armed, so level 1 stays quiet until the level rises above 1 and sets Armed; a
                // later drop to 1 alerts again.
                if (grade == 1 && batteryAlertArmed) {
                    if (batteryAlertEnabled) {
                        batteryAlertEnabled = false;
                        String lowBattery = StringUtil.getResString(context, R.string.label_low_battery);
                        DialogUtil.showAlert(context, lowBattery, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                batteryAlertEnabled = true;
                                batteryAlertArmed = false;
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                batteryAlertEnabled = true;
                                batteryAlertArmed = false;
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (grade > 1) {
                    batteryAlertArmed = true;
                }
            }
        });
    }

    /**
     * update signal
     */
    private void updateSignalDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw RSSI becomes a level number, which picks the signal icon by name in the
                // same way as the battery icon.
                int bucket = RssiBucket.toRssiLevel(rssi);
                tvRssi.setText(bucket + "");
                ivSignal.setImageResource(StringUtil.getDrawableId(context, "ic_signal_0" + bucket));
                Log.i(tag, "rssi -> " + rssi + ",rssi_grade -> " + bucket);
            }
        });
    }

    /**
     * 更新剩余时间提示
     */
    private void updateLeftTimeTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(tag, "left time：" + leftTime);
                // Same one-shot pattern as the battery alert, but it re-arms only when leftTime is
                // exactly 10; values 2 to 9 leave it disarmed.
                if (leftTime == 1 && leftTimeAlertArmed) {
                    if (leftTimeAlertEnabled) {
                        leftTimeAlertEnabled = false;
                        String resString = StringUtil.getResString(context, R.string.label_left_time);
                        DialogUtil.showConfirmDialog(context, getString(R.string.label_tips), String.format(resString, leftTime), -1, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                leftTimeAlertEnabled = true;
                                leftTimeAlertArmed = false;
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (leftTime == 10) {
                    leftTimeAlertArmed = true;
                }
            }
        });
    }

    /**
     * 接收蓝牙连接状态及数据广播
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        // Every connection broadcast sets a status code from 1 to 4 and redraws; data and RSSI
        // broadcasts feed the parser and the signal display.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(tag, "action -> " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                connected = true;
                // Codes 1 to 4 are the connection states that buildStatusText turns into text;
                // they stay until the next weight frame replaces them.
                deviceStatus = 1;
                refreshUi();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect closes the screen without setting a result, so the caller receives
                // no target.
                connected = false;
                deviceStatus = 2;
                refreshUi();
                ToastUtil.showToast(DeviceChargeActivity.this.context, R.string.label_status_disconnected);
                finish();

            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                // Connecting and disconnecting also clear connected, so onClick rejects clicks
                // during those phases.
                connected = false;
                deviceStatus = 3;
                refreshUi();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTING".equals(action)) {
                connected = false;
                deviceStatus = 4;
                refreshUi();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                dataReceived = true;
                byte[] receiveData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                // An array's toString prints its type and identity hash, not its bytes, so this
                // log does not show the content.
                Log.e(tag, "receiveData ->" + receiveData.toString());
                onDataReceived(receiveData);
            } else if ("com.example.bluetooth.le.ACTION_RSSI_DATA_AVAILABLE".equals(action)) {
                // RSSI defaults to 0 when the extra is missing.
                rssi = intent.getIntExtra("com.example.bluetooth.le.EXTRA_RSSI", 0);
                updateSignalDisplay();
            }
        }
    };

    /**
     * Lists the seven actions that gattReceiver checks for; an action left out here would never
     * reach the receiver.
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_RSSI_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        Log.i(tag, "onClick called!");
        // This check comes first, so while disconnected even the back arrow is refused.
        if (!connected) {
            ToastUtil.showToast(context, R.string.label_status_disconnected);
            return;
        }
        final boolean isT2 = DeviceTypeHelper.isTypeTwo(deviceType);
        boolean isT4 = DeviceTypeHelper.isTypeFour(deviceType);
        // The limit is in the base unit: 149995 for type-four devices and 99995 for others.
        int max = isT4 ? 150000 - 5 : 100000 - 5;
        switch (v.getId()) {
            // Typing a target is possible only for type-two devices; for others the click does
            // nothing.
            case R.id.ace_setValue:
                if (!isT2) {
                    break;
                }
                showChargeInputDialog(max);
                break;
            case R.id.iv_charge:
                float charge = curSetValue;
                // The target must be strictly between 40 and max: 40 is refused, 41 accepted, and
                // 99995 refused on a device that is not type four.
                if ((charge <= 40) || (charge >= max)) {
                    ToastUtil.showToast(context, R.string.toast_please_correct_charge_data);
                    return;
                }
                // A valid target is saved for next time and returned with its unit as RESULT_OK,
                // which ends the screen.
                PrefUtil.putFloat(context, "preference_last_set_value", charge);
                Intent data = new Intent();
                data.putExtra("setValue", curSetValue);
                data.putExtra("setUnit", currentWeightUnit);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.iv_left_menu:
                finish();
                break;
            case R.id.iv_add:
                if (!isT2) {
                    break;
                }
                // Changing the target in steps is allowed only while deviceStatus is 0x30, the
                // value buildStatusText shows as normal weighing.
                if (deviceStatus != 0x30) {
                    Log.i(tag, "not MK_DOING_NORMAL_WEIGHTING");
                    return;
                }
                // Steps are 500 base units, and a step that reaches max is undone: with max 99995,
                // 99500 becomes 100000 and goes back to 99500.
                curSetValue += 500;
                if (curSetValue >= max) {
                    curSetValue -= 500;
                    return;
                }
                updateSetValueDisplay();
                break;
            case R.id.iv_sub:
                if (!isT2) {
                    break;
                }
                if (deviceStatus != 0x30) {
                    Log.i(tag, "not MK_DOING_NORMAL_WEIGHTING");
                    return;
                }
                // Subtracting stops at zero: 300 becomes -200 and is then set to 0.
                curSetValue -= 500;
                if (curSetValue < 0) {
                    curSetValue = 0;
                }
                updateSetValueDisplay();
                break;
            case R.id.tv_set_unit:
                final String[] units = StringUtil.getStringArray(context, R.array.array_weight_unit);
                // Finds the position of the current unit in the unit array; -1 is passed on as the
                // preselection when the unit is not in the array.
                int index = -1;
                for (int i = 0; i < units.length; i++) {
                    String unit = units[i];
                    if (currentWeightUnit.equals(unit)) {
                        index = i;
                        break;
                    }
                }
                Log.i(tag, "selectedIndex:" + index + ",mCurrentWeightUnit:" + currentWeightUnit);
                DialogUtil.showSingleChoiceDialog(context, R.string.label_weight_unit_choose, R.array.array_weight_unit, R.string.label_choose, index,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The chosen text becomes the unit, both readouts are redrawn in
                                // it, and it is saved for the next launch.
                                currentWeightUnit = text.toString();
                                updateWeightDisplay();
                                PrefUtil.putString(context, "preference_last_weight_unit", text.toString());
                                return true;
                            }
                        });
                break;
        }
    }

    /**
     * 刷新UI数据，包括电池，信号，时间等
     */
    private void refreshUi() {
        // Redraws every indicator from the current fields. updateKeySwitch and
        // updateOperationViews change views directly, not through a posted runnable, so callers
        // must already be on the UI thread.
        updateWeightDisplay();
        updateBatteryDisplay();
        updateSignalDisplay();
        setStatusText(buildStatusText());
        updateKeySwitch();
        updateLeftTimeTip();
        Log.i(tag, "mADStatus -> " + adStatus + (adStatus == 0x30 ? 0x30 : 0x31));
        Log.i(tag, "mSwitchOptStatus -> " + switchOptStatus);
        updateOperationViews();
    }

    /**
     * create status str
     */
    private String buildStatusText() {
        // Maps connection codes 1 to 4 and the device flags 48, 49, 50 and 52 to status strings;
        // any other value reads as disconnected.
        Log.i(tag, "mDeviceStatus:" + deviceStatus);
        int resId;
        switch (deviceStatus) {
            case 1:
                //已连接
                resId = R.string.label_status_connected;
                break;
            case 2:
                //已断开
                resId = R.string.label_status_disconnected;
                break;
            case 3:
                //连接中
                resId = R.string.label_status_connecting;
                break;
            case 4:
                //断开中
                resId = R.string.label_status_disconnecting;
                break;
            case 48:
                //称重中
                resId = R.string.label_status_normal_weighting;
                break;
            case 52:
                //回收中
                resId = R.string.label_status_recovering;
                break;
            case 50:
                //充值中
                resId = R.string.label_status_charging;
                break;
            case 49:
                //满载中
                resId = R.string.label_status_full_loading;
                break;
            default:
                //已断开
                resId = R.string.label_status_disconnected;
        }
        String realText = StringUtil.getResString(context, resId);
        // For a type-two device that is charging (0x32) or recovering (0x34), the status string is
        // used as a format and filled with the amount plus unit, e.g. "1.5Kg".
        if (DeviceTypeHelper.isTypeTwo(deviceType)) {
            boolean isChargeStatus = (deviceStatus == 0x32) || (deviceStatus == 0x34);
            if (isChargeStatus) {
                float weight = WeightUtil.convertToUnit(addOrDecWeight, currentWeightUnit);
                String addOrDecWeightStr = WeightUtil.formatWeight(weight, currentWeightUnit);
                Log.i(tag, "s_mAddOrDecWeight -> " + addOrDecWeightStr + ",mCurrentWeightUnit -> " + currentWeightUnit);
                realText = String.format(realText, addOrDecWeightStr + currentWeightUnit);
            }
        }

        return realText;
    }

    /**
     * 设置显示的连接状态
     *
     * @param status String
     */
    private void setStatusText(final String status) {
        // Posted so that the status text can also be set from outside the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(status);
            }
        });
    }


    /**
     * 对传入的设备数据进行处理
     */

    public byte[] parseBleData(byte[] bytes) {
        // deal with data
        if (bytes == null) return null;
        // An empty notification leaves the buffer as it was and yields no frame.
        if (bytes.length == 0) return null;

        // Stays null unless a long enough frame is found; the caller treats null as nothing to
        // handle yet.
        byte[] resultArray = null;

        // put data to buffer
        for (int i = 0; i < bytes.length; i++) {
            // New bytes are appended after any leftover ones, so a frame split across
            // notifications is joined here.
            receiveBuffer.add(bytes[i]);
        }

        // check buffer's size
        if (receiveBuffer.size() == 0) return null;

        // A frame runs from the first byte of value 85 to the last byte of value -86 in the
        // buffer.
        int startIndex = receiveBuffer.indexOf((byte) 85);
        int endIndex = receiveBuffer.lastIndexOf((byte) -86);
        int rangeIndex = endIndex - startIndex;

        //we need data long enough to deal with
        if ((rangeIndex > 16) && (startIndex != -1) && (endIndex != -1) && (startIndex < endIndex)) {
            // The frame includes both marker bytes: start 2 and end 20 give 19 bytes. It is copied
            // only when the gap is more than 16; otherwise the bytes wait for more data. After the
            // copy, the bytes in front of the end marker are cleared from the buffer.
            resultArray = new byte[rangeIndex + 1];
            for (int i = 0; i < resultArray.length; i++) {
                resultArray[i] = receiveBuffer.get(i + startIndex);
            }

            // clear array
            receiveBuffer.subList(0, endIndex).clear();
        }

        Log.e(tag, "generateBLEData result->" + HexUtil.toHex(resultArray));

        // Leftover bytes are copied out only for this log; the buffer itself is kept for the next
        // call.
        if (receiveBuffer.size() > 0) {
            byte[] tempArray = new byte[receiveBuffer.size()];
            for (int j = 0; j < receiveBuffer.size(); j++) {
                tempArray[j] = receiveBuffer.get(j);
            }
            Log.e(tag, "generateBLEData tempArray->" + HexUtil.toHex(tempArray));
        }
        return resultArray;
    }
}
