package app.ble.util.codec;

import java.util.Locale;

/** The upload packet's length field: the count, 0 to 9999, as 4 zero-padded ASCII digits. */
public class LengthEncoder {
    public static String encode(String length) {
        return String.format(Locale.US, "%04d", Integer.parseInt(length));
    }
}
