/*
 * Holds a labelled block given by an offset and a size, with a list of CodingField entries that
 * starts empty.
 */
package coding;

import java.util.ArrayList;

public class CodingBlock {

    public String label;
    int offset;
    int size;
    public ArrayList<CodingField> entries;


    public CodingBlock(String label, int offset, int size) {
        this.label = label;
        this.offset = offset;
        this.size = size;
        this.entries = new ArrayList();
    }
}
