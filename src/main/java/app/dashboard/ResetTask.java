/*
 * Calls IbusCommandHandler.sendPeriodic when run; LongClickListener starts it on a new thread for
 * its reset action.
 */
package app.dashboard;

import com.e39.ak.e39ibus.app.IbusCommandHandler;

class ResetTask implements Runnable {

    ResetTask(LongClickListener lcl) {
        this.lcl = lcl;
    }

    final LongClickListener lcl;

    @Override
    public void run() {
        IbusCommandHandler.sendPeriodic();
    }
}
