/*
 * Turns numeric codes from fault-memory replies into German text labels. Four IdLabel tables map a
 * code to a label, and the last entry of each (code 0xff) is what the name lookups return when no
 * code matches. Two FramePayload tables map a frame id to 16 codes arranged as 8 pairs, one pair
 * per bit of a status byte. wireFaultNames and ecuFaultNames use the bits to pick codes from a
 * pair and then the matching label table to build a list of strings. The location code sets line
 * up with the frame ids: each primary code other than 0xff is a wireFaultMaps id, and each
 * secondary code is an ecuFaultMaps id.
 */
package app.diagnostics;

public abstract class FaultTables {

    /**
     * Searched linearly by primaryLocationName, so only the position of the trailing 0xff fallback
     * matters. Codes 19, 21 and 22 also appear in secondaryLocations with different labels, so
     * callers must choose the right table.
     */
    private static final IdLabel[] primaryLocations = new IdLabel[] {
            // Front
            new IdLabel(4, "Wandler vorne rechts"),
            new IdLabel(6, "Wandler vorne links"),
            new IdLabel(2, "Wandler vorne Mitte links"),
            new IdLabel(1, "Wandler vorne Mitte rechts"),
            // Back
            new IdLabel(12, "Wandler hinten rechts"),
            new IdLabel(13, "Wandler hinten links"),
            new IdLabel(10, "Wandler hinten Mitte links"),
            new IdLabel(8, "Wandler hinten Mitte rechts"),
            new IdLabel(19, "Taste"),
            new IdLabel(5, "Weggeber"),
            new IdLabel(22, "Kontrollsignal"),
            new IdLabel(9, "Tongeber vorne"),
            new IdLabel(21, "Tongeber hinten"),
            // Fallback, must stay last
            new IdLabel(0xff, "unbekannter Fehlerort")
    };

    // Looked up by index as well, so the order matters
    private static final IdLabel[] secondaryLocations = new IdLabel[] {
            new IdLabel(16, "Wandler hinten links"),
            new IdLabel(17, "Wandler hinten rechts"),
            new IdLabel(18, "Wandler hinten Mitte links"),
            new IdLabel(19, "Wandler hinten Mitte rechts"),
            new IdLabel(20, "Wandler vorne links"),
            new IdLabel(21, "Wandler vorne rechts"),
            new IdLabel(22, "Wandler vorne Mitte links"),
            new IdLabel(23, "Wandler vorne Mitte rechts"),
            new IdLabel(24, "Spannung Wandler allgemein"),
            // Beeper
            new IdLabel(32, "Tongeber hinten aus"),
            new IdLabel(33, "Tongeber hinten ein"),
            new IdLabel(34, "Tongeber vorne aus"),
            new IdLabel(35, "Tongeber vorne ein"),
            new IdLabel(36, "Funktionsanzeige aus"),
            new IdLabel(37, "Funktionsanzeige ein"),
            new IdLabel(38, "Weggeber"),
            new IdLabel(39, "Taste"),
            new IdLabel(40, "Mikrocomputer"),
            new IdLabel(0xff, "unbekannter Fehlerort")
    };

    /**
     * Codes 2 to 8 are picked by the transducer rows of wireFaultMaps and 0x10 to 0x80 by the
     * other rows. 0x00 and 0xff both read "--", but wireFaultNames filters those two codes out
     * before any lookup.
     */
    private static final IdLabel[] wireFaults = new IdLabel[] {
            new IdLabel(0x00, "--"),
            new IdLabel(2, "Wandlerleitung: Kurzschluss gegen Masse"),
            new IdLabel(3, "Leitungsunterbrechung"),
            new IdLabel(4, "Ausschwingfehler (Wandler schwingt zu lange nach)"),
            new IdLabel(5, "Schirm: Kurzschluss gegen Masse"),
            new IdLabel(6, "Kurzschluss Schirm Wandlerleitung"),
            new IdLabel(7, "Fehler momentan vorhanden"),
            new IdLabel(8, "sporadischer Fehler"),
            new IdLabel(0x10, "Kurzschluss gegen U-Batt"),
            new IdLabel(0x20, "Kurzschluss gegen Masse"),
            new IdLabel(0x30, "Leitungsunterbrechung"),
            new IdLabel(0x70, "Fehler momentan vorhanden"),
            new IdLabel(0x80, "sporadischer Fehler"),
            new IdLabel(0xff, "--")
    };

