/*
 * Holds one parsed coding field: where its bytes lie, how many bytes it has, its mask, and the
 * candidate values that checkBlock compares, each flagged when it matches.
 */
package coding;

import java.util.ArrayList;

public
class CodingField {
    String name;
    public String description;
    int valueCount;
    int address;
    String type;
    String category;
    String mask;
    String group;
    String option;
    String placeholder = "X";
    CodingValue currentValue = new CodingValue();

    public CodingField() {
    }

    void resetValue(){
        // A fresh object is needed because values already added to the list share the old
        // reference and would otherwise change too.
        currentValue = new CodingValue();
    }
    public ArrayList<CodingValue> values = new ArrayList<CodingValue>();

    public class CodingValue {
        String position;
        public String hexValue;
        public String valueName;
        public boolean matched;

        public CodingValue() {
        }
    }
}
