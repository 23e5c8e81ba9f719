/*
 * Maps DSP audio-module fault codes to German texts through five constant tables. describeError
 * picks a lookup by a function number. Each lookup scans one table for the first equal code and
 * falls back to that table's last entry (code 255) when none matches. Which table a method reads
 * is fixed by its loop, not by its name; the comments on each method state the table.
 * describeStatus is a separate bit test on a status value.
 */
package app.diagnostics;

public abstract class DspErrorDescriptions {
    private static final IdLabel[] dspFunctionErrors = {new IdLabel(1, "I-BUS-Kollision"), new IdLabel(2, "kein polling des DSP"), new IdLabel(4, "kein I-BUS Echo am DSP"), new IdLabel(5, "unbekannten Diagnosebefehl erhalten"), new IdLabel(255, "unbekannter Fehlerort")};
    /**
     * Differs from ibusErrors: only this table lists code 17, and codes 9 and 16 have other texts.
     */
    private static final IdLabel[] dspErrors = {new IdLabel(1, "Fehler DSP_1"), new IdLabel(2, "Fehler DSP_2"), new IdLabel(3, "Fehler externes RAM"), new IdLabel(4, "Checksummenfehler Controller-Flash"), new IdLabel(5, "Checksummenfehler im internen EEPROM"), new IdLabel(6, "Checksummenfehler im externen EEPROM (Lear)"), new IdLabel(7, "Checksummenfehler im externen EEPROM (BMW)"), new IdLabel(8, "Initialisierungsfehler AK-Receiver"), new IdLabel(9, "Uebertemperatur InRoom1 - Subwooferabschaltung"), new IdLabel(16, "Uebertemperatur InRoom2 - Endstufenabschaltung"), new IdLabel(17, "Uebertemperatur Schaltnetzteil - Subwooferabschaltung"), new IdLabel(18, "Unterspannung Klemme 30 bei Selbsttest erkannt"), new IdLabel(19, "Unterspannung Radio ein bei Selbsttest erkannt"), new IdLabel(255, "unbekannter Fehlerort")};
    private static final IdLabel[] ibusErrors = {new IdLabel(1, "Fehler DSP_1"), new IdLabel(2, "Fehler DSP_2"), new IdLabel(3, "Fehler externes RAM"), new IdLabel(4, "Checksummenfehler Controller-Flash"), new IdLabel(5, "Checksummenfehler im internen EEPROM"), new IdLabel(6, "Checksummenfehler im externen EEPROM (Lear)"), new IdLabel(7, "Checksummenfehler im externen EEPROM (BMW)"), new IdLabel(8, "Initialisierungsfehler AK-Receiver"), new IdLabel(9, "Uebertemperatur 1 - Subwooferabschaltung"), new IdLabel(16, "Uebertemperatur 2 - Notabschaltung"), new IdLabel(18, "Unterspannung Klemme 30 bei Selbsttest erkannt"), new IdLabel(19, "Unterspannung Radio ein bei Selbsttest erkannt"), new IdLabel(255, "unbekannter Fehlerort")};
    private static final IdLabel[] moduleErrors = {new IdLabel(0, "Fehler momentan nicht vorhanden"), new IdLabel(32, "Fehler momentan vorhanden")};
    private static final IdLabel[] statusTexts = {new IdLabel(1, "Fehler DSP Funktion links"), new IdLabel(2, "Fehler DSP Funktion rechts"), new IdLabel(3, "Fehler externes RAM links"), new IdLabel(4, "Fehler externes RAM rechts"), new IdLabel(5, "DSP konnte nicht initialisiert werden"), new IdLabel(6, "Unterspannung Klemme 30 bei Selbsttest erkannt"), new IdLabel(7, "Unterspannung Radio ein bei Selbsttest erkannt"), new IdLabel(8, "Uebertemperatur SW-Kanal abgeschaltet"), new IdLabel(9, "Checksummenfehler im internen EEPROM (UTL)"), new IdLabel(16, "Checksummenfehler im externen EEPROM (UTL)"), new IdLabel(17, "Checksummenfehler im externen EEPROM (BMW)"), new IdLabel(255, "unbekannter Fehlerort")};

    public static String describeDspFunctionError(int error) {
        // Reads statusTexts, so 16 returns that table's entry for 16. An unlisted code such as 12
        // returns its 255 text.
        for (IdLabel dspFunctionError : statusTexts) {
            if (dspFunctionError.code == error) {
                return dspFunctionError.text;
            }
        }
        return statusTexts[statusTexts.length - 1].text;
    }

    public static String describeDspError(int error) {
        // Reads ibusErrors; code 17 is not listed there, so it falls back to the 255 entry.
        for (IdLabel dspError : ibusErrors) {
            if (dspError.code == error) {
                return dspError.text;
            }
        }
        return ibusErrors[ibusErrors.length - 1].text;
    }

    public static String describeIbusError(int error) {
        // Reads dspFunctionErrors, whose codes are 1, 2, 4 and 5. Example: 3 falls back to the 255
        // entry.
        for (IdLabel ibusError : dspFunctionErrors) {
            if (ibusError.code == error) {
                return ibusError.text;
            }
        }
        return dspFunctionErrors[dspFunctionErrors.length - 1].text;
    }

    public static String describeStatus(int status) {
        // Same bit-5 test as the body status: only status & 32 decides, so 0x20 and 0xFF both give
        // the second text.
        if ((status & moduleErrors[1].code) == moduleErrors[1].code) {
            return moduleErrors[1].text;
        }
        return moduleErrors[0].text;
    }

    public static String describeModuleError(int error) {
        // Reads dspErrors, the only table that lists 17.
        for (IdLabel dspErrorDescription : dspErrors) {
            if (dspErrorDescription.code == error) {
                return dspErrorDescription.text;
            }
        }
        return dspErrors[dspErrors.length - 1].text;
    }

    /**
     * Routing examples: (1, 4) reads dspFunctionErrors, (3, 17) reads dspErrors, and (4, x) and
     * (6, x) share ibusErrors. Any other function, including 0, 2 and 5, reads statusTexts. Every
     * branch keeps the same last-entry fallback.
     */
    public static String describeError(int function, int error) {
        switch (function) {
            case 1:
                return describeIbusError(error);
            case 3:
                return describeModuleError(error);
            case 4:
            case 6:
                return describeDspError(error);
            default:
                return describeDspFunctionError(error);
        }
    }
}
