package app.sysalia;

/**
 * Display settings shared by the dashboard, the sport gauges and the GPS handler as plain static
 * copies of their preferences. The settings screens write them when a value changes; every reader
 * takes them as they stand.
 */
public abstract class DisplayConfig {

    /** Headline state of the dashboard status text. */
    public static boolean enabled = false;
    public static boolean showData = false;

    /** Distances are shown in miles; the miles preference defaults to true. */
    public static boolean useMiles = true;
    public static int distanceThreshold = 0;
    public static int offDistance = 0;

    /**
     * Power is given in PS (horsepower) instead of kW; 1 kW = 1.36 PS. The unit preference defaults
     * to horsepower.
     */
    public static boolean powerInPs = true;
    /** Full scale of the power bar and gauge, in the unit chosen by powerInPs. */
    public static int maxPower = 400;
    /** Full scale of the torque bar and gauge, in Nm. */
    public static int maxTorque = 500;

    /** Milliseconds between two GPS samples handed to computePower. */
    public static int refreshRate = 1000;
    /** Vehicle mass in tonnes: turns the specific power of acceleration and climb into kW. */
    public static double scaleFactor = 1.7;
    /** Rolling resistance in kN: times the speed in m/s gives kW. */
    public static double offsetFactor = 0.25;
    /** Air drag 0.5 * air density * drag area, in kg/m: times the cubed speed gives W. */
    public static double gainFactor = 0.42;
    /** Constant losses in kW. */
    public static double biasFactor = 0;
    /** Highest power in kW that computePower reports. */
    public static double limitFactor = 400;

    /**
     * The car model's values that the first-run wizard (CarModelFragment) sets and stores under
     * scaleAKey, scaleBKey, maxValueKey and minValueKey.
     */
    public static double scaleA = 0;
    public static double scaleB = 0;
    public static int maxValue = 0;
    public static int minValue = 0;

    static double lastSpeed = 0;
    static double lastAltitude = Double.NaN;

    /**
     * Estimates the power at the wheels from two successive GPS samples refreshRate ms apart: the
     * work per second of accelerating and climbing (speed in m/s, altitude in m), rolling resistance
     * and air drag, plus constant losses, kept between 0 and limitFactor kW. The result is in PS when
     * powerInPs is set, otherwise in kW. The first sample has no sample before it and counts as
     * level and at steady speed.
     */
    public static int computePower(double speed, double altitude) {
        double seconds = refreshRate / 1000.0;
        double climb = Double.isNaN(lastAltitude) ? 0 : (altitude - lastAltitude) / seconds;
        double acceleration = Double.isNaN(lastAltitude) ? 0 : (speed - lastSpeed) / seconds;
        lastSpeed = speed;
        lastAltitude = altitude;
        double kw = scaleFactor * (speed * acceleration + 9.81 * climb)
                + offsetFactor * speed
                + gainFactor * speed * speed * speed / 1000
                + biasFactor;
        kw = Math.max(0, Math.min(kw, limitFactor));
        return (int) (powerInPs ? kw * 1.36 : kw);
    }
}
