package com.dallelor.janoslib.utils;

public class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, with no separators.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Parses up to 16 hex digits as the bits of a long, so "FFFFFFFFFFFFFFFF" gives -1.
     */
    public static long parseHexAsLong(String hexString) {
        return Long.parseUnsignedLong(hexString, 16);
    }
}