    /**
     * Codes run from 0 to 16 without gaps, with 0xff as the fallback. Codes 1 to 6 are picked by
     * the transducer rows of ecuFaultMaps, 7 to 11 by the supply, beeper, indicator, sensor and
     * switch rows, and 12 to 16 by the microcontroller row.
     */
    private static final IdLabel[] ecuFaults = new IdLabel[] {
            new IdLabel(0, "--"), // 00
            new IdLabel(1, "Kurzschluss Datenleitung gegen U-Batt"), // 01
            new IdLabel(2, "Kurzschluss Versorgungs-/Datenleitung gegen Masse"), // 02
            new IdLabel(3, "Leitungsunterbrechung"), // 03
            new IdLabel(4, "Ausschwingfehler"), // 04
            new IdLabel(5, "Fehler momentan vorhanden"), // 05
            new IdLabel(6, "sporadischer Fehler"), // 06
            new IdLabel(7, "Kurzschluss gegen U-Batt"), // 07
            new IdLabel(8, "Kurzschluss gegen Masse"), // 08
            new IdLabel(9, "Leitungsunterbrechung"), // 09
            new IdLabel(10, "Fehler momentan vorhanden"), // 0a
            new IdLabel(11, "sporadischer Fehler"), // 0b
            new IdLabel(12, "Fehler im RAM"), // 0c
            new IdLabel(13, "Fehler Checksumme ROM"), // 0d
            new IdLabel(14, "Fehler Checksumme EEPROM"), // 0e
            new IdLabel(15, "Fehler momentan vorhanden"), // 0f
            new IdLabel(16, "sporadischer Fehler"), // 10
            new IdLabel(0xff, "--")
    };

