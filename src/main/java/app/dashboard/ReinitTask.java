/*
 * Calls IbusCommandHandler.sendPeriodic on whatever thread runs it; ClickListener starts it on a
 * new thread.
 */
package app.dashboard;

import com.e39.ak.e39ibus.app.IbusCommandHandler;

class ReinitTask implements Runnable {

    ReinitTask (ClickListener cl) {
        this.cl = cl;
    }

    final ClickListener cl;

    @Override
    public void run() {
        IbusCommandHandler.sendPeriodic();
    }
}
