/*
 * Decodes and formats radio frequency data. FreqInfo unpacks a packed int into band type, band
 * index and frequency, and formats the frequency through the static helpers, which treat band
 * types 0 and 1 as FM-style. FreqRangeInfo copies band limits from a Bundle.
 */
package app.car;

import android.os.Bundle;

import java.util.Locale;

public abstract class RadioUtils {
  public static final String[] PTY_NAMES = {
    "NO PTY", "NEWS", "AFFAIRS", "INFO", "SPORT",
    "EDUCATION", "DRAMA", "CULTURE", "SCIENCE", "VARIED", "POP M",
    "ROCK M", "EASY M", "LIGHT M", "CLASSICS", "OTHER M", "WEATHER",
    "FINANCE", "CHILDREN", "SOCIAL", "RELIGION", "PHONE IN",
    "TRAVEL", "LEISURE", "JAZZ", "COUNTRY", "NATION M", "OLDIES",
    "FOLK M", "DOCUMENT", "TEST", "ALARM",
  };

  public static final String[] BAND_NAMES = {
    "", "AUTO", "AF SEEK", "TA SEEK", "PTY SEEK",
    "PI SEEK", "AMS", "PS", "PS", "SCAN", "SCAN",
  };

  public static class FreqInfo {
    public static final ClientConstants EMPTY = new ClientConstants() {};
    public int bandType;
    public int bandIndex;
    public int freq;

    public String getFormattedFreq() {
      return RadioUtils.formatFreq(bandType, freq);
    }

    /**
     * The top byte is the band type, the next byte the band index, and the low 16 bits the
     * frequency. For example, raw 0x00022710 gives bandType 0, bandIndex 2 and freq 10000, shown
     * as "100.00" MHz.
     */
    public void setFromRaw(int raw) {
      bandType = BitUtils.getByte(raw, 3);
      bandIndex = BitUtils.getByte(raw, 2);
      freq = BitUtils.getLowWord(raw);
    }

    public String getBandLabel() {
      return RadioUtils.getBandName(bandType);
    }

    public String getUnit() {
      return isFm() ? "MHz" : "KHz";
    }

    public boolean isFm() {
      return RadioUtils.isFmBand(bandType);
    }

    public String toString() {
      return (new StringBuilder()).append("FreqInfo{bandType=")
              .append(bandType).append(", bandIndex=").append(bandIndex)
              .append(", freq=").append(freq).append("}").toString();
    }
  }

  public static class FreqRangeInfo {
    public static final ClientConstants EMPTY = new ClientConstants() {};
    public int band;
    public int step;
    public int freqMin;
    public int freqMax;

    /**
     * A null bundle leaves all fields unchanged, and a missing key reads as 0.
     */
    public void readFrom(Bundle bundle) {
      if(null != bundle) {
        band = bundle.getInt("band");
        step = bundle.getInt("step");
        freqMin = bundle.getInt("freqMin");
        freqMax = bundle.getInt("freqMax");
      }
    }

    public String toString() {
      return (new StringBuilder()).append("FreqRangeInfo{band=").append(band)
              .append(", step=").append(step).append(", freqMin=")
              .append(freqMin).append(", freqMax=").append(freqMax)
              .append("}").toString();
    }
  }

  public static String formatFreq(int bandType, int freq) {
    return formatFrequency(isFmBand(bandType), freq);
  }

  /**
   * FM frequencies are in hundredths, so 8750 gives "87.50" and 9005 gives "90.05"; other bands
   * print the raw number. Locale.ROOT keeps ASCII digits and a dot separator.
   */
  public static String formatFrequency(boolean isFm, int freq) {
    if (!isFm) return Integer.toString(freq);
    return String.format(Locale.ROOT, "%d.%02d", new Object[]{Integer.valueOf(freq / 100),
            Integer.valueOf(freq % 100)});
  }

  /**
   * Any band type other than 0, 1 or 2 yields the empty string.
   */
  public static String getBandName(int bandType) {
    switch (bandType) {
      case 0: return "FM";
      case 1: return "OIRT";
      case 2: return "AM";
      default: return "";
    }
  }

  /**
   * OIRT (1) counts as FM, so it also gets MHz and two-decimal formatting.
   */
  public static boolean isFmBand(int bandType) {
    return (bandType == 0) || (bandType == 1);
  }
}
