/*
 * Shows the live state of a BLE weighing device and lets the user choose a preset weight and a
 * unit before starting a charge or recover run. Broadcasts from the Bluetooth service reach
 * mGattUpdateReceiver. Connection actions set mDeviceStatus and RSSI updates redraw the signal
 * icon. Data notifications are buffered and cut into frames by parseBleData, decoded into the
 * shared fields by handleParsedData, and then redrawn by refreshUi. The preset stays in the
 * device's base unit (logged as g) and is converted to the chosen unit only for display and input;
 * both the preset and the unit persist in preferences. The receiver is registered in onResume and
 * unregistered in onPause, and a charge or recover click returns the preset and unit as the
 * activity result.
 */
package com.priteren.rb.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import lib.common.base.utils.StringUtil;
import app.ble.protocol.BleFrame;
import app.ble.protocol.DeviceTypeHelper;
import app.ble.protocol.LevelBucket;
import app.ble.protocol.RssiBucket;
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
 * 设备-回收
 */
public class DeviceRecoverActivity extends BaseActivity 
 implements View.OnClickListener{
    private static final String TAG = "DeviceRecoverActivity";

    @ViewId(R.id.toolbar)
    private Toolbar mToolbar;//工具条
    @ViewId(R.id.iv_left_menu)
    private ImageView mIvLeftMenu;//左侧返回Icon
    @ViewId(R.id.tv_title)
    private TextView mTvTitle;//标题

    @ViewId(R.id.cpv)
    private CircleProgressView mCpv;//进度条
    @ViewId(R.id.ace_setValue)
    private AppCompatTextView mAceSetValue;//设定值
    @ViewId(R.id.iv_signal)
    private AppCompatImageView mIvSignal;//信号强度Icon
    @ViewId(R.id.tv_rssi)
    private TextView mTvRssi;//信号强度
    @ViewId(R.id.iv_battery)
    private AppCompatImageView mIvBattery;//电池电量Icon
    @ViewId(R.id.tv_battery)
    private TextView mTvBattery;//电池电量
    @ViewId(R.id.tv_status)
    private TextView mTvStatus;//当前的状态
    @ViewId(R.id.iv_charge)
    private ImageView mIvCharge;//充进Icon
    @ViewId(R.id.tv_charge)
    private TextView mTvCharge;//充进
    @ViewId(R.id.iv_clear)
    private ImageView mIvClear;//清空Icon
    @ViewId(R.id.iv_recover)
    private ImageView mIvRecover;//回收Icon
    @ViewId(R.id.tv_recover)
    private TextView mTvRecover;//回收
    @ViewId(R.id.iv_add)
    private ImageView mIvAdd;//添加Icon
    @ViewId(R.id.iv_sub)
    private ImageView mIvSub;//减少Icon
    @ViewId(R.id.cb_switch)
    private CircleButton mCbSwitch;//锁开关按钮
    @ViewId(R.id.fab_switch)
    private FloatingActionButton mFabSwitch;//锁开关按钮
    @ViewId(R.id.ll_recover_content)
    private LinearLayout mLlRecoverContent;//回收布局内容
    @ViewId(R.id.ll_charge_content)
    private LinearLayout mLlChargeContent;//充进布局内容
    @ViewId(R.id.ll_clear)
    private LinearLayout mLlClear;//清空布局内容
    @ViewId(R.id.ll_unit)
    private LinearLayout mLlUnit;//单位切换
    @ViewId(R.id.tv_set_unit)
    private TextView mTvSetUnit;//设置单位



    /**
     * Preset target in the base unit. It is restored by loadPreferences, changed by the add/sub
     * buttons and the input dialog, and is the divisor of mAddOrDecWeight when the ring progress
     * is computed.
     */
    private float mSetValue;//设定值
    /**
     * Weight moved in the current run. Only type-two weighing frames set it; for other marks it
     * keeps its last value.
     */
    private float mAddOrDecWeight;//添加或减少重量
    private float mCurrentWeight;//当前重量
    /**
     * Display unit such as the default "Kg". Every WeightUtil conversion receives it, and
     * updateSetValueDisplay searches the label text for it, so it must be set by loadPreferences
     * before any redraw.
     */
    private String mCurrentWeightUnit;

    /**
     * Starts at 53 so the first battery redraw has a value before any mark frame arrives.
     */
    private int mBatteryPercent = 53;//电池百分比
    /**
     * Starts at 10, the value that arms the left-time alert in checkLeftTime.
     */
    private int mLeftTime = 10;//剩余时间
    private int mRssi;//信号强度
    /**
     * Used by the type checks in onClick and getStatusString until a frame supplies a real mark.
     */
    private int mDeviceMark = 0x30;//设备机型标记
    private int mADStatus;//AD开关状态
    /**
     * Holds 1 to 4 from connection broadcasts, or the flag of a weighing frame; getStatusString
     * and updateProgressAndButtons both switch on it.
     */
    private int mDeviceStatus;//当前设备状态
    private int mSwitchOptStatus;//开关转轴、吊机设置、锁的开合的状态

    private boolean mIsKeyOpen = false; // true-open,false-close
    /**
     * Starts true so clicks work before any connection broadcast; onClick refuses every button
     * while it is false.
     */
    private boolean mIsConnected = true; // 是否连接
    private byte[] mDeviceUuid; // 唯一标识
    /**********************************数据处理*****************************************************/
    List<Byte> mBleList = new ArrayList<>();
    /**
     * While the left-time dialog is open this is false, which blocks a second dialog.
     * mLeftTimeAlert separately mutes the alert after the user confirms it.
     */
    private boolean mIsShowLeftTime = true;//是否显示剩余时间
    private boolean mLeftTimeAlert = true;//剩余时间提醒
    /**
     * Same two-flag scheme for the low-battery dialog: the show flag blocks duplicates while a
     * dialog is open, and the alert flag mutes the warning until the level rises again.
     */
    private boolean mIsShowBattery = true;//是否显示低电量提示
    private boolean mBatteryAlert = true;//低电量提醒

    /**
     * Posts the update to the main thread, so callers on any thread may use it.
     */
    private void setStatusText(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvStatus.setText(text);
            }
        });
    }

    /**
     * Maps the Bluetooth service's broadcasts onto activity state. Each connection action sets
     * mIsConnected and a status code from 1 to 4, which getStatusString turns into text, then
     * redraws everything. A disconnect also shows a toast and closes the screen. Service discovery
     * is ignored, data bytes go to onDataAvailable, and an RSSI broadcast without the extra reads
     * as 0.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action -> " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mIsConnected = true;
                mDeviceStatus = 1; // 已连接
                refreshUi();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mIsConnected = false;
                mDeviceStatus = 2; // 已断开
                refreshUi();
                ToastUtil.showToast(DeviceRecoverActivity.this.context, R.string.label_status_disconnected);
                finish();
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                mIsConnected = false;
                mDeviceStatus = 3; // 连接中
                refreshUi();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTING".equals(action)) {
                mIsConnected = false;
                mDeviceStatus = 4; // 断开中
                refreshUi();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] value = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                onDataAvailable(value);
            } else if ("com.example.bluetooth.le.ACTION_RSSI_DATA_AVAILABLE".equals(action)) {
                mRssi = intent.getIntExtra("com.example.bluetooth.le.EXTRA_RSSI", 0);
                updateSignal();
            }
        }
    };

    /**
     * Frame assembly and decoding run together in one main-thread task, so on this path mBleList
     * and the decoded fields are touched only from the main thread.
     */
    private void onDataAvailable(final byte[] bytes) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] realData = parseBleData(bytes);
                handleParsedData(realData);
            }
        });
    }

    /**
     * Redraws every part of the screen from the fields. Several helpers post their work with
     * runOnUiThread, but updateKeyState and updateProgressAndButtons touch views directly, so
     * callers must be on the main thread.
     */
    private void refreshUi() {
        // 进度条&当前重量&单位
        updateWeightDisplay();
        //电池状态
        updateBattery();
        //信号强度
        updateSignal();
        //状态
        setStatusText(getStatusString());
        //锁状态
        updateKeyState();
        //剩余时间
        checkLeftTime();
        //AD开关状态
        Log.i(TAG, "mADStatus -> " + mADStatus + (mADStatus != 48 ? 49 : 48));
        //开关转轴、吊机设置、锁的开合的状态
        Log.i(TAG, "mSwitchOptStatus -> " + mSwitchOptStatus);
        //进度条及按钮显示
        updateProgressAndButtons();

    }

    /**
     * Converts the raw weight into the selected unit and shows it as the ring title with the unit
     * as suffix. It refreshes the set-value label in the same task because both depend on
     * mCurrentWeightUnit.
     */
    private void updateWeightDisplay() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "mCurrentWeight -> "+mCurrentWeight+",mCurrentWeightUnit -> "+mCurrentWeightUnit);
                String weightStr = WeightUtil.formatWeight(WeightUtil.convertToUnit(mCurrentWeight, mCurrentWeightUnit), mCurrentWeightUnit);
                Log.i(TAG, "s_mCurrentWeight -> "+weightStr+",mCurrentWeightUnit -> "+mCurrentWeightUnit);
                mCpv.setTitle(weightStr);
                mCpv.setTitleSuffix(mCurrentWeightUnit);
                //设定值显示
                updateSetValueDisplay();
            }
        });

    }

    /**
     * 根据设备状态更新进度条和按钮：
     * 正常称重（充进、回收）、
     * 充进（停止、回收）、
     * 回收（充进、停止）
     */
    private void updateProgressAndButtons() {
        // 48, 50 and 52 are flag values taken from weighing frames. Any other code, including the
        // connection codes 1 to 4, resets the ring to zero.
        switch (mDeviceStatus) {
            case 48: // 正常称重
                mIvCharge.setImageResource(R.mipmap.ic_charge);
                mTvCharge.setText(R.string.label_charge);
                mIvRecover.setImageResource(R.mipmap.ic_recover);
                mTvRecover.setText(R.string.label_recover);
                mCpv.setProgress(0);
                break;
            case 50: // 充进
                mIvCharge.setImageResource(R.mipmap.ic_stop);
                mTvCharge.setText(R.string.label_stop);
                mIvRecover.setImageResource(R.mipmap.ic_recover);
                mTvRecover.setText(R.string.label_recover);
                Log.i(TAG, "mAddOrDecWeight->" + mAddOrDecWeight + ",mCurSetValue->" + mSetValue);
                // Progress is the fraction of the preset moved so far; for example, 2500 moved of
                // a 10000 preset gives 0.25.
                mCpv.setProgress(mAddOrDecWeight / mSetValue);
                break;
            case 52: // 回收
                mIvCharge.setImageResource(R.mipmap.ic_charge);
                mTvCharge.setText(R.string.label_charge);
                mIvRecover.setImageResource(R.mipmap.ic_stop);
                mTvRecover.setText(R.string.label_stop);
                Log.i(TAG, "mAddOrDecWeight->" + mAddOrDecWeight + ",mCurSetValue->" + mSetValue);
                mCpv.setProgress(mAddOrDecWeight / mSetValue);
                break;
            default:
                mCpv.setProgress(0.0f);
                break;
        }

    }

    /**
     * Mirrors mIsKeyOpen, which comes from the mark frame, onto both lock controls: the FAB's
     * selected state and the circle button's on/off label.
     */
    private void updateKeyState() {
        Log.i(TAG, "mIsKeyOpen -> " + mIsKeyOpen);
        if (mFabSwitch.isSelected() != mIsKeyOpen) {
            mFabSwitch.setSelected(mIsKeyOpen);
        }
        mCbSwitch.setText(mIsKeyOpen ? R.string.label_key_on : R.string.label_key_off);
    }

    /**
     * Builds the preset label. The formatted value and the unit fill the label_default_data_unit
     * format, then the first place the unit text occurs in the result is styled by SpanUtil. It
     * runs directly rather than posting, so callers must be on the main thread.
     */
    private void updateSetValueDisplay() {
        Log.i(TAG, "mCurSetValue -> "+mSetValue+",mCurrentWeightUnit -> "+mCurrentWeightUnit);
        String weightStr = WeightUtil.formatWeight(WeightUtil.convertToUnit(mSetValue, mCurrentWeightUnit), mCurrentWeightUnit);
        String setValueUnit = StringUtil.getResString(context, R.string.label_default_data_unit);
        String temp = String.format(setValueUnit, weightStr, mCurrentWeightUnit);
        int index = temp.indexOf(mCurrentWeightUnit);
        SpannableString ss = SpanUtil.buildSpannable(context, temp, index, index + mCurrentWeightUnit.length());
        mAceSetValue.setText(ss);
    }



    /**
     * Picks the status label for mDeviceStatus. Code 2 and any unlisted value keep the
     * disconnected label.
     */
    private String getStatusString() {
        
        Log.i(TAG, "mDeviceStatus:" + mDeviceStatus);
        int stringResId = R.string.label_status_disconnected;
        switch (mDeviceStatus) {
            case 48:
                stringResId = R.string.label_status_normal_weighting;
                break;
            case 49:
                stringResId = R.string.label_status_full_loading;
                break;
            case 50:
                stringResId = R.string.label_status_charging;
                break;
            case 52:
                stringResId = R.string.label_status_recovering;
                break;
            case 4:
                stringResId = R.string.label_status_disconnecting;
                break;
            case 3:
                stringResId = R.string.label_status_connecting;
                break;
            case 1:
                stringResId = R.string.label_status_connected;
                break;
        }
        String statusString = StringUtil.getResString(context, stringResId);
        // For type-two devices that are charging or recovering, the label is a format string that
        // receives the moved weight plus unit; a formatted "1.5" with unit "Kg" fills it as
        // "1.5Kg".
        if (DeviceTypeHelper.isTypeTwo(mDeviceMark)) {
            if (mDeviceStatus == 50 || mDeviceStatus == 52) {
                String addOrDecWeightStr = WeightUtil.formatWeight(WeightUtil.convertToUnit(mAddOrDecWeight, mCurrentWeightUnit), mCurrentWeightUnit);
                Log.i(TAG, "s_mAddOrDecWeight -> " + addOrDecWeightStr + ",mCurrentWeightUnit -> "+mCurrentWeightUnit);
                statusString = String.format(statusString, addOrDecWeightStr + mCurrentWeightUnit);
            }
        }
        return statusString;
    }

    /**
     * Buckets mBatteryPercent with LevelBucket, shows the level number, and picks the drawable
     * named after it; for example, level 3 gives "ic_battery_03".
     */
    private void updateBattery() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int grade = LevelBucket.toLevel(mBatteryPercent);
                mTvBattery.setText(String.format("%s", grade));
                mIvBattery.setImageResource(StringUtil.getDrawableId(context, "ic_battery_0" + grade));
                Log.i(TAG, "battery ->" + mBatteryPercent + ",battery_grade -> " + grade);
                //电量过低，提示
                if (grade == 1 && mBatteryAlert) {
                    // At level 1 the warning shows once. Either button clears mBatteryAlert, which
                    // keeps it quiet until a level above 1 re-arms it in the else branch.
                    if (mIsShowBattery) {
                        mIsShowBattery = false;
                        String lowBattery = StringUtil.getResString(context, R.string.label_low_battery); 
                        DialogUtil.showAlert(context, lowBattery, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                mIsShowBattery = true;
                                mBatteryAlert = false;
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                mIsShowBattery = true;
                                mBatteryAlert = false;
                                dialog.dismiss();
                            }
                        });

                    }
                } else if(grade > 1) {
                    mBatteryAlert = true;
                }
            }
        });
    }


    /**
     * Warns when mLeftTime reaches 1, using the same two-flag scheme as the battery alert;
     * confirming the dialog silences further warnings.
     */
    private void checkLeftTime() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "left time："+mLeftTime);
                if (mLeftTime == 1 && mLeftTimeAlert) {
                    if (mIsShowLeftTime) {
                        mIsShowLeftTime = false;
                        String leftTimeText = String.format(StringUtil.getResString(context, R.string.label_left_time) , mLeftTime);
                        DialogUtil.showConfirmDialog(context, getString(R.string.label_tips), leftTimeText, -1, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                mIsShowLeftTime = true;
                                mLeftTimeAlert = false;
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (mLeftTime == 10) {
                    mLeftTimeAlert = true;//只有当等于10时，才可再次提醒
                }
            }
        });


    }

    /**
     * Appends each notification to mBleList. It returns a frame once the buffer holds a 0x55
     * followed by a 0xAA more than 16 positions later; otherwise it returns null and keeps the
     * bytes for the next call. The frame runs from the first 0x55 to the last 0xAA inclusive: a
     * 0x55 at index 2 and a 0xAA at index 19 give length 17 and an 18-byte frame.
     */
    public byte[] parseBleData(byte[] bytes) {

        byte[] objectData = null;
        // Null or empty input returns before the buffer is touched.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        for (byte data : bytes) {
            mBleList.add(data);
        }

        if (mBleList.size() == 0) {
            return null;
        }

        // The casts make the arguments box to Byte, so List.indexOf matches by value; 0xAA becomes
        // byte -86.
        int startIndex = mBleList.indexOf((byte) 0x55);
        int endIndex = mBleList.lastIndexOf((byte) 0xAA);
        int length = endIndex - startIndex;
        //生成最小也是18byte
        if (length > 16 && startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
            objectData = new byte[length + 1];
            for (int i = 0; i < objectData.length; i++) {
                objectData[i] = mBleList.get(i + startIndex);
            }

            // Removes indices 0 through endIndex-1, so the closing 0xAA stays at the head of the
            // buffer together with any bytes after it.
            mBleList.subList(0, endIndex).clear();
        }


        Log.e(TAG, "generateBLEData result->" + HexUtil.toHex(objectData));

        // Copies the leftover buffer only to log it; the buffer is left as it is.
        if (mBleList.size() > 0) {
            byte[] tmp = new byte[mBleList.size()];
            for (int i = 0; i < mBleList.size(); i++) {
                tmp[i] = mBleList.get(i);
            }
            Log.e(TAG, "generateBLEData tempArray->" + HexUtil.toHex(tmp));
        }

        return objectData;
    }

    /**
     * 处理解析之后的数据
     *
     * @param receivedBytes
     */
    private void handleParsedData(byte[] receivedBytes) {
        // Null means parseBleData has no complete frame yet, so nothing is redrawn.
        if (receivedBytes == null) {
            return;
        }
        Log.i(TAG, HexUtil.toHex(receivedBytes));
        // 解析参数
        BleFrame frame = BleFrame.parse(receivedBytes);
        
        // A frame that BleFrame.parse rejects is dropped without a redraw.
        if (frame == null){
             return;
        }
        // The type chooses which fields are read. Type 51 updates weight, status, mark and moved
        // weight. Type 53 updates mark, battery, lock, AD state, switch state and left time. Type
        // 52 and unknown types change nothing, but they still reach refreshUi.
        int atType = frame.getType();
        switch (atType){
            case 51: // 称重
                Log.i(TAG, "atType ->" + atType + " -> WEIG");
                // 唯一标识
                mDeviceUuid = frame.getHeader();
                Log.i(TAG, "mDeviceUuid ->" + HexUtil.toHex(mDeviceUuid) + " -> " + ByteUtil.toDecimalString(mDeviceUuid));

                // 当前的称重值
                byte[] normalWeightBytes = frame.getWeight();
                Log.i(TAG, "normalWeight ->" + HexUtil.toHex(normalWeightBytes) + " -> " + ByteUtil.toDecimalString(normalWeightBytes) + " -> " + ByteUtil.toFloat(normalWeightBytes) + " g");
                // Weight stays in the base unit and is converted only for display.
                mCurrentWeight = ByteUtil.toFloat(normalWeightBytes);

                //设备状态
                mDeviceStatus = frame.getFlag();


                // 回收器类型
                mDeviceMark = frame.getIndex();

                // 实时添加或减少的重量值
                if (DeviceTypeHelper.isTypeTwo(mDeviceMark)) {
                    byte[] addOrDecWeightBytes = frame.getAddOrDecWeight();
                    Log.i(TAG, "addOrDecWeight->" + HexUtil.toHex(addOrDecWeightBytes) + " -> " + ByteUtil.toDecimalString(addOrDecWeightBytes) + " -> " + ByteUtil.toFloat(addOrDecWeightBytes) + " g");
                    mAddOrDecWeight = ByteUtil.toFloat(addOrDecWeightBytes);
                }

                // 预设重量
                byte[] setWeightBytes = frame.getPresetWeight();
                // The device's preset weight is only logged; mSetValue keeps the value from
                // preferences or user input.
                Log.i(TAG, "mSetWeight->" + HexUtil.toHex(setWeightBytes) + " -> " + ByteUtil.toDecimalString(setWeightBytes) + " -> " + ByteUtil.toFloat(setWeightBytes) + " g");
                break;
            case 52: // 压力值
                Log.i(TAG, "atType ->" + atType + " -> PRES");
                break;
            case 53: // 设备机型标记
                Log.i(TAG, "atType ->" + atType + " -> MARK");
                // 回收器类型
                mDeviceMark = frame.getIndex();

                //当前电量电量
                mBatteryPercent = frame.getBattery();

                //锁状态
                mIsKeyOpen = frame.getLeftTime() == 0x30;

                // AD开关状态
                mADStatus = frame.getSwitchStatus();

                //开关转轴、吊机设置、锁的开合的状态
                mSwitchOptStatus = frame.getMark();

                // 剩余时间
                mLeftTime = frame.getOptStatus();
                // Subtracting 0x30 maps a raw 0x31 to 1, the value checkLeftTime alerts on, and
                // 0x3A to 10, the value that re-arms it.
                mLeftTime = mLeftTime - 0x30;
                break;
            default:
                break;
        }

        // Every parsed frame, even one of an ignored type, redraws the whole screen.
        refreshUi();
    }

    /**
     * Lets the user type a preset in the display unit. max is maxNum converted into that unit and
     * drives the live range error; the confirm handler converts the entry back and checks it
     * against maxNum in base units. The field starts with the current preset and accepts at most 7
     * characters of decimal input.
     */
    private void showChargeInputDialog(final int maxNum) {

        final float max = WeightUtil.convertToUnit(maxNum, mCurrentWeightUnit);
        final String maxStr = WeightUtil.formatWeight(max, mCurrentWeightUnit);
        final String value = WeightUtil.formatWeight(WeightUtil.convertToUnit(mSetValue, mCurrentWeightUnit), mCurrentWeightUnit);
        @SuppressLint("InflateParams") View inputField = LayoutInflater.from(context).inflate(R.layout.layout_custom_input, null);
        final TextInputLayout inputWrapper = inputField.findViewById(R.id.inputWrapper);
        final EditText inputEditText = inputField.findViewById(R.id.ace_input);
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        inputEditText.setHint(R.string.label_input_hint_charge);
        inputEditText.setText(value);
        // Edits made through editable call afterTextChanged again, so each inserted or deleted
        // character is checked once more.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable == null ? null : editable.toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                int len = content.length();
                // A leading "." becomes "0.". A leading "0" followed by another digit with no dot
                // drops the last typed character, so "05" goes back to "0". Other text, "0.5"
                // included, gets the range and precision checks.
                if (content.startsWith(".")) {
                    // After the insert the text re-enters as "0." plus digits; because it contains
                    // a dot it takes the range branch.
                    editable.insert(0, "0");
                } else if (content.startsWith("0") && !content.contains(".")) {
                    if (content.length() >= 2) {
                        editable.delete(len - 1, len);
                        return;
                    }
                } else {
                    // The error only marks the field; the text stays, and the confirm handler
                    // rejects an out-of-range value.
                    if (Float.parseFloat(content) > max) {
                        String outOfRange = StringUtil.getResString(context, R.string.label_outof_range);
                        inputWrapper.setErrorEnabled(true);
                        inputWrapper.setError(String.format(outOfRange, maxStr, mCurrentWeightUnit));
                    } else {
                        inputWrapper.setErrorEnabled(false);
                        inputWrapper.setError(null);
                    }
                    //限制输入精度
                    if (content.contains(".")) {
                        // last includes the dot, so more than 4 characters means more than three
                        // decimals; "1.2345" gives ".2345", and its last digit is deleted.
                        String last = content.substring(content.indexOf("."));
                        if (!TextUtils.isEmpty(last) && last.length() > 4) {
                            editable.delete(len - 1, len);
                            return;
                        }
                    }
                }
            }

        });

        // Tells the user which unit the typed number is in.
        String unit = StringUtil.getResString(context, R.string.label_cur_weight_unit);
        TextView contentTextView = inputField.findViewById(R.id.act_content);
        contentTextView.setText(unit + mCurrentWeightUnit);
        DialogUtil.showCustomDialog(context, StringUtil.getResString(context, R.string.label_title_charge), inputField, new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                String valueString = inputEditText.getText().toString();
                // Empty input shows a toast and returns before dismiss is called.
                if (TextUtils.isEmpty(valueString)) {
                    ToastUtil.showToast(context, R.string.toast_input_empty);
                    return;
                }
                try {
                    float fvalue = Float.parseFloat(valueString);
                    // Converts back to the base unit before the maxNum check and storage, so
                    // mSetValue stays in base units.
                    fvalue = WeightUtil.convertFromUnit(fvalue, mCurrentWeightUnit);
                    if (fvalue > maxNum) {
                        ToastUtil.showToast(context, R.string.toast_input_out_of_range);
                        return;
                    }
                    mSetValue = fvalue;
                    // Saved at once so the next loadPreferences restores it.
                    PrefUtil.putFloat(context, "preference_last_set_value", mSetValue);
                } catch (NumberFormatException e) {
                    // Text that fails to parse is only logged; the old preset remains and the
                    // dialog still closes.
                    e.printStackTrace();
                    AppLog.error(e, e.getLocalizedMessage());
                }
                updateSetValueDisplay();
                dialog.dismiss();
            }
        });
    }

    /**
     * 更新信号强度
     */

    private void updateSignal() {
        // Maps mRssi to a level with RssiBucket and picks the drawable by name; level 2 gives
        // "ic_signal_02".
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int rssi_grade = RssiBucket.toRssiLevel(mRssi);
                mTvRssi.setText(rssi_grade + "");
                mIvSignal.setImageResource(StringUtil.getDrawableId(context, "ic_signal_0" + rssi_grade));
                Log.i(TAG, "rssi -> " + mRssi + ",rssi_grade -> " + rssi_grade);
            }
        });
    }
    /**
     * Restores the unit and preset from earlier sessions, defaulting to "Kg" and 0. It must run
     * before anything formats with mCurrentWeightUnit.
     */
    private void loadPreferences() {
        mCurrentWeightUnit = PrefUtil.getString(context, "preference_last_weight_unit", "Kg");
        mSetValue = PrefUtil.getFloat(context, "preference_last_set_value", 0.0f);
    }

    /**
     * Lists the actions mGattUpdateReceiver compares against; a new action has to be added in both
     * places to be handled.
     */
    private static IntentFilter createGattIntentFilter() {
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



    /**
     * Points the buttons at onClick and draws the first full screen. onResume calls it each time
     * once an adapter is found.
     */
    private void initClickListeners() {
        Log.i(TAG, "resetAll called!");
        mAceSetValue.setOnClickListener(this);
        mTvSetUnit.setOnClickListener(this);
        mIvCharge.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mIvRecover.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mIvSub.setOnClickListener(this);
        mCbSwitch.setOnClickListener(this);
        mFabSwitch.setOnClickListener(this);

        refreshUi();

    }



    /*************************************Activity生命周期回调********************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_old);
        // Injection fills the @ViewId fields and must come before any of them is used.
        ViewInjector.of(this).inject();
        setupToolbarRes(mToolbar,R.string.label_recover,false,mTvTitle,false,R.color.primary_theme_color);
        //默认布局
        mLlRecoverContent.setVisibility(View.VISIBLE);
        // Only the recover layout is shown on this screen; the charge, clear and unit rows are
        // hidden.
        mLlChargeContent.setVisibility(View.GONE);
        mLlClear.setVisibility(View.GONE);
        mLlUnit.setVisibility(View.GONE);

        mIvLeftMenu.setVisibility(View.VISIBLE);
        mIvLeftMenu.setImageResource(R.drawable.selector_leftback_white);
        mIvLeftMenu.setOnClickListener(this);

        // Runs before onResume, where initClickListeners first redraws using the loaded unit.
        loadPreferences();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: the screen-on flag and the receiver exist only while the activity
        // is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerReceiver(mGattUpdateReceiver, createGattIntentFilter());
        // Below API 18, or without an adapter, the method returns early. Click listeners are then
        // never set, and only the back icon set in onCreate responds.
        BluetoothAdapter bluetoothAdapter = null;
        // Use this check to determine whether BLE is supported on the device. Then you can
        // selectively disable BLE-related features.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            AppLog.warn("bluetooth_not_supported");
            ToastUtil.showToast(context,R.string.error_bluetooth_not_supported);
            return;
        }

        // Request code 1 links this prompt to onActivityResult, where declining closes the
        // activity. Listeners are set here whatever the answer turns out to be.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        initClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the enable-Bluetooth prompt, and its results are consumed here; other codes go
        // to the superclass.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    ToastUtil.showToast(context,R.string.bluetooth_not_opened);
                    finish();
                    return;
                default:
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ToastUtil.showToast(context,R.string.bluetooth_opened);
                    return;
                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick called!");
        // Every click, including the back icon, is refused while disconnected.
        if(!mIsConnected){
            ToastUtil.showToast(context,R.string.label_status_disconnected);
            return;
        }
        //判断是否是支持预设？
        boolean isSetValue = DeviceTypeHelper.isTypeTwo(mDeviceMark);
        // 根据机型确定最大设定值
        boolean is120 = !DeviceTypeHelper.isTypeFour(mDeviceMark);

        // Upper bound in base units: 99995, unless the mark is type four, which allows 149995.
        int maxNum = is120 ? 99995 : 149995;
        switch (view.getId()){
            case R.id.iv_clear://清空
                break;
            case R.id.ace_setValue:// 输入设定值
                if (!isSetValue) {
                    return;
                }
                showChargeInputDialog(maxNum);
                break;
            case R.id.iv_add: // 正常称重时，预设重量+500g
                if (!isSetValue) {
                    return;
                }
                if (mDeviceStatus != 48) {
                    Log.i(TAG, "not MK_DOING_NORMAL_WEIGHTING");
                    return;
                }
                // Example: 99500 plus 500 is 100000, which is not below 99995, so the value
                // reverts to 99500 and the label is not redrawn.
                mSetValue = mSetValue + 500;
                if (mSetValue >= maxNum) {
                    mSetValue = mSetValue - 500;
                    return;
                }
                updateSetValueDisplay();
                break;
            case R.id.iv_sub:// 正常称重时，预设重量-500g
                if (!isSetValue) {
                    return;
                }
                if (mDeviceStatus != 48) {
                    Log.i(TAG, "not MK_DOING_NORMAL_WEIGHTING");
                    return;
                }
                mSetValue = mSetValue - 500;
                // Subtracting from a preset below 500 clamps it at 0.
                if (mSetValue < 0) {
                    mSetValue = 0;
                }
                updateSetValueDisplay();
                break;
            case R.id.iv_charge://充进
            case R.id.iv_recover://回收
                // Charge and recover share one path. The preset must lie strictly between 40 and
                // maxNum; it is then saved and returned with the unit as the result for the caller
                // to act on.
                if (mSetValue <= 40 || mSetValue >= maxNum) {
                    ToastUtil.showToast(context,R.string.toast_please_correct_charge_data);
                    return;
                }
                PrefUtil.putFloat(context, "preference_last_set_value", mSetValue);
                Intent data = new Intent();
                data.putExtra("setValue",mSetValue);
                data.putExtra("setUnit",mCurrentWeightUnit);
                setResult(RESULT_OK,data);
                 finish();
                break;
            case R.id.tv_set_unit: // 单位选择
                final String[] units = StringUtil.getStringArray(context, R.array.array_weight_unit);
                // index stays -1 when the saved unit matches no array entry, and that -1 is passed
                // on as the preselected index.
                int index = -1;
                for (int i = 0; i < units.length; i++) {
                    String item = units[i];
                    if (mCurrentWeightUnit.equals(item)) {
                        index = i;
                        break;
                    }
                }
                Log.i(TAG, "selectedIndex:" + index + ",mCurrentWeightUnit:" + mCurrentWeightUnit);
                DialogUtil.showSingleChoiceDialog(context,R.string.label_weight_unit_choose, R.array.array_weight_unit, R.string.label_choose, index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The chosen text becomes the unit, is applied to both displays and is
                        // saved; returning true accepts the choice.
                        mCurrentWeightUnit = text.toString();
                        updateWeightDisplay();
                        PrefUtil.putString(context, "preference_last_weight_unit", text.toString());
                        return true;
                    }
                });
                break;
            case R.id.iv_left_menu:
                finish();
                break;
            default:
                break;
        }

    }


}
