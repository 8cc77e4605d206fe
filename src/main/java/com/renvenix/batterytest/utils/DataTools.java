/*
 * Converts between ints, bytes and hex text: intToHexByte pads an int's hex form to two digits and
 * parses it through hexStringToByte, and both string parsers turn each character pair into one
 * byte via charToByte.
 */
package com.renvenix.batterytest.utils;

public class DataTools {

    /**
     * Example: 10 gives "a", which is padded to "0a" and parsed to 0x0A.
     */
    public static byte intToHexByte(int data) {
        String hex = Integer.toHexString(data);
        int t = hex.length();
        for (int i = t; i < 2; i = hex.length()) {
            hex = "0" + hex;
        }
        return hexStringToByte(hex);
    }

    /**
     * Writes the first len bytes as lowercase two-digit hex, so {0x0A, 0xFF} gives "0aff"; a null
     * or empty array gives null.
     */
    public static String bytesToHexString(byte[] b, int len) {
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null || b.length <= 0)
            return null;
        for (int i = 0; i < len; i++) {

            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static byte hexStringToByte(String hex) {
        hex = hex.toUpperCase();
        int len = (hex.length() / 2);
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d[0];
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // Length rounds down, so an odd trailing character is dropped.
        int len = (hex.length() / 2);
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }


    /**
     * The callers uppercase first because the lookup only matches 0-9 and A-F; any other character
     * yields -1.
     */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
