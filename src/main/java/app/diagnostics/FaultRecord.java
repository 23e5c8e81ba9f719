package app.diagnostics;

/**
 * One entry of an ECU's fault memory as FaultMemoryFragment collects it: the raw fault bytes, how
 * often it occurred, and, for faults read through the Deep OBD app, the decoded texts.
 */
public class FaultRecord {
    public int[] codes;
    public int count;
    // -1 when the reply carries no logistic counter
    public int logisticCounter = -1;
    public String location;
    public String[] faultTypes = new String[0];
    public String[] envConditions = new String[0];
    public String[] envValues = new String[0];
    public String[] envUnits = new String[0];

    /**
     * A fault decoded by the Deep OBD app. packetSize is the reply's size and is not kept.
     */
    public FaultRecord(int packetSize, int count, int logisticCounter, int[] codes, String location, String[] faultTypes, String[] envConditions, String[] envValues, String[] envUnits) {
        this.count = count;
        this.logisticCounter = logisticCounter;
        this.codes = codes;
        this.location = location;
        this.faultTypes = faultTypes;
        this.envConditions = envConditions;
        this.envValues = envValues;
        this.envUnits = envUnits;
    }

    /**
     * A fault read over the IBUS: the raw bytes, decoded later from the ECU's tables. codeCount is
     * the number of fault codes the reply announced and is not kept.
     */
    public FaultRecord(int codeCount, int count, int[] codes) {
        this.count = count;
        this.codes = codes;
    }
}
