/*
 * Stands in for the fallback driver of the USB-serial/CAN driver library that the app calls
 * can.usb.FallbackDriver (see UsbDeviceFilter): any adapter that no other driver takes, spoken to
 * as a USB CDC-ACM serial device. Own code.
 */
package can.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

public class FallbackDriver extends UsbDeviceFilter {

    // CDC class requests to the communication interface
    private static final int REQUEST_TYPE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int DTR_RTS = 0x03;

    private int controlInterface = 0;

    FallbackDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    /**
     * Reads and writes on the CDC data interface, or on the first interface when there is none,
     * and sends the line settings to the communication interface.
     */
    @Override
    public boolean connect() {
        UsbInterface dataInterface = device.getInterface(0);
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                dataInterface = usbInterface;
            } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterface = usbInterface.getId();
                usbConnection.claimInterface(usbInterface, true);
            }
        }
        if (!openBulkInterface(dataInterface)) {
            return false;
        }
        applyLineSettings();
        connected = true;
        return true;
    }

    /**
     * Line coding: rate (4 bytes, low byte first), stop bits (0 one, 2 two), parity, data bits.
     */
    @Override
    protected void applyLineSettings() {
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
        usbConnection.controlTransfer(REQUEST_TYPE_OUT, SET_LINE_CODING, 0, controlInterface, coding, coding.length, TIMEOUT_MS);
        usbConnection.controlTransfer(REQUEST_TYPE_OUT, SET_CONTROL_LINE_STATE, mode != 0 ? DTR_RTS : 0, controlInterface, null, 0, TIMEOUT_MS);
    }
}
