package app.dashboard;

/**
 * Long-press counterpart of SelectChannelTask: loads a sequence for the chosen setting, but only
 * while PresetFragment.playing is false.
 */
class SendTask extends SelectChannelTask {

    SendTask(LongClickListener lcl, String setting) {
        super(null, setting);
    }
}
