/*
 * Extracts one byte, or the low 16 bits, from a packed int value.
 */
package app.car;

public abstract class BitUtils {
  public BitUtils() {
  }

  public static int getByte(int data, int i) {
    return 255 & data >> (i * 8);
  }

  public static int getLowWord(int data) {
    return 65535 & data;
  }

}
