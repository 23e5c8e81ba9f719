/*
 * Turns a raw identification reply, held as an int array of bytes, into named fields, and maps
 * codes to readable labels. The array constructor copies fixed offsets 4 to 15 into the fields,
 * builds the part-number text from offsets 4 to 7 and resolves the manufacturer text at once.
 * resolveEcuName is called later with a target name. It reads ecuType, subType and, for one
 * target, partNumber, so it needs an object built by the array constructor or one whose fields
 * were set by hand. Unmatched codes end in fixed fallback strings rather than exceptions, except
 * where the part-number text is parsed.
 */
package app.diagnostics;

import app.util.HexFormat;

/**
 * Fields are public and mutable, and nothing keeps them consistent after construction, so
 * manufacturerName goes stale if manufacturerCode is reassigned.
 */
public class EcuInfo2 {
    /**
     * Hex digits of reply bytes 4 to 7 with spaces stripped; resolveEcuName reads its characters
     * at index 2 and 3 for one target, so it must hold at least four hex digits.
     */
    public String partNumber;
    /**
     * This field and the int fields down to flags hold single reply bytes from offsets 8 to 15
     * unchanged, in whatever range the caller's array carries.
     */
    public int variant;
    public int subType;
    /**
     * Main selector for resolveEcuName; the same value means different things per target, e.g.
     * 0x10 (16) resolves differently under "LCM/LSZ" than under "IHKA".
     */
    public int ecuType;
    public int hwRevision;
    public int swRevision;
    public int diagnosticIndex;
    public int manufacturerCode;
    /**
     * Set only by the array constructor from manufacturerCode; the default constructor leaves it
     * null.
     */
    public String manufacturerName;
    public int flags;
    public String label;

    /**
     * Leaves every field at its Java default: strings null and ints 0. With partNumber null,
     * resolveEcuName("IHKA") throws a NullPointerException at replaceAll, while the other targets
     * work on ecuType 0.
     */
    public EcuInfo2() {
    }

    /**
     * Chooses a label by switching on the target name, then testing ecuType (and subType in one
     * case) in a fixed order, where the first matching test wins. Each case ends with break when
     * nothing matches, so an unknown target and an unmatched code return the same fallback text. A
     * null targetName throws, as any String switch does.
     */
    public String resolveEcuName(String targetName) {
        switch (targetName) {
            case "DSP":
                if (ecuType == 1)
                    return "DSP";
                if (ecuType == 3)
                    return "TOP DSP";
                if (ecuType == 4)
                    return "DSP2 R";
                if (ecuType == 5)
                    return "DSP R50";
                if (ecuType == 6)
                    return "TOP DSP2";
                // Covers 0, 2 and every value from 7 up, so only negative codes reach the fallback
                // in this case.
                if (ecuType == 0 || ecuType == 2 || ecuType >= 7)
                    return "DSP2";
                break;
            case "LCM/LSZ":
                // Also catches negative codes; 10 to 15 (0x0a to 0x0f) match no test here and fall
                // through to the fallback.
                if (ecuType <= 9)
                    return "LME38";
                if (ecuType == 0x10)
                    return "LCM";
                if (ecuType == 0x11)
                    return "LCM A";
                // ecuType 0x12 alone is not enough: subType 0x16 gives this label, 0x17 the next
                // one, and any other subType with 0x12 matches nothing and returns the fallback.
                if (ecuType == 0x12 && subType == 0x16)
                    return "LCM II";
                if (ecuType == 0x13 || (ecuType == 0x12 && subType == 0x17))
                    return "LCM III";
                if (ecuType == 0x14)
                    return "LCM IV";
                // Inclusive range, decimal 32 to 47.
                if (ecuType >= 0x20 && ecuType <= 0x2f)
                    return "LSZ";
                if (ecuType == 0x30)
                    return "LSZ 2";
                if (ecuType == 0x40)
                    return "LM2 83";
                break;
            case "IHKA":
                // Second byte of the hex part number
                String hexPartNum = partNumber.replaceAll(" ", "");
                String hexDigits = hexPartNum.substring(2, 4);
                // parseInt with radix 16 throws NumberFormatException if those two characters are
                // not hex digits.
                int manualPart = Integer.parseInt(hexDigits, 16);
                // Identify ECU
                if (manualPart == 04)
                    return "ATC40";
                if (ecuType == 0x00)
                    return "IHKA38";
                if (ecuType == 0x01)
                    return "IHKA38 2";
                if (ecuType == 0x02)
                    return "IHKA38 3";
                if (ecuType == 0x04)
                    return "IHKR38";
                if (ecuType == 0x10)
                    return "IHKA36";
                if (ecuType == 0x20)
                    return "IHKA39";
                if (ecuType == 0x21)
                    return "IHKA39 2";
                if (ecuType == 0x22)
                    return "IHKA39 3";
                if (ecuType == 0x23)
                    return "IHKA39 4";
                if (ecuType == 0x50)
                    return "IHKA39 5";
                if (ecuType == 0x24)
                    return "IHR39";
                if (ecuType == 0x30)
                    return "IHKA46";
                if (ecuType == 0x31 || ecuType == 0x32)
                    return "IHKA46 2";
                if (ecuType == 0x33)
                    return "IHKA46 3";
                if (ecuType == 0x34)
                    return "IHKR39";
                if (ecuType == 0x40)
                    return "IHKS52";
                if (ecuType == 0x44)
                    return "IHKR46";
                if (ecuType == 0x60)
                    return "IHKA85";
                if (ecuType == 0x64 || ecuType == 0x68)
                    return "IHKS85";
                if (ecuType == 0x80)
                    return "IHKAR50";
                if (ecuType == 0x81)
                    return "IHKAR50R";
                if (ecuType == 0x83)
                    return "IHKA83";
                break;
            case "GM":
                // The lower bound makes this range 0 to 31; negative codes and gaps such as 0x23
                // and 0x24 reach the fallback.
                if (ecuType >= 0x0 && ecuType < 0x20)
                    return "ZKE4";
                if (ecuType >= 0x20 && ecuType < 0x23)
                    return "ZKE3 GM1";
                if (ecuType == 0x25)
                    return "ZKE3 GM5";
                if (ecuType == 0x81)
                    return "ZKE3 GM4";
                if (ecuType == 0x85)
                    return "ZKE3 GM6";
                // Pairs 0x40/0x50, 0x41/0x51 and 0x42/0x52 all give one label, and the next test
                // groups 0x45/0x55 and 0x46/0x56 the same way.
                if (ecuType == 0x40 || ecuType == 0x50 || ecuType == 0x41 || ecuType == 0x51 || ecuType == 0x42 || ecuType == 0x52)
                    return "ZKE5";
                if (ecuType == 0x45 || ecuType == 0x55 || ecuType == 0x46 || ecuType == 0x56)
                    return "ZKE5 S12";
                if (ecuType == 0xa0)
                    return "BC1";
                if (ecuType == 0xa3)
                    return "BC1RD";
                break;
            case "PDC":
                if (ecuType == 0x00)
                    return "PDCE38";
                if (ecuType == 0x01)
                    return "PDCACT";
                break;
            // Reached for any target name other than the five cases; it gives the same text as the
            // fallback after the switch.
            default:
                return "Unknown ECU Name";
        }
        return "Unknown ECU Name";
    }

