/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: hex
 * conversion and random ids.
 */
package cn.wandersnail.commons.util;

import java.util.UUID;

public class StringUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex, bytes separated by a space, e.g. "0A FF". */
    public static String toHex(byte[] bytes) {
        return toHex(bytes, " ");
    }

    /** Upper-case hex with the given separator between bytes. */
    public static String toHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(DIGITS[(bytes[i] >> 4) & 0x0F]).append(DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Parses hex (either case) after removing the separator. An odd digit count gets a leading
     * zero, as the app does itself: "ABC" gives 0x0A 0xBC. A non-hex character throws
     * NumberFormatException.
     */
    public static byte[] toByteArray(String hex, String separator) {
        String s = separator.isEmpty() ? hex : hex.replace(separator, "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** A random UUID string, e.g. for file names. */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
