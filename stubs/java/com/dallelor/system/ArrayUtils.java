// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

/**
 * Stand-in for the controller's runtime: big-endian reads and writes of numbers in byte arrays.
 */
public class ArrayUtils {

    public static short getShort(byte[] bytes, int pos) {
        return (short) getLong(bytes, pos, 2);
    }

    public static void setShort(byte[] bytes, int pos, short value) {
        bytes[pos] = (byte) (value >> 8);
        bytes[pos + 1] = (byte) value;
    }

    public static int getInt(byte[] bytes, int pos) {
        return (int) getLong(bytes, pos, 4);
    }

    public static long getLong(byte[] bytes, int pos) {
        return getLong(bytes, pos, 8);
    }

    private static long getLong(byte[] bytes, int pos, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        }
        return value;
    }

    public static short swapEndian(short value) {
        return Short.reverseBytes(value);
    }

    public static int swapEndian(int value) {
        return Integer.reverseBytes(value);
    }

    public static long swapEndian(long value) {
        return Long.reverseBytes(value);
    }
}
