/*
 * Part of the stand-in for the USB-serial/CAN driver library (see UsbDeviceFilter): the driver
 * for FTDI serial adapters (FT232R, FT231X). Own code.
 */
package can.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.util.Arrays;

final class FtdiDriver extends UsbDeviceFilter {

    // FTDI vendor requests to the device
    private static final int REQUEST_TYPE_OUT = 0x40;
    private static final int SIO_RESET = 0;
    private static final int SIO_SET_MODEM_CTRL = 1;
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    private static final int PORT_A = 1;
    // The baud divisor counts eighths of the 3 MHz clock; the chip codes the eighths this way.
    private static final int BASE_CLOCK = 3000000;
    private static final int[] EIGHTHS_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

    FtdiDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    public boolean connect() {
        if (!openBulkInterface(device.getInterface(0))) {
            return false;
        }
        control(SIO_RESET, 0, PORT_A);
        applyLineSettings();
        connected = true;
        return true;
    }

    /**
     * For example 9600 baud: 312.5 clock units, so 312 with the code for 4/8 gives 0x4138.
     */
    @Override
    protected void applyLineSettings() {
        int eighths = (BASE_CLOCK * 8 + baudRate / 2) / baudRate;
        int divisor = (eighths >> 3) | (EIGHTHS_CODE[eighths & 7] << 14);
        control(SIO_SET_BAUD_RATE, divisor & 0xFFFF, divisor >> 16);
        control(SIO_SET_DATA, dataBits | (parity << 8) | ((stopBits == 2 ? 2 : 0) << 11), PORT_A);
        control(SIO_SET_MODEM_CTRL, mode != 0 ? 0x0303 : 0x0300, PORT_A);
    }

    /**
     * Each bulk-in packet starts with two modem status bytes.
     */
    @Override
    protected byte[] received(byte[] packet) {
        return packet.length > 2 ? Arrays.copyOfRange(packet, 2, packet.length) : new byte[0];
    }

    private void control(int request, int value, int index) {
        usbConnection.controlTransfer(REQUEST_TYPE_OUT, request, value, index, null, 0, TIMEOUT_MS);
    }
}
