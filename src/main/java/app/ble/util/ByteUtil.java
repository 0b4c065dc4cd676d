package app.ble.util;

import java.nio.charset.Charset;
import java.util.Random;

/** Byte helpers for the BLE frames and the upload packet. */
public class ByteUtil {
    private static final Random RANDOM = new Random();

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }

    /** The ASCII decimal digits of a weight in grams, e.g. "0001250" gives 1250; other text gives 0. */
    public static float toFloat(byte[] bytes) {
        try {
            return Float.parseFloat(toDecimalString(bytes).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The bytes read as ASCII text; "null" for no array (a frame without that field). */
    public static String toDecimalString(byte[] bytes) {
        return bytes == null ? "null" : new String(bytes, Charset.forName("US-ASCII"));
    }
}
