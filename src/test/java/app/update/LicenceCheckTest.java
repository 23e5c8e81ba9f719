/*
 * Runs the licence check against a server that refuses, and asserts that the app stays unlicensed
 * and stores no licence key. Vehicle data fed to IbusCommandHandler starts the check, and a local
 * broadcast receiver records that the integrity check finished while the app is running. The
 * server URLs and the display label are static, so the test swaps them in and puts them back in
 * the finally block.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.testing.App;
import com.e39.ak.e39ibus.app.testing.UsbAdapter;
import com.e39.ak.e39ibus.app.testing.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void licenceCheckAgainstTheRefusingServerLeavesTheAppUnlicensed() throws Exception {
        // Statics saved here outlive this test, so they are restored in finally even when an
        // assertion fails.
        String codeUrl = Constants.CODE_URL;
        String activationUrl = Constants.ACTIVATION_URL;
        String label = IbusCommandHandler.displayLabel;
        try (ServerStandIn server = ServerStandIn.refusing()) {
            Constants.CODE_URL = server.url("/code");
            Constants.ACTIVATION_URL = server.url("/activation");
            // the car's 7-character id from its vehicle data starts the check
            IbusCommandHandler.parseStatusStrings(new int[]{0, 0, 0, 0, 'W', 'B', 0x12, 0x34, 0x56, 0, 0, 0, 0, 0, 0, 0, 0});
            // A one-element array, because the anonymous receiver may only capture effectively
            // final locals but can still set an element.
            boolean[] checked = new boolean[1];
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    checked[0] = true;
                }
            }, new IntentFilter(StringDecoder.decode(-115539073993811L)));

            // the dashboard page creates the licence manager
            try (App main = App.start()) {
                // Waits up to 5 seconds for the receiver; leaving the try closes the App even if
                // the flag never came.
                UsbAdapter.runUntil(() -> checked[0], 5000);
            }

            // asked, refused, and the integrity check ran to its end
            assertEquals("/code", server.paths.get(0));
            assertTrue(checked[0]);
            assertFalse(IbusCommandHandler.isIbusMode());
            assertFalse(IbusCommandHandler.isMatchA());
            // nothing stored as a licence (the native helper is absent too)
            assertNull(RuntimeEnvironment.getApplication().getSharedPreferences(Constants.prefsName, 0).getString(Constants.keyK, null));
        } finally {
            Constants.CODE_URL = codeUrl;
            Constants.ACTIVATION_URL = activationUrl;
            IbusCommandHandler.displayLabel = label;
        }
    }
}
