package app.sysalia;

import android.content.Context;

/**
 * Start-up helper of the dashboard. On the first resume the dashboard sees it not ready, enables
 * itself after a delay and starts it; later resumes find it ready and go on at once.
 */
public class SensorHelper {
    public boolean ready = false;
    final Context context;

    public SensorHelper(Context context) {
        this.context = context;
    }

    public void start() {
        ready = true;
    }
}
