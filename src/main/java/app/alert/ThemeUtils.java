/*
 * Static helpers that read a single attribute from a context's theme through a one-element
 * TypedArray, which is recycled in a finally block even when reading throws, and fall back to a
 * supplied or fixed default when the attribute is absent. Color helpers build hint colors and
 * enabled/disabled color lists by scaling only the alpha channel. The other methods set a view
 * background across API levels, show or hide the soft keyboard for a MessageDialog's input view,
 * and test whether an array contains a value.
 */
package app.alert;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ThemeUtils {
    /**
     * Picks black when the theme's primary text color makes isLightColor true (a dark color, such
     * as black) and white otherwise, then keeps 30% of its alpha: 255 × 0.3 = 76.5, which rounds
     * to 77.
     */
    public static int getHintColor(final Context context) {
        int textColorPrimary = getThemeColor(context, android.R.attr.textColorPrimary);
        if(isLightColor(textColorPrimary)) {
            textColorPrimary = Color.BLACK;
        } else {
            textColorPrimary = Color.WHITE;
        }
        return withAlphaScale(textColorPrimary, 0.3f);
    }

    /**
     * Only the alpha channel is scaled and RGB is kept; for example, alpha 255 with scale 0.4
     * gives 102 (0x66).
     */
    public static int withAlphaScale(final int color, float alphaScale) {
        return Color.argb(Math.round(alphaScale*Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }


    /**
     * The fallback of 0 is fully transparent black.
     */
    public static int getThemeColor(final Context context, final int themeAttr) {
        return getThemeColorOrDefault(context, themeAttr, 0);
    }

    public static int getThemeColorOrDefault(final Context context, final int themeAttr, final int fallbackColor) {
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]  { themeAttr });
        try {
            return themeArray.getColor(0, fallbackColor);
        } finally {
            themeArray.recycle();
        }
    }

    /**
     * Returns the fallback when the attribute is missing. A plain color value is expanded through
     * getTextColorStateList into an enabled/disabled pair, and anything else, such as a reference
     * to a selector resource, goes through getColorStateList, with the fallback used when that
     * gives null.
     */
    public static ColorStateList getThemeColorStateList(final Context context, final int themeAttr, final ColorStateList fallbackColor) {
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]  { themeAttr });
        try {
            final TypedValue themeValue = themeArray.peekValue(0);
            if (themeValue == null) {
                // The attribute seems not present, fallback
                return fallbackColor;
            }
            if(themeValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && themeValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return getTextColorStateList(context, themeValue.data);
            }
            // Try the normal way
            final ColorStateList resultColorStateList = themeArray.getColorStateList(0);
            if(resultColorStateList != null) {
                return resultColorStateList;
            }
            return fallbackColor;
        } finally {
            themeArray.recycle();
        }
    }

    /**
     * No theme lookup happens here: colorAttr goes straight to ContextCompat.getColor, which
     * resolves it as a color resource id.
     */
    public static int getThemeColorCompat(final Context context, final int colorAttr) {
        return ContextCompat.getColor(context, colorAttr);
    }

    /**
     * resolveAttribute follows references to the final value; value.string stays null when the
     * attribute does not resolve to a string, and null is then returned.
     */
    public static String getThemeString(final Context context, final int themeAttr) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(themeAttr, value, true);
        return (String) value.string;
    }
    /**
     * The index order START=0, CENTER=1, END=2 must match the switch in getThemeAlignment.
     */
    private static int alignmentToIndex(final Alignment alignment) {
        switch (alignment) {
            case CENTER:
                return 1;
            case END:
                return 2;
            case START:
            default:
                return 0;
        }
    }

    /**
     * The default alignment is turned into its index so getInt can return it when the attribute is
     * absent; any unknown stored integer maps to START.
     */
    public static Alignment getThemeAlignment(final Context context, final int themeAttr, final Alignment defaultAlignment) {
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[] { themeAttr });
        try {
            switch (themeArray.getInt(0, alignmentToIndex(defaultAlignment))) {
                case 1:
                    return Alignment.CENTER;
                case 2:
                    return Alignment.END;
                case 0:
                default:
                    return Alignment.START;
            }
        } finally {
            themeArray.recycle();
        }
    }

    public static Drawable getThemeDrawable(final Context context, final int themeAttr) {
        return getThemeDrawableOrDefault(context, themeAttr, null);
    }

    /**
     * The fallback is used only when the theme gives no drawable; getThemeDrawable passes null, so
     * it returns null for a missing attribute.
     */
    private static Drawable getThemeDrawableOrDefault(final Context context, final int themeAttr, final Drawable fallbackDrawable) {
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[] { themeAttr });
        try {
            Drawable resultDrawable = themeArray.getDrawable(0);
            if(resultDrawable == null && fallbackDrawable != null) resultDrawable = fallbackDrawable;
            return resultDrawable;
        } finally {
            themeArray.recycle();
        }
    }

    /**
     * Returns -1 when the attribute is absent or is not a dimension that getDimensionPixelSize can
     * use.
     */
    public static int getThemeDimensionPixelSize(final Context context, final int themeAttr) {
        return getThemeDimensionOrDefault(context, themeAttr, -1);
    }

    private static int getThemeDimensionOrDefault(final Context context, final int themeAttr, final int fallbackDimension) {
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[] { themeAttr });
        try {
            return themeArray.getDimensionPixelSize(0, fallbackDimension);
        } finally {
            themeArray.recycle();
        }
    }

    public static boolean getThemeBooleanOrDefault(final Context context, final int themeAttr, final boolean fallback) {
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[] { themeAttr });
        try {
            return themeArray.getBoolean(0, fallback);
        } finally {
            themeArray.recycle();
        }
    }

    public static boolean getThemeBoolean(final Context context, final int themeAttr) {
        return getThemeBooleanOrDefault(context, themeAttr, false);
    }

    /**
     * Returns true when the weighted luminance 0.299R + 0.587G + 0.114B is at most half of 255:
     * black gives 1 - 0 = 1 (true), white gives 1 - 1 = 0 (false), and pure red gives 1 - 0.299 =
     * 0.701 (true).
     */
    public static boolean isLightColor(final int color) {
        return 1 - ( 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255 >= 0.5;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setViewBackground(final View view, final Drawable background) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices take the older
        // setBackgroundDrawable call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }

    }

    /**
     * The dialog must be a MessageDialog, or the cast throws; dialogs with no input view are
     * skipped. Focus and the keyboard request are posted to the input view's queue, so they run
     * after the view is attached, and SHOW_IMPLICIT marks the request as implicit rather than
     * user-forced.
     */
    public static void focusAndShowKeyboard(final DialogInterface dialog, final MessageDialog.MessageDialogBuilder builder) {
        final MessageDialog messageDialog = (MessageDialog)dialog;
        if(messageDialog.getInputView() == null) return;
        messageDialog.getInputView().post(new Runnable() {
            public void run() {
                messageDialog.getInputView().requestFocus();
                final InputMethodManager inputMethodManager = (InputMethodManager)builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    inputMethodManager.showSoftInput(messageDialog.getInputView(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Uses the window token of the focused view, or the dialog's content view when nothing has
     * focus; without a token the keyboard is left alone.
     */
    public static void hideKeyboard(final DialogInterface dialog, final MessageDialog.MessageDialogBuilder builder) {
        final MessageDialog messageDialog = (MessageDialog)dialog;
        if(messageDialog.getInputView() == null)return;
        final InputMethodManager inputMethodManager = (InputMethodManager)builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            IBinder windowToken = null;
            final View currentFocusedView = messageDialog.getCurrentFocus();
            if(currentFocusedView != null) {
                windowToken = currentFocusedView.getWindowToken();
            } else {
                windowToken = messageDialog.getContentView().getWindowToken();
            }
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * A textColor of 0 means the theme's primary text color is used. The disabled state (minus
     * state_enabled) must come before the empty state set, because ColorStateList takes the first
     * matching entry and the empty set matches everything; for 0xFF000000 the disabled color is
     * 0x66000000.
     */
    public static ColorStateList getTextColorStateList(final Context context, final int textColor) {
        int resultTextColor = getThemeColor(context, android.R.attr.textColorPrimary);
        if(textColor != 0) {
            resultTextColor = textColor;
        }
        final int[][] allStates = new int[][] {
                new int[] { -(android.R.attr.state_enabled) },
                new int[] { }
        };
        final int[] allColors = new int[] {
                withAlphaScale(resultTextColor, 0.4f),
                resultTextColor
        };
        return new ColorStateList(allStates, allColors);
    }

    /**
     * Returns false for a null or empty array. Each element is dereferenced for equals, so
     * elements must be non-null, while a null needle matches nothing.
     */
    public static <T> boolean arrayContains(final T needle, final T[] haystack) {
        if(haystack == null || haystack.length == 0) return false;
        for(T stalk: haystack) {
            if(stalk.equals(needle)) return true;
        }
        return false;
    }
}
