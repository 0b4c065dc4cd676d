/*
 * Tests both scale screens, DeviceChargeActivity and DeviceRecoverActivity, by running each test
 * body once per class in SCREENS. The test plays the scale by sending broadcasts whose actions
 * start with the LE prefix: data chunks, RSSI readings and GATT connection states. frame builds
 * the checksummed byte frames, and mark and weig fill in the MARK and WEIG payloads. open destroys
 * the previous screen, resets the dialog and toast shadows, and stores the set value and the "Kg"
 * unit before the next screen is built. The last test calls BleFrame.parse directly on good frames
 * and on damaged ones.
 */
package com.priteren.rb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.rb.R;
import com.priteren.rb.widget.CircleProgressView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.ble.protocol.BleFrame;

/** Both scale screens, with the test playing the scale through the app's GATT broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScaleScreensTest {
    /**
     * Prefix shared by the broadcast action names and their extra keys.
     */
    private static final String LE = "com.example.bluetooth.le.";
    private static final Class<?>[] SCREENS = {DeviceChargeActivity.class, DeviceRecoverActivity.class};
    /**
     * These hold the screen opened by the latest open call. Each open replaces them, and close
     * destroys the last one.
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    /** A frame as BleFrame.parse reads it: 0x55, length, "AT+" text, byte-sum checksum, 0xAA. */
    public static byte[] frame(String text) {
        // The dots are placeholders for the header, length, checksum and end bytes. For example,
        // "WE" gives 9 bytes, and the length byte 5 counts only "AT+WE".
        byte[] b = ("..AT+" + text + "..").getBytes(StandardCharsets.US_ASCII);
        b[0] = 0x55;
        b[1] = (byte) (b.length - 4);
        // This zero is the starting value of the sum. The loop stops before this byte, so the
        // checksum never includes itself.
        b[b.length - 2] = 0;
        // The sum covers the header and the length byte too, and byte addition wraps modulo 256.
        for (int i = 0; i < b.length - 2; i++) b[b.length - 2] += b[i];
        b[b.length - 1] = (byte) 0xAA;
        return b;
    }

    static String grams(int g) {
        // Zero-pads to seven digits, so 1500 becomes "0001500". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%07d", g);
    }

    /** MARK: device type, battery, key ('0' open) and time left, ASCII digits (':' is 10). */
    static byte[] mark(char type, char battery, char key, char time) {
        return frame("MARK=000001" + type + battery + "000" + key + time + "00");
    }

    /** WEIG: device type, status, weight and the weight added or removed, in grams. */
    public static byte[] weig(char type, char status, int weight, int moved) {
        // The '5' and the '0' around the status are fixed. The second and fourth weight fields are
        // always zero. For example, weig('2', '2', 1500, 250) describes a device of type 2 that is
        // charging, weighs 1500 g and has moved 250 g.
        return frame("WEIG=000001" + type + '5' + status + '0' + grams(weight) + grams(0) + grams(moved) + grams(0));
    }

    private void open(Class<?> screenClass, float setValue) {
        // Destroys the previous screen so that only one screen is alive at a time.
        if (controller != null) controller.pause().stop().destroy();
        // Clears the recorded dialogs and toasts so that "latest" and "shown" refer only to the
        // new screen. One test asserts that no dialog exists at all.
        ShadowDialog.reset();
        ShadowToast.reset();
        // The set value is stored in grams and read when the screen is created. For example, 99000
        // is shown as "99.000Kg".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("preference_last_set_value", setValue).putString("preference_last_weight_unit", "Kg").commit();
        controller = Robolectric.buildActivity(screenClass.asSubclass(Activity.class)).setup();
        screen = controller.get();
    }

    private void openOn(Class<?> screenClass, float setValue) {
        // Enables the shadow adapter first, so the screen skips the enable request. The test that
        // needs that request calls open directly instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        open(screenClass, setValue);
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void broadcast(Intent intent) {
        // Running the main looper after sending lets the screen's receiver handle the broadcast
        // before the test asserts anything.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void data(byte[]... chunks) {
        // Each chunk goes out as its own data broadcast, so one frame can be split to check that
        // the screen joins the pieces.
        for (byte[] chunk : chunks) broadcast(new Intent(LE + "ACTION_DATA_AVAILABLE").putExtra(LE + "EXTRA_DATA", chunk));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares the resource id the drawable was inflated from, not the pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesSetTypeBatteryKeyWeightStatusButtonsProgressAndSignal() {
        for (Class<?> s : SCREENS) {
            openOn(s, 1000);
            // Battery '4', key '0' and time ':' (10) produce "4", the level-4 icon, the "On" label
            // and a selected switch.
            data(mark('2', '4', '0', ':'));
            assertEquals("4", text(R.id.tv_battery));
            assertEquals(R.drawable.ic_battery_04, image(R.id.iv_battery));
            assertEquals("On", text(R.id.cb_switch));
            assertTrue(screen.findViewById(R.id.fab_switch).isSelected());
            // Once a device type has arrived, tapping the set value opens its input dialog.
            tap(R.id.ace_setValue);
            assertTrue(dialog().isShowing());
            dialog().dismiss();

            byte[] charging = weig('2', '2', 1500, 250);
            // The frame is split at byte 20, so the screen has to reassemble it before it can show
            // the weight "1.500" and "Charging 0.250Kg".
            data(Arrays.copyOfRange(charging, 0, 20), Arrays.copyOfRange(charging, 20, charging.length));
            CircleProgressView cpv = screen.findViewById(R.id.cpv);
            assertEquals("1.500", ReflectionHelpers.getField(cpv, "title"));
            assertEquals("Charging 0.250Kg", text(R.id.tv_status));
            assertEquals("Stop", text(R.id.tv_charge));
            assertEquals(R.mipmap.ic_stop, image(R.id.iv_charge));
            // Progress is the moved weight over the set value times 360. For example, 250 / 1000 ×
            // 360 = 90, and the later 500 / 1000 × 360 = 180.
            assertEquals(90f, (float) ReflectionHelpers.getField(cpv, "progress"), 0f);

            // Status '4' means recovering: the recover button becomes "Stop" and the charge button
            // returns to "Charge".
            data(weig('2', '4', 1500, 500));
            assertEquals("Recovering 0.500Kg", text(R.id.tv_status));
            assertEquals("Stop", text(R.id.tv_recover));
            assertEquals("Charge", text(R.id.tv_charge));
            assertEquals(180f, (float) ReflectionHelpers.getField(cpv, "progress"), 0f);
            // Status '1' shows "Full load". Status '0' shows "Weighing" and resets the recover
            // button.
            data(weig('2', '1', 1500, 0));
            assertEquals("Full load", text(R.id.tv_status));
            data(weig('2', '0', 1500, 0));
            assertEquals("Weighing", text(R.id.tv_status));
            assertEquals("Recover", text(R.id.tv_recover));

            // An RSSI of -80 maps to signal level 2 and its icon.
            broadcast(new Intent(LE + "ACTION_RSSI_DATA_AVAILABLE").putExtra(LE + "EXTRA_RSSI", -80));
            assertEquals("2", text(R.id.tv_rssi));
            assertEquals(R.drawable.ic_signal_02, image(R.id.iv_signal));
        }
    }

    @Test
    public void connectingOrDisconnectingOnlyToastsAndDisconnectCloses() {
        for (Class<?> s : SCREENS) {
            for (String state : new String[]{"CONNECTING", "DISCONNECTING"}) {
                openOn(s, 1000);
                // A connecting or disconnecting state only blocks taps: the left-menu tap toasts
                // "Disconnected", and the screen stays open.
                broadcast(new Intent(LE + "ACTION_GATT_" + state));
                // Clearing here makes the next assertion see the toast caused by the tap, not one
                // raised by the broadcast.
                ShadowToast.reset();
                tap(R.id.iv_left_menu);
                assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
                assertFalse(screen.isFinishing());
            }
            ShadowToast.reset();
            // A full disconnect toasts and finishes the screen.
            broadcast(new Intent(LE + "ACTION_GATT_DISCONNECTED"));
            assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void connectedAfterConnectingShowsConnectedAndTakesTaps() {
        for (Class<?> s : SCREENS) {
            openOn(s, 1000);
            data(mark('2', '4', '0', ':'));
            // A CONNECTED broadcast that follows CONNECTING sets the status text to "Connected"
            // and lets taps open dialogs again.
            broadcast(new Intent(LE + "ACTION_GATT_CONNECTING"));
            broadcast(new Intent(LE + "ACTION_GATT_CONNECTED"));
            assertEquals("Connected", text(R.id.tv_status));
            tap(R.id.ace_setValue);
            assertTrue(dialog().isShowing());
        }
    }

    @Test
    public void pausedAndResumedScreenStillJoinsSplitFrames() {
        for (Class<?> s : SCREENS) {
            openOn(s, 1000);
            // Pausing and resuming must not lose the data receiver or the buffer that joins split
            // frames.
            controller.pause().resume();
            byte[] weighing = weig('2', '0', 1500, 0);
            data(Arrays.copyOfRange(weighing, 0, 20), Arrays.copyOfRange(weighing, 20, weighing.length));
            assertEquals("1.500", ReflectionHelpers.getField(screen.findViewById(R.id.cpv), "title"));
        }
    }

    @Test
    public void presetStepsBy500InNormalWeighingAndInputIsStoredInGrams() {
        for (Class<?> s : SCREENS) {
            openOn(s, 99000);
            // Device type '1' ignores the add button and does not open the input dialog.
            data(weig('1', '0', 0, 0));
            tap(R.id.iv_add);
            tap(R.id.ace_setValue);
            assertEquals("99.000Kg", text(R.id.ace_setValue));
            assertNull(ShadowDialog.getLatestDialog());
            // With type '2' weighing, each add adds 500 g, but only up to 99.500 Kg, so the second
            // add leaves the value unchanged.
            data(weig('2', '0', 0, 0));
            tap(R.id.iv_add);
            assertEquals("99.500Kg", text(R.id.ace_setValue));
            tap(R.id.iv_add);
            assertEquals("99.500Kg", text(R.id.ace_setValue));
            // Type '4' allows 100.000 Kg.
            data(weig('4', '0', 0, 0));
            tap(R.id.iv_add);
            assertEquals("100.000Kg", text(R.id.ace_setValue));

            tap(R.id.ace_setValue);
            MaterialDialog input = dialog();
            EditText field = (EditText) input.findViewById(R.id.ace_input);
            // Empty input and the out-of-range 150 each produce a toast and keep the dialog open.
            // The value 0.3 is accepted and closes the dialog.
            field.setText("");
            press(input, DialogAction.POSITIVE);
            assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());
            field.setText("150");
            press(input, DialogAction.POSITIVE);
            assertEquals("The value is out of range", ShadowToast.getTextOfLatestToast());
            assertTrue(input.isShowing());
            field.setText("0.3");
            press(input, DialogAction.POSITIVE);
            assertFalse(input.isShowing());
            assertEquals("0.300Kg", text(R.id.ace_setValue));

            // Subtracting from 0.300 stops at 0.000 instead of going negative.
            tap(R.id.iv_sub);
            assertEquals("0.000Kg", text(R.id.ace_setValue));
            // While the status is charging ('2'), the add button changes nothing.
            data(weig('2', '2', 0, 0));
            tap(R.id.iv_add);
            assertEquals("0.000Kg", text(R.id.ace_setValue));
        }
    }

    @Test
    public void unitRowRedisplaysWeightAndSetValue() {
        for (Class<?> s : SCREENS) {
            // 453.59237 g is exactly one pound, so the set value becomes "1.000lb".
            openOn(s, 453.59237f);
            // 907 g divided by 453.59237 is about 1.9996, which is displayed as "2.000" lb.
            data(weig('2', '0', 907, 0));
            tap(R.id.tv_set_unit);
            MaterialDialog units = dialog();
            assertEquals(Arrays.asList("g", "Kg", "lb", "oz"), Arrays.asList((CharSequence[]) ReflectionHelpers.getField(units.getBuilder(), "items")));
            // Index 2 in the list g, Kg, lb, oz selects "lb".
            units.setSelectedIndex(2);
            press(units, DialogAction.POSITIVE);
            CircleProgressView cpv = screen.findViewById(R.id.cpv);
            assertEquals("2.000", ReflectionHelpers.getField(cpv, "title"));
            assertEquals("lb", ReflectionHelpers.getField(cpv, "titleSuffix"));
            assertEquals("1.000lb", text(R.id.ace_setValue));
        }
    }

    @Test
    public void chargeOrRecoverInRangeReturnsSetValueElseToasts() {
        for (Class<?> s : SCREENS) {
            // Only the recover screen has a recover button, so the charge screen is checked with
            // its charge button alone.
            int[] buttons = s == DeviceRecoverActivity.class ? new int[]{R.id.iv_charge, R.id.iv_recover} : new int[]{R.id.iv_charge};
            for (int button : buttons) {
                // A set value of 40 g is refused with a toast. With 1250 g, the screen finishes
                // with RESULT_OK and returns the grams together with the stored unit.
                openOn(s, 40);
                tap(button);
                assertEquals("Please enter a correct set value", ShadowToast.getTextOfLatestToast());
                assertFalse(screen.isFinishing());
                openOn(s, 1250);
                tap(button);
                assertTrue(screen.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
                Intent result = shadowOf(screen).getResultIntent();
                assertEquals(1250f, result.getFloatExtra("setValue", 0), 0f);
                assertEquals("Kg", result.getStringExtra("setUnit"));
            }
        }
    }

    @Test
    public void lowBatteryAndLastTimeUnitAlertOnceUntilRearmed() {
        for (Class<?> s : SCREENS) {
            openOn(s, 1000);
            // Battery '1' together with key '1' and time '1' raises two alert dialogs at once.
            data(mark('2', '1', '1', '1'));
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) press((MaterialDialog) d, DialogAction.POSITIVE);
            // getShownDialogs accumulates until the next reset, so a count that stays at 2 proves
            // that the repeated frame raised no new alert.
            data(mark('2', '1', '1', '1'));
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            // A frame with battery 5 and time ':' rearms both alerts, so the next low frame shows
            // two more.
            data(mark('2', '5', '1', ':'), mark('2', '1', '1', '1'));
            assertEquals(4, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void noAdapterToastsAndRefusingBluetoothCloses() {
        for (Class<?> s : SCREENS) {
            // This flag is static shadow state. It is set back to true before the second open in
            // the loop.
            ShadowBluetoothAdapter.setIsBluetoothSupported(false);
            open(s, 1000);
            assertEquals("This device does not support Bluetooth", ShadowToast.getTextOfLatestToast());
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);

            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            open(s, 1000);
            // With an adapter that exists but is disabled, the screen asks the system to enable
            // Bluetooth. Cancelling that request finishes the screen.
            Intent ask = shadowOf(screen).getNextStartedActivity();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
            shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void parseReadsKnownCommandsAndRefusesBadFrames() {
        // getType reports the command kind, not the device-type byte: WEIG gives '3', PRES gives
        // '4' and MARK gives '5'.
        BleFrame weig = BleFrame.parse(weig('1', '0', 1250, 0));
        assertEquals('3', weig.getType());
        assertEquals(1250f, app.ble.util.ByteUtil.toFloat(weig.getWeight()), 0f);
        assertEquals('4', BleFrame.parse(frame("PRES=000001000000000")).getType());
        BleFrame mark = BleFrame.parse(mark('4', '3', '0', '7'));
        assertEquals('5', mark.getType());
        // The index is the raw device-type byte, and '4' is 0x34 in ASCII. The option status is
        // the time byte, '7'.
        assertEquals(0x34, mark.getIndex());
        assertEquals('7', mark.getOptStatus());

        byte[] badHeader = weig('1', '0', 1250, 0);
        // Each of these frames is rejected with null: a wrong header, a checksum off by one, a
        // body too short to hold a command, a WEIG payload too short, and an unknown command name.
        badHeader[0] = 0x54;
        assertNull(BleFrame.parse(badHeader));
        byte[] badSum = weig('1', '0', 1250, 0);
        badSum[badSum.length - 2]++;
        assertNull(BleFrame.parse(badSum));
        assertNull(BleFrame.parse(frame("WE")));
        assertNull(BleFrame.parse(frame("WEIG=00000130000")));
        assertNull(BleFrame.parse(frame("ABCD=000001000000000")));
    }
}
