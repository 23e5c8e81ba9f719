/*
 * Turns numeric diagnostic fault codes into German texts, choosing the code table by a
 * control-unit string. describeFault tests that string in a fixed order and hands the code to one
 * of five lookup methods. Each of those scans one private table for an exactly equal code and
 * otherwise returns the text of that table's last entry. lookupOccurrence works differently: it
 * tests one bit of the code against a mask held in occurrenceTypes. All state is static final
 * arrays that the shown methods only read, so the methods can be called in any order.
 */
package app.diagnostics;

/**
 * German fault texts for diagnostic codes, looked up per control unit.
 * Each lookup falls back to the last entry of its table when the code is not listed.
 */
public abstract class FaultCodeTexts {

    /**
     * Reads relayFaults, whatever the method name suggests; describeFault sends a code here only
     * when stu is exactly "BC1RD". The loop returns the text of the first entry whose code equals
     * the argument. Codes in this table run from 0 to 255 with gaps, so a missing code such as 73
     * gets the fallback text rather than an error.
     */
    public static String lookupLamp(int code) {
        // The fallback is read from the final slot (code 255, "unbekannter Fehlerort") before the
        // loop starts, so the table must never be empty; an empty array would throw
        // ArrayIndexOutOfBoundsException here. Any entry appended after that slot would silently
        // become the new fallback.
        String fallback = relayFaults[relayFaults.length - 1].text;
        // A plain equality scan assumes no ordering, so entries can sit in any order; if a code
        // were ever listed twice, only the earlier entry would be returned.
        for (IdLabel entry : relayFaults) {
            // Compares the full int. A code taken from a signed byte, such as -1, would never
            // equal 255 and would drop through to the fallback.
            if (entry.code == code) {
                return entry.text;
            }
        }
        // Reached only after every entry failed to match. Example: code 73 has no entry between 72
        // and 74, so the result is "unbekannter Fehlerort". Code 255 returns the same text, but by
        // an exact match in the loop.
        return fallback;
    }

    /**
     * Reads bodyModuleFaults, and describeFault calls it only when stu equals "BC1" exactly. Code
     * 0 returns "DATENBUS FEHLER" at once from the first entry. Codes 17 to 127 and the gaps above
     * them, such as 136, fall back.
     */
    public static String lookupRelay(int code) {
        // This table's last slot is code 255 with "Unbekannter Fehler", so its unmatched text
        // differs in wording and capitalisation from the "unbekannter Fehlerort" that the other
        // tables and describeFault return.
        String fallback = bodyModuleFaults[bodyModuleFaults.length - 1].text;
        // Same linear search as the other lookups. The table is in ascending code order, but
        // nothing here relies on that.
        for (IdLabel entry : bodyModuleFaults) {
            if (entry.code == code) {
                return entry.text;
            }
        }
        // Example: code 136 sits between 135 and 137, which are both listed, so the loop ends
        // without a match and "Unbekannter Fehler" comes back.
        return fallback;
    }

    // The second entry's code is a bit flag; if it is set the fault is static, otherwise sporadic.
    public static String lookupOccurrence(int code) {
        // The mask is read from the table at call time, so changing the code of entry 1 changes
        // which bit is tested. If the two entries were swapped, the mask would become 0, the test
        // would always pass, and every code would get the text of the entry with code 0.
        IdLabel flagged = occurrenceTypes[1];
        // The test requires every mask bit to be set. With mask 32: code 37 gives 37 & 32 = 32, so
        // the result is the static text; code 5 gives 5 & 32 = 0, so the result is the sporadic
        // one. Other bits never affect the outcome, and a negative code such as -1 has the bit
        // set.
        if ((code & flagged.code) == flagged.code) {
            return flagged.text;
        }
        // Entry 0's code is never compared. Its text is simply the answer for every code whose
        // tested bit is clear, including 0.
        return occurrenceTypes[0].text;
    }

    /**
     * Reads lampFaults, and describeFault routes here any stu containing "GM1" or "GM5". Lookup is
     * by exact code equality; entry order, such as 180 coming first, does not affect which text is
     * found.
     */
    public static String lookupLocation(int code) {
        // The last entry here has code 0, so the fallback and the text for an exact match of 0 are
        // the same "unbekannter Fehlerort".
        String fallback = lampFaults[lampFaults.length - 1].text;
        // Scans the whole table when there is no match; the table has well over a hundred entries
        // but is small enough for a linear pass per call.
        for (IdLabel entry : lampFaults) {
            if (entry.code == code) {
                return entry.text;
            }
        }
        // Example: code 5 is not listed (4 and 8 are), so this returns "unbekannter Fehlerort".
        // Code 0 returns the same text from the loop, so the result cannot tell a zero code from
        // an unlisted one.
        return fallback;
    }

    /**
     * Reads locationFaults, and describeFault routes here any stu containing "GM4" or "GM6". The
     * table lists fewer codes than lampFaults and uses partly different texts for the same
     * numbers, for example 130 and 131.
     */
    public static String lookupReduced(int code) {
        // As in lookupLocation, the last entry is code 0 with "unbekannter Fehlerort", so it
        // serves both as the fallback and as the exact match for 0.
        String fallback = locationFaults[locationFaults.length - 1].text;
        // Entries such as 50 before 49 are out of numeric order; the equality scan finds them
        // regardless.
        for (IdLabel entry : locationFaults) {
            if (entry.code == code) {
                return entry.text;
            }
        }
        // Example: the highest code in this table is 180, so code 200 falls back; code 3 falls
        // back too, because only 1, 2 and 4 are listed near it.
        return fallback;
    }

    /**
     * Reads reducedFaults, and describeFault sends a code here when stu contains "ZKE5", which is
     * tested before every other case. Unlike the two GM tables, code 0 here names a real fault.
     */
    public static String lookupBodyModule(int code) {
        // The fallback slot holds code 120, not 0. Reordering this table so that the 0 entry came
        // last would turn that fault text into the answer for every unknown code.
        String fallback = reducedFaults[reducedFaults.length - 1].text;
        // Code 0 stops at index 0 and returns "Interner Fehler im Grundmodul V: interne Spannung",
        // not the fallback. Codes listed out of order, such as 1 and 2 far down the table, are
        // still found.
        for (IdLabel entry : reducedFaults) {
            if (entry.code == code) {
                return entry.text;
            }
        }
        // Example: code 5 is absent (4 and 6 are listed), so the result is "unbekannter
        // Fehlerort"; every code above 119 and codes 17 to 31 end here as well.
        return fallback;
    }

    /**
     * Picks a table from stu and delegates. The checks run top to bottom and the first hit wins.
     * The "ZKE5" and "GM" checks are case-sensitive substring tests, while the "BC1" and "BC1RD"
     * checks need the whole string to match. A null stu throws NullPointerException at the first
     * contains call. The code itself is passed on unchanged and is never checked here.
     */
    public static String describeFault(String stu, int code) {
        // Tested first, so a string containing both "ZKE5" and "GM1", such as "ZKE5GM1", is
        // decoded with reducedFaults via lookupBodyModule.
        if (stu.contains("ZKE5")) {
            // Example: stu "ZKE5", code 0: lookupBodyModule matches the first entry of
            // reducedFaults and returns its internal-voltage text.
            return lookupBodyModule(code);
        } else if (stu.contains("GM1") || stu.contains("GM5")) {
            // Both "GM1" and "GM5" lead to lampFaults. Because this is a substring test, a string
            // such as "GM10" also matches "GM1" and lands here.
            return lookupLocation(code);
        } else if (stu.contains("GM4") || stu.contains("GM6")) {
            // "GM4" and "GM6" share locationFaults. Example: stu "GM4", code 130 returns "Leitung
            // ABS-Signal oder IKE fehlt", whereas "GM5" with the same code would get the "Tacho A"
            // text from lampFaults.
            return lookupReduced(code);
        } else if (stu.equals("BC1")) {
            // Exact equality, so "BC1RD" does not take this branch even though it starts with
            // "BC1", and " BC1" or "bc1" fall through to the default.
            return lookupRelay(code);
        } else if (stu.equals("BC1RD")) {
            // Also exact and case-sensitive: "BC1rd" matches neither this nor any earlier test and
            // gets the default text.
            return lookupLamp(code);
        }
        // Returned for any stu that matched no test, whatever the code, without consulting a
        // table. The literal happens to equal the fallback text of most tables, so callers cannot
        // tell an unknown unit from an unknown code by text alone.
        return "unbekannter Fehlerort";
    }

