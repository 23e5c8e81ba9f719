/*
 * Stands in for the listener types of the USB-serial/CAN driver library that the app calls
 * can.usb.CanListener (see UsbDeviceFilter): DataListener gets the bytes read from the adapter,
 * CanFrame its state. Own code, written from the callers.
 */
package can.usb;

public interface CanListener {

    /**
     * Gets each chunk that the driver's reading thread takes from the adapter, on that thread.
     */
    interface DataListener {
        void onDataReceived(byte[] data);
    }

    /**
     * Told when the adapter's channel is switched on or off.
     */
    interface CanFrame {
        void onStateChanged(boolean enabled);
    }
}
