/*
 * Converts between raw byte frames and BleFrame objects: parse checks a received frame and, by the
 * command bytes it carries, builds a BleFrame through one of several constructors, while
 * buildFrame assembles an outgoing frame for a numeric command. Both directions share one framing:
 * byte 0 is 0x55, the last byte is 0xAA, and the byte before it is the wrapping 8-bit sum of every
 * earlier byte. Each object holds only the fields of the frame kind that produced it; the rest
 * keep zero or null, and the getters return the stored arrays themselves.
 */
package app.ble.protocol;

import android.util.Log;

import app.ble.util.HexUtil;

/**
 * BLE帧解析类,负责BLE数据帧的封装与解析
 */
public class BleFrame {

    private byte[] header;
    /**
     * Holds the char that parse matched, as its code, so a frame matched to '3' reports 51 from
     * getType.
     */
    private int type;
    private int index;
    private int battery;
    private int flag;
    private byte[] weight;
    private byte[] addOrDecWeight;
    private byte[] presetWeight;

    /**
     * This and the three fields below are set only by the ten-argument constructor and stay zero
     * for every other frame kind.
     */
    private int switchStatus;

    private int leftTime;
    private int optStatus;
    private int mark;

    /**
     * Groups of five chars: four command chars compared with scanData[5..8], then the one-char
     * type the switch in parse branches on.
     */
    private static final char[] LOOKUP_TABLE = "WEIG3PRES4MARK5".toCharArray();

    /**
     * addOrDecWeight and presetWeight may be null, since parse fills them only for some index
     * values.
     */
    public BleFrame(byte[] header, int type, int index, int battery, int flag, byte[] weight, byte[] unusedPayload, byte[] addOrDecWeight, byte[] presetWeight) {
        this.header = header;
        this.type = type;
        this.index = index;
        this.battery = battery;
        this.weight = weight;
        this.flag = flag;
        this.addOrDecWeight = addOrDecWeight;
        this.presetWeight = presetWeight;
    }

