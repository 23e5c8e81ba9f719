/*
 * Maps numeric diagnostic codes to fixed German description texts for body, light and trailer
 * faults, and tests one bit of a status value. Each describe method scans its own constant table
 * from the start and returns the text of the first entry whose code equals the argument. When
 * nothing matches, it returns the table's last entry, so each table's catch-all entry (code 255)
 * must stay last. The tables are private, static and never modified, and the class has only static
 * methods, so lookups share no mutable state.
 */
package app.diagnostics;

public abstract class BodyErrorDescriptions {
    /**
     * Body-module fault table. Codes are unique and ascending but not contiguous (18, 19 and 34 to
     * 39 are absent, for example), so a gap code such as 35 falls through to the final 255 entry.
     * Several codes share one text, which is harmless because lookup is by code.
     */
    private static final IdLabel[] bodyErrors = {new IdLabel(10, "RAM-Fehler des Mikro-Prozessors"), new IdLabel(11, "ROM-Fehler des Mikro-Prozessors"), new IdLabel(12, "EEPROM-Fehler des Mikro-Prozessors"), new IdLabel(13, "redundante Eingaenge melden Widerspruch"), new IdLabel(14, "PowerMOS-Statusleitung 1 staendig aktiv"), new IdLabel(15, "PowerMOS-Statusleitung 2 staendig aktiv"), new IdLabel(16, "PowerMOS-Statusleitung 3 staendig aktiv"), new IdLabel(17, "Reserve Block 1"), new IdLabel(20, "Bremslichtschalter, Leitung offen"), new IdLabel(21, "Bremslichtschalter, Kurzschluss gegen Masse"), new IdLabel(22, "LWR-Potentiometer offen"), new IdLabel(23, "Dimmer-Potentiometer offen"), new IdLabel(24, "Verbindung zum AHM ist gestoert"), new IdLabel(25, "BLK-Schalter / Leitung, Kurzschluss gegen Masse"), new IdLabel(26, "FL-/LH-Schalter, Kurzschluss gegen Masse"), new IdLabel(27, "Reserve Block 2"), new IdLabel(28, "Reserve Block 2"), new IdLabel(29, "Reserve Block 2"), new IdLabel(30, "Fehler am Treiberbaustein LWR"), new IdLabel(31, "Ansteuerung Q21/Q22 LWR"), new IdLabel(32, "Ansteuerung Q11/Q12 LWR"), new IdLabel(33, "Reserve Block 3"), new IdLabel(40, "thermischer Oelsensor defekt"), new IdLabel(41, "Reserve Block 4"), new IdLabel(42, "Reserve Block 4"), new IdLabel(50, "eine Klemme 30 fehlt"), new IdLabel(51, "Klemme R fehlt"), new IdLabel(52, "Klemme 15 fehlt"), new IdLabel(53, "Reserve Block 5"), new IdLabel(54, "Reserve Block 5"), new IdLabel(60, "Fehler Kommunikation mit Regen/Licht - Sensor"), new IdLabel(61, "Energiesparmode aktiv"), new IdLabel(62, "Fehler ALC Steuergerät"), new IdLabel(63, "Reserve Block 6"), new IdLabel(64, "Reserve Block 6"), new IdLabel(70, "sporadischer Fehler beim Ansteuern des LWR-Treibers"), new IdLabel(71, "Reserve Block 7"), new IdLabel(72, "Reserve Block 7"), new IdLabel(73, "Reserve Block 7"), new IdLabel(80, "EEPROM CCM"), new IdLabel(81, "Panzertuer offen"), new IdLabel(82, "Bremsfluessigkeit pruefen"), new IdLabel(83, "Oeldruck Motor"), new IdLabel(84, "Kuehlwassertemperatur"), new IdLabel(85, "Katalysator zu heiss"), new IdLabel(86, "Einspritzanlage"), new IdLabel(87, "Niveauregulierung"), new IdLabel(88, "Motornotprogramm"), new IdLabel(89, "Getriebenotprogramm"), new IdLabel(90, "Bremsbelaege"), new IdLabel(91, "Waschwasserstand"), new IdLabel(92, "Luftanlage pruefen"), new IdLabel(93, "Feuerloeschanlage pruefen"), new IdLabel(94, "Funkschluessel-Batterie"), new IdLabel(95, "Kuehlwasser pruefen"), new IdLabel(96, "Oelstand Motor, TOG"), new IdLabel(97, "Reifen defekt"), new IdLabel(98, "SBE-MRS-Fehler"), new IdLabel(99, "Getriebe ueberhitzt"), new IdLabel(100, "Reserve Block 9"), new IdLabel(101, "Reserve Block 9"), new IdLabel(102, "Reserve Block 9"), new IdLabel(103, "Reserve Block 9"), new IdLabel(104, "Reserve Block 9"), new IdLabel(105, "Reserve Block 9"), new IdLabel(106, "Reserve Block 9"), new IdLabel(107, "Reserve Block 9"), new IdLabel(108, "Reserve Block 9"), new IdLabel(109, "Reserve Block 9"), new IdLabel(110, "Reserve Block A"), new IdLabel(120, "Abblendlicht links defekt"), new IdLabel(121, "Abblendlicht rechts defekt"), new IdLabel(122, "Standlicht vorne links defekt"), new IdLabel(123, "Standlicht vorne rechts defekt"), new IdLabel(124, "Blinker vorne links defekt"), new IdLabel(125, "Blinker vorne rechts defekt"), new IdLabel(126, "Nebelscheinwerfer rechts defekt"), new IdLabel(127, "Nebelscheinwerfer links defekt"), new IdLabel(128, "Fernlicht links defekt"), new IdLabel(129, "Fernlicht rechts defekt"), new IdLabel(140, "Ruecklicht links defekt"), new IdLabel(141, "Ruecklicht rechts defekt"), new IdLabel(142, "Ruecklicht innen links defekt"), new IdLabel(143, "Ruecklicht innen rechts defekt"), new IdLabel(144, "Blinker hinten links defekt"), new IdLabel(145, "Blinker hinten rechts defekt"), new IdLabel(146, "Bremslicht links defekt"), new IdLabel(147, "Bremslicht rechts defekt"), new IdLabel(148, "Nebelschlusslicht links defekt"), new IdLabel(149, "Nebelschlusslicht rechts defekt"), new IdLabel(150, "Rueckfahrscheinwerfer links defekt"), new IdLabel(151, "Rueckfahrscheinwerfer rechts defekt"), new IdLabel(152, "Bremslicht mitte defekt"), new IdLabel(153, "Kennzeichenlicht defekt"), new IdLabel(255, "unbekannter Fehlerort")};
    /**
     * Light-module fault table. The same code can carry a different text here than in the body
     * table (50 is one example), so callers must pick the table for the module that reported the
     * code.
     */
    private static final IdLabel[] lightErrors = {new IdLabel(10, "RAM-Fehler des Mikro-Prozessors"), new IdLabel(11, "ROM-Fehler des Mikro-Prozessors"), new IdLabel(12, "EEPROM-Fehler des Mikro-Prozessors"), new IdLabel(13, "Diagnose-Leitung U12/2 defekt"), new IdLabel(14, "Diagnose-Leitung U12/1 defekt"), new IdLabel(15, "Diagnose-Leitung U11/2 defekt"), new IdLabel(16, "Kl. 30 A fehlerhaft"), new IdLabel(17, "Kl. 30 B fehlerhaft"), new IdLabel(18, "Diagnose-Leitung U11/1 defekt"), new IdLabel(19, "Diagnose-Leitung U10 defekt"), new IdLabel(20, "Leitung Bremslichtschalter, Unterbrechung"), new IdLabel(21, "Leitung Bremslichtschalter, Kurzschluss gegen Masse"), new IdLabel(22, "Leitung / Schalter Blinker, Kurzschluss gegen Masse"), new IdLabel(23, "Leitung / Schalter Fernlicht/Lichthupe, Kurzschluss gegen Masse"), new IdLabel(24, "Verbindung zum AHM ist gestoert"), new IdLabel(25, "Abblendlichtschalter- Eingaenge widerspruechlich"), new IdLabel(26, "Reserve Block 2"), new IdLabel(27, "Reserve Block 2"), new IdLabel(30, "Steuergeraetefehler im LWR-Teil"), new IdLabel(31, "Spulen Schrittmotoren defekt"), new IdLabel(32, "Reserve Block 3"), new IdLabel(33, "LWR, vorderer Beladungssensor Unterbrechung"), new IdLabel(34, "LWR, vorderer Beladungssensor Kurzschluss nach Masse"), new IdLabel(35, "LWR, hinterer Beladungssensor Unterbrechung"), new IdLabel(36, "LWR, hinterer Beladungssensor Kurzschluss nach Masse"), new IdLabel(37, "Reserve Block 3"), new IdLabel(40, "Klemme R fehlt"), new IdLabel(41, "Klemme 15 fehlt"), new IdLabel(42, "LWR-Poti defekt"), new IdLabel(43, "Dimmer-Poti defekt"), new IdLabel(44, "Reserve Block 4"), new IdLabel(45, "Reserve Block 4"), new IdLabel(46, "Reserve Block 4"), new IdLabel(47, "Reserve Block 4"), new IdLabel(50, "Bremslicht Mitte defekt"), new IdLabel(51, "Positionslicht rechts vorn defekt"), new IdLabel(52, "Bremslicht (E46/5 > 09/01: Schlusslicht) links defekt"), new IdLabel(53, "Bremslicht (E46/5 > 09/01: Schlusslicht) rechts defekt"), new IdLabel(54, "Blinker links vorn defekt"), new IdLabel(55, "Blinker rechts vorn defekt"), new IdLabel(56, "Positionslicht links vorn defekt"), new IdLabel(57, "Fernlicht  (E85 > 01/06: Positionslicht vorn) links defekt"), new IdLabel(58, "Fernlicht  (E85 > 01/06: Positionslicht vorn) rechts defekt"), new IdLabel(59, "Schlusslicht (E46/5 > 09/01: Bremslicht) links defekt"), new IdLabel(60, "Kennzeichenlicht defekt"), new IdLabel(61, "Schlusslicht (E46/5 > 09/01: Bremslicht) rechts defekt"), new IdLabel(62, "Nebelschlusslicht (E46/4 > 09/01: Schlusslicht 2 links,  E85US > 01/06: zweistufiges Bremslicht links) defekt"), new IdLabel(63, "Blinker links hinten defekt"), new IdLabel(64, "Blinker rechts hinten defekt"), new IdLabel(65, "Abblendlicht rechts defekt"), new IdLabel(66, "Abblendlicht links defekt"), new IdLabel(67, "Zusatzblinker links defekt"), new IdLabel(68, "Zusatzblinker rechts defekt"), new IdLabel(69, "Schlusslicht 2 (E85: Blinker vorn) rechts defekt"), new IdLabel(70, "Schlusslicht 3 (E85: Blinker vorn) links defekt"), new IdLabel(71, "Schlusslicht 3 (E85 > 01/06: zweistufiges Bremslicht) rechts defekt"), new IdLabel(72, "ein Scheinwerfer nicht aktiviert wegen Blendgefahr durch Kurvenlicht"), new IdLabel(73, "Reserve Block 7"), new IdLabel(74, "Anhaenger, Blinker links defekt"), new IdLabel(75, "Anhaenger, Blinker rechts defekt"), new IdLabel(76, "Reserve Block 7"), new IdLabel(77, "Reserve Block 7"), new IdLabel(80, "sporadischer Fehler bei Ansteuerung LWR-Treiber"), new IdLabel(81, "FWT-Mode"), new IdLabel(255, "unbekannter Fehlerort")};
    /**
     * describeStatus tests only the second entry's code (32, bit 5). The first entry's code 0 is
     * never compared; it only supplies the text for the bit-clear case.
     */
    private static final IdLabel[] statusFlags = {new IdLabel(0, "Fehler momentan nicht vorhanden"), new IdLabel(32, "Fehler momentan vorhanden")};
    /**
     * Trailer codes 0 to 7 are contiguous; any other value, including a negative one, yields the
     * 255 entry's text, which differs from the fallback text of the other tables.
     */
    private static final IdLabel[] trailerErrors = {new IdLabel(0, "Bremslichtschalter defekt"), new IdLabel(1, "Leitung Dimmerpoti, Unterbrechung"), new IdLabel(2, "Klemme 15"), new IdLabel(3, "Klemme 30, A oder B fehlt"), new IdLabel(4, "Kommunikation Anhaengermodul unterbrochen"), new IdLabel(5, "LM-interner Datenbus defekt"), new IdLabel(6, "LM-interne Schalterabfrageschaltung defekt"), new IdLabel(7, "LM-interne Versorgungsspannung fehlerhaft"), new IdLabel(255, "unbekannte Fehlerart")};

