/*
 * Runs sendPresets with the listener's send flag, keeping its 100 ms sleeps off the UI thread.
 */
package com.e39.ak.e39ibus.app;

class SendRunnable implements Runnable {
    final ConfirmClickListener listener;

    SendRunnable(ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.sendPresets(listener.send);
    }
}
