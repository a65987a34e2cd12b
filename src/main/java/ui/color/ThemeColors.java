/*
 * Static helpers that read colors from theme attributes and blend ARGB ints. Attribute lookups go
 * through b_2, and each returned TypedValue becomes a color in resolveTypedColor, which prefers a
 * resource id over inline data. The OrNull and OrDefault variants let callers handle a lookup that
 * returns null. The compositing helpers scale the overlay's alpha first and then pass overlay and
 * base to c0.a_2.g.
 */
package ui.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import v4.b_2;

public abstract class ThemeColors {

    public static int multiplyAlpha(int color, int alpha) {
        // Example: a color with alpha 128 and alpha 128 gives 128*128/255 = 64 by integer
        // division; alpha 255 keeps 128.
        return c0.a_2.k(color, Color.alpha(color) * alpha / 255);
    }

    public static int getColorOrDefault(Context context, int attr, int fallback) {
        Integer color = getColorOrNull(context, attr);
        return color != null ? color : fallback;
    }

    public static int getColor(Context context, int attr, String colorName) {
        return resolveTypedColor(context, b_2.g(context, attr, colorName));
    }

    public static int getColorFromView(View view, int attr) {
        return resolveTypedColor(view.getContext(), b_2.h(view, attr));
    }

    public static int getColorFromViewOrDefault(View view, int attr, int fallback) {
        // Resolves through the view's Context, not the View-based lookup used by getColorFromView.
        return getColorOrDefault(view.getContext(), attr, fallback);
    }

    public static Integer getColorOrNull(Context context, int attr) {
        TypedValue value = b_2.a(context, attr);
        if (value != null) {
            return resolveTypedColor(context, value);
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int attr) {
        TypedValue value = b_2.a(context, attr);
        if (value == null) {
            return null;
        }
        // A resource id wins over inline data. Null comes back when the lookup fails, or when both
        // the id and the data are zero.
        if (value.resourceId != 0) {
            return a0.a_2.c(context, value.resourceId);
        }
        if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        }
        return null;
    }

    public static boolean isLight(int color) {
        // Zero is never light, whatever c0.a_2.d would return; other colors must score above 0.5.
        return color != 0 && c0.a_2.d(color) > 0.5d;
    }

    public static int composite(int base, int overlay) {
        return c0.a_2.g(overlay, base);
    }

    public static int compositeWithAlpha(int base, int overlay, float overlayAlpha) {
        // Example: overlay alpha 200 with overlayAlpha 0.5 becomes round(100.0) = 100 before
        // compositing.
        int weighted = c0.a_2.k(overlay, Math.round(((float) Color.alpha(overlay)) * overlayAlpha));
        return composite(base, weighted);
    }

    public static int compositeAttrs(View view, int baseAttr, int overlayAttr, float overlayAlpha) {
        return compositeWithAlpha(getColorFromView(view, baseAttr), getColorFromView(view, overlayAttr), overlayAlpha);
    }

    private static int resolveTypedColor(Context context, TypedValue value) {
        // A nonzero resourceId is resolved through a0.a_2.b; otherwise the raw data is returned as
        // the color.
        if (value.resourceId != 0) {
            return a0.a_2.b(context, value.resourceId);
        }
        return value.data;
    }
}