    /**
     * Read only by lookupLocation. Its last entry, code 0, doubles as the fallback. Static
     * initialisers run when the class is initialised, before any static method body executes, so
     * it does not matter that this field is declared below the methods that use it.
     */
    private static final IdLabel[] lampFaults = {
        new IdLabel(180, "Energiesparmode gesetzt"),
        new IdLabel(1, "Sicherung Fensterheber hinten"),
        new IdLabel(2, "Sicherung Innenraumbeleuchtung"),
        new IdLabel(3, "Sicherung DWA-Horn"),
        new IdLabel(4, "Leitung Klemme R am GM III"),
        new IdLabel(8, "Codierung Block 0 nicht erfolgt"),
        new IdLabel(9, "Codierung Block 1 oder Block 2 nicht erfolgt"),
        new IdLabel(10, "Codierung Block 0 nicht korrekt"),
        new IdLabel(11, "Codierung Block 1 oder Block 2 nicht korrekt"),
        new IdLabel(48, "Wischerschalter, Potentiometer"),
        new IdLabel(49, "Wischermotor blockiert, Rueckstellkontakt, Wischerrelais"),
        new IdLabel(50, "Wascherpumpe Unterbrechung"),
        new IdLabel(51, "Kurzschluss Wascherpumpe"),
        new IdLabel(52, "Unterbrechung ADV-Motor"),
        new IdLabel(53, "Kurzschluss ADV-Motor"),
        new IdLabel(54, "Nockenschalter"),
        new IdLabel(55, "Unterbrechung Ansteuerung SIR, DRM 2"),
        new IdLabel(56, "Unterbrechung Ansteuerung SRA, DRM 2"),
        new IdLabel(57, "Relaiskleber nach U-Batt im DRM 2"),
        new IdLabel(72, "Leitung WI1 Kurzschluss gegen U-Batt oder Wischerrelais 1"),
        new IdLabel(73, "Leitung WI1 Unterbrechung oder Wischerrelais 1"),
        new IdLabel(74, "Leitung WI2 Kurzschluss gegen U-Batt oder Wischerrelais 2"),
        new IdLabel(75, "Leitung WI2 Unterbrechung oder Wischerrelais 2"),
        new IdLabel(64, "Leitungsunterbrechung Innenraumbeleuchtung"),
        new IdLabel(65, "Kurzschluss Innenraumbeleuchtung"),
        new IdLabel(66, "Kurzschluss VA"),
        new IdLabel(68, "Leitungsunterbrechung Tuerschlossheizung"),
        new IdLabel(69, "Kurzschluss Tuerschlossheizung"),
        new IdLabel(70, "Unterbrechung OEH oder Zuleitung"),
        new IdLabel(71, "Kurzschluss OEH oder Zuleitung"),
        new IdLabel(80, "Relaiskleber Signal MER nach U-Batt im GM III"),
        new IdLabel(81, "Relaiskleber Signal MER nach Masse im GM III"),
        new IdLabel(82, "Relaiskleber Signal MVR nach U-Batt im GM III"),
        new IdLabel(83, "Relaiskleber Signal MVR nach Masse im GM III"),
        new IdLabel(84, "Relaiskleber Signal MZS nach U-Batt im GM III"),
        new IdLabel(85, "Relaiskleber Signal MZS nach Masse im GM III"),
        new IdLabel(86, "Relaiskleber Signal MERHK nach U-Batt im GM III"),
        new IdLabel(87, "Relaiskleber Signal MERHK nach Masse im GM III"),
        new IdLabel(88, "Crash-Sensor dauernd aktiv"),
        new IdLabel(89, "ZV-Antrieb FT unterbrochen"),
        new IdLabel(90, "ZV-Antrieb BT unterbrochen"),
        new IdLabel(91, "ZV-Antrieb FT kurzgeschlossen"),
        new IdLabel(92, "ZV-Antrieb BT kurzgeschlossen"),
        new IdLabel(93, "ZV-Antrieb FT oder Leitung STZVFT defekt"),
        new IdLabel(94, "ZV-Antrieb BT oder Leitung STZVBT defekt"),
        new IdLabel(96, "Relaiskleber Signal MFFA nach U-Batt im PM FT"),
        new IdLabel(97, "Relaiskleber Signal MFFA nach Masse im PM FT"),
        new IdLabel(98, "Relaiskleber Signal MFFZ nach U-Batt im PM FT"),
        new IdLabel(99, "Relaiskleber Signal MFFZ nach Masse im PM FT"),
        new IdLabel(100, "Relaiskleber Signal MFBA nach U-Batt im PM BT"),
        new IdLabel(101, "Relaiskleber Signal MFBA nach Masse im PM BT"),
        new IdLabel(102, "Relaiskleber Signal MFBZ nach U-Batt im PM BT"),
        new IdLabel(103, "Relaiskleber Signal MFBZ nach Masse im PM BT"),
        new IdLabel(104, "Relaiskleber Signal MFFHA nach U-Batt im GM III"),
        new IdLabel(105, "Relaiskleber Signal MFFHA nach Masse im GM III"),
        new IdLabel(106, "Relaiskleber Signal MFFHZ nach U-Batt im GM III"),
        new IdLabel(107, "Relaiskleber Signal MFFHZ nach Masse im GM III"),
        new IdLabel(108, "Relaiskleber Signal MFBHA nach U-Batt im GM III"),
        new IdLabel(109, "Relaiskleber Signal MFBHA nach Masse im GM III"),
        new IdLabel(110, "Relaiskleber Signal MFBHZ nach U-Batt im GM III"),
        new IdLabel(111, "Relaiskleber Signal MFBHZ nach Masse im GM III"),
        new IdLabel(112, "PM Schalterblock"),
        new IdLabel(124, "SHD-Motor blockiert oder PM SHD defekt"),
        new IdLabel(126, "SHD-Schalter oder Zuleitungen NIO"),
        new IdLabel(127, "PM SHD defekt (Relais)"),
        new IdLabel(128, "Unterbrechung Servoventil oder Leitungen"),
        new IdLabel(129, "Kurzschluss Servoventil oder Leitungen"),
        new IdLabel(130, "Leitung Tacho A oder IKE fehlt"),
        new IdLabel(131, "Leitung Tacho A oder IKE unplausibel"),
        new IdLabel(145, "Kurzschluss Signal DWAH oder Leitungen"),
        new IdLabel(146, "Neigungsgeber: Sicherung oder Leitung"),
        new IdLabel(147, "DWA-LED: Kurzschluss gegen U-Batt oder Leitung DWAL"),
        new IdLabel(148, "DWA-LED: Unterbrechung oder Leitung DWAL, KL30"),
        new IdLabel(149, "Innenraumschutz: Sicherung oder Leitung"),
        new IdLabel(150, "Innenraumschutz hinten: Sicherung oder Leitung"),
        new IdLabel(160, "Unterbrechung Spiegelheizung FT oder Leitungen"),
        new IdLabel(161, "Kurzschluss Spiegelheizung FT oder Leitungen"),
        new IdLabel(162, "Unterbrechung Spiegelheizung BT oder Leitungen"),
        new IdLabel(163, "Kurzschluss Spiegelheizung BT oder Leitungen"),
        new IdLabel(164, "Spiegel FT, Potentiometer Vertikal oder Leitungen"),
        new IdLabel(165, "Spiegel FT, Potentiometer Horizontal oder Leitungen"),
        new IdLabel(166, "Spiegel BT, Potentiometer Vertikal oder Leitungen"),
        new IdLabel(167, "Spiegel BT, Potentiometer Horizontal oder Leitungen"),
        new IdLabel(168, "Unterbrechung Spiegelmotor FT Vertikal"),
        new IdLabel(169, "Kurzschluss Spiegelmotor FT Vertikal"),
        new IdLabel(170, "Unterbrechung Spiegelmotor FT Horizontal"),
        new IdLabel(171, "Kurzschluss Spiegelmotor FT Horizontal"),
        new IdLabel(172, "Unterbrechung Spiegelmotor BT Vertikal"),
        new IdLabel(173, "Kurzschluss Spiegelmotor BT Vertikal"),
        new IdLabel(174, "Unterbrechung Spiegelmotor BT Horizontal"),
        new IdLabel(175, "Kurzschluss Spiegelmotor BT Horizontal"),
        new IdLabel(176, "Unterbrechung Spiegelmotor FT Einklappen"),
        new IdLabel(177, "Kurzschluss Spiegelmotor FT Einklappen"),
        new IdLabel(178, "Unterbrechung Spiegelmotor BT Einklappen"),
        new IdLabel(179, "Kurzschluss Spiegelmotor BT Einklappen"),
        new IdLabel(192, "FS Laengsverstellung: Uebertragungsfehler"),
        new IdLabel(193, "FS Laengsverstellung: Kurzschluss"),
        new IdLabel(194, "FS Laengsverstellung: Blockierung vorne"),
        new IdLabel(195, "FS Laengsverstellung: Blockierung hinten"),
        new IdLabel(196, "FS Sitzhoehe: Uebertragungsfehler"),
        new IdLabel(197, "FS Sitzhoehe: Kurzschluss"),
        new IdLabel(198, "FS Sitzhoehe: Blockierung oben"),
        new IdLabel(199, "FS Sitzhoehe: Blockierung unten"),
        new IdLabel(200, "FS Sitzneigung: Uebertragungsfehler"),
        new IdLabel(201, "FS Sitzneigung: Kurzschluss"),
        new IdLabel(202, "FS Sitzneigung: Blockierung oben"),
        new IdLabel(203, "FS Sitzneigung: Blockierung unten"),
        new IdLabel(204, "FS Sitzlehne: Uebertragungsfehler"),
        new IdLabel(205, "FS Sitzlehne: Kurzschluss"),
        new IdLabel(206, "FS Sitzlehne: Blockierung vorne"),
        new IdLabel(207, "FS Sitzlehne: Blockierung hinten"),
        new IdLabel(208, "FS Kopfstuetze: Uebertragungsfehler"),
        new IdLabel(209, "FS Kopfstuetze: Kurzschluss"),
        new IdLabel(210, "FS Kopfstuetze: Blockierung oben"),
        new IdLabel(211, "FS Kopfstuetze: Blockierung unten"),
        new IdLabel(212, "FS Sitztiefe: Uebertragungsfehler"),
        new IdLabel(213, "FS Sitztiefe: Kurzschluss"),
        new IdLabel(214, "FS Sitztiefe: Blockierung oben"),
        new IdLabel(215, "FS Sitztiefe: Blockierung unten"),
        new IdLabel(216, "FS Lehnenkopf: Uebertragungsfehler"),
        new IdLabel(217, "FS Lehnenkopf: Kurzschluss"),
        new IdLabel(218, "FS Lehnenkopf: Blockierung vorne"),
        new IdLabel(219, "FS Lehnenkopf: Blockierung hinten"),
        new IdLabel(220, "LS Neigung: Uebertragungsfehler"),
        new IdLabel(221, "LS Neigung: Kurzschluss"),
        new IdLabel(222, "LS Neigung: Blockierung oben"),
        new IdLabel(223, "LS Neigung: Blockierung unten"),
        new IdLabel(224, "LS Laengsverstellung: Uebertragungsfehler"),
        new IdLabel(225, "LS Laengsverstellung: Kurzschluss"),
        new IdLabel(226, "LS Laengsverstellung: Blockierung vorne"),
        new IdLabel(227, "LS Laengsverstellung: Blockierung hinten"),
        new IdLabel(228, "BFS Laengsverstellung: Uebertragungsfehler"),
        new IdLabel(229, "BFS Laengsverstellung: Kurzschluss"),
        new IdLabel(230, "BFS Laengsverstellung: Blockierung vorne"),
        new IdLabel(231, "BFS Laengsverstellung: Blockierung hinten"),
        new IdLabel(232, "BFS Sitzhoehe: Uebertragungsfehler"),
        new IdLabel(233, "BFS Sitzhoehe: Kurzschluss"),
        new IdLabel(234, "BFS Sitzhoehe: Blockierung oben"),
        new IdLabel(235, "BFS Sitzhoehe: Blockierung unten"),
        new IdLabel(236, "BFS Sitzneigung: Uebertragungsfehler"),
        new IdLabel(237, "BFS Sitzneigung: Kurzschluss"),
        new IdLabel(238, "BFS Sitzneigung: Blockierung oben"),
        new IdLabel(239, "BFS Sitzneigung: Blockierung unten"),
        new IdLabel(240, "BFS Sitzlehne: Uebertragungsfehler"),
        new IdLabel(241, "BFS Sitzlehne: Kurzschluss"),
        new IdLabel(242, "BFS Sitzlehne: Blockierung vorne"),
        new IdLabel(243, "BFS Sitzlehne: Blockierung hinten"),
        new IdLabel(244, "BFS Kopfstuetze: Uebertragungsfehler"),
        new IdLabel(245, "BFS Kopfstuetze: Kurzschluss"),
        new IdLabel(246, "BFS Kopfstuetze: Blockierung oben"),
        new IdLabel(247, "BFS Kopfstuetze: Blockierung unten"),
        new IdLabel(248, "BFS Sitztiefe: Uebertragungsfehler"),
        new IdLabel(249, "BFS Sitztiefe: Kurzschluss"),
        new IdLabel(250, "BFS Sitztiefe: Blockierung oben"),
        new IdLabel(251, "BFS Sitztiefe: Blockierung unten"),
        new IdLabel(252, "BFS Lehnenkopf: Uebertragungsfehler"),
        new IdLabel(253, "BFS Lehnenkopf: Kurzschluss"),
        new IdLabel(254, "BFS Lehnenkopf: Blockierung vorne"),
        new IdLabel(255, "BFS Lehnenkopf: Blockierung hinten"),
        new IdLabel(0, "unbekannter Fehlerort"),
    };

