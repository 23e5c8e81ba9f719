package app.dashboard;

import strings.StringDecoder;
import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.PresetFragment;

/**
 * Long-press counterpart of SelectChannelTask: loads a sequence for the chosen setting, but only
 * while PresetFragment.playing is false.
 */
class SendTask implements Runnable {

    SendTask(LongClickListener lcl, String setting) {
        this.lcl = lcl;
        this.setting = setting;
    }

    final LongClickListener lcl;


    final String setting;

    @Override
    public void run() {
        if (!PresetFragment.playing) {
            if (setting.equals(StringDecoder.decode(-232727256665171L))) {
                IbusCommandHandler.loadSequence(0);
            } else {
                // The remainder after replaceAll is read as a 1-based number, so 3 loads sequence
                // 2. A non-numeric remainder throws NumberFormatException on this worker thread.
                IbusCommandHandler.loadSequence(Integer.parseInt(setting.replaceAll(StringDecoder.decode(-232740141567059L), StringDecoder.decode(-231271262751827L))) - 1);
            }
        }
    }
}