    /**
     * Maps a manufacturer byte to its name text. Cases are hex literals whose digits read like
     * decimal, so value 16 (0x10) directly follows 9. Values 10 to 15, 0x37 and anything above
     * 0x76 reach the default text.
     */
    String manufacturerName(int manCode) {
        String manufacturer;
        switch (manCode) {
            case 0x01:
                manufacturer = "Reinshagen => Delphi";
                break;
            case 0x02:
                manufacturer = "Kostal";
                break;
            case 0x03:
                manufacturer = "Hella";
                break;
            case 0x04:
                manufacturer = "Siemens";
                break;
            case 0x05:
                manufacturer = "Eaton";
                break;
            case 0x06:
                manufacturer = "UTA";
                break;
            case 0x07:
                manufacturer = "Helbako";
                break;
            case 0x08:
                manufacturer = "Bosch";
                break;
            case 0x09:
                manufacturer = "Loewe => Lear";
                break;
            case 0x10:
                manufacturer = "VDO";
                break;
            case 0x11:
                manufacturer = "Valeo";
                break;
            case 0x12:
                manufacturer = "MBB";
                break;
            case 0x13:
                manufacturer = "Kammerer";
                break;
            case 0x14:
                manufacturer = "SWF";
                break;
            case 0x15:
                manufacturer = "Blaupunkt";
                break;
            case 0x16:
                manufacturer = "Philips";
                break;
            case 0x17:
                manufacturer = "Alpine";
                break;
            case 0x18:
                manufacturer = "Teves";
                break;
            case 0x19:
                manufacturer = "Elektromatik Suedafrika";
                break;
            case 0x20:
                manufacturer = "Becker";
                break;
            case 0x21:
                manufacturer = "Preh";
                break;
            case 0x22:
                manufacturer = "Alps";
                break;
            case 0x23:
                manufacturer = "Motorola";
                break;
            case 0x24:
                manufacturer = "Temic";
                break;
            case 0x25:
                manufacturer = "Webasto";
                break;
            case 0x26:
                manufacturer = "MotoMeter";
                break;
            case 0x27:
                manufacturer = "Delphi PHI";
                break;
            case 0x28:
                manufacturer = "DODUCO => BERU";
                break;
            case 0x29:
                manufacturer = "DENSO";
                break;
            case 0x30:
                manufacturer = "NEC";
                break;
            case 0x31:
                manufacturer = "DASA";
                break;
            case 0x32:
                manufacturer = "Pioneer";
                break;
            case 0x33:
                manufacturer = "Jatco";
                break;
            case 0x34:
                manufacturer = "Fuba";
                break;
            case 0x35:
                manufacturer = "UK-NSI";
                break;
            case 0x36:
                manufacturer = "AABG";
                break;
            case 0x38:
                manufacturer = "Sachs";
                break;
            case 0x39:
                manufacturer = "ITT";
                break;
            case 0x40:
                manufacturer = "FTE";
                break;
            case 0x41:
                manufacturer = "Megamos";
                break;
            case 0x42:
                manufacturer = "TRW";
                break;
            case 0x43:
                manufacturer = "Wabco";
                break;
            case 0x44:
                manufacturer = "ISAD Electronic Systems";
                break;
            case 0x45:
                manufacturer = "HEC (Hella Electronics Corporation)";
                break;
            case 0x46:
                manufacturer = "Gemel";
                break;
            case 0x47:
                manufacturer = "ZF";
                break;
            case 0x48:
                manufacturer = "GMPT";
                break;
            case 0x49:
                manufacturer = "Harman Kardon";
                break;
            case 0x50:
                manufacturer = "Remes";
                break;
            case 0x51:
                manufacturer = "ZF Lenksysteme";
                break;
            case 0x52:
                manufacturer = "Magneti Marelli";
                break;
            case 0x53:
                manufacturer = "Borg Instruments";
                break;
            case 0x54:
                manufacturer = "GETRAG";
                break;
            case 0x55:
                manufacturer = "BHTC (Behr Hella Thermocontrol)";
                break;
            case 0x56:
                manufacturer = "Siemens VDO Automotive";
                break;
            case 0x57:
                manufacturer = "Visteon";
                break;
            case 0x58:
                manufacturer = "Autoliv";
                break;
            case 0x59:
                manufacturer = "Haberl";
                break;
            case 0x60:
                manufacturer = "Magna Steyr";
                break;
            case 0x61:
                manufacturer = "Marquardt";
                break;
            case 0x62:
                manufacturer = "AB-Elektronik";
                break;
            case 0x63:
                manufacturer = "Siemens VDO Borg";
                break;
            case 0x64:
                manufacturer = "Hirschmann Electronics";
                break;
            case 0x65:
                manufacturer = "Hoerbiger Electronics";
                break;
            case 0x66:
                manufacturer = "Thyssen Krupp Automotive Mechatronics";
                break;
            case 0x67:
                manufacturer = "Gentex GmbH";
                break;
            case 0x68:
                manufacturer = "Atena GmbH";
                break;
            case 0x69:
                manufacturer = "Magna-Donelly";
                break;
            case 0x70:
                manufacturer = "Koyo Steering Europe";
                break;
            case 0x71:
                manufacturer = "NSI B.V";
                break;
            case 0x72:
                manufacturer = "ASIN AWCO.LTD";
                break;
            case 0x73:
                manufacturer = "Shorlock";
                break;
            case 0x74:
                manufacturer = "Schrader";
                break;
            case 0x75:
                manufacturer = "BERU Electronics GmbH";
                break;
            case 0x76:
                manufacturer = "CEL";
                break;
            default:
                // Returned for every code without a case, so callers always get a non-null string.
                manufacturer = "unbekannter Hersteller";
                break;
        }
        return manufacturer;
    }

