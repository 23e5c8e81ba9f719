/*
 * Turns numeric fault codes read from climate-control units into German display labels. Each unit
 * variant has its own private static table of code and label pairs, and one more table maps single
 * error-type bits to labels. findLocation picks a table by exact unit name, scans it for the code
 * and falls back to that table's last label when nothing matches. decodeErrorTypes tests each
 * error-type entry against a bitmask and returns the labels of the set bits as an array. The
 * tables are built once when the class loads and are only read afterwards, so the two methods
 * share no changing state and can be called in any order.
 */
package app.diagnostics;

/**
 * All members are static and the class is abstract, so it cannot be created with new and is used
 * only through its class name, as in FaultLocationTables.findLocation(name, code).
 */
public abstract class FaultLocationTables {
    /**
     * Selected by "ATC40". The codes are sparse (17 to 20, 33, 34 and 49 to 51), so most readings
     * are not listed. The final 255 entry is both a direct match and the fallback, so a code of 0
     * or 21 returns "unbekannter Fehlerort", the same as 255. Any new entry must go before the 255
     * row, or it becomes the label for every unknown code.
     */
    private static final IdLabel[] atc40Locations = new IdLabel[]{
            new IdLabel(17, "Innenraumtemperaturfuehler"),
            new IdLabel(18, "Aussentemperatur"),
            new IdLabel(19, "Verdampferfuehler"),
            new IdLabel(20, "Waermetauscherfuehler"),
            new IdLabel(33, "Solarsensor links"),
            new IdLabel(34, "Solarsensor rechts"),
            new IdLabel(49, "Temperatur-Mischklappenmotor oder Potentiometer links"),
            new IdLabel(50, "Temperatur-Mischklappenmotor oder Potentiometer rechts"),
            new IdLabel(51, "Luftverteilungsklappenmotor oder Potentiometer"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKR38". It lists every code from 0 to 66 and then 255, so a reading of 67 or
     * higher finds no match and falls back to the final 255 label. It pairs with ihka38Locations
     * code for code and differs only in which labels carry a unit suffix, so a change to a shared
     * code usually belongs in both tables.
     */
    private static final IdLabel[] ihkr38Locations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor links IHKA"),
            new IdLabel(1, "Belueftungsklappenmotor rechts IHKA"),
            new IdLabel(2, "Umluftklappenmotor IHKA"),
            new IdLabel(3, "Entfrostungsklappenmotor IHKA"),
            new IdLabel(4, "Fussraumklappenmotor links IHKA"),
            new IdLabel(5, "Fussraumklappenmotor rechts IHKA"),
            new IdLabel(6, "Schichtungsklappenmotor links IHKA"),
            new IdLabel(7, "Schichtungsklappenmotor rechts IHKA"),
            new IdLabel(8, "Fondraumklappenmotor IHKA"),
            new IdLabel(9, "frei 0x09"),
            new IdLabel(10, "Frischluftklappenmotor IHKA"),
            new IdLabel(11, "Frischluftklappenmotor"),
            new IdLabel(12, "Zentralantrieb"),
            new IdLabel(13, "Geblaesepotentiometer links IHKA"),
            new IdLabel(14, "Geblaesepotentiometer rechts IHKA"),
            new IdLabel(15, "AUC Sensor"),
            new IdLabel(16, "Waermetauscherfuehler links"),
            new IdLabel(17, "Waermetauscherfuehler rechts"),
            new IdLabel(18, "Verdampferfuehler"),
            new IdLabel(19, "Innenraumtemperaturfuehler"),
            new IdLabel(20, "Geblaesepotentiometer"),
            new IdLabel(21, "Klemme 30"),
            new IdLabel(22, "Potentiometer Luftverteilung"),
            new IdLabel(23, "Innenfuehlergeblaese"),
            new IdLabel(24, "frei 0x018"),
            new IdLabel(25, "AUC Heizung"),
            new IdLabel(26, "DME-KO"),
            new IdLabel(27, "DME-AC"),
            new IdLabel(28, "frei 0x1C"),
            new IdLabel(29, "Fondraumschalter"),
            new IdLabel(30, "frei 0x1E"),
            new IdLabel(31, "frei 0x1F"),
            new IdLabel(32, "Belueftungstemperaturfuehler links IHKA"),
            new IdLabel(33, "Belueftungstemperaturfuehler rechts IHKA"),
            new IdLabel(34, "Schichtungspotentiometer vorne IHKA"),
            new IdLabel(35, "Schichtungspotentiometer hinten IHKA"),
            new IdLabel(36, "LED Heckscheibenheizung"),
            new IdLabel(37, "LED Klima"),
            new IdLabel(38, "LED Umluft"),
            new IdLabel(39, "frei 0x27"),
            new IdLabel(40, "AUC Heizung"),
            new IdLabel(41, "Relais Zusatzluefter"),
            new IdLabel(42, "Relais Frontscheibenheizung"),
            new IdLabel(43, "Relais Heckscheibenheizung"),
            new IdLabel(44, "Magnetkupplung Klimakompressor"),
            new IdLabel(45, "Zusatzwasserpumpe"),
            new IdLabel(46, "Wasserventil links"),
            new IdLabel(47, "Wasserventil rechts"),
            new IdLabel(48, "Standheizung Sperrventil"),
            new IdLabel(49, "Standheizung Weckleitung"),
            new IdLabel(50, "Stellgroesse Y links"),
            new IdLabel(51, "Stellgroesse Y rechts"),
            new IdLabel(52, "Waermetauschersolltemperatur links"),
            new IdLabel(53, "Waermetauschersolltemperatur rechts"),
            new IdLabel(54, "Aussentemperatur"),
            new IdLabel(55, "Fahrzeuggeschwindigkeit"),
            new IdLabel(56, "Kuehlwassertemperatur"),
            new IdLabel(57, "Motordrehzahl"),
            new IdLabel(58, "Klemme 58 g"),
            new IdLabel(59, "Motorhaube offen"),
            new IdLabel(60, "Rueckwaertsgang eingelegt"),
            new IdLabel(61, "Motor laeuft"),
            new IdLabel(62, "Standlueftung ein/aus"),
            new IdLabel(63, "Standheizung ein/aus"),
            new IdLabel(64, "AUC Sensor"),
            new IdLabel(65, "Eichschalter"),
            new IdLabel(66, "Geblaesesteuerspannung"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKA38". It covers codes 0 to 66 without gaps and then 255. Several codes share
     * text: 15 and 64 both read "AUC Sensor", and 25 and 40 both read "AUC Heizung". Because the
     * codes differ, each entry is still reachable, so the label alone does not tell which code was
     * reported.
     */
    private static final IdLabel[] ihka38Locations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor links"),
            new IdLabel(1, "Belueftungsklappenmotor rechts"),
            new IdLabel(2, "Umluftklappenmotor"),
            new IdLabel(3, "Entfrostungsklappenmotor"),
            new IdLabel(4, "Fussraumklappenmotor links"),
            new IdLabel(5, "Fussraumklappenmotor rechts"),
            new IdLabel(6, "Schichtungsklappenmotor links"),
            new IdLabel(7, "Schichtungsklappenmotor rechts"),
            new IdLabel(8, "Fondraumklappenmotor"),
            new IdLabel(9, "frei 0x09"),
            new IdLabel(10, "Frischluftklappenmotor"),
            new IdLabel(11, "Frischluftklappenmotor IHKR"),
            new IdLabel(12, "Zentralantrieb IHKR"),
            new IdLabel(13, "Geblaesepotentiometer links"),
            new IdLabel(14, "Geblaesepotentiometer rechts"),
            new IdLabel(15, "AUC Sensor"),
            new IdLabel(16, "Waermetauscherfuehler links"),
            new IdLabel(17, "Waermetauscherfuehler rechts"),
            new IdLabel(18, "Verdampferfuehler"),
            new IdLabel(19, "Innenraumtemperaturfuehler"),
            new IdLabel(20, "Geblaesepotentiometer IHKR"),
            new IdLabel(21, "Klemme 30"),
            new IdLabel(22, "Potentiometer Luftverteilung IHKR"),
            new IdLabel(23, "Innenfuehlergeblaese"),
            new IdLabel(24, "frei 0x18"),
            new IdLabel(25, "AUC Heizung"),
            new IdLabel(26, "DME-KO"),
            new IdLabel(27, "DME-AC"),
            new IdLabel(28, "frei 0x1C"),
            new IdLabel(29, "Fondraumschalter"),
            new IdLabel(30, "frei 0x1E"),
            new IdLabel(31, "frei 0x1F"),
            new IdLabel(32, "Belueftungstemperaturfuehler links"),
            new IdLabel(33, "Belueftungstemperaturfuehler rechts"),
            new IdLabel(34, "Schichtungspotentiometer vorne"),
            new IdLabel(35, "Schichtungspotentiometer hinten"),
            new IdLabel(36, "LED Heckscheibenheizung IHKR"),
            new IdLabel(37, "LED Klima IHKR"),
            new IdLabel(38, "LED Umluft IHKR"),
            new IdLabel(39, "frei 0x27"),
            new IdLabel(40, "AUC Heizung"),
            new IdLabel(41, "Relais Zusatzluefter"),
            new IdLabel(42, "Relais Frontscheibenheizung"),
            new IdLabel(43, "Relais Heckscheibenheizung"),
            new IdLabel(44, "Magnetkupplung Klimakompressor"),
            new IdLabel(45, "Zusatzwasserpumpe"),
            new IdLabel(46, "Wasserventil links"),
            new IdLabel(47, "Wasserventil rechts"),
            new IdLabel(48, "Standheizung Sperrventil"),
            new IdLabel(49, "Standheizung Weckleitung"),
            new IdLabel(50, "Stellgroesse Y links"),
            new IdLabel(51, "Stellgroesse Y rechts"),
            new IdLabel(52, "Waermetauschersolltemperatur links"),
            new IdLabel(53, "Waermetauschersolltemperatur rechts"),
            new IdLabel(54, "Aussentemperatur"),
            new IdLabel(55, "Fahrzeuggeschwindigkeit"),
            new IdLabel(56, "Kuehlwassertemperatur"),
            new IdLabel(57, "Motordrehzahl"),
            new IdLabel(58, "Klemme 58 g"),
            new IdLabel(59, "Motorhaube offen"),
            new IdLabel(60, "Rueckwaertsgang eingelegt"),
            new IdLabel(61, "Motor laeuft"),
            new IdLabel(62, "Standlueftung ein/aus"),
            new IdLabel(63, "Standheizung ein/aus"),
            new IdLabel(64, "AUC Sensor"),
            new IdLabel(65, "Eichschalter IHKR"),
            new IdLabel(66, "Geblaesesteuerspannung"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKA38 2". Every code from 0 to 69 has its own entry, and the unassigned ones
     * carry "frei" placeholders. A reading such as 16 is therefore shown as a free slot and not as
     * unknown. Only 70 and above (other than 255) reach the fallback: 70 matches nothing and
     * returns the final 255 label.
     */
    private static final IdLabel[] ihka38bLocations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor links"),
            new IdLabel(1, "Belueftungsklappenmotor rechts"),
            new IdLabel(2, "Umluftklappenmotor"),
            new IdLabel(3, "Entfrostungsklappenmotor"),
            new IdLabel(4, "Fussraumklappenmotor links"),
            new IdLabel(5, "Fussraumklappenmotor rechts"),
            new IdLabel(6, "Schichtungsklappenmotor links"),
            new IdLabel(7, "Schichtungsklappenmotor rechts"),
            new IdLabel(8, "Fondraumklappenmotor"),
            new IdLabel(9, "frei 0x09"),
            new IdLabel(10, "Frischluftklappenmotor"),
            new IdLabel(11, "frei 0x0B"),
            new IdLabel(12, "Innenraumtemperaturfuehler"),
            new IdLabel(13, "Verdampferfuehler"),
            new IdLabel(14, "Waermetauscherfuehler rechts"),
            new IdLabel(15, "Waermetauscherfuehler links"),
            new IdLabel(16, "frei 0x10"),
            new IdLabel(17, "frei 0x11"),
            new IdLabel(18, "frei 0x12"),
            new IdLabel(19, "frei 0x13"),
            new IdLabel(20, "Schichtungspotentiometer hinten"),
            new IdLabel(21, "Schichtungspotentiometer vorne"),
            new IdLabel(22, "Belueftungstemperaturfuehler rechts"),
            new IdLabel(23, "Belueftungstemperaturfuehler links"),
            new IdLabel(24, "frei 0x18"),
            new IdLabel(25, "frei 0x19"),
            new IdLabel(26, "frei 0x1A"),
            new IdLabel(27, "frei 0x1B"),
            new IdLabel(28, "frei 0x1C"),
            new IdLabel(29, "frei 0x1D"),
            new IdLabel(30, "frei 0x1E"),
            new IdLabel(31, "frei 0x1F"),
            new IdLabel(32, "frei 0x20"),
            new IdLabel(33, "frei 0x21"),
            new IdLabel(34, "frei 0x22"),
            new IdLabel(35, "frei 0x23"),
            new IdLabel(36, "frei 0x24"),
            new IdLabel(37, "frei 0x25"),
            new IdLabel(38, "frei 0x26"),
            new IdLabel(39, "frei 0x27"),
            new IdLabel(40, "frei 0x28"),
            new IdLabel(41, "Relais Zusatzluefter"),
            new IdLabel(42, "Relais Frontscheibenheizung"),
            new IdLabel(43, "Relais Heckscheibenheizung"),
            new IdLabel(44, "Magnetkupplung Klimakompressor"),
            new IdLabel(45, "Zusatzwasserpumpe"),
            new IdLabel(46, "Wasserventil links"),
            new IdLabel(47, "Wasserventil rechts"),
            new IdLabel(48, "Standheizung Sperrventil"),
            new IdLabel(49, "frei 0x31"),
            new IdLabel(50, "frei 0x32"),
            new IdLabel(51, "frei 0x33"),
            new IdLabel(52, "frei 0x34"),
            new IdLabel(53, "frei 0x35"),
            new IdLabel(54, "frei 0x36"),
            new IdLabel(55, "frei 0x37"),
            new IdLabel(56, "frei 0x38"),
            new IdLabel(57, "frei 0x39"),
            new IdLabel(58, "frei 0x3A"),
            new IdLabel(59, "frei 0x3B"),
            new IdLabel(60, "frei 0x3C"),
            new IdLabel(61, "frei 0x3D"),
            new IdLabel(62, "frei 0x3E"),
            new IdLabel(63, "frei 0x3F"),
            new IdLabel(64, "AUC Sensor"),
            new IdLabel(65, "frei 0x41"),
            new IdLabel(66, "Geblaesesteuerspannung"),
            new IdLabel(67, "frei 0x43"),
            new IdLabel(68, "frei 0x44"),
            new IdLabel(69, "frei 0x45"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKA38 3". It has the same 0 to 69 layout as ihka38bLocations, but some
     * placeholder slots are filled, such as 17, 19, 27 and 32 to 34. A code's meaning therefore
     * depends on which of the two variant names the caller passes, even though the rows look
     * alike.
     */
    private static final IdLabel[] ihka38cLocations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor links"),
            new IdLabel(1, "Belueftungsklappenmotor rechts"),
            new IdLabel(2, "Umluftklappenmotor"),
            new IdLabel(3, "Entfrostungsklappenmotor"),
            new IdLabel(4, "Fussraumklappenmotor links"),
            new IdLabel(5, "Fussraumklappenmotor rechts"),
            new IdLabel(6, "Schichtungsklappenmotor links"),
            new IdLabel(7, "Schichtungsklappenmotor rechts"),
            new IdLabel(8, "Fondraumklappenmotor"),
            new IdLabel(9, "frei 0x09"),
            new IdLabel(10, "Frischluftklappenmotor"),
            new IdLabel(11, "frei 0x0B"),
            new IdLabel(12, "Innenraumtemperaturfuehler"),
            new IdLabel(13, "Verdampferfuehler"),
            new IdLabel(14, "Waermetauscherfuehler rechts"),
            new IdLabel(15, "Waermetauscherfuehler links"),
            new IdLabel(16, "frei 0x10"),
            new IdLabel(17, "Drucksensor"),
            new IdLabel(18, "frei 0x12"),
            new IdLabel(19, "Solarsensor rechts"),
            new IdLabel(20, "Schichtungspotentiometer hinten"),
            new IdLabel(21, "Schichtungspotentiometer vorne"),
            new IdLabel(22, "Belueftungstemperaturfuehler rechts"),
            new IdLabel(23, "Belueftungstemperaturfuehler links"),
            new IdLabel(24, "frei 0x18"),
            new IdLabel(25, "frei 0x19"),
            new IdLabel(26, "frei 0x1A"),
            new IdLabel(27, "Solarsensor links"),
            new IdLabel(28, "frei 0x1C"),
            new IdLabel(29, "frei 0x1D"),
            new IdLabel(30, "frei 0x1E"),
            new IdLabel(31, "frei 0x1F"),
            new IdLabel(32, "Zuheizer"),
            new IdLabel(33, "Standheizung Unterspannung"),
            new IdLabel(34, "Standheizung Stoerung"),
            new IdLabel(35, "frei 0x23"),
            new IdLabel(36, "frei 0x24"),
            new IdLabel(37, "frei 0x25"),
            new IdLabel(38, "frei 0x26"),
            new IdLabel(39, "frei 0x27"),
            new IdLabel(40, "frei 0x28"),
            new IdLabel(41, "Relais Zusatzluefter"),
            new IdLabel(42, "Relais Frontscheibenheizung"),
            new IdLabel(43, "Relais Heckscheibenheizung"),
            new IdLabel(44, "Magnetkupplung Klimakompressor"),
            new IdLabel(45, "Zusatzwasserpumpe"),
            new IdLabel(46, "Wasserventil links"),
            new IdLabel(47, "Wasserventil rechts"),
            new IdLabel(48, "Standheizung Sperrventil"),
            new IdLabel(49, "frei 0x31"),
            new IdLabel(50, "frei 0x32"),
            new IdLabel(51, "frei 0x33"),
            new IdLabel(52, "frei 0x34"),
            new IdLabel(53, "frei 0x35"),
            new IdLabel(54, "frei 0x36"),
            new IdLabel(55, "frei 0x37"),
            new IdLabel(56, "frei 0x38"),
            new IdLabel(57, "frei 0x39"),
            new IdLabel(58, "frei 0x3A"),
            new IdLabel(59, "frei 0x3B"),
            new IdLabel(60, "frei 0x3C"),
            new IdLabel(61, "frei 0x3D"),
            new IdLabel(62, "frei 0x3E"),
            new IdLabel(63, "frei 0x3F"),
            new IdLabel(64, "AUC Sensor"),
            new IdLabel(65, "frei 0x41"),
            new IdLabel(66, "Geblaesesteuerspannung"),
            new IdLabel(67, "frei 0x43"),
            new IdLabel(68, "frei 0x44"),
            new IdLabel(69, "frei 0x45"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * The last element is code 47, so a reading of 47 and any unlisted code, 255 included, both
     * return the same fallback label. Codes 39 and 40 each have their own entry here, so the
     * first-match scan can return either label.
     */
    private static final IdLabel[] ihka39Locations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor"),
            new IdLabel(1, "Umluftklappenmotor"),
            new IdLabel(2, "Fussraumklappenmotor"),
            new IdLabel(3, "Entfrostungsklappenmotor"),
            new IdLabel(4, "Fondraumklappenmotor"),
            new IdLabel(5, "Frischluftklappenmotor"),
            new IdLabel(6, "Latentwaermespeicher Temperaturfuehler"),
            new IdLabel(7, "Waermetauscherfuehler links"),
            new IdLabel(8, "Waermetauscherfuehler rechts"),
            new IdLabel(9, "Verdampferfuehler"),
            new IdLabel(10, "AUC Sensor"),
            new IdLabel(11, "Klemme 30"),
            new IdLabel(12, "frei 0x0C"),
            new IdLabel(13, "Innenraumtemperaturfuehler"),
            new IdLabel(14, "AUC Heizung"),
            new IdLabel(15, "Relais Zusatzluefter"),
            new IdLabel(16, "Relais Spritzduesenheizung"),
            new IdLabel(17, "Relais Heckscheibenheizung"),
            new IdLabel(18, "Magnetkupplung Klimakompressor"),
            new IdLabel(19, "DME-KO"),
            new IdLabel(20, "DME-AC"),
            new IdLabel(21, "Zusatzwasserpumpe"),
            new IdLabel(22, "Wasserventil links"),
            new IdLabel(23, "Wasserventil rechts"),
            new IdLabel(24, "Standheizung Sperrventil, Latentwaermespeicher Umschaltventil"),
            new IdLabel(25, "Standheizung Weckleitung"),
            new IdLabel(26, "Geblaesesteuerspannung"),
            new IdLabel(27, "Stellgroesse Y links"),
            new IdLabel(28, "Stellgroesse Y rechts"),
            new IdLabel(29, "Waermetauschersolltemperatur links"),
            new IdLabel(30, "Waermetauschersolltemperatur rechts"),
            new IdLabel(31, "Aussentemperatur"),
            new IdLabel(32, "Fahrzeuggeschwindigkeit"),
            new IdLabel(33, "Kuehlwassertemperatur"),
            new IdLabel(34, "Motordrehzahl"),
            new IdLabel(35, "Klemme 58g"),
            new IdLabel(36, "LCD Hinterleuchtung"),
            new IdLabel(37, "Latentwaermespeicher Absperrventil"),
            new IdLabel(38, "Motor laeuft"),
            new IdLabel(39, "Standlueftung ein/aus"),
            new IdLabel(40, "Standheizung ein/aus"),
            new IdLabel(41, "Zuheizer"),
            new IdLabel(42, "Innenfuehlergeblaese"),
            new IdLabel(43, "Versorgungsspannung Fondraumpotentiometer"),
            new IdLabel(44, "frei 0x2C"),
            new IdLabel(45, "Fondraumpotentiometer"),
            new IdLabel(46, "Drucksensor"),
            new IdLabel(47, "unbekannter Fehlerort")
    };
    /**
     * The last element is code 53, so 53 and any unlisted code, 255 included, return the fallback
     * label. Codes 39 and 40 each have their own entry, so the first-match scan can return either.
     */
    private static final IdLabel[] ihka39eLocations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor"),
            new IdLabel(1, "Staudruckklappenmotor"),
            new IdLabel(2, "Fussraumklappenmotor"),
            new IdLabel(3, "Entfrostungsklappenmotor"),
            new IdLabel(4, "Fondraumklappenmotor"),
            new IdLabel(5, "Frischluft/Umluftklappenmotor"),
            new IdLabel(6, "Reserve-Motor"),
            new IdLabel(7, "Geblaesesteuerspannung"),
            new IdLabel(8, "Innenraumtemperaturfuehler im Bedienteil"),
            new IdLabel(9, "Phototransistor im Bedienteil"),
            new IdLabel(10, "AUC Sensor"),
            new IdLabel(11, "Waermetauscherfuehler rechts"),
            new IdLabel(12, "Latentwaermespeicher Temperaturfuehler"),
            new IdLabel(13, "Beschlagsensor"),
            new IdLabel(14, "Fondraumpotentiometer"),
            new IdLabel(15, "Fondgeblaese"),
            new IdLabel(16, "Klemme 30"),
            new IdLabel(17, "Solarsensor rechts"),
            new IdLabel(18, "Verdampferfuehler"),
            new IdLabel(19, "Waermetauscherfuehler links"),
            new IdLabel(20, "Solarsensor links"),
            new IdLabel(21, "Drucksensor"),
            new IdLabel(22, "Versorgungsspannung Fondraumpotentiometer"),
            new IdLabel(23, "AUC Heizung"),
            new IdLabel(24, "Relais Zusatzluefter"),
            new IdLabel(25, "Relais Spritzduesenheizung"),
            new IdLabel(26, "Relais Heckscheibenheizung"),
            new IdLabel(27, "Magnetkupplung Klimakompressor"),
            new IdLabel(28, "frei 28"),
            new IdLabel(29, "frei 29"),
            new IdLabel(30, "Zusatzwasserpumpe"),
            new IdLabel(31, "Wasserventil links"),
            new IdLabel(32, "Wasserventil rechts"),
            new IdLabel(33, "Standheizung Sperrventil, Latentwaermespeicher Umschaltventil"),
            new IdLabel(34, "frei 34"),
            new IdLabel(35, "Geblaesesteuerspannung"),
            new IdLabel(36, "Stellgroesse Y links"),
            new IdLabel(37, "Stellgroesse Y rechts"),
            new IdLabel(38, "Waermetauschersolltemperatur links"),
            new IdLabel(39, "Waermetauschersolltemperatur rechts"),
            new IdLabel(40, "Aussentemperatur"),
            new IdLabel(41, "Fahrzeuggeschwindigkeit"),
            new IdLabel(42, "Kuehlwassertemperatur"),
            new IdLabel(43, "Motordrehzahl"),
            new IdLabel(44, "Klemme 58g"),
            new IdLabel(45, "LCD Hinterleuchtung"),
            new IdLabel(46, "Latentwaermespeicher Absperrventil"),
            new IdLabel(47, "Motor laeuft"),
            new IdLabel(48, "Standlueftung ein/aus"),
            new IdLabel(49, "Standheizung ein/aus"),
            new IdLabel(50, "Zuheizer"),
            new IdLabel(51, "Innenfuehlergeblaese"),
            new IdLabel(52, "Energiesparmode aktiviert"),
            new IdLabel(53, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHR39". The table is sparse: it starts at 11 and skips many codes, so readings
     * such as 0, 12 or 37 match nothing and return the final "unbekannter Fehlerort" label. As in
     * the other tables ending in 255, a new row must be inserted before that last row to keep the
     * fallback unchanged.
     */
    private static final IdLabel[] ihr39Locations = new IdLabel[]{
            new IdLabel(11, "Frischluftklappenmotor"),
            new IdLabel(13, "Sollwertsteller links"),
            new IdLabel(14, "Sollwertsteller rechts"),
            new IdLabel(16, "Waermetauscherfuehler links"),
            new IdLabel(17, "Waermetauscherfuehler rechts"),
            new IdLabel(32, "Fussraumtemperaturfuehler links"),
            new IdLabel(33, "Fussraumtemperaturfuehler rechts"),
            new IdLabel(36, "Heckscheibenheizung Taste mit LED"),
            new IdLabel(38, "Umluft Taste mit LED"),
            new IdLabel(42, "Relais Spritzduesenheizung"),
            new IdLabel(43, "Relais Heckscheibenheizung"),
            new IdLabel(45, "Zusatzwasserpumpe"),
            new IdLabel(46, "Wasserventil links"),
            new IdLabel(47, "Wasserventil rechts"),
            new IdLabel(48, "Standheizung Sperrventil, Latentwaermespeicher Umschaltventil"),
            new IdLabel(49, "Standheizung Weckleitung, Latentwaermespeicher Geblaeserelais"),
            new IdLabel(50, "Latentwaermespeicher Temperaturfuehler"),
            new IdLabel(51, "Latentwaermespeicher Absperrventil"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKR39". It covers codes 0 to 35 without gaps, with placeholders at 0 and 31,
     * and then 255. A reading of 36 or more that is not 255 falls back to the final label.
     */
    private static final IdLabel[] ihkr39Locations = new IdLabel[]{
            new IdLabel(0, "frei 0x00"),
            new IdLabel(1, "Frischluftklappenmotor"),
            new IdLabel(2, "Innenraumtemperaturfuehler ( Fussraum )"),
            new IdLabel(3, "Waermetauscherfuehler"),
            new IdLabel(4, "Verdampferfuehler"),
            new IdLabel(5, "Drucksensor"),
            new IdLabel(6, "Latentwaermespeicher Temperaturfuehler"),
            new IdLabel(7, "Klemme 30"),
            new IdLabel(8, "Geblaesepotentiometer"),
            new IdLabel(9, "Sollwertsteller"),
            new IdLabel(10, "Relais Zusatzluefter"),
            new IdLabel(11, "Relais Spritzduesenheizung"),
            new IdLabel(12, "Relais Heckscheibenheizung"),
            new IdLabel(13, "Magnetkupplung Klimakompressor"),
            new IdLabel(14, "Zusatzwasserpumpe"),
            new IdLabel(15, "Wasserventil"),
            new IdLabel(16, "Standheizung Sperrventil"),
            new IdLabel(17, "Standheizung Weckleitung"),
            new IdLabel(18, "Latentwaermespeicher Absperrventil"),
            new IdLabel(19, "Zuheizer"),
            new IdLabel(20, "Geblaesesteuerspannung"),
            new IdLabel(21, "Versorgungsspannung Sensor"),
            new IdLabel(22, "Stellgroesse Y"),
            new IdLabel(23, "Waermetauschersolltemperatur"),
            new IdLabel(24, "DME-KO"),
            new IdLabel(25, "DME-AC"),
            new IdLabel(26, "Aussentemperatur"),
            new IdLabel(27, "Fahrzeuggeschwindigkeit"),
            new IdLabel(28, "Kuehlwassertemperatur"),
            new IdLabel(29, "Motordrehzahl"),
            new IdLabel(30, "Klemme 58g"),
            new IdLabel(31, "frei 0x1F"),
            new IdLabel(32, "Motor laeuft"),
            new IdLabel(33, "Standlueftung ein/aus"),
            new IdLabel(34, "Standheizung ein/aus"),
            new IdLabel(35, "Energiesparmode aktiviert"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by both "IHKA46" and "IHKA46 2". Here 255 sits before the last row, so it is a real
     * match that returns "Energiesparmode aktiviert", while the fallback is the code-51 row. For
     * example, code 52 matches nothing and returns "unbekannter Fehlerort", and 51 returns the
     * same text by direct match. Moving the 255 row to the end would change the label for every
     * unlisted code.
     */
    private static final IdLabel[] ihka46Locations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor"),
            new IdLabel(1, "Entfrostungsklappenmotor"),
            new IdLabel(2, "Fussraumklappenmotor"),
            new IdLabel(3, "Frischluft/Umluftklappenmotor links"),
            new IdLabel(4, "Frischluft/Umluftklappenmotor rechts"),
            new IdLabel(5, "frei 5"),
            new IdLabel(6, "Drucksensor, AUC Versorgung"),
            new IdLabel(7, "frei 7"),
            new IdLabel(8, "frei 8"),
            new IdLabel(9, "frei 9"),
            new IdLabel(10, "frei 10"),
            new IdLabel(11, "Verdampferfuehler"),
            new IdLabel(12, "frei 12"),
            new IdLabel(13, "Waermetauscherfuehler"),
            new IdLabel(14, "frei 14"),
            new IdLabel(15, "frei 15"),
            new IdLabel(16, "frei 16"),
            new IdLabel(17, "frei 17"),
            new IdLabel(18, "Innenraumtemperaturfuehler"),
            new IdLabel(19, "frei 19"),
            new IdLabel(20, "frei 20"),
            new IdLabel(21, "Relais Heckscheibenheizung"),
            new IdLabel(22, "Zuheizer, Relais Frontscheibenheizung"),
            new IdLabel(23, "Zusatzwasserpumpe"),
            new IdLabel(24, "Wasserventil"),
            new IdLabel(25, "Geblaesesteuerspannung"),
            new IdLabel(26, "Innenfuehlergeblaese"),
            new IdLabel(27, "Kommunikation mit dem Zuheizer"),
            new IdLabel(28, "AUC Sensor"),
            new IdLabel(29, "Drucksensor"),
            new IdLabel(30, "AUC Heizung"),
            new IdLabel(31, "Latentwaermespeicher Umschaltventil"),
            new IdLabel(32, "Latentwaermespeicher Absperrventil"),
            new IdLabel(33, "Solarsensor oder Latentwaermespeicher Temperaturfuehler"),
            new IdLabel(34, "frei 34"),
            new IdLabel(35, "frei 35"),
            new IdLabel(36, "frei 36"),
            new IdLabel(37, "frei 37"),
            new IdLabel(38, "frei 38"),
            new IdLabel(39, "frei 39"),
            new IdLabel(40, "frei 40"),
            new IdLabel(41, "frei 41"),
            new IdLabel(42, "frei 42"),
            new IdLabel(43, "frei 43"),
            new IdLabel(44, "frei 44"),
            new IdLabel(45, "frei 45"),
            new IdLabel(46, "frei 46"),
            new IdLabel(47, "frei 47"),
            new IdLabel(48, "frei 48"),
            new IdLabel(49, "frei 49"),
            new IdLabel(50, "Falscher Klimakasten verbaut"),
            new IdLabel(255, "Energiesparmode aktiviert"),
            new IdLabel(51, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKA46 3". Codes 7 to 10, 12, 14 to 17 and 19 to 22 have no rows, so a reading
     * such as 8 falls back to the last row, code 34, and returns "unbekannter Fehlerort". Code 255
     * matches its own earlier row and returns "Energiesparmode aktiv" and not the fallback.
     */
    private static final IdLabel[] ihka46cLocations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor"),
            new IdLabel(1, "Entfrostungsklappenmotor"),
            new IdLabel(2, "Fussraumklappenmotor"),
            new IdLabel(3, "Frischluft/Umluftklappenmotor links"),
            new IdLabel(4, "Frischluft/Umluftklappenmotor rechts"),
            new IdLabel(5, "Falsches Klimageraet IHKR"),
            new IdLabel(6, "Drucksensor, AUC Versorgung"),
            new IdLabel(11, "Verdampferfuehler"),
            new IdLabel(13, "Waermetauscherfuehler"),
            new IdLabel(18, "Innenraumtemperaturfuehler"),
            new IdLabel(23, "Relais Heckscheibenheizung"),
            new IdLabel(24, "Zuheizer Relais"),
            new IdLabel(25, "Zusatzwasserpumpe"),
            new IdLabel(26, "Wasserventil"),
            new IdLabel(27, "Geblaesesteuerspannung"),
            new IdLabel(28, "Innenfuehlergeblaese"),
            new IdLabel(29, "Kommunikation mit dem Zuheizer"),
            new IdLabel(30, "AUC Sensor"),
            new IdLabel(31, "Drucksensor"),
            new IdLabel(32, "AUC Heizung"),
            new IdLabel(33, "Solarsensor"),
            new IdLabel(255, "Energiesparmode aktiv"),
            new IdLabel(34, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKR46". It holds rows 0 to 30, then 50, then 255 before the fallback row 51. A
     * reading of 40 matches nothing and returns the code-51 label, while 255 returns
     * "Energiesparmode aktiviert" by direct match.
     */
    private static final IdLabel[] ihkr46Locations = new IdLabel[]{
            new IdLabel(0, "Frischluft/Umluftklappenmotor links"),
            new IdLabel(1, "Frischluft/Umluftklappenmotor rechts"),
            new IdLabel(2, "Luftverteilung Motor"),
            new IdLabel(3, "Waermetauscherfuehler"),
            new IdLabel(4, "Verdampferfuehler"),
            new IdLabel(5, "Drucksensor"),
            new IdLabel(6, "Luftverteilung Potentiometer"),
            new IdLabel(7, "frei 0x07"),
            new IdLabel(8, "frei 0x08"),
            new IdLabel(9, "frei 0x09"),
            new IdLabel(10, "Gebläseendstufe oder Gebläsemotor"),
            new IdLabel(11, "Sollwertsteller"),
            new IdLabel(12, "Geblaesesteuerspannung"),
            new IdLabel(13, "frei 0x0D"),
            new IdLabel(14, "frei 0x0E"),
            new IdLabel(15, "frei 0x0F"),
            new IdLabel(16, "frei 0x10"),
            new IdLabel(17, "Relais Heckscheibenheizung"),
            new IdLabel(18, "Wasserventil"),
            new IdLabel(19, "frei 0x13"),
            new IdLabel(20, "frei 0x14"),
            new IdLabel(21, "Zusatzwasserpumpe"),
            new IdLabel(22, "frei 0x16"),
            new IdLabel(23, "frei 0x17"),
            new IdLabel(24, "frei 0x18"),
            new IdLabel(25, "frei 0x19"),
            new IdLabel(26, "frei 0x1A"),
            new IdLabel(27, "frei 0x1B"),
            new IdLabel(28, "frei 0x1C"),
            new IdLabel(29, "frei 0x1D"),
            new IdLabel(30, "Luftverteilung Schalter"),
            new IdLabel(50, "Falscher Klimakasten verbaut"),
            new IdLabel(255, "Energiesparmode aktiviert"),
            new IdLabel(51, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKS52". It covers 0 to 19 without gaps and ends with 255, so any code from 20
     * up, except 255, falls back to "unbekannter Fehlerort".
     */
    private static final IdLabel[] ihks52Locations = new IdLabel[]{
            new IdLabel(0, "Fussraumklappenmotor"),
            new IdLabel(1, "Entfrostungsklappenmotor"),
            new IdLabel(2, "Umluftklappenmotor"),
            new IdLabel(3, "Belueftungsklappenmotor"),
            new IdLabel(4, "Temperatur-Mischklappenmotor"),
            new IdLabel(5, "Frischluftklappenmotor"),
            new IdLabel(6, "Drucksensor"),
            new IdLabel(7, "Verdampferfuehler"),
            new IdLabel(8, "Klemme 30"),
            new IdLabel(9, "Versorgungsspannung Sensor"),
            new IdLabel(10, "Programmwahl Schalter Potentiometer"),
            new IdLabel(11, "Potentiometer Luftverteilung"),
            new IdLabel(12, "Sollwertsteller"),
            new IdLabel(13, "frei 0x0D"),
            new IdLabel(14, "Relais Heckscheibenheizung"),
            new IdLabel(15, "Relais Geblaese max"),
            new IdLabel(16, "Zusatzwasserpumpe"),
            new IdLabel(17, "Standheizung Sperrventil"),
            new IdLabel(18, "frei 0x12"),
            new IdLabel(19, "frei 0x13"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Holds the same code and label pairs as ihka46cLocations, row for row, with 255 placed before
     * the final code-34 fallback row, so the two tables have to be edited together to stay alike.
     */
    private static final IdLabel[] ihkaFalseUnitLocations = new IdLabel[]{
            new IdLabel(0, "Belueftungsklappenmotor"),
            new IdLabel(1, "Entfrostungsklappenmotor"),
            new IdLabel(2, "Fussraumklappenmotor"),
            new IdLabel(3, "Frischluft/Umluftklappenmotor links"),
            new IdLabel(4, "Frischluft/Umluftklappenmotor rechts"),
            new IdLabel(5, "Falsches Klimageraet IHKR"),
            new IdLabel(6, "Drucksensor, AUC Versorgung"),
            new IdLabel(11, "Verdampferfuehler"),
            new IdLabel(13, "Waermetauscherfuehler"),
            new IdLabel(18, "Innenraumtemperaturfuehler"),
            new IdLabel(23, "Relais Heckscheibenheizung"),
            new IdLabel(24, "Zuheizer Relais"),
            new IdLabel(25, "Zusatzwasserpumpe"),
            new IdLabel(26, "Wasserventil"),
            new IdLabel(27, "Geblaesesteuerspannung"),
            new IdLabel(28, "Innenfuehlergeblaese"),
            new IdLabel(29, "Kommunikation mit dem Zuheizer"),
            new IdLabel(30, "AUC Sensor"),
            new IdLabel(31, "Drucksensor"),
            new IdLabel(32, "AUC Heizung"),
            new IdLabel(33, "Solarsensor"),
            new IdLabel(255, "Energiesparmode aktiv"),
            new IdLabel(34, "unbekannter Fehlerort")
    };
    /**
     * Selected by both "IHKA85" and "IHKSA85". Rows run from 0 to 55, then 80, 81, 86 and 255, and
     * the last row, 87, is the fallback. A reading of 60 or 82 matches nothing and returns
     * "unbekannter Fehlerort", while 255 returns "Energiesparmode aktiv" by direct match.
     */
    private static final IdLabel[] ihka85Locations = new IdLabel[]{
            new IdLabel(0, "Info Relais 1 HHS Monitor"),
            new IdLabel(1, "Info Wasserventil Monitor"),
            new IdLabel(2, "Kompressorkupplung"),
            new IdLabel(3, "Info Klemme 15"),
            new IdLabel(4, "Info Zusatzwasserpumpe Monitor"),
            new IdLabel(5, "Info Klemme 30"),
            new IdLabel(6, "Versorgung Drucksensor AUC"),
            new IdLabel(7, "Info Geblaesesteuerspannung Ueberlast"),
            new IdLabel(8, "Drucksensor"),
            new IdLabel(9, "Info Verdampferfühler"),
            new IdLabel(10, "Info Mischluftsensor 1"),
            new IdLabel(11, "Info Relais 2 HHS Monitor"),
            new IdLabel(12, "frei 0x0C"),
            new IdLabel(13, "Info Innentemperatursensor"),
            new IdLabel(14, "Geblaesesteuerspannung"),
            new IdLabel(15, "AUC Sensor"),
            new IdLabel(16, "Info Potentiometer Luftverteilung"),
            new IdLabel(17, "Potentiometer Geblaese"),
            new IdLabel(18, "Potentiometer Temperatur"),
            new IdLabel(19, "frei 0x13"),
            new IdLabel(20, "frei 0x14"),
            new IdLabel(21, "frei 0x15"),
            new IdLabel(22, "Relais 1 Heckscheibenheizung"),
            new IdLabel(23, "Relais 2 Heckscheibenheizung"),
            new IdLabel(24, "Zusatzwasserpumpe"),
            new IdLabel(25, "Info Kompressorkupplung"),
            new IdLabel(26, "Wasserventil"),
            new IdLabel(27, "frei 0x1B"),
            new IdLabel(28, "frei 0x1C"),
            new IdLabel(29, "frei 0x1D"),
            new IdLabel(30, "frei 0x1E"),
            new IdLabel(31, "Motor Defrostklappe"),
            new IdLabel(32, "Motor Belueftungsklappe"),
            new IdLabel(33, "Motor Fussraumklappe"),
            new IdLabel(34, "Motor Frischluft/Umluftklappe"),
            new IdLabel(35, "Motor Temperaturmischklappe"),
            new IdLabel(36, "Motor Luftverteilung Kulissenscheibe"),
            new IdLabel(37, "Innentemperatursensor"),
            new IdLabel(38, "Verdampfertemperatursensor"),
            new IdLabel(39, "Mischlufttemperatursensor"),
            new IdLabel(40, "frei 0x28"),
            new IdLabel(41, "frei 0x29"),
            new IdLabel(42, "frei 0x2A"),
            new IdLabel(43, "frei 0x2B"),
            new IdLabel(44, "frei 0x2C"),
            new IdLabel(45, "Info Innentemperatur Sollwert"),
            new IdLabel(46, "Info Reglergroesse Y 300"),
            new IdLabel(47, "Info Reglergroesse Y 100"),
            new IdLabel(48, "Info Ausblas-Solltemperatur"),
            new IdLabel(49, "frei 0x31"),
            new IdLabel(50, "frei 0x32"),
            new IdLabel(51, "K-Bus Aussentemperatur"),
            new IdLabel(52, "K-Bus Geschwindigkeit"),
            new IdLabel(53, "K-Bus Drehzahl"),
            new IdLabel(54, "K-Bus Kuehlmitteltemperatur"),
            new IdLabel(55, "Microschalter Kulissenscheibe"),
            new IdLabel(80, "falscher Klimakasten verbaut"),
            new IdLabel(81, "LL / RL unplausible Kodierung"),
            new IdLabel(86, "Info falsche Checksumme"),
            new IdLabel(255, "Energiesparmode aktiv"),
            new IdLabel(87, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKAR50". Rows start at 1, so a reading of 0 falls back to the final 255 label.
     * Code 254 has its own row ahead of the fallback and returns "Energiesparmode aktiviert".
     */
    private static final IdLabel[] ihkar50Locations = new IdLabel[]{
            new IdLabel(1, "Solarsensor Fehler"),
            new IdLabel(2, "Innenraumtemperaturfuehler Fehler"),
            new IdLabel(3, "Heizluft aus Fehler"),
            new IdLabel(4, "Verteilung Fehler"),
            new IdLabel(5, "Mischklappe Fehler"),
            new IdLabel(6, "Geblaese (-) Fehler"),
            new IdLabel(7, "Geblaese (+) Fehler"),
            new IdLabel(8, "Absauggeraet Fehler"),
            new IdLabel(9, "Luftverteilungsmotor Fehler"),
            new IdLabel(10, "Mischklappenmotor Fehler"),
            new IdLabel(254, "Energiesparmode aktiviert"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Selected by "IHKAR50R". Codes 2, 3 and 5 are absent and fall back to the final 255 label.
     * Code 99 is the only row outside the small 0 to 12 range, apart from the fallback.
     */
    private static final IdLabel[] ihkar50rLocations = new IdLabel[]{
            new IdLabel(0, "Waermetauscherfuehler"),
            new IdLabel(1, "RMP Motor Temperaturmischklappe"),
            new IdLabel(4, "Solarsensor"),
            new IdLabel(6, "RMP Motor Luftverteilungsklappe"),
            new IdLabel(7, "Innenraumtemperaturfuehler"),
            new IdLabel(8, "Versorgungsspannung RMP"),
            new IdLabel(9, "Geblaesesteuerspannung"),
            new IdLabel(10, "Innenfuehlergeblaese"),
            new IdLabel(11, "Motor Luftverteilungsklappe"),
            new IdLabel(12, "Motor Temperaturmischklappe"),
            new IdLabel(99, "Energiesparmode aktiv"),
            new IdLabel(255, "unbekannter Fehlerort")
    };
    /**
     * Read only by decodeErrorTypes, which treats each code as a bitmask. Every code other than 0
     * and 255 is a single bit (1, 2, 4, 8, 64, 128), so each such row stands for exactly one flag.
     * The array order becomes the order of the returned labels, so reordering rows reorders the
     * output.
     */
    private static final IdLabel[] errorTypes = new IdLabel[]{
            new IdLabel(0, "--"),
            new IdLabel(1, "Kurzschluss gegen U-Batt"),
            new IdLabel(2, "Kurzschluss gegen Masse"),
            new IdLabel(4, "Leitungsunterbrechung"),
            new IdLabel(8, "unplausibler Wert, ungueltiger Arbeitsbereich"),
            new IdLabel(64, "Fehler momentan vorhanden"),
            new IdLabel(128, "sporadischer Fehler"),
            new IdLabel(255, "unbekannte Fehlerart")
    };

    /**
     * Returns the label for the fault-location code from the table chosen by the unit name. A
     * code that is absent from that table gets the table's last label, which is not always the
     * entry with code 255.
     */
    public static String findLocation(String ecuName, int code) {
        // Every case and the default assign this local, so the compiler accepts it without an
        // initializer. Adding a case that skips the assignment would fail to compile.
        IdLabel[] idLabelArr;
        // A switch on a String compares with equals, so names are case-sensitive and must include
        // the space before the variant digit, as in "IHKA38 2". A null ecuName throws
        // NullPointerException before any case is tested.
        switch (ecuName) {
            // The name check is exact, so "atc40" or a trailing space falls through to the default
            // instead of selecting this table.
            case "ATC40":
                idLabelArr = atc40Locations;
                break;
            case "IHKA38":
                idLabelArr = ihka38Locations;
                break;
            case "IHKA38 2":
                idLabelArr = ihka38bLocations;
                break;
            case "IHKA38 3":
                idLabelArr = ihka38cLocations;
                break;
            // Four variant names share one table, so a change to ihka39Locations affects all four.
            // Only "IHKA39 5" uses a different layout.
            case "IHKA39":
            case "IHKA39 2":
            case "IHKA39 3":
            case "IHKA39 4":
                idLabelArr = ihka39Locations;
                break;
            case "IHKA39 5":
                idLabelArr = ihka39eLocations;
                break;
            // "IHKA46" and "IHKA46 2" share ihka46Locations, while "IHKA46 3" has its own sparser
            // table.
            case "IHKA46":
            case "IHKA46 2":
                idLabelArr = ihka46Locations;
                break;
            case "IHKA46 3":
                idLabelArr = ihka46cLocations;
                break;
            // Two different names map to the same table, so both report the same labels for the
            // same codes.
            case "IHKA85":
            case "IHKSA85":
                idLabelArr = ihka85Locations;
                break;
            case "IHKAR50":
                idLabelArr = ihkar50Locations;
                break;
            case "IHKAR50R":
                idLabelArr = ihkar50rLocations;
                break;
            case "IHKR38":
                idLabelArr = ihkr38Locations;
                break;
            case "IHKR39":
                idLabelArr = ihkr39Locations;
                break;
            case "IHKR46":
                idLabelArr = ihkr46Locations;
                break;
            case "IHKS52":
                idLabelArr = ihks52Locations;
                break;
            case "IHR39":
                idLabelArr = ihr39Locations;
                break;
            // An unrecognized name gets an empty table. The loop then finds nothing, and the
            // fallback reads index length - 1, which is -1, throwing
            // ArrayIndexOutOfBoundsException. Callers must pass one of the names listed above.
            default:
                idLabelArr = new IdLabel[0];
                break;
        }
        // The scan returns on the first entry whose code equals the given one. If a table holds the same code
        // twice, only the earlier label can ever be returned and the later one is dead. Entry
        // order otherwise has no effect, except that the last entry is also the fallback.
        for (IdLabel idLabel : idLabelArr) {
            // The comparison is by exact number, so a negative code or a code above the table's
            // largest row never matches and always ends at the fallback.
            if (idLabel.code == code) {
                // The first match ends the method at once, so rows after it are not examined. This
                // is why a 255 row placed before the fallback row wins over the fallback.
                return idLabel.text;
            }
        }
        // No code matched: the table's last entry is the "unknown" label.
        return idLabelArr[idLabelArr.length - 1].text;
    }

    /**
     * Returns the label of every bit set in flags, in errorTypes order. For 0x42 (66), bits 2 and 64
     * are set, giving {"Kurzschluss gegen Masse", "Fehler momentan vorhanden"}. Bits 16 and 32 and
     * anything above bit 7 have no single-bit entry and are dropped without notice.
     */
    public static String[] decodeErrorTypes(int flags) {
        // The result is built as one ";"-joined string and split at the end. It starts empty so
        // that the first matching label has nothing before it.
        String labels = "";
        // Rows are visited in array order, which is ascending by code, so for 0x81 the first label
        // returned is "Kurzschluss gegen U-Batt" and "sporadischer Fehler" comes second.
        for (IdLabel idLabel : errorTypes) {
            // The row's code is the mask tested against flags. For single-bit rows the test
            // reduces to whether that one bit is set.
            int bit = idLabel.code;
            // Code 0 passes (flags & 0) == 0 for every input, so only the "--" text check keeps it out
            // of the result; renaming that label would put "--" into every decoded list. Code 255
            // passes only when all eight low bits are set, and then every other flag passes too,
            // so 255 (or -1) decodes to all seven labels, ending with "unbekannte Fehlerart".
            if ((flags & bit) == bit && !idLabel.text.equals("--")) {
                // Each accepted label is followed by a separator. For 0x81 (129), bit 1 passes,
                // then bit 128 passes, and 255 fails because bits 2 to 64 are clear, leaving
                // "Kurzschluss gegen U-Batt;sporadischer Fehler;". Repeated string concatenation
                // is fine here because at most seven labels can be added.
                labels = labels + idLabel.text + ";";
            }
        }
        // Drops the separator after the last label. The length guard matters: on an empty string,
        // substring(0, -1) would throw StringIndexOutOfBoundsException.
        if (labels.length() > 0) {
            // For the 0x81 example, this turns "...;sporadischer Fehler;" into a string ending in
            // "Fehler", so the split yields exactly two entries and no trailing empty one.
            labels = labels.substring(0, labels.length() - 1);
        }
        // An input with no labelled bit, such as 0 or 16, leaves labels empty, and "".split(";")
        // yields a one-element array holding an empty string, so callers get length 1 and never 0.
        // Labels are joined and split again on ";", so no label in errorTypes may contain a
        // semicolon or it would come back as two entries.
        return labels.split(";");
    }
}
