/*
 * Maps a device type code to a label, description, icon resource and two flags; each method tests
 * the same codes 0x31 to 0x34 and has its own fallback.
 */
package app.ble.protocol;

import com.priteren.rb.R;

public class DeviceTypeHelper {
    public static String getLabel(int type) {
        // Codes 0x31 to 0x34 each return an empty string; any other code returns null.
        if (type > 0x30) {
            if (type == 0x31)
                return "";
            if (type == 0x33)
                return "";

            if (type == 0x32)
                return "";
                    if (type == 0x34)
                return "";
        }
        return null;
    }

    public static int getIconRes(int type) {
        // Starts at the 0x31 icon, so any unmatched code also gets ic_type_210.
        int rid = R.drawable.ic_type_210;
        if (type == 0x31) {
            rid = R.drawable.ic_type_210;
        } else if (type == 0x33) {
            rid = R.drawable.ic_type_210a;
        } else if (type == 0x32) {
            rid = R.drawable.ic_type_310;
        } else if (type == 0x34) {
            rid = R.drawable.ic_type_310a;
        }
        return rid;
    }

    public static String getDescription(int type) {
        if (type > 0x30) {
            if (type == 0x31)
                return "";
            if (type == 0x33)
                return "";

            if (type == 0x32)
                return "";

            if (type == 0x34)
                return "";
        }
        return null;
    }

    /**
     * True for exactly the two codes mapped to ic_type_310 and ic_type_310a.
     */
    public static boolean isTypeTwo(int type) {
        return type == 0x32 || type == 0x34;
    }

    public static boolean isTypeFour(int type) {
        return type == 0x34;
    }
}