    /**
     * Reads indices 4 through 15, so receivedVals needs at least 16 entries or an
     * ArrayIndexOutOfBoundsException is thrown; indices 0 to 3 are never read.
     */
    public EcuInfo2(int[] receivedVals) {

        // Bytes 4 to 7 of the reply hold the part number
        int[] tmpARR = new int[4];
        // Copied into a four-element array so that toHex sees exactly bytes 4 to 7 and nothing
        // else of the reply.
        tmpARR[0] = receivedVals[4];
        tmpARR[1] = receivedVals[5];
        tmpARR[2] = receivedVals[6];
        tmpARR[3] = receivedVals[7];
        // Drops the first character of the hex text before spaces are removed, so the part number
        // is one character shorter than the hex rendering of the four bytes.
        String nibbleRev = HexFormat.toHex(tmpARR).substring(1);
        partNumber = nibbleRev.replaceAll(" ", "");
        variant = receivedVals[8];
        subType = receivedVals[9];
        ecuType = receivedVals[10];
        hwRevision = receivedVals[11];
        swRevision = receivedVals[12];
        diagnosticIndex = receivedVals[13];
        manufacturerCode = receivedVals[14];
        // Resolved once here; later changes to manufacturerCode do not update it.
        manufacturerName = manufacturerName(manufacturerCode);
        flags = receivedVals[15];
    }
}
