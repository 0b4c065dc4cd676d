/*
 * Checks BLE frame building and parsing, battery and RSSI bucketing and device-type lookups
 * against fixed expected strings; frame() verifies the framing bytes so the tests compare only the
 * body.
 */
package app.ble.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.priteren.rb.R;
import com.priteren.rb.activity.DeviceScaleScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** Checks header, length, checksum and tail; gives the body with '.' for zero bytes. */
    private static String frame(int type, String payload) {
        byte[] frame = BleFrame.buildFrame(type, payload == null ? null : payload.getBytes(StandardCharsets.US_ASCII));
        byte sum = 0;
        // The checksum is the byte-wrapping sum of every byte before it, header and length
        // included. For example, "AT+ZERO=0" makes a 13-byte frame whose length byte is 9.
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i];
        }
        assertArrayEquals(new byte[]{0x55, (byte) (frame.length - 4), sum, (byte) 0xAA},
                new byte[]{frame[0], frame[1], frame[frame.length - 2], frame[frame.length - 1]});
        // Zero bytes become '.' so padding shows in the expected strings.
        return new String(frame, 2, frame.length - 4, StandardCharsets.US_ASCII).replace('\0', '.');
    }

    @Test
    public void buildsEachKnownFrameWithPayloadFromTheRight() {
        // Payloads are right-aligned in their field: "abc" fills the last three of six places and
        // the first three stay zero.
        assertEquals("AT+ABEG=...abcG", frame(0x01, "abc"));
        assertEquals("AT+ABEG=......G", frame(0x01, null));
        assertEquals("AT+BBEG=...abcG", frame(0x02, "abc"));
        assertEquals("AT+ZERO=0", frame(0x03, null));
        assertEquals("AT+PWDN=0", frame(0x04, null));
        assertEquals("AT+MKEY=10", frame(0x06, "1"));
        assertEquals("AT+MKEY=.0", frame(0x06, "7"));
        assertEquals("AT+UUID=...abc", frame(0x0a, "abc"));
        assertEquals("AT+CEND=0", frame(0x0b, null));
        assertEquals(".......", frame(0x05, "abc"));
    }

    @Test
    public void parseKeepsTheFieldsOfEachFrame() {
        BleFrame weig = BleFrame.parse(DeviceScaleScreensTest.weig('2', '0', 1500, 0));
        assertEquals('5', weig.getBattery());
        BleFrame mark = BleFrame.parse(DeviceScaleScreensTest.frame("MARK=000001" + "2509000" + "70"));
        assertEquals('7', mark.getMark());
        BleFrame pres = BleFrame.parse(DeviceScaleScreensTest.frame("PRES=000000" + "abcdef" + "3"));
        // getIndex returns the raw byte, so the final '3' reads as 51, its ASCII code.
        assertEquals("abcdef 51", new String(pres.getHeader(), StandardCharsets.US_ASCII) + " " + pres.getIndex());
    }

    @Test
    public void bucketsAndTypesMapTheirInputs() {
        String mapped = "";
        // 0x00 and 0x31 both give 1, 0x32 to 0x35 give 2 to 5, and 0x7f stays at 5.
        for (int battery : new int[]{0x00, 0x31, 0x32, 0x33, 0x34, 0x35, 0x7f}) {
            mapped += LevelBucket.toLevel(battery);
        }
        // RSSI bounds are inclusive at -95, -85 and -75: -96 gives 0, -95 and -86 give 1, -85
        // gives 2.
        for (int rssi : new int[]{-96, -95, -86, -85, -76, -75}) {
            mapped += RssiBucket.toRssiLevel(rssi);
        }
        assertEquals("1123455" + "011223", mapped);
        int[] icons = {R.drawable.ic_type_210, R.drawable.ic_type_210, R.drawable.ic_type_310, R.drawable.ic_type_210a, R.drawable.ic_type_310a};
        mapped = "";
        for (int type = 0x30; type <= 0x34; type++) {
            assertEquals(icons[type - 0x30], DeviceTypeHelper.getIconRes(type));
            // Appending a null label or description yields "null", so the expected text shows 0x30
            // has neither while the other types give empty strings.
            mapped += (DeviceTypeHelper.isTypeTwo(type) ? "2" : "-") + (DeviceTypeHelper.isTypeFour(type) ? "4" : "-");
            mapped += DeviceTypeHelper.getLabel(type) + DeviceTypeHelper.getDescription(type) + " ";
        }
        assertEquals("--nullnull -- 2- -- 24 ", mapped);
    }
}