    /**
     * 解析
     *
     * @param scanData 数据包
     * @return BLE数据对象
     */
    public static BleFrame parse(byte[] scanData) {
        if (null == scanData) {
            // A null packet is logged with an empty message and gives null, as every failed check
            // below does.
            Log.e("BLEProtecol", "");
            return null;
        }
        int packetLen = scanData.length;
        // Frames of 10 bytes or fewer are rejected here; a longer frame can still be too short for
        // its type, which the catch below turns into null.
        if (packetLen <= 10) {
            Log.e("BLEProtecol", "长度校验失败");
            return null;
        }
        if (!(scanData[0] == 0x55 && scanData[packetLen - 1] == (byte) 0xAA)) {
            Log.e("BLEProtecol", "头尾校验失败");
            return null;
        }
        // Sums bytes 0 to packetLen-3 in a byte, wrapping on overflow: bytes adding up to 0x1F3
        // leave 0xF3, which is -13 as a Java byte and must equal scanData[packetLen-2].
        byte check = 0x00;
        for (int i = 0; i < packetLen - 2; i++)
            check += scanData[i];
        if (check != scanData[packetLen - 2]) {
            Log.e("BLEProtecol", "校验校验和失败");
            return null;
        }
        char type = '\0';
        // The lookup runs only when bytes 2 to 4 hold these fixed values; otherwise type stays
        // '\0' and the switch returns null.
        if (scanData[2] == 65 && scanData[3] == 84 && scanData[4] == 43) {
            // 每5个字符一组:前4个为指令,第5个为类型
            for (int i = 0; i < LOOKUP_TABLE.length; i = i + 5) {
                if (scanData[5] == LOOKUP_TABLE[i] && scanData[6] == LOOKUP_TABLE[i + 1] && scanData[7] == LOOKUP_TABLE[i + 2] && scanData[8] == LOOKUP_TABLE[i + 3]) {
                    type = LOOKUP_TABLE[i + 4];
                    break;
                }
            }
        }
        try {
            // Cases compare the char itself; a type from LOOKUP_TABLE with no case here also falls
            // to default.
            switch (type) {
                case '3':
                    // This branch reads up to index 33, so the frame needs at least 34 bytes, or
                    // 48 when index is 50 or 52.
                    byte[] header = new byte[]{
                            scanData[10], scanData[11], scanData[12], scanData[13], scanData[14], scanData[15]
                    };
                    // Byte-to-int widening keeps the sign, so a raw byte of 0x80 or more reads as
                    // a negative int in these fields.
                    int index = scanData[16];
                    int battery = scanData[17];
                    int flag = scanData[18];
                    byte[] weight = new byte[]{
                            scanData[20], scanData[21], scanData[22], scanData[23], scanData[24], scanData[25], scanData[26]
                    };
                    byte[] unusedPayload = new byte[]{
                            scanData[27], scanData[28], scanData[29], scanData[30], scanData[31], scanData[32], scanData[33],
                    };

                    byte[] addOrDecWeight = null;
                    byte[] presetWeight = null;
                    if (index == 50 || index == 52) {
                        addOrDecWeight = new byte[]{
                                scanData[34], scanData[35], scanData[36], scanData[37], scanData[38], scanData[39], scanData[40]
                        };
                        presetWeight = new byte[]{
                                scanData[41], scanData[42], scanData[43], scanData[44], scanData[45], scanData[46], scanData[47],
                        };
                    }
                    return new BleFrame(header, type, index, battery, flag, weight, unusedPayload, addOrDecWeight, presetWeight);
                case '5':
                    // Fixed offsets 16 to 24 need a frame of at least 25 bytes; devinfo is stored
                    // as the index field.
                    int devinfo = scanData[16];
                    Log.i("BLEProtecol", "devinfo -> " + devinfo);
                    int battery2 = scanData[17];
                    Log.i("BLEProtecol", "battery -> " + battery2);
                    int connectCount = scanData[18];
                    int head = scanData[19];
                    int switchStatus = scanData[20];
                    Log.i("BLEProtecol", "switchStatus -> " + switchStatus);
                    int leftTime = scanData[21];
                    Log.i("BLEProtecol", "sDLeftTime -> " + leftTime);
                    int optStatus = scanData[22];
                    Log.i("BLEProtecol", "mark switchOptStatus->" + optStatus);
                    int mark = scanData[23];
                    int ambient = scanData[24];
                    return new BleFrame(type, devinfo, battery2, connectCount, head, switchStatus, leftTime, optStatus, mark, ambient);
                case '4':
                    // Reads offsets 16 to 22, so the frame needs at least 23 bytes.
                    byte[] header4 = new byte[]{
                            scanData[16], scanData[17], scanData[18], scanData[19], scanData[20], scanData[21]
                    };
                    int index4 = scanData[22];
                    return new BleFrame(type, header4, index4);
                case '\t':
                    int index9 = scanData[16];
                    return new BleFrame(type, index9);
                case '\b':
                    int index8 = scanData[16];
                    return new BleFrame(type, index8);
                default:
                    return null;
                case '\013':
                    return new BleFrame(type, 0x30);
            }
        } catch (Exception e) {
            Log.e("BLEProtecol", "unable to parse scan record: " + HexUtil.toHex(scanData), e);
            return null;
        }
    }

    public BleFrame(int type, int index, int battery, int connectCount, int head, int switchStatus, int leftTime, int optStatus, int mark, int ambient) {
        this.type = type;
        this.index = index;
        this.battery = battery;
        this.mark = mark;
        this.switchStatus = switchStatus;
        this.leftTime = leftTime;
        this.optStatus = optStatus;
    }

