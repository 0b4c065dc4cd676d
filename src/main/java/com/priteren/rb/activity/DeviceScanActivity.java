/*
 * The three settings observers are given handler, whose messages start or stop the LE scan, and
 * runOnUiThread moves each scan result to the main thread before showDevice updates signalLevels
 * and the adapter. The observers are registered and the scan runs only between onResume and
 * onPause, and the scanning flag keeps start and stop calls paired.
 */
package com.priteren.rb.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import app.ble.protocol.RssiBucket;
import lib.android.common.util.ToastUtil;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;
import lib.common.base.utils.StringUtil;

import com.priteren.core.adapter.android.ListAdapter;
import com.priteren.core.adapter.android.ListAdapterImpl;
import com.priteren.core.adapter.android.ViewHolder;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.service.AirplaneModeObserver;
import com.priteren.rb.service.BluetoothObserver;
import com.priteren.rb.service.LocationModeObserver;
import com.priteren.rb.service.SyncService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's main screen. While shown it scans for BLE devices and lists each one once with its
 * signal level, and it follows the Bluetooth, location and airplane-mode settings: Bluetooth or
 * location coming on starts the scan, either going off or airplane mode coming on stops it and
 * clears the list. It starts SyncService when created, so pending records are uploaded.
 */
public class DeviceScanActivity extends BaseActivity {
    /**
     * Scanning needs the location permission from API 23, and from API 31 the nearby-devices
     * permissions too (BLUETOOTH_CONNECT for the device names).
     */
    private static final String[] SCAN_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    @ViewId(R.id.toolbar)
    private Toolbar toolbar;
    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.lv_devices)
    private ListView deviceListView;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * True only after a successful startLeScan not yet followed by stopScan; it blocks a second
     * start and turns stopScan into a no-op otherwise.
     */
    private boolean scanning;
    /**
     * Its rows read their signal icons from signalLevels, so the two are filled and cleared
     * together.
     */
    private ListAdapter<BluetoothDevice, ViewHolder> deviceAdapter;
    /**
     * Signal level of each listed device, by address.
     */
    private Map<String, Integer> signalLevels = new HashMap<>();
    private BluetoothObserver bluetoothObserver;
    private LocationModeObserver locationModeObserver;
    private AirplaneModeObserver airplaneModeObserver;

    /**
     * Messages of the three observers: 1 airplane mode and 2 Bluetooth carry an Integer (1 = on),
     * 4 location a Boolean.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Examples: what 4 with Boolean.FALSE gives false, and what 2 with Integer 0 gives
            // false; null or any other object also counts as off.
            boolean on = msg.obj instanceof Boolean ? (Boolean) msg.obj : Integer.valueOf(1).equals(msg.obj);
            // For what 1 (airplane mode) the branch is taken when on, and for 2 and 4 when off;
            // airplane mode going off reaches neither branch, so nothing happens.
            if (msg.what == 1 ? on : !on) {
                stopScan();
                signalLevels.clear();
                deviceAdapter.clear();
            } else if (msg.what == 2 || msg.what == 4) {
                // startScan checks its own conditions, so location coming on while Bluetooth is
                // off starts nothing.
                startScan();
            }
        }
    };

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // The adapter and the map are also changed by handler and by the lifecycle methods on
            // the main thread, so every update is made there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDevice(device, rssi);
                }
            });
        }
    };

    /**
     * A new device is added to the list; one seen again only gets its new level.
     */
    private void showDevice(BluetoothDevice device, int rssi) {
        // Map.put returns the previous level, so null means the address was not listed yet; either
        // way the new level is stored before the row is drawn, and a device reported again stays
        // one row.
        if (signalLevels.put(device.getAddress(), RssiBucket.toRssiLevel(rssi)) == null) {
            deviceAdapter.addAll(Collections.singletonList(device));
        } else {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasScanPermissions() {
        // Below API 23 permissions are granted at install, so the check passes there; this also
        // keeps requestPermissions in onCreate from running on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : SCAN_PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void startScan() {
        // Skipped when there is no adapter, Bluetooth is off or a permission is missing; the next
        // Bluetooth or location message, or the next onResume, tries again.
        if (!scanning && bluetoothAdapter != null && bluetoothAdapter.isEnabled() && hasScanPermissions()) {
            // startLeScan returns false when the scan fails to start, which leaves scanning false
            // so a later call retries.
            scanning = bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    private void stopScan() {
        if (scanning) {
            // bluetoothAdapter is non-null here, because scanning only becomes true after the null
            // check in startScan.
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        ViewInjector.of(this).inject();
        setupToolbarRes(toolbar, R.string.title_device_scan, false, titleView, false, R.color.primary_theme_color);

        deviceAdapter = new ListAdapterImpl<BluetoothDevice>(this, R.layout.item_device_scan) {
            @Override
            protected void convert(ViewHolder holder, BluetoothDevice item, boolean checked) {
                String name = item.getName();
                holder.setText(R.id.tv_device_name, TextUtils.isEmpty(name) ? item.getAddress() : name);
                // Every listed device has a level, because showDevice stores it before adding the
                // row; a level of 3 selects the drawable named "ic_signal_03".
                holder.setBackgroundRes(R.id.iv_signal, StringUtil.getDrawableId(context, "ic_signal_0" + signalLevels.get(item.getAddress())));
            }
        };
        deviceListView.setAdapter(deviceAdapter);

        // The observers are created before the adapter check, so onResume and onPause can still
        // register and unregister them on a device without Bluetooth.
        bluetoothObserver = new BluetoothObserver(this, handler);
        locationModeObserver = new LocationModeObserver(this, handler);
        airplaneModeObserver = new AirplaneModeObserver(this, handler);

        startService(new Intent(this, SyncService.class));

        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(context, R.string.error_bluetooth_not_supported);
            // With no adapter there is no enable request and no permission request, and startScan
            // never starts because of its null check.
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // The scan does not start here; when this request returns, onResume calls startScan,
            // which then checks again that Bluetooth is on.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
        // The scan starts in onResume, which follows the permission answer.
        if (!hasScanPermissions()) {
            // Reached only on API 23 and up, since hasScanPermissions returns true below that.
            requestPermissions(SCAN_PERMISSIONS, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContentResolver resolver = getContentResolver();
        // They are removed again in onPause, so settings changes reach handler only while the
        // screen is in front.
        resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.BLUETOOTH_ON), false, bluetoothObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE), false, locationModeObserver);
        resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), false, airplaneModeObserver);
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ContentResolver resolver = getContentResolver();
        resolver.unregisterContentObserver(bluetoothObserver);
        resolver.unregisterContentObserver(locationModeObserver);
        resolver.unregisterContentObserver(airplaneModeObserver);
        stopScan();
    }
}
