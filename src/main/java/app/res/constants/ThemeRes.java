/*
 * Holds one style resource id as a public static constant.
 */
package app.res.constants;

public abstract class ThemeRes {

  public static final int themeStyle = 2132018361;
}
