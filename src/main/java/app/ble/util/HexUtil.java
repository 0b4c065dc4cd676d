package app.ble.util;

/** Writes bytes as hex for the logs. */
public class HexUtil {
    /** Two upper-case hex digits a byte, space separated; "null" for no array. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
