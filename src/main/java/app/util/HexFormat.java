package app.util;

/**
 * Bytes as text: two upper-case hex digits each, separated by spaces, e.g. {0x01, 0xAB} gives
 * "01 AB".
 */
public final class HexFormat {

    private HexFormat() {
    }

    /**
     * null (a fault broadcast without a fault code, as FaultMemoryFragment logs it) gives "".
     */
    public static String toHex(int[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", values[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(byte[] values) {
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            ints[i] = values[i] & 0xFF;
        }
        return toHex(ints);
    }
}
