package com.selrelix.fastlane.wallet.Device_Bundle.util;

/**
 * Hex text with byte pairs separated by one space ("1A C4 0B").
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteArrayToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Separator characters are skipped; what is left must be an even number of hex digits.
     */
    public static byte[] hexStringToByteArray(String hex, char separator) {
        String digits = hex.replace(String.valueOf(separator), "");
        if (digits.length() % 2 != 0) throw new IllegalArgumentException("Odd number of hex digits");
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(digits.charAt(2 * i), 16);
            int lo = Character.digit(digits.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Not a hex digit in: " + hex);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
