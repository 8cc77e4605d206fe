package com.renvenix.baselib.utils;

/**
 * Hex-string helpers for the clamp's command frames.
 */
public class ByteHexHelper {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * XOR of the bytes written as hex pairs, as two hex digits, e.g. "0102" gives "03".
     */
    public static String XOR(String hex) {
        int result = 0;
        for (byte b : hexStringToBytes(hex)) {
            result ^= b & 0xFF;
        }
        return byteArrayToHexStr(new byte[]{(byte) result});
    }

    /**
     * "0A1B" gives {0x0A, 0x1B}. A trailing odd digit has no pair and is left out.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The decimal digit of value at the given position, counted from 1 for the units: for 1234,
     * position 4 gives 1 and position 1 gives 4.
     */
    public static int getFixNum(int value, int position) {
        for (int i = 1; i < position; i++) {
            value /= 10;
        }
        return value % 10;
    }

    public static String byteArrayToHexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }
}
