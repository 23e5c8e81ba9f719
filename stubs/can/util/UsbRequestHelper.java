/*
 * Stands in for the UsbRequest subclass of the USB-serial/CAN driver library that the app calls
 * can.util.UsbRequestHelper (see can.usb.UsbDeviceFilter). Own code, written from its callers.
 */
package can.util;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

/**
 * A UsbRequest that keeps the endpoint it was initialised for, so the reading thread can size
 * each request to one packet of that endpoint.
 */
public class UsbRequestHelper extends UsbRequest {

    private UsbEndpoint endpoint;

    @Override
    public boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.endpoint = endpoint;
        return super.initialize(connection, endpoint);
    }

    @Override
    public UsbEndpoint getEndpoint() {
        return endpoint;
    }
}
