package gauges;

public class GaugePainter {

    /**
     * Set once steering-angle frames arrive on the CAN bus.
     */
    public static boolean sensorsReady = false;
}
