/*
 * Picks the level by the first threshold the RSSI falls below: -100 gives 0, -90 gives 1, -80
 * gives 2, and -75 or higher gives 3, since each bound is strict.
 */
package app.ble.protocol;

/**
 * 将 RSSI 映射为信号等级 0~3
 */
public class RssiBucket {
    public static int toRssiLevel(int rssi) {
        if (rssi < -95) {
            return 0;
        } else if (rssi < -85) {
            return 1;
        } else if (rssi < -75) {
            return 2;
        } else {
            return 3;
        }
    }
}