    /**
     * Used only by lookupOccurrence, which depends on position rather than search: index 0
     * supplies the default text, and index 1 supplies both the bit mask (32) and the text for
     * codes with that bit set. The array must keep exactly this order and at least two entries.
     */
    private static final IdLabel[] occurrenceTypes = {
        new IdLabel(0, "sporadischer Fehler"),
        new IdLabel(32, "statischer Fehler"),
    };

    private static final IdLabel[] statusTexts = {
        new IdLabel(0, "Fehler aktiv"),
        new IdLabel(128, "Fehler inaktiv"),
    };


    /**
     * Read only by lookupReduced. Like lampFaults, it ends in code 0 with "unbekannter Fehlerort",
     * and that text is returned for every unlisted code. Its highest listed code is 180, the first
     * entry, so for example 200 falls back.
     */
    private static final IdLabel[] locationFaults = {
        new IdLabel(180, "Energiesparmode gesetzt"),
        new IdLabel(1, "Sicherung Fensterheber hinten"),
        new IdLabel(2, "Sicherung Innenraumbeleuchtung"),
        new IdLabel(4, "Leitung Klemme R am GM III"),
        new IdLabel(8, "Codierung Block 0 nicht erfolgt"),
        new IdLabel(9, "Codierung Block 1 oder Block 2 nicht erfolgt"),
        new IdLabel(10, "Codierung Block 0 nicht korrekt"),
        new IdLabel(11, "Codierung Block 1 oder Block 2 nicht korrekt"),
        new IdLabel(48, "Wischerschalter, Potentiometer"),
        new IdLabel(50, "Wascherpumpe Unterbrechung"),
        new IdLabel(49, "Wischermotor blockiert, Rueckstellkontakt, Wischerrelais"),
        new IdLabel(51, "Kurzschluss Wascherpumpe"),
        new IdLabel(56, "Leitung SRA Unterbrechung oder Relais SRA "),
        new IdLabel(57, "Relaiskleber nach U-Batt im DRM 2"),
        new IdLabel(72, "Leitung WI1 Kurzschluss gegen U-Batt oder Wischerrelais 1"),
        new IdLabel(73, "Leitung WI1 Unterbrechung oder Wischerrelais 1"),
        new IdLabel(74, "Leitung WI2 Kurzschluss gegen U-Batt oder Wischerrelais 2"),
        new IdLabel(75, "Leitung WI2 Unterbrechung oder Wischerrelais 2"),
        new IdLabel(64, "Leitungsunterbrechung Innenraumbeleuchtung"),
        new IdLabel(65, "Kurzschluss Innenraumbeleuchtung"),
        new IdLabel(66, "Kurzschluss VA"),
        new IdLabel(70, "Unterbrechung OEH oder Zuleitung"),
        new IdLabel(71, "Kurzschluss OEH oder Zuleitung"),
        new IdLabel(80, "Relaiskleber Signal MER nach U-Batt im GM III"),
        new IdLabel(81, "Relaiskleber Signal MER nach Masse im GM III"),
        new IdLabel(82, "Relaiskleber Signal MVR nach U-Batt im GM III"),
        new IdLabel(83, "Relaiskleber Signal MVR nach Masse im GM III"),
        new IdLabel(84, "Relaiskleber Signal MZS nach U-Batt im GM III"),
        new IdLabel(85, "Relaiskleber Signal MZS nach Masse im GM III"),
        new IdLabel(86, "Relaiskleber Signal MERHK nach U-Batt im GM III"),
        new IdLabel(87, "Relaiskleber Signal MERHK nach Masse im GM III"),
        new IdLabel(88, "Crash-Sensor dauernd aktiv"),
        new IdLabel(89, "ZV-Antrieb FT unterbrochen"),
        new IdLabel(90, "ZV-Antrieb BT unterbrochen"),
        new IdLabel(91, "ZV-Antrieb FT kurzgeschlossen"),
        new IdLabel(92, "ZV-Antrieb BT kurzgeschlossen"),
        new IdLabel(96, "Relaiskleber Signal MFFA nach U-Batt im PM FT"),
        new IdLabel(97, "Relaiskleber Signal MFFA nach Masse im PM FT"),
        new IdLabel(98, "Relaiskleber Signal MFFZ nach U-Batt im PM FT"),
        new IdLabel(99, "Relaiskleber Signal MFFZ nach Masse im PM FT"),
        new IdLabel(100, "Relaiskleber Signal MFBA nach U-Batt im PM BT"),
        new IdLabel(101, "Relaiskleber Signal MFBA nach Masse im PM BT"),
        new IdLabel(102, "Relaiskleber Signal MFBZ nach U-Batt im PM BT"),
        new IdLabel(103, "Relaiskleber Signal MFBZ nach Masse im PM BT"),
        new IdLabel(104, "Relaiskleber Signal MFFHA nach U-Batt im GM III"),
        new IdLabel(105, "Relaiskleber Signal MFFHA nach Masse im GM III"),
        new IdLabel(106, "Relaiskleber Signal MFFHZ nach U-Batt im GM III"),
        new IdLabel(107, "Relaiskleber Signal MFFHZ nach Masse im GM III"),
        new IdLabel(108, "Relaiskleber Signal MFBHA nach U-Batt im GM III"),
        new IdLabel(109, "Relaiskleber Signal MFBHA nach Masse im GM III"),
        new IdLabel(110, "Relaiskleber Signal MFBHZ nach U-Batt im GM III"),
        new IdLabel(111, "Relaiskleber Signal MFBHZ nach Masse im GM III"),
        new IdLabel(112, "PM Schalterblock"),
        new IdLabel(124, "SHD-Motor blockiert oder PM SHD defekt"),
        new IdLabel(126, "SHD-Schalter oder Zuleitungen NIO"),
        new IdLabel(127, "PM SHD defekt (Relais)"),
        new IdLabel(128, "Unterbrechung Servoventil oder Leitungen"),
        new IdLabel(129, "Kurzschluss Servoventil oder Leitungen"),
        new IdLabel(130, "Leitung ABS-Signal oder IKE fehlt"),
        new IdLabel(131, "Leitung ABS-Signal oder IKE unplausibel"),
        new IdLabel(146, "Neigungsgeber: Sicherung oder Leitung"),
        new IdLabel(147, "DWA-LED: Kurzschluss gegen U-Batt oder Leitung DWAL"),
        new IdLabel(148, "DWA-LED: Unterbrechung oder Leitung DWAL, KL30"),
        new IdLabel(149, "Innenraumschutz: Sicherung oder Leitung"),
        new IdLabel(160, "Unterbrechung Spiegelheizung FT oder Leitungen"),
        new IdLabel(161, "Kurzschluss Spiegelheizung FT oder Leitungen"),
        new IdLabel(162, "Unterbrechung Spiegelheizung BT oder Leitungen"),
        new IdLabel(163, "Kurzschluss Spiegelheizung BT oder Leitungen"),
        new IdLabel(164, "Spiegel FT, Potentiometer Vertikal oder Leitungen"),
        new IdLabel(165, "Spiegel FT, Potentiometer Horizontal oder Leitungen"),
        new IdLabel(166, "Spiegel BT, Potentiometer Vertikal oder Leitungen"),
        new IdLabel(167, "Spiegel BT, Potentiometer Horizontal oder Leitungen"),
        new IdLabel(168, "Unterbrechung Spiegelmotor FT Vertikal"),
        new IdLabel(169, "Kurzschluss Spiegelmotor FT Vertikal"),
        new IdLabel(170, "Unterbrechung Spiegelmotor FT Horizontal"),
        new IdLabel(171, "Kurzschluss Spiegelmotor FT Horizontal"),
        new IdLabel(172, "Unterbrechung Spiegelmotor BT Vertikal"),
        new IdLabel(173, "Kurzschluss Spiegelmotor BT Vertikal"),
        new IdLabel(174, "Unterbrechung Spiegelmotor BT Horizontal"),
        new IdLabel(175, "Kurzschluss Spiegelmotor BT Horizontal"),
        new IdLabel(176, "Unterbrechung Spiegelmotor FT Einklappen"),
        new IdLabel(177, "Kurzschluss Spiegelmotor FT Einklappen"),
        new IdLabel(178, "Unterbrechung Spiegelmotor BT Einklappen"),
        new IdLabel(179, "Kurzschluss Spiegelmotor BT Einklappen"),
        new IdLabel(0, "unbekannter Fehlerort")
    };

