package baudRate;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the device temperature for the dashboard's status line (DashboardFragment's refresh
 * timer), in degrees Celsius. 0 means no reading; the caller shows its placeholder then.
 */
public class TemperatureReader {

    public float read() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"))) {
            // The kernel gives millidegrees, for example 45000 for 45 °C.
            return Integer.parseInt(reader.readLine().trim()) / 1000.0f;
        } catch (Exception e) {
            return 0.0f;
        }
    }
}
