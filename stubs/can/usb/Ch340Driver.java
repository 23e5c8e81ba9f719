/*
 * Part of the stand-in for the USB-serial/CAN driver library (see UsbDeviceFilter): the driver
 * for CH340 serial adapters. Own code.
 */
package can.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

final class Ch340Driver extends UsbDeviceFilter {

    // CH340 vendor requests to the device
    private static final int REQUEST_TYPE_OUT = 0x40;
    private static final int REQUEST_WRITE_REGISTERS = 0x9A;
    private static final int REQUEST_SERIAL_INIT = 0xA1;
    private static final int REQUEST_MODEM_CONTROL = 0xA4;
    // register pairs written at once: prescaler and divisor, line control
    private static final int REGISTERS_BAUD = 0x1312;
    private static final int REGISTERS_LINE = 0x2518;
    private static final int BAUD_FACTOR = 1532620800;
    // line control: receiver and transmitter on; parity none, odd, even, mark, space
    private static final int LINE_ENABLE = 0xC0;
    private static final int[] LINE_PARITY = {0x00, 0x08, 0x18, 0x28, 0x38};
    private static final int LINE_TWO_STOP_BITS = 0x04;
    private static final int MODEM_DTR_RTS = 0x60;

    Ch340Driver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    public boolean connect() {
        if (!openBulkInterface(device.getInterface(0))) {
            return false;
        }
        control(REQUEST_SERIAL_INIT, 0, 0);
        applyLineSettings();
        connected = true;
        return true;
    }

    /**
     * The factor is divided by 8 per prescaler step until it fits: 9600 baud gives 0xB202.
     */
    @Override
    protected void applyLineSettings() {
        int factor = BAUD_FACTOR / baudRate;
        int prescaler = 3;
        while (factor > 0xFFF0 && prescaler > 0) {
            factor >>= 3;
            prescaler--;
        }
        factor = 0x10000 - factor;
        control(REQUEST_WRITE_REGISTERS, REGISTERS_BAUD, (factor & 0xFF00) | prescaler);
        control(REQUEST_WRITE_REGISTERS, REGISTERS_LINE, LINE_ENABLE | (dataBits - 5) | LINE_PARITY[parity] | (stopBits == 2 ? LINE_TWO_STOP_BITS : 0));
        // The lines are active low.
        control(REQUEST_MODEM_CONTROL, ~(mode != 0 ? MODEM_DTR_RTS : 0) & 0xFFFF, 0);
    }

    private void control(int request, int value, int index) {
        usbConnection.controlTransfer(REQUEST_TYPE_OUT, request, value, index, null, 0, TIMEOUT_MS);
    }
}