    /**
     * Each 16-entry array holds 8 pairs: data[2i] is used when bit i of the status byte is clear
     * and data[2i+1] when it is set. In the transducer rows pair 0 is (0xff, 0xff), so bit 0 never
     * adds a label. In the other rows pairs 3 to 5 are 0xff, so bits 3 to 5 add nothing.
     */
    private static final FramePayload[] wireFaultMaps = new FramePayload[] {
            // Back left
            new FramePayload(0x0d, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Back right
            new FramePayload(0x0c, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Back middle left
            new FramePayload(0x0a, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Back middle right
            new FramePayload(0x08, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Front left
            new FramePayload(0x06, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Front right
            new FramePayload(0x04, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Front middle left
            new FramePayload(0x02, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Front middle right
            new FramePayload(0x01, new int[]{
                    0xff, 0xff, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x05, 0x00, 0x06, 0x00, 0x07, 0x00, 0x08
            }),
            // Back beeper
            new FramePayload(0x15, new int[]{
                    0x00, 0x10, 0x00, 0x20, 0x00, 0x30, 0xff, 0xff,
                    0xff, 0xff, 0xff, 0xff, 0x00, 0x70, 0x00, 0x80
            }),
            // Front beeper
            new FramePayload(0x09, new int[]{
                    0x00, 0x10, 0x00, 0x20, 0x00, 0x30, 0xff, 0xff,
                    0xff, 0xff, 0xff, 0xff, 0x00, 0x70, 0x00, 0x80
            }),
            // Control signal
            new FramePayload(0x16, new int[]{
                    0x00, 0x10, 0x00, 0x20, 0x00, 0x30, 0xff, 0xff,
                    0xff, 0xff, 0xff, 0xff, 0x00, 0x70, 0x00, 0x80
            }),
            // Distance sensor
            new FramePayload(0x05, new int[]{
                    0x00, 0x10, 0x00, 0x20, 0x00, 0x30, 0xff, 0xff,
                    0xff, 0xff, 0xff, 0xff, 0x00, 0x70, 0x00, 0x80
            }),
            // Switch
            new FramePayload(0x13, new int[]{
                    0x00, 0x10, 0x00, 0x20, 0x00, 0x30, 0xff, 0xff,
                    0xff, 0xff, 0xff, 0xff, 0x00, 0x70, 0x00, 0x80
            })
    };

    /**
     * Same pair layout as wireFaultMaps. In every row pairs 4 and 5 are (0, 0), so bits 4 and 5
     * never add a label, and only the non-transducer rows also blank pair 3 with 0xff.
     */
    private static final FramePayload[] ecuFaultMaps = new FramePayload[] {
            // Back left
            new FramePayload(0x10, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Back right
            new FramePayload(0x11, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Back middle left
            new FramePayload(0x12, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Back middle right
            new FramePayload(0x13, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Front left
            new FramePayload(0x14, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Front right
            new FramePayload(0x15, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Front middle left
            new FramePayload(0x16, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Front middle right
            new FramePayload(0x17, new int[]{
                    0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x06
            }),
            // Sensor supply voltage
            new FramePayload(0x18, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Back beeper off
            new FramePayload(0x20, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Back beeper on
            new FramePayload(0x21, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Front beeper off
            new FramePayload(0x22, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Front beeper on
            new FramePayload(0x23, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Display indicator off
            new FramePayload(0x24, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Display indicator on
            new FramePayload(0x25, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Distance sensor
            new FramePayload(0x26, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Switch
            new FramePayload(0x27, new int[]{
                    0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x0b
            }),
            // Microcontroller
            new FramePayload(0x28, new int[]{
                    0x00, 0x0c, 0x00, 0x0d, 0x00, 0x0e, 0xff, 0xff,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x0f, 0x00, 0x10
            })
    };

    /**
     * Linear search on code; an unknown code yields the label of the trailing 0xff entry instead
     * of null.
     */
    public static String secondaryLocationName(int code) {
        for (IdLabel obj : secondaryLocations) {
            if (obj.code == code) {
                return obj.text;
            }
        }
        return secondaryLocations[secondaryLocations.length - 1].text;
    }

    /**
     * Same fallback rule as the other lookups; ecuFaultNames reaches it only with codes other than
     * 0 and 0xff.
     */
    public static String ecuFaultName(int code) {
        for (IdLabel obj : ecuFaults) {
            if (obj.code == code) {
                return obj.text;
            }
        }
        return ecuFaults[ecuFaults.length - 1].text;
    }

    /**
     * source picks the first row whose frameId matches; only bits 0 to 7 of set are examined, so
     * higher bits are ignored. Example: (0x28, 0x41) sets bits 0 and 6, which pick data[1] = 0x0c
     * and data[13] = 0x0f. The clear bits give 0 or 0xff and are skipped, so the result holds the
     * labels for codes 12 and 15.
     */
    public static String[] ecuFaultNames(int source, int set) {
        String temp = "";

        for (FramePayload obj : ecuFaultMaps) {
            if (obj.frameId == source) {
                // Each bit picks one entry of its pair: odd index if set, even index if clear
                for (int i = 0; i < 8; i++) {
                    int sample;

                    // True exactly when bit i of set is 1.
                    if ((set & (1 << i)) == (1 << i)) {
                        sample = obj.data[i * 2 + 1];
                    } else {
                        sample = obj.data[i * 2];
                    }

                    // 0 and 0xff mark "no label for this bit state" in the maps.
                    if ((sample != 0) && (sample != 0xff)) {
                        temp += ecuFaultName(sample) + ";";
                    }
                }

                break;
            }
        }

        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 1);
        }

        // With an unknown source or no selected codes, temp is empty and split returns a
        // one-element array holding an empty string, not an empty array.
        return temp.split(";");
    }

    /**
     * Unknown codes, including any not listed above such as 3, fall back to the 0xff label.
     */
    public static String primaryLocationName(int code) {
        for (IdLabel obj : primaryLocations) {
            if (obj.code == code) {
                return obj.text;
            }
        }
        return primaryLocations[primaryLocations.length - 1].text;
    }

    /**
     * Same first-match search with fallback to the trailing entry; 0x00 and 0xff both resolve to
     * "--".
     */
    public static String wireFaultName(int code) {
        for (IdLabel obj : wireFaults) {
            if (obj.code == code) {
                return obj.text;
            }
        }
        return wireFaults[wireFaults.length - 1].text;
    }

    /**
     * Same algorithm as ecuFaultNames over wireFaultMaps. Example: (0x0c, 0x82) sets bits 1 and 7,
     * giving data[3] = 0x02 and data[15] = 0x08. Bit 0 clear gives 0xff and the other clear bits
     * give 0x00, all skipped, so the result has two labels.
     */
    public static String[] wireFaultNames(int source, int set) {
        String temp = "";

        for (FramePayload obj : wireFaultMaps) {
            if (obj.frameId == source) {
                // Each bit picks one entry of its pair: odd index if set, even index if clear
                for (int i = 0; i < 8; i++) {
                    int sample;

                    if ((set & (1 << i)) == (1 << i)) {
                        sample = obj.data[i * 2 + 1];
                    } else {
                        sample = obj.data[i * 2];
                    }

                    if ((sample != 0) && (sample != 0xff)) {
                        temp += wireFaultName(sample) + ";";
                    }
                }

                break;
            }
        }

        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 1);
        }

        return temp.split(";");
    }

    /**
     * Returns the code at a table position: index 8 gives 24 and index 9 gives 32. An index past
     * the end is clamped to the trailing 0xff entry, while a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int secondaryLocationCode(int index) {
        if (index > secondaryLocations.length - 1) {
            return secondaryLocations[secondaryLocations.length - 1].code;
        } else {
            return secondaryLocations[index].code;
        }
    }

}
