/*
 * Builds a packet from a payload string by copying, in order, the blocks from
 * ByteUtil.randomBytes, a LengthEncoder result for one block's size, and the payload bytes into
 * one array.
 */
package app.ble.protocol;

import android.util.Log;

import app.ble.util.ByteUtil;
import app.ble.util.codec.LengthEncoder;

public class PacketBuilder {
    /**
     * 构建数据包
     *
     * @param payload payload
     * @return 数据包
     */
    public static byte[] buildPacket(String payload) {
        byte[] head = ByteUtil.randomBytes(2000);
        // Four decimal digits, so 0 to 9999; this becomes the size of the next block, and its
        // decimal text is what LengthEncoder.encode receives.
        int lengthRandomLen = randomNumber(4);
        byte[] lengthRandom = ByteUtil.randomBytes(lengthRandomLen);
        byte[] lengthEncoded = ByteUtil.toBytes(LengthEncoder.encode(lengthRandomLen + ""));
        byte[] data = ByteUtil.toBytes(payload);
        byte[] random = ByteUtil.randomBytes(data.length);

        Log.i(TAG, "data length ->" + data.length);

        // Total is the sum of the five block lengths; each arraycopy offset below is the sum of
        // the lengths written before it, so reordering blocks means changing every later offset.
        byte[] result = new byte[head.length + lengthRandom.length+lengthEncoded.length + random.length + data.length];
        // 前2000个随机数
        System.arraycopy(head, 0, result, 0, head.length);
        // 第一次随机数
        System.arraycopy(lengthRandom, 0, result, head.length, lengthRandom.length);
        // 长度编码数据
        System.arraycopy(lengthEncoded, 0, result, head.length+lengthRandom.length, lengthEncoded.length);
        // 第二次随机数
        System.arraycopy(random, 0, result, head.length + lengthRandom.length+lengthEncoded.length, random.length);
        // 数据
        System.arraycopy(data, 0, result, head.length + lengthRandom.length + random.length+lengthEncoded.length, data.length);
        return result;
    }

    /**
     * 生成随机数
     *
     * @return 随机数
     */
    private static int randomNumber(int length) {
        int result = 0;
        for (int i = 0; i < length; i++) {
            // Digit i is weighted by 10^i: digits 3, 0, 7, 1 give 3 + 0 + 700 + 1000 = 1703. The
            // compound += narrows the double result back to int.
            int r = (int) (Math.random() * 10);
            result += r * Math.pow(10, i);
        }
        return result;
    }

    private static final String TAG = "";
}