    /**
     * Read only by lookupBodyModule. Code 0 is a genuine fault at index 0, while the fallback is
     * the code-120 entry at the end. New codes must therefore be inserted before that final
     * element, not appended after it.
     */
    private static final IdLabel[] reducedFaults = {
        new IdLabel(0, "Interner Fehler im Grundmodul V: interne Spannung"),
        new IdLabel(4, "Energiesparmode gesetzt"),
        new IdLabel(32, "Interner Fehler im Grundmodul V: Prozessor Watchdog"),
        new IdLabel(33, "Interner Fehler im Grundmodul V: Prozessor ROM"),
        new IdLabel(34, "Interner Fehler im Grundmodul V: Taktgeber"),
        new IdLabel(35, "Interner Fehler im Grundmodul V: EEPROM"),
        new IdLabel(71, "Interner Fehler im Grundmodul V: Prozessor Interrupt"),
        new IdLabel(36, "Zentralverriegelung Relais Verriegeln: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(37, "Zentralverriegelung Relais Entriegeln: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(38, "Zentralverriegelung Relais Sichern: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(39, "Zentralverriegelung Relais Verriegeln Fahrertuer: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(40, "Zentralverriegelung: Relais zieht nicht an bei Verriegeln"),
        new IdLabel(41, "Zentralverriegelung: Relais zieht nicht an bei Entriegeln"),
        new IdLabel(42, "Zentralverriegelung: Relais zieht nicht an bei Sichern"),
        new IdLabel(43, "Zentralverriegelung: Relais zieht nicht an bei Verriegeln Fahrertuer"),
        new IdLabel(44, "Fensterheber: Relais klebt bei Fahrertuer"),
        new IdLabel(45, "Fensterheber: Relais klebt bei Beifahrertuer"),
        new IdLabel(46, "Fensterheber: Relais klebt bei Fahrerseite hinten"),
        new IdLabel(47, "Fensterheber: Relais klebt bei Beifahrerseite hinten"),
        new IdLabel(48, "K-Bus oder Steuergeraet fuer Instrumenten-Kombination (Gateway)"),
        new IdLabel(68, "Grundmodul V: uncodiert oder Codierung verloren"),
        new IdLabel(75, "Interner Fehler im Grundmodul V: Checksum ROM"),
        new IdLabel(49, "Wischerschalter (Potentiometer): Leitungsunterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(50, "Wischerschalter (Potentiometer): Kurzschluss gegen Masse"),
        new IdLabel(51, "Wischer: blockiert oder Rueckstellkontakt"),
        new IdLabel(54, "Wischer: Relais oder Leitung fuer Wischer ein"),
        new IdLabel(55, "Wischer: Relais fehlt oder Relais / Leitung fuer Wischerstufe 2"),
        new IdLabel(56, "Wischer: Pumpe fuer Scheibenwaschen oder Behaelter leer"),
        new IdLabel(1, "Wischer: Sicherung fuer Pumpe, Innenlicht, Verbraucherabschaltung"),
        new IdLabel(58, "Wischer: Relais Pumpe oder Leitung fuer Scheinwerferreinigung"),
        new IdLabel(59, "Innenlicht: Kurzschluss"),
        new IdLabel(72, "Innenlicht: Leitungsunterbrechung"),
        new IdLabel(73, "Verbraucherabschaltung 2: Kurzschluss gegen U-Batt"),
        new IdLabel(60, "Verbraucherabschaltung 2: Kurzschluss gegen Masse"),
        new IdLabel(74, "Verbraucherabschaltung 1: Kurzschluss gegen Masse"),
        new IdLabel(2, "Zentralverriegelung: Sicherung"),
        new IdLabel(3, "Zentralverriegelung: Crash-Eingang dauernd aktiv"),
        new IdLabel(69, "Zentralverriegelung: Schlosskontakt Fahrertuer"),
        new IdLabel(70, "Zentralverriegelung: Schlosskontakt Beifahrertuer"),
        new IdLabel(61, "Zentralverriegelung: Kurzschluss oder Leitungsunterbrechung bei Antrieb Heckklappe"),
        new IdLabel(63, "Zentralverriegelung: Kurzschluss gegen Masse oder Leitungsunterbrechung bei Relais fuer Entriegeln Heckscheibe"),
        new IdLabel(6, "Diebstahlwarnanlage: Sirene, Funkinnenraumschutz, Neigungsgeber oder Leitung STDWA Kurzschluss gegen U-Batt"),
        new IdLabel(7, "Diebstahlwarnanlage: Sirene, Funkinnenraumschutz, Neigungsgeber oder Leitung STDWA Kurzschluss gegen Masse oder Leitungsunterbrechung"),
        new IdLabel(65, "Diebstahlwarnanlage: Neigungsgeber"),
        new IdLabel(66, "Diebstahlwarnanlage: Innenraumschutz"),
        new IdLabel(67, "Diebstahlwarnanlage: Innenraumschutz hinten"),
        new IdLabel(8, "Fensterheber: Sicherung"),
        new IdLabel(9, "Fensterheber: Unterbrechung Motor oder Relais Fahrertuer"),
        new IdLabel(10, "Fensterheber: Unterbrechung Motor oder Relais Beifahrertuer"),
        new IdLabel(13, "Fensterheber: Unterbrechung Einklemmschutzleiste oder Denormierung/Fehler EKS-Elektronik Fahrertuer"),
        new IdLabel(14, "Fensterheber: Unterbrechung Einklemmschutzleiste oder Denormierung/Fehler EKS-Elektronik Beifahrertuer"),
        new IdLabel(11, "Fensterheber: Unterbrechung Motor oder Relais Fahrerseite hinten"),
        new IdLabel(12, "Fensterheber: Unterbrechung Motor oder Relais Beifahrerseite hinten"),
        new IdLabel(15, "Fensterheber: Unterbrechung Einklemmschutzleiste oder Denormierung/Fehler EKS-Elektronik Fahrerseite hinten"),
        new IdLabel(16, "Fensterheber: Unterbrechung Einklemmschutzleiste oder Denormierung/Fehler EKS-Elektronik Beifahrerseite hinten"),
        new IdLabel(76, "Beifahrerspiegel: Interner Fehler: Timer Watchdog"),
        new IdLabel(77, "Beifahrerspiegel: Unterbrechung Heizung"),
        new IdLabel(78, "Beifahrerspiegel: Kurzschluss Heizung"),
        new IdLabel(79, "Beifahrerspiegel: Potentiometer Achse 1/3"),
        new IdLabel(80, "Beifahrerspiegel: Potentiometer Achse 2/4"),
        new IdLabel(81, "Beifahrerspiegel: Unterbrechung Motor Achse 1/3"),
        new IdLabel(82, "Beifahrerspiegel: Kurzschluss Motor Achse 1/3"),
        new IdLabel(83, "Beifahrerspiegel: Unterbrechung Motor Achse 2/4"),
        new IdLabel(84, "Beifahrerspiegel: Kurzschluss Motor Achse 2/4"),
        new IdLabel(85, "Beifahrerspiegel: Unterbrechung Motor Einklappen"),
        new IdLabel(86, "Beifahrerspiegel: Kurzschluss Motor Einklappen"),
        new IdLabel(91, "Fahrerspiegel: Interner Fehler: Timer Watchdog"),
        new IdLabel(92, "Fahrerspiegel: Unterbrechung Heizung"),
        new IdLabel(93, "Fahrerspiegel: Kurzschluss Heizung"),
        new IdLabel(94, "Fahrerspiegel: Potentiometer Achse 1/3"),
        new IdLabel(95, "Fahrerspiegel: Potentiometer Achse 2/4"),
        new IdLabel(96, "Fahrerspiegel: Unterbrechung Motor Achse 1/3"),
        new IdLabel(97, "Fahrerspiegel: Kurzschluss Motor Achse 1/3"),
        new IdLabel(98, "Fahrerspiegel: Unterbrechung Motor Achse 2/4"),
        new IdLabel(99, "Fahrerspiegel: Kurzschluss Motor Achse 2/4"),
        new IdLabel(100, "Fahrerspiegel: Unterbrechung Motor Einklappen"),
        new IdLabel(101, "Fahrerspiegel: Kurzschluss Motor Einklappen"),
        new IdLabel(106, "keine Antwort Schalterblock"),
        new IdLabel(107, "keine Antwort Beifahrerspiegel"),
        new IdLabel(108, "keine Antwort Fahrerspiegel"),
        new IdLabel(109, "Fensterheberschalter VL Signal ungültig"),
        new IdLabel(110, "Fensterheberschalter VR Signal ungültig"),
        new IdLabel(111, "Fensterheberschalter HL Signal ungültig"),
        new IdLabel(112, "Fensterheberschalter HR Signal ungültig"),
        new IdLabel(113, "Spiegelverstellschalter (Horizontal) Signal ungültig"),
        new IdLabel(114, "Spiegelverstellschalter (Vertikal) Signal ungültig"),
        new IdLabel(115, "Linke Spritzdüsenheizung Kurzschluss gegen Masse"),
        new IdLabel(116, "Linke Spritzdüsenheizung Leitungsunterbrechung"),
        new IdLabel(117, "Rechte Spritzdüsenheizung Kurzschluss gegen Masse"),
        new IdLabel(118, "Rechte Spritzdüsenheizung Leitungsunterbrechung"),
        new IdLabel(119, "Vorfeldleuchte Kurzschluss gegen Masse oder Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(120, "unbekannter Fehlerort")
    };

    /**
     * Read only by lookupRelay. It is in ascending code order, has a real entry for code 0, and
     * ends with code 255, whose "Unbekannter Fehler" text is returned for every unlisted code,
     * such as 136.
     */
    private static final IdLabel[] bodyModuleFaults = {
        new IdLabel(0, "DATENBUS FEHLER"),
        new IdLabel(1, "FAHRER-RELAIS NC FEHLER"),
        new IdLabel(2, "GEMEINS. RELAIS NC FEHLER"),
        new IdLabel(3, "RUHERELAIS NC FEHLER"),
        new IdLabel(4, "SUPER-RELAIS NC FEHLER"),
        new IdLabel(5, "FAH FEN HEBEN RELAIS NC FEHLER"),
        new IdLabel(6, "FAH FEN HEBEN RELAIS NO FEHLER"),
        new IdLabel(7, "FAH FEN SENKEN RELAIS NC FEHLER"),
        new IdLabel(8, "FAH FEN SENKEN RELAIS NO FEHLER"),
        new IdLabel(9, "BEIF FEN HEBEN RELAIS NC FEHLER"),
        new IdLabel(10, "BEIF FEN HEBEN RELAIS NO FEHLER"),
        new IdLabel(11, "BEIF FEN SENKEN RELAIS NC FEHLER"),
        new IdLabel(12, "BEIF FEN SENKEN RELAIS NO FEHLER"),
        new IdLabel(13, "FAHRER-RELAIS NO FEHLER"),
        new IdLabel(14, "GEMEINS. RELAIS NO FEHLER"),
        new IdLabel(15, "RUHERELAIS NO FEHLER"),
        new IdLabel(16, "SUPER-RELAIS NO FEHLER"),
        new IdLabel(128, "FAH FEN AUSGANG EIN FEHLER"),
        new IdLabel(129, "BEIF FEN AUSGANG EIN FEHLER"),
        new IdLabel(130, "FAH FEN AUSGANG AUS FEHLER"),
        new IdLabel(131, "BEIF FEN AUSGANG AUS FEHLER"),
        new IdLabel(132, "FRONTWISCHER EIN FEHLER"),
        new IdLabel(133, "FRONTWISCHER GESCHW EIN FEHLER"),
        new IdLabel(134, "FRISCHLUFT EIN FEHLER"),
        new IdLabel(135, "UMLUFT EIN FEHLER O. FRISCHLUFT EIN FEHLER"),
        new IdLabel(137, "HECKWISCHER EIN FEHLER"),
        new IdLabel(138, "REGENSENSOR FEHLER"),
        new IdLabel(139, "HHS EIN FEHLER"),
        new IdLabel(140, "FRONTWISCHER AUS FEHLER"),
        new IdLabel(141, "FRONTWISCHER GESCHW AUS FEHLER"),
        new IdLabel(142, "FRISCHLUFT AUS FEHLER"),
        new IdLabel(143, "UMLUFT AUS FEHLER"),
        new IdLabel(145, "HECKWISCHER AUS FEHLER"),
        new IdLabel(147, "HHS AUS FEHLER"),
        new IdLabel(148, "FRONTWISCHER RÜCKMELD FEHLER"),
        new IdLabel(149, "FRONTWISCHER BLOCKIERT FEHLER"),
        new IdLabel(150, "HECKWISCHER BLOCKIERT FEHLER"),
        new IdLabel(154, "KLIMAKOMPRESSOR FEHLER"),
        new IdLabel(155, "HFS EIN FEHLER"),
        new IdLabel(156, "HFS AUS FEHLER"),
        new IdLabel(170, "BLINKER LINKS AUS FEHLER"),
        new IdLabel(172, "BLINKER RECHTS AUS FEHLER"),
        new IdLabel(177, "NSW EIN FEHLER"),
        new IdLabel(178, "NSW AUS FEHLER"),
        new IdLabel(179, "ZUSATZLEUCHTE EIN FEHLER"),
        new IdLabel(180, "ZUSATZLEUCHTE AUS FEHLER"),
        new IdLabel(181, "GEBLÄSEMOTOR EIN FEHLER"),
        new IdLabel(182, "GEBLÄSEMOTOR AUS FEHLER"),
        new IdLabel(189, "WASCHANLAGE EIN FEHLER"),
        new IdLabel(190, "WASCHANLAGE AUS FEHLER"),
        new IdLabel(191, "BBUS SCHÄRFEN ENTSCHÄRFEN EIN FEHLER"),
        new IdLabel(192, "BBUS SCHÄRFEN ENTSCHÄRFEN AUS FEHLER"),
        new IdLabel(193, "BBUS AKUST. ALARM EIN FEHLER"),
        new IdLabel(194, "BBUS AKUST. ALARM AUS FEHLER"),
        new IdLabel(196, "GEPÄCKR. ENTRIEG. AUS FEHLER"),
        new IdLabel(197, "FAH FEN EINKLEMMSCHUTZ FEHLER"),
        new IdLabel(198, "BEIF FEN EINKLEMMSCHUTZ FEHLER"),
        new IdLabel(255, "Unbekannter Fehler"),
    };

    /**
     * Read only by lookupLamp, which describeFault uses for stu exactly "BC1RD". Codes run mostly
     * in ascending order from 0 to 255, with gaps such as 73, 141 and 168 to 177. The final entry,
     * 255, must stay last because its text is the fallback.
     */
    private static final IdLabel[] relayFaults = {
        new IdLabel(0, "Interner Fehler: interne Spannung"),
        new IdLabel(1, "Wischer: Sicherung fuer Pumpe, Innenlicht, Verbraucherabschaltung"),
        new IdLabel(2, "Zentralverriegelung: Sicherung"),
        new IdLabel(3, "Zentralverriegelung: Crash-Eingang dauernd aktiv/Crash-Sensor ausgelöst"),
        new IdLabel(4, "Energiesparmode gesetzt"),
        new IdLabel(5, "BC1rd Kodierung im Anlieferzustand"),
        new IdLabel(6, "Diebstahlwarnanlage: Sirene Kurzschluss gegen U-Batt"),
        new IdLabel(7, "Diebstahlwarnanlage: STDWA Kurzschluss gegen U-Batt"),
        new IdLabel(8, "Fensterheber: Sicherung"),
        new IdLabel(9, "Fensterheber: Unterbrechung Elektro-Motor oder Relais Fahrertuer"),
        new IdLabel(10, "Fensterheber: Unterbrechung Elektro-Motor oder Relais Beifahrertuer"),
        new IdLabel(11, "Fensterheber: Unterbrechung Elektro-Motor oder Relais Fahrerseite hinten"),
        new IdLabel(12, "Fensterheber: Unterbrechung Elektro-Motor oder Relais Beifahrerseite hinten"),
        new IdLabel(13, "Fensterheber: Unterbrechung Einklemmschutzleiste Fahrertuer"),
        new IdLabel(14, "Fensterheber: Unterbrechung Einklemmschutzleiste Beifahrertuer"),
        new IdLabel(15, "Fensterheber: Unterbrechung Einklemmschutzleiste Fahrerseite hinten"),
        new IdLabel(16, "Fensterheber: Unterbrechung Einklemmschutzleiste Beifahrerseite hinten"),
        new IdLabel(32, "Interner Fehler: Prozessor Watchdog"),
        new IdLabel(33, "Interner Fehler: Prozessor ROM"),
        new IdLabel(34, "Interner Fehler: Taktgeber"),
        new IdLabel(35, "Interner Fehler: EEPROM schreiben"),
        new IdLabel(36, "Zentralverriegelung Relais Verriegeln: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(37, "Zentralverriegelung Relais Entriegeln: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(38, "Zentralverriegelung Relais Sichern: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(39, "Zentralverriegelung Relais Verriegeln Fahrertuer: Oeffnerkontakt unterbricht oder Schliesserkontakt klebt"),
        new IdLabel(40, "Zentralverriegelung: Relais zieht nicht an bei Verriegeln"),
        new IdLabel(41, "Zentralverriegelung: Relais zieht nicht an bei Entriegeln"),
        new IdLabel(42, "Zentralverriegelung: Relais zieht nicht an bei Sichern"),
        new IdLabel(43, "Zentralverriegelung: Relais zieht nicht an bei Verriegeln Fahrertuer"),
        new IdLabel(44, "Fensterheber: Relais klebt bei Fahrertuer"),
        new IdLabel(45, "Fensterheber: Relais klebt bei Beifahrertuer"),
        new IdLabel(48, "K-Bus oder Steuergeraet fuer Instrumenten-Kombination (Gateway)"),
        new IdLabel(49, "Wischerschalter (Potentiometer): Leitungsunterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(50, "Wischerschalter (Potentiometer): Kurzschluss gegen Masse"),
        new IdLabel(51, "Wischer vorne: blockiert oder Rueckstellkontakt"),
        new IdLabel(52, "Wischer vorne: Relais oder Leitung WI1 Kurzschluss gegen U-Batt fuer Wischer ein"),
        new IdLabel(53, "Wischer vorne: Relais oder Leitung WI2 Kurzschluss gegen U-Batt fuer Wischer ein"),
        new IdLabel(54, "Wischer vorne: Relais fehlt oder Leitung fuer Wischer ein Kurzschluss gegen Masse oder Leitungsunterbrechung"),
        new IdLabel(55, "Wischer vorne: Relais fehlt oder Leitung fuer Wischerstufe 2 Kurzschluss gegen Masse oder Leitungsunterbrechung"),
        new IdLabel(56, "Wischer vorne: Pumpe fuer Scheibenwaschen oder Behaelter leer"),
        new IdLabel(57, "Scheinwerferpumpe: Relais oder Leitung SRA Kurzschluss gegen U-Batt"),
        new IdLabel(58, "Scheinwerferreinigung: Relais oder Leitung fuer Pumpe Kurzschluss gegen Masse oder Leitungsunterbrechung"),
        new IdLabel(59, "Innenlicht: Kurzschluss"),
        new IdLabel(60, "Zentralverriegelung: Leitungsunterbrechung bei Antrieb Heckklappe"),
        new IdLabel(61, "Zentralverriegelung: Kurzschluss bei Antrieb Heckklappe"),
        new IdLabel(62, "Heckscheibe: Aggregat oder Leitung RERHS Kurzschluss gegen U-Batt"),
        new IdLabel(63, "Zentralverriegelung: Kurzschluss gegen Masse oder Leitungsunterbrechung bei Relais fuer Entriegeln Heckscheibe"),
        new IdLabel(64, "Diebstahlwarnanlage: DWA-LED oder Leitung DWALED Kurzschluss gegen U-Batt"),
        new IdLabel(65, "Diebstahlwarnanlage: Neigungsgeber"),
        new IdLabel(66, "Diebstahlwarnanlage: Innenraumschutz"),
        new IdLabel(67, "Diebstahlwarnanlage: Innenraumschutz hinten"),
        new IdLabel(68, "BC1rd: uncodiert oder Codierung verloren"),
        new IdLabel(69, "Zentralverriegelung: Schlosskontakt Fahrertuer ERFT und VRFT gleichzeitig aktiv"),
        new IdLabel(70, "Zentralverriegelung: Schlosskontakt Beifahrertuer ERBT und VRBT gleichzeitig aktiv"),
        new IdLabel(71, "Interner Fehler: Prozessor Interrupt"),
        new IdLabel(72, "Innenlicht: Leitungsunterbrechung"),
        new IdLabel(74, "Verbraucherabschaltung 1: Kurzschluss gegen Masse"),
        new IdLabel(75, "Interner Fehler: Checksum ROM"),
        new IdLabel(76, "MuW Master (vorn links): defekt"),
        new IdLabel(77, "MuW Slave1 (vorn rechts): defekt"),
        new IdLabel(78, "MuW Slave2 (hinten rechts):defekt"),
        new IdLabel(79, "MuW Slave3 (hinten links): defekt"),
        new IdLabel(80, "49VR: Blinker vorne rechts Kurzschluss"),
        new IdLabel(81, "49VL: Blinker vorne links Kurzschluss"),
        new IdLabel(82, "49HR+49ZR: Blinker hinten rechts und Zusatzblinker rechts Kurzschluss"),
        new IdLabel(83, "49HL+49ZL: Blinker hinten links und Zusatzblinker links Kurzschluss"),
        new IdLabel(84, "54R: Bremslicht rechts Kurzschluss"),
        new IdLabel(85, "54L: Bremslicht links Kurzschluss"),
        new IdLabel(86, "54M: Bremslicht Mitte Kurzschluss"),
        new IdLabel(87, "55V RA Kurzschluss"),
        new IdLabel(88, "55HR: Nebelschlusslicht rechts Kurzschluss"),
        new IdLabel(89, "55HL: Nebelschlusslicht links Kurzschluss"),
        new IdLabel(90, "56AR: Fernlicht rechts Kurzschluss"),
        new IdLabel(91, "56AL: Fernlicht links Kurzschluss"),
        new IdLabel(92, "56BR: Abblendlicht rechts Kurzschluss"),
        new IdLabel(93, "56BL: Abblendlicht links Kurzschluss"),
        new IdLabel(94, "56Z RA Kurzschluss"),
        new IdLabel(95, "58VR/58IVR/58IHR: Standlicht vorne rechts oder Seitenmarkierungslicht vorne rechts oder Seitenmarkierungslicht hinten rechts Kurzschluss"),
        new IdLabel(96, "58VL/58IVL/58IHL: Standlicht vorne links oder Seitenmarkierungslicht vorne links oder Seitenmarkierungslicht hinten links Kurzschluss"),
        new IdLabel(97, "58HR: Schlusslicht rechts hinten Kurzschluss"),
        new IdLabel(98, "58HL: Schlusslicht links hinten Kurzschluss"),
        new IdLabel(99, "58K: Kennzeichenleuchte Kurzschluss"),
        new IdLabel(100, "49VR: Blinker vorne rechts Unterbrechung"),
        new IdLabel(101, "49VL: Blinker vorne links Unterbrechung"),
        new IdLabel(102, "49HR: und 49ZR Blinker hinten rechts und Zusatzblinker rechts Unterbrechung"),
        new IdLabel(103, "49HR: Blinker hinten rechts Unterbrechung"),
        new IdLabel(104, "49ZR: Zusatzblinker rechts Unterbrechung"),
        new IdLabel(105, "49HL und 49ZL Blinker hinten links und Zusatzblinker links Unterbrechung"),
        new IdLabel(106, "49HL: Blinker hinten links Unterbrechung"),
        new IdLabel(107, "49ZL: Zusatzblinker links Unterbrechung"),
        new IdLabel(108, "54R: Bremslicht rechts Unterbrechung"),
        new IdLabel(109, "54L: Bremslicht links Unterbrechung"),
        new IdLabel(110, "54M: Bremslicht Mitte Unterbrechung"),
        new IdLabel(111, "55V RA Unterbrechung"),
        new IdLabel(112, "55HR: Nebelschlusslicht rechts Unterbrechung"),
        new IdLabel(113, "55HL: Nebelschlusslicht links Unterbrechung"),
        new IdLabel(114, "56AR: Fernlicht rechts Unterbrechung"),
        new IdLabel(115, "56AL: Fernlicht links Unterbrechung"),
        new IdLabel(116, "56BR: Abblendlicht rechts Unterbrechung"),
        new IdLabel(117, "56BL: Abblendlicht links Unterbrechung"),
        new IdLabel(118, "56Z RA Unterbrechung "),
        new IdLabel(119, "58VR: und 58IVR und 58IHR: Standlicht vorne rechts und Seitenmarkierungslicht vorne rechts und Seitenmarkierungslicht hinten rechts Unterbrechung"),
        new IdLabel(120, "58VL: und 58IVL und 58IHL: Standlicht vorne links und Seitenmarkierungslicht vorne links und Seitenmarkierungslicht hinten links Unterbrechung"),
        new IdLabel(121, "58HR: Schlusslicht rechts hinten Unterbrechung"),
        new IdLabel(122, "58HL: Schlusslicht links hinten Unterbrechung"),
        new IdLabel(123, "58K: Kennzeichenleuchte Unterbrechung"),
        new IdLabel(124, "KRB: Kofferraumbeleuchtung Unterbrechung"),
        new IdLabel(125, "KRB: Kofferraumbeleuchtung Kurzschluss"),
        new IdLabel(126, "MFL12V: Versorgungsspannung MFL Kurzschluss gegen Masse"),
        new IdLabel(127, "MFL12V: Versorgungsspannung MFL Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(128, "HFS LED: Frontscheibenheizung LED Kurzschluss gegen Masse"),
        new IdLabel(129, "HFS LED: Frontscheibenheizung LED Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(130, "HFS RA: Frontscheibenheizung Relais Kurzschluss gegen U-Batt"),
        new IdLabel(131, "HFS RA: Frontscheibenheizung Relais Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(132, "55V RA: Nebelscheinwerfer Relais Kurzschluss gegen U-Batt"),
        new IdLabel(133, "55V RA: Nebelscheinwerfer Relais Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(134, "56Z RA: Zusatzscheinwerfer Relais Kurzschluss gegen U-Batt"),
        new IdLabel(135, "56Z RA: Zusatzscheinwerfer Relais Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(136, "WI H: Relais Wischer hinten Kurzschluss gegen U-Batt"),
        new IdLabel(137, "WI H: Relais Wischer hinten Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(138, "HHS RA: Heckscheibenheizung Relais Kurzschluss gegen U-Batt"),
        new IdLabel(139, "HHS RA: Heckscheibenheizung Relais Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(140, "GEBL RA: Gebläsemotor Relais Kurzschluss gegen U-Batt"),
        new IdLabel(142, "GEBL RA: Gebläsemotor Relais Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(143, "UML LED: Umluft LED Kurzschluss gegen Masse"),
        new IdLabel(144, "UML LED: Umluft LED Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(145, "HHS LED: Heckscheibenheizung LED Unterbrechung oder Kurzschluss gegen Masse"),
        new IdLabel(146, "HHS LED: Heckscheibenheizung LED Kurzschluss gegen U-Batt"),
        new IdLabel(147, "55 LED: Nebelschlusslicht LED Kurzschluss gegen Masse"),
        new IdLabel(148, "55 LED: Nebelschlusslicht LED Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(149, "DWALED: DWA LED Kurzschluss gegen Masse"),
        new IdLabel(150, "DWALED: DWA LED Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(151, "AC LED: Klimaanlage LED Kurzschluss gegen Masse"),
        new IdLabel(152, "AC LED: Klimaanlage LED Unterbrechung oder Kurzschluss gegen U-Batt"),
        new IdLabel(153, "Interner Fehler: ADC defekt"),
        new IdLabel(154, "Trailer"),
        new IdLabel(155, "Trailer BLK L"),
        new IdLabel(156, "Trailer BLK R"),
        new IdLabel(157, "Trailer BL"),
        new IdLabel(158, "Trailer SL L"),
        new IdLabel(159, "Trailer SL R"),
        new IdLabel(160, "Trailer NSL RF"),
        new IdLabel(161, "FUSE 30DW"),
        new IdLabel(162, "FUSE 30PW"),
        new IdLabel(163, "FUSE 30CDL"),
        new IdLabel(164, "FUSE 30IB"),
        new IdLabel(165, "FUSE 30A"),
        new IdLabel(166, "FUSE 30B"),
        new IdLabel(167, "FUSE 30E"),
        new IdLabel(178, "Interner Fehler: EEPROM lesen"),
        new IdLabel(192, "FLASH BEAM Schalter Kurzschluss"),
        new IdLabel(193, "DIRECTION INDICATOR Schalter Kurzschluss"),
        new IdLabel(194, "Bremslicht Schalter Kurzschluss"),
        new IdLabel(195, "Umluft Motor FRISCH Kurzschluss"),
        new IdLabel(196, "Umluft Motor UMLUFT Kurzschluss"),
        new IdLabel(200, "Klima Kompressor antwortet nicht zum BC1"),
        new IdLabel(201, "LWR Treiberfehler"),
        new IdLabel(202, "LWR Spulenfehler"),
        new IdLabel(203, "LWR vorderer Sensor Unterbrechung"),
        new IdLabel(204, "LWR hinterer Sensor Unterbrechung"),
        new IdLabel(205, "Wischer hinten: blockiert oder Rueckstellkontakt"),
        new IdLabel(206, "Keine Rückmeldung vom Regensensor"),
        new IdLabel(207, "IB2 Vorfeldleuchte Kurzschluss"),
        new IdLabel(208, "IB2 Vorfeldleuchte Unterbrechung"),
        new IdLabel(209, "WWA-LED: Kurzschluss"),
        new IdLabel(210, "WWA-LED: Unterbrechung"),
        new IdLabel(211, "Regen/Licht-Sensor: Fehler oder unplausibles Signal (FLC in Fail Save Mode)"),
        new IdLabel(231, "58VR+58IVR+58IHR+58HR: mehrdeutige Fehlerkombination"),
        new IdLabel(232, "58VL+58IVL+58IHL+58HL: mehrdeutige Fehlerkombination"),
        new IdLabel(235, "58K+KRB: mehrdeutige Fehlerkombination"),
        new IdLabel(255, "unbekannter Fehlerort")
    };
}
