package r0;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public class ColorUtils {

  /**
   * Multiplies the alpha value of a color.
   *
   * @param color the color.
   * @param alpha the alpha factor, out of 255.
   * @return  the color with its alpha multiplied.
   */
  public static int multiplyAlpha(int color, int alpha)
  {
    // The factor is treated as a fraction of 255 and integer division truncates. For example, a
    // color alpha of 200 with a factor of 128 gives 25600 / 255 = 100.
    return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (alpha * Color.alpha(color)) / 255);
  }

  /**
   * Checks if a given theme attribute exists and returns its data value
   * otherwise returns the default value.
   *
   * @param context The context.
   * @param attr The theme attribute to check.
   * @param defaultValue The default value to return.
   * @return The data value of the theme attribute if it exists, otherwise the default value.
   */
  public static int getThemeData(Context context, int attr, int defaultValue)
  {
    TypedValue tv = MaterialAttributes.resolve(context, attr);

    // A null result means the attribute is absent from the theme. Otherwise the raw data field is
    // returned as is.
    return tv != null ? tv.data : defaultValue;
  }

  /**
   * Resolves a given theme attribute through the theme resolver.
   * @param context The context.
   * @param attr The theme attribute to resolve.
   * @param description Text handed on to the resolver.
   * @return The resolved value.
   */
  public static int getThemeDataByName(Context context, int attr, String description)
  {
    return MaterialAttributes.resolveOrThrow(context, attr, description);
  }

  /**
   * Resolves a given theme attribute for a view.
   * @param view The view to check.
   * @param attr The theme attribute to resolve.
   * @return The resolved value.
   */
  public static int getViewThemeData(View view, int attr)
  {
    return  MaterialAttributes.resolveOrThrow(view, attr);
  }

  /**
   * Checks if the given view's theme contains attr and returns the color; otherwise,
   * returns defaultValue.
   *
   * @param view         The view.
   * @param attr         The attribute to check.
   * @param defaultValue The default value.
   * @return  The color value.
   */
  public static int getViewThemeDataOrDefault(View view, int attr, int defaultValue)
  {
    int       rc;
    Context   context;

    context = view.getContext();
    // Uses the theme of the view's own context, so a view with a themed context can resolve
    // differently from the activity.
    rc = getThemeData(context, attr, defaultValue);
    return rc;
  }

  /**
   * Composites two colors.
   *
   * @param foreground The first color.
   * @param background The second color.
   * @return The composited color.
   */
  public static int compositeColors(int foreground, int background)
  {
    int rc;

    // ColorMath.composite is given the background first, the reverse of this method's parameter
    // order.
    rc = androidx.core.graphics.ColorUtils.compositeColors(background, foreground);
    return rc;
  }

  /**
   * Scales the alpha of the background color by the given amount and composites it
   * with the foreground color.
   *
   * @param fg    The foreground color.
   * @param bg    The background color.
   * @param alpha The factor applied to the background's alpha.
   * @return The composited color.
   */
  public static int blendWithAlpha(int fg, int bg, float alpha)
  {
    int   alphaColor;
    int   fgAlpha;
    int   rc;

    // The scaled alpha comes from the background color, not the foreground. For example, alpha 200
    // with a factor of 0.5 rounds to 100.
    fgAlpha = Color.alpha(bg);
    alphaColor = androidx.core.graphics.ColorUtils.setAlphaComponent(bg, Math.round(fgAlpha * alpha));
    rc = compositeColors(fg, alphaColor);
    return rc;
  }

  /**
   * Given the two view control attributes, blend the colors.
   * @param view  The view.
   * @param fgColor The attribute id for the foreground color.
   * @param bgColor The attribute id for the background color.
   * @param alpha The alpha blending value.
   * @return  The result color.
   */
  public static  int blendViewColors(View view, int fgColor, int bgColor, float alpha)
  {
    int   fg;
    int   bg;
    int   rc;

    // Both attributes are resolved for the view with no default value, unlike
    // getViewThemeDataOrDefault.
    fg = getViewThemeData(view, fgColor);
    bg = getViewThemeData(view, bgColor);
    rc = blendWithAlpha(fg, bg, alpha);
    return rc;
  }

}