    public BleFrame(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public BleFrame(int type, byte[] header, int index) {
        this.type = type;
        this.header = header;
        this.index = index;
    }

    /**
     * 组装
     *
     * @param type    指令类型
     * @param payload 数据
     * @return 数据帧
     */
    public static byte[] buildFrame(int type, byte[] payload) {
        // Each case fills a fixed template whose bytes 0 and 1 and last two are placeholders,
        // overwritten after the switch.
        byte[] bytes = null;
        switch (type) {
            case 0x01: {
                bytes = new byte[]{0x00, 0x00, 0x41, 0x54, 0x2b, 0x41, 0x42, 0x45, 0x47, 0x3d, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x47, 0x00, 0x00};
                // Copies the payload right-aligned so its last byte lands at index 15: a
                // three-byte payload fills 13, 14 and 15 and leaves 10 to 12 at zero. A payload
                // over 16 bytes would index below zero.
                if (payload != null && payload.length > 0) {
                    for (int i = 0; i < payload.length; i++) {
                        bytes[15 - i] = payload[payload.length - 1 - i];
                    }
                }
            }
            break;
            case 0x02: {
                bytes = new byte[]{0x00, 0x00, 0x41, 0x54, 0x2b,
                        0x42, 0x42, 0x45, 0x47, 0x3d, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x47, 0x47, 0x00};
                if (payload != null && payload.length > 0) {
                    for (int i = 0; i < payload.length; i++) {
                        bytes[15 - i] = payload[payload.length - 1 - i];
                    }
                }
            }
            break;

            case 0x3: {
                bytes = new byte[]{
                        0x00, 0x00, 0x41, 0x54, 0x2b, 0x5a, 0x45, 0x52, 0x4f, 0x3d, 0x30, 0x00, 0x00
                };
            }
            break;

            case 0x4: {
                bytes = new byte[]{
                        0x00, 0x00, 0x41, 0x54, 0x2b, 0x50, 0x57, 0x44, 0x4e, 0x3d, 0x30, 0x00, 0x00
                };
            }
            break;
            case 0x06: {
                bytes = new byte[]{
                        0x00, 0x00, 0x41, 0x54, 0x2b, 0x4d, 0x4b, 0x45,
                        0x59, 0x3d, 0x00, 0x00, 0x00, 0x00
                };
                // Unlike the other cases this reads payload[0] without a check, so callers must
                // pass at least one byte.
                byte switchStatus = payload[0];

                // Any first byte other than 0x30 or 0x31 leaves index 10 at zero.
                if (switchStatus == (byte) 0x31 || switchStatus == (byte) 0x30) {
                    bytes[10] = payload[0];
                }
                bytes[11] = 48;
            }
            break;
            case 0xa: {
                bytes = new byte[]{
                        0x00, 0x00, 0x41, 0x54, 0x2b, 0x55, 0x55, 0x49,
                        0x44, 0x3d, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00
                };

                if (payload != null && payload.length > 0) {
                    for (int i = 0; i < payload.length; i++) {
                        bytes[15 - i] = payload[payload.length - 1 - i];
                    }
                }
            }
            break;
            case 0xb: {
                bytes = new byte[]{
                        0x00, 0x00, 0x41, 0x54, 0x2b, 0x43, 0x45, 0x4e, 0x44, 0x3d, 0x30, 0x00, 0x00
                };
            }
            break;
            default:
                break;
        }
        // An unknown type still gets an 11-byte zero frame with full framing applied below.
        if (null == bytes) {
            bytes = new byte[]{
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };
        }

        bytes[0] = 0x55;
        bytes[bytes.length - 1] = (byte) 0xAA;
        // Counts every byte except header, length, checksum and trailer; the 13-byte templates get
        // 9.
        bytes[1] = (byte) (bytes.length - 4);
        byte sum = 0;
        // Same wrapping sum parse checks, over every byte before the checksum slot, so the length
        // byte must be set first.
        for (int i = 0; i < bytes.length - 2; i++) {
            sum = (byte) (sum + bytes[i]);
        }
        bytes[bytes.length - 2] = sum;
        Log.d("BLEProtecol", "generated data -> " + HexUtil.toHex(bytes));
        return bytes;
    }


    public byte[] getHeader() {
        return header;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public int getMark() {
        return mark;
    }

    public int getOptStatus() {
        return optStatus;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public int getIndex() {
        return index;
    }

    public int getBattery() {
        return battery;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return flag;
    }

    public byte[] getWeight() {
        return weight;
    }

    public byte[] getAddOrDecWeight() {
        return addOrDecWeight;
    }

    public byte[] getPresetWeight() {
        return presetWeight;
    }
}
