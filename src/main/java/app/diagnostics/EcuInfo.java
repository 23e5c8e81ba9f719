/*
 * Holds a fixed table of bus units, each pairing a display name with an SGBD name string and a
 * one-byte bus address, plus the holder type for one entry. EcuScanTask searches this table by
 * name to get the address byte for its request frame and the sgbdName it broadcasts. For an
 * all-units scan it resolves each stored name against the same table.
 */
package app.diagnostics;

/**
 * One table entry; the fields are public and set only by the constructor in the table below.
 */
public class EcuInfo {
	/**
	 * Lookup key: EcuScanTask matches it with exact String.equals, so case and inner spaces, as in
	 * "FONT BT", must match the caller's text.
	 */
	public String name;
	/**
	 * Passed unchanged as the "ibus_job_sgbd" extra of the ecuMode broadcast.
	 */
	public String sgbdName;
	/**
	 * One byte, 0x00 to 0xF0 in this table, written into cmd[2] of the request frame before the
	 * checksum is appended.
	 */
	public int address;
	
	public EcuInfo(String name, String sgbdName, int address) {
		this.name = name;
		this.sgbdName = sgbdName;
		this.address = address;
	}
	
	/**
	 * Lookups scan from the front and stop at the first name match, so each name must appear only
	 * once here. Entries are kept in ascending address order.
	 */
	public static final EcuInfo[] ecus = new EcuInfo[] {
            new EcuInfo("GM", "D_ZKE_GM", 0x00),
            new EcuInfo("SHD", "D_0008", 0x08),
            new EcuInfo("DME/DDE", "D_0012", 0x12),
            new EcuInfo("HKM", "D_0024", 0x24),
            new EcuInfo("CCM", "D_0030", 0x30),
            new EcuInfo("EGS", "D_0032", 0x32),
            new EcuInfo("GT", "D_003B", 0x3b),
            new EcuInfo("FBZV", "D_0040", 0x40),
			new EcuInfo("EWS", "D_0044", 0x44),
            new EcuInfo("FONT BT", "D_0047", 0x47),
            new EcuInfo("JBIT", "D_0048", 0x48),
			new EcuInfo("DSC", "D_0056", 0x56),
            new EcuInfo("LWS", "D_0057", 0x57),
            new EcuInfo("IHKA", "D_005B", 0x5B),
			new EcuInfo("PDC", "D_0060", 0x60),
            new EcuInfo("EKP", "D_0065", 0x65),
            new EcuInfo("ALC", "D_0066", 0x66),
			new EcuInfo("RADIO", "D_0068", 0x68),
            new EcuInfo("DSP", "D_006A", 0x6A),
            new EcuInfo("STH", "D_ZUHEIZ", 0x6B),
			new EcuInfo("RDC", "D_0070", 0x70),
            new EcuInfo("SPM", "D_0071", 0x71),
            new EcuInfo("SM", "D_0072", 0x72),
			new EcuInfo("OC", "D_0074", 0x74),
            new EcuInfo("CDC", "D_0076", 0x76),
            new EcuInfo("NAVI", "D_007F", 0x7F),
			new EcuInfo("IKE", "D_0080", 0x80),
            new EcuInfo("LWR", "D_009A", 0x9A),
            new EcuInfo("CVM", "D_009C", 0x9C),
			new EcuInfo("FOND ZIS", "D_00A0", 0xA0),
            new EcuInfo("AIRBAG", "D_00A4", 0xA4),
            new EcuInfo("GR", "D_00A6", 0xA6),
			new EcuInfo("FHK", "D_00A7", 0xA7),
			new EcuInfo("EHC", "D_00AC", 0xAC),
            new EcuInfo("SES", "D_00B0", 0xB0),
            new EcuInfo("JNAV", "D_00BB", 0xBB),
			new EcuInfo("ZIS", "D_00C0", 0xC0),
            new EcuInfo("SVT", "D_00C2", 0xC2),
            new EcuInfo("TEL", "D_00C8", 0xC8),
			new EcuInfo("SBE", "D_00CE", 0xCE),
            new EcuInfo("LCM/LSZ", "D_00D0", 0xD0),
            new EcuInfo("BSM", "D_00DA", 0xDA),
			new EcuInfo("IRIS", "D_00E0", 0xE0),
            new EcuInfo("RLS", "D_00E8", 0xE8),
			new EcuInfo("DSP BT", "D_00EA", 0xEA),
            new EcuInfo("VIDEO", "D_00ED", 0xED),
            new EcuInfo("BMBT", "D_00F0", 0xF0),
    };
}
