/*
 * Dialog button handler that starts a new thread running SendRunnable with its send flag, then
 * dismisses the dialog without waiting for the send.
 */
package com.e39.ak.e39ibus.app;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final PresetFragment fragment;
    final boolean send;

    ConfirmClickListener(PresetFragment fragment, boolean send) {
        this.fragment = fragment;
        this.send = send;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Thread sendThread = new Thread(new SendRunnable(this));
        sendThread.start();
        dialogInterface.dismiss();
    }
}
