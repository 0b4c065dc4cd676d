/*
 * Turns a battery code into a level from 1 to 5: 0x31 or below gives 1, 0x32 to 0x34 give 2 to 4,
 * and 0x35 or above gives 5.
 */
package app.ble.protocol;

public class LevelBucket {
    public static int toLevel(int battery) {
        if (battery <= 0x31) {
            return 1;
        } else if (battery == 0x32) {
            return 2;
        } else if (battery == 0x33) {
            return 3;
        } else if (battery == 0x34) {
            return 4;
        } else if (battery >= 0x35) {
            return 5;
        }
        return 0;
    }
}
