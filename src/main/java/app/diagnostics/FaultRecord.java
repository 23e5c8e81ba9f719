package app.diagnostics;

/**
 * One entry of an ECU's fault memory as FaultMemoryFragment collects it: the raw fault bytes, the
 * counters and the fault number the reply carries, and, for faults read through the Deep OBD app,
 * the decoded texts.
 */
public class FaultRecord {
    public int count;
    public int faultNumber;
    // -1 when the reply carries no logistic counter
    public int logisticCounter = -1;
    public int[] codes;
    public String location;
    public String[] faultTypes = new String[0];
    public String[] envConditions = new String[0];
    public String[] envValues = new String[0];
    public String[] envUnits = new String[0];

    /**
     * A fault decoded by the Deep OBD app.
     */
    public FaultRecord(int count, int faultNumber, int logisticCounter, int[] codes, String location, String[] faultTypes, String[] envConditions, String[] envValues, String[] envUnits) {
        this.count = count;
        this.faultNumber = faultNumber;
        this.logisticCounter = logisticCounter;
        this.codes = codes;
        this.location = location;
        this.faultTypes = faultTypes;
        this.envConditions = envConditions;
        this.envValues = envValues;
        this.envUnits = envUnits;
    }

    /**
     * A fault read over the IBUS: the raw bytes, decoded later from the ECU's tables.
     */
    public FaultRecord(int count, int faultNumber, int[] codes) {
        this.count = count;
        this.faultNumber = faultNumber;
        this.codes = codes;
    }
}
