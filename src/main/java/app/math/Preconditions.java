/*
 * Throws on invalid math inputs and returns the checked value unchanged, so calls can sit inline.
 */
package app.math;

/** Argument and rounding checks for math operations. */
abstract class Preconditions {
  static void checkRoundingNecessary(boolean necessary) {
    if (!necessary) {
      throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
    }
  }

  static int checkNonNegative(String role, int x) {
    if (x < 0) {
      throw new IllegalArgumentException(role + " (" + x + ") must be >= 0");
    }
    return x;
  }

  /**
   * Zero is rejected here but accepted by checkNonNegative; for example x = 0 with role "n" gives
   * "n (0) must be > 0".
   */
  static int checkPositive(String role, int x) {
    if (x <= 0) {
      throw new IllegalArgumentException(role + " (" + x + ") must be > 0");
    }
    return x;
  }
}
