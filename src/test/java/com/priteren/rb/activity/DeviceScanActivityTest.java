/*
 * Tests DeviceScanActivity with a shadow Bluetooth adapter. The main test grants the permissions,
 * enables the adapter and starts the screen. It then checks that the sync service was started,
 * feeds scan results through the registered LE callback, and asserts the list rows. Finally it
 * writes airplane-mode, Bluetooth and location settings and reads back the list size and the
 * number of active scans after each write. The second test starts with Bluetooth disabled, then
 * with no adapter, and checks the enable request, the permission request and the error toast.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.rb.R;
import com.priteren.rb.service.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    /**
     * All scan callbacks and enabled-state changes go through this shadow of the default adapter.
     */
    private final ShadowBluetoothAdapter adapter = shadowOf(bluetooth);
    private final ContentResolver resolver = app.getContentResolver();
    private ListView list;

    private void scanned(String address, int rssi) {
        // Calls the one LE scan callback the screen registered, as if a device had been found. The
        // scan record is empty.
        adapter.getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice(address), rssi, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writing a setting notifies its observers; gives the list's size and the running scans. */
    private String state() {
        shadowOf(Looper.getMainLooper()).idle();
        // For example, "0 1" means the list is empty and one scan is running.
        return list.getAdapter().getCount() + " " + adapter.getLeScanCallbacks().size();
    }

    private void assertRow(int position, String name, int signal) {
        // Builds a row through the adapter and checks its name and the resource id of its signal
        // background.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(signal, shadowOf(row.findViewById(R.id.iv_signal).getBackground()).getCreatedFromResId());
    }

    @Test
    public void listsScannedDevicesAndFollowsTheSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter.setEnabled(true);
        ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        list = controller.get().findViewById(R.id.lv_devices);
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The same address reported twice gives one row, which takes the latest RSSI. -99 shows
        // signal level 0, and -90 shows level 1.
        scanned("00:11:22:33:44:55", -50);
        scanned("00:11:22:33:44:66", -90);
        scanned("00:11:22:33:44:55", -99);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(0, "00:11:22:33:44:55", R.drawable.ic_signal_00);
        assertRow(1, "00:11:22:33:44:66", R.drawable.ic_signal_01);

        // Switching airplane mode on clears the list and stops scanning. Switching it off alone
        // does not restart the scan.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals("0 0", state());
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        assertEquals("0 0", state());
        // Turning Bluetooth on starts one scan, still with an empty list.
        Settings.Global.putInt(resolver, Settings.Global.BLUETOOTH_ON, 1);
        assertEquals("0 1", state());
        scanned("00:11:22:33:44:77", -60);
        // Turning location off stops the scan, and high accuracy restarts it.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals("0 0", state());
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals("0 1", state());
        // Pausing the screen leaves no scan callback registered.
        controller.pause();
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void asksForBluetoothAndPermissionsFirstAndToastsWithoutAdapter() {
        adapter.setEnabled(false);
        ShadowActivity scan = shadowOf(Robolectric.buildActivity(DeviceScanActivity.class).setup().get());
        // Both started-for-result intents are read because this test does not fix which of the two
        // is the enable request.
        assertTrue(Arrays.asList(scan.getNextStartedActivityForResult().intent.getAction(),
                scan.getNextStartedActivityForResult().intent.getAction()).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertTrue(Arrays.asList(scan.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // With no adapter at all, the screen only shows the error toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(DeviceScanActivity.class).setup();
        assertEquals(app.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
