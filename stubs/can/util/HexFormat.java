/*
 * Stands in for the hex helper of the USB-serial/CAN driver library that the app calls
 * can.util.HexFormat (see can.usb.UsbDeviceFilter). Own code, written from its caller.
 */
package can.util;

public final class HexFormat {

    private HexFormat() {
    }

    /**
     * Two upper-case hex digits per byte, separated by spaces: {0x0A, -1} gives "0A FF".
     */
    public static String toHex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
