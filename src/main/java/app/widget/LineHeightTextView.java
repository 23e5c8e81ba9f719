/*
 * A text view that takes its line height from its text appearance whenever the view's own
 * attributes give none. It does this only when a boolean theme attribute allows it, which defaults
 * to true when unset. The constructor runs init once: init checks the view attributes through
 * hasLineHeightAttr, then finds the textAppearance resource id and hands it to applyLineHeight.
 * setTextAppearance repeats the apply step on later appearance changes, without the check for a
 * directly set line height.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.E_2;

import com.e39.ak.e39ibus.app.resources.AttributeResolver;
import com.e39.ak.e39ibus.app.resources.DimensionResolver;
import com.e39.ak.e39ibus.app.styles.LicenseResult;
import com.e39.ak.e39ibus.app.styles.Styleable;
import com.e39.ak.e39ibus.app.theme.ThemeOverlay;

public class LineHeightTextView extends E_2 {
  public LineHeightTextView(Context context, AttributeSet attributeSet) {
    // The two-argument form passes the platform textViewStyle attribute as the default style.
    this(context, attributeSet, android.R.attr.textViewStyle);
  }

  public LineHeightTextView(Context context, AttributeSet attributeSet, int i) {
    // init reads getContext(), which is the context handed to super after ThemeOverlay.wrap, not
    // the raw argument.
    super(ThemeOverlay.wrap(context, attributeSet, i, 0), attributeSet, i);
    init(attributeSet, i, 0);
  }

  /**
   * Reads the line-height attribute and its fallback from appearance style i. A negative result
   * means neither was found, and the current line height is kept.
   */
  private void applyLineHeight(Theme theme, int i) {
    TypedArray typedArrayObtainStyledAttributes =
        theme.obtainStyledAttributes(i, Styleable.textAppearanceAttrs);
    int firstLineHeight =
        getFirstLineHeight(
            getContext(),
            typedArrayObtainStyledAttributes,
            Styleable.textAppearanceLineHeight,
            Styleable.textAppearanceLineHeightFallback);
    typedArrayObtainStyledAttributes.recycle();
    if (firstLineHeight >= 0) {
      setLineHeight(firstLineHeight);
    }
  }

  private static boolean isLineHeightEnabled(Context context) {
    return AttributeResolver.resolveBoolean(context, LicenseResult.lineHeightFromTextAppearanceEnabled, true);
  }

  private static int resolveLineHeightAttr(
      Theme theme, AttributeSet attributeSet, int i, int i2) {
    TypedArray typedArrayObtainStyledAttributes =
        theme.obtainStyledAttributes(attributeSet, Styleable.textViewAttrs, i, i2);
    // -1 marks a missing textAppearance, and init checks for it before applying anything.
    int resourceId = typedArrayObtainStyledAttributes.getResourceId(Styleable.textViewTextAppearance, -1);
    typedArrayObtainStyledAttributes.recycle();
    return resourceId;
  }

  private void init(AttributeSet attributeSet, int i, int i2) {
    Context context = getContext();
    if (isLineHeightEnabled(context)) {
      Theme theme = context.getTheme();
      if (!hasLineHeightAttr(context, theme, attributeSet, i, i2)) {
        int iResolveLineHeightAttr = resolveLineHeightAttr(theme, attributeSet, i, i2);
        if (iResolveLineHeightAttr != -1) {
          applyLineHeight(theme, iResolveLineHeightAttr);
        }
      }
    }
  }

  /**
   * Tries attribute indices in order and stops at the first one that yields a non-negative pixel
   * size. Example: primary missing (-1) and fallback 24 gives 24, while both missing gives -1.
   */
  private static int getFirstLineHeight(
      Context context, TypedArray typedArray, int... iArr) {
    int attr = -1;
    for (int i = 0; i < iArr.length && attr < 0; i++) {
      attr = DimensionResolver.getDimensionPixelSize(context, typedArray, iArr[i], -1);
    }
    return attr;
  }

  private static boolean hasLineHeightAttr(
      Context context, Theme theme, AttributeSet attributeSet, int i, int i2) {
    TypedArray typedArrayObtainStyledAttributes =
        theme.obtainStyledAttributes(attributeSet, Styleable.textViewAttrs, i, i2);
    int firstLineHeight =
        getFirstLineHeight(
            context,
            typedArrayObtainStyledAttributes,
            Styleable.textViewLineHeight,
            Styleable.textViewLineHeightFallback);
    typedArrayObtainStyledAttributes.recycle();
    // Any resolved size, including 0, counts as set and stops init from looking up the text
    // appearance.
    return firstLineHeight != -1;
  }

  @Override
  public void setTextAppearance(Context context, int i) {
    super.setTextAppearance(context, i);
    if (isLineHeightEnabled(context)) {
      applyLineHeight(context.getTheme(), i);
    }
  }
}