    /**
     * Example: 121 matches its own entry and returns that text, while 18 matches nothing and
     * returns the text at index length - 1, the 255 entry. The cost is linear in the table size.
     */
    public static String describeBodyError(int error) {
        for (IdLabel bodyError : bodyErrors) {
            if (bodyError.code == error) {
                return bodyError.text;
            }
        }
        // The fallback depends on array position, not on a search for 255, so an entry appended
        // after the 255 one would change what every unknown code returns.
        return bodyErrors[bodyErrors.length - 1].text;
    }

    /**
     * Only bit 5 decides: 37 (0x25) & 32 = 32 gives the second entry's text, while 31 (0x1F) & 32
     * = 0 gives the first. All other bits are ignored, and a negative value such as -1 has that
     * bit set, so it also takes the second text.
     */
    public static String describeStatus(int status) {
        if ((status & statusFlags[1].code) == statusFlags[1].code) {
            return statusFlags[1].text;
        }
        return statusFlags[0].text;
    }

    /**
     * Same first-match-then-last-entry rule, applied to the trailer table, so 8 or -1 return the
     * 255 entry's text.
     */
    public static String describeTrailerError(int error) {
        for (IdLabel trailerError : trailerErrors) {
            if (trailerError.code == error) {
                return trailerError.text;
            }
        }
        return trailerErrors[trailerErrors.length - 1].text;
    }

    /**
     * Same rule against the light table; a gap code such as 28 returns the 255 entry's text.
     */
    public static String describeLightError(int error) {
        for (IdLabel lightError : lightErrors) {
            if (lightError.code == error) {
                return lightError.text;
            }
        }
        return lightErrors[lightErrors.length - 1].text;
    }
}
