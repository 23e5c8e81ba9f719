package baudRate;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Holds the previous CPU counters so that each getValue() gives the CPU load, in percent, since
 * the call before. DashboardFragment's refresh timer keeps one instance across its ticks. The
 * first call, or a device that hides /proc/stat, gives 0, which the caller shows as no reading.
 */
public class DataHolder {
    long lastIdle;
    long lastTotal;

    public int getValue() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // First line: "cpu  user nice system idle iowait irq softirq ..."
            String[] fields = reader.readLine().trim().split("\\s+");
            long idle = Long.parseLong(fields[4]);
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            int load = 0;
            if (lastTotal != 0 && total > lastTotal) {
                load = (int) (100 * ((total - lastTotal) - (idle - lastIdle)) / (total - lastTotal));
            }
            lastIdle = idle;
            lastTotal = total;
            return load;
        } catch (Exception e) {
            return 0;
        }
    }
}
