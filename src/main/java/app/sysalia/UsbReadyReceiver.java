/*
 * Reacts to the USB_READY_V7 broadcast by starting a background thread that waits 500 ms,
 * optionally sends startup requests, and then sends a local USB_READY broadcast. The requests run
 * only while UsbService.sendStartupRequests is set; they clear UsbService.startupDone and call
 * requestClock, requestIdentity and sendWakeup on IbusSettings in that order, 100 ms apart. The
 * local broadcast is sent whether or not the requests ran.
 */
package app.sysalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.e39.ak.e39ibus.app.UsbService;
import app.ibus.IbusSettings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class UsbReadyReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, final Intent intent) {

    if (intent.getAction().equals("com.e39.ak.e39ibus.app..connectivityservices.USB_READY_V7")) {
      final Context c = context;
      // Running the waits on a separate thread keeps the sleeps out of onReceive itself.
      new Thread(
              new Runnable() {

                @Override
                public void run() {

                  try {
                    // An interrupted sleep is printed and only shortens the wait; the sequence
                    // carries on.
                    Thread.sleep(500);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }

                  if (UsbService.sendStartupRequests) {
                    UsbService.startupDone = false;

                    System.currentTimeMillis();

                    IbusSettings.requestClock();
                    try {
                      Thread.sleep(100);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                    IbusSettings.requestIdentity();
                    try {
                      Thread.sleep(100);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }

                    IbusSettings.sendWakeup();
                  }

                  Intent n = new Intent("com.e39.ak.e39ibus.app..connectivityservices.USB_READY");

                  LocalBroadcastManager.getInstance(c)
                          .sendBroadcast(n);
                }
              })
          .start();
    }
  }
}
