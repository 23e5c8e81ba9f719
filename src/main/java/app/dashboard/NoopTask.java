/*
 * Runnable that keeps a ClickListener reference; run performs no work.
 */
package app.dashboard;

class NoopTask implements Runnable {

    NoopTask (ClickListener cl) {
        this.cl = cl;
    }

    ClickListener cl;

    @Override
    public void run() {
    }
}
