/*
 * Checks ThemeUtils against the app theme under Robolectric: colour arithmetic and the
 * light-colour rule, reading theme attributes with their fallbacks when an attribute is unset, and
 * showing or hiding the soft keyboard for message dialogs. All theme reads go through one context
 * wrapped in AppTheme, and an attribute that no theme sets is used for the fallback cases. The
 * keyboard test has to drain the main looper, because showing the keyboard is posted rather than
 * done at once.
 */
package app.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtelix.intruderselfiealert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {
    /**
     * Wrapping the application in AppTheme makes every theme lookup below resolve against the
     * app's own theme rather than against the bare application context.
     */
    private final Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final int missing = android.R.attr.layout_width; // no theme sets it
    /**
     * A negative state id means that state is absent, so this set asks a ColorStateList for its
     * disabled colour.
     */
    private final int[] off = {-android.R.attr.state_enabled};

    @Test
    public void coloursAndLightRule() {
        // Primary text 0xDE000000 counts as "light" as written: black at 0.3
        assertEquals(0x4D000000, ThemeUtils.getHintColor(c));
        // The alpha is scaled and the RGB is kept: 0xFF is 255, and 255 × 0.4 = 102 = 0x66.
        assertEquals(0x66123456, ThemeUtils.withAlphaScale(0xFF123456, 0.4f));
        assertTrue(ThemeUtils.isLightColor(Color.BLACK));
        // Grey 0x7F in each channel counts as light and 0x80 does not, so these two asserts pin
        // the split between channel values 127 and 128.
        assertTrue(ThemeUtils.isLightColor(0xFF7F7F7F));
        assertFalse(ThemeUtils.isLightColor(0xFF808080));
        assertFalse(ThemeUtils.isLightColor(Color.WHITE));
        assertTrue(ThemeUtils.arrayContains("b", new String[] {"a", "b"}));
        assertFalse(ThemeUtils.arrayContains("c", new String[] {"a", "b"}));
        // A null value or a null array gives false instead of throwing.
        assertFalse(ThemeUtils.arrayContains(null, new String[] {"a"}));
        assertFalse(ThemeUtils.arrayContains("a", null));
    }

    @Test
    public void themeReadsAndFallbacks() {
        assertEquals(0xFFD32F2F, ThemeUtils.getThemeColor(c, R.attr.colorAccent));
        // An unset attribute gives 0 here, while the OrDefault variant returns the caller's value
        // instead.
        assertEquals(0, ThemeUtils.getThemeColor(c, missing));
        assertEquals(Color.RED, ThemeUtils.getThemeColorOrDefault(c, missing, Color.RED));

        // A plain colour gets a disabled state at 40% alpha
        ColorStateList accent = ThemeUtils.getThemeColorStateList(c, R.attr.colorAccent, null);
        assertEquals(0xFFD32F2F, accent.getDefaultColor());
        // The disabled alpha is 0x66 = 0.4 × 0xFF, the same scaling that withAlphaScale uses.
        assertEquals(0x66D32F2F, accent.getColorForState(off, 0));
        ColorStateList primary = ThemeUtils.getThemeColorStateList(c, android.R.attr.textColorPrimary, null);
        assertEquals(0xDE000000, primary.getDefaultColor());
        ColorStateList fallback = ColorStateList.valueOf(Color.RED);
        // When the attribute is unset, the very fallback instance is returned rather than a copy,
        // hence assertSame.
        assertSame(fallback, ThemeUtils.getThemeColorStateList(c, missing, fallback));
        // 0 means the primary text colour; disabled round(0.4 * 0xDE) = 0x59
        ColorStateList text = ThemeUtils.getTextColorStateList(c, 0);
        assertEquals(0xDE000000, text.getDefaultColor());
        assertEquals(0x59000000, text.getColorForState(off, 0));

        assertEquals("android.support.v7.app.AppCompatViewInflater", ThemeUtils.getThemeString(c, R.attr.viewInflaterClass));
        assertNull(ThemeUtils.getThemeString(c, missing));

        // "atThumb" (2) in the theme
        assertEquals(Alignment.END, ThemeUtils.getThemeAlignment(c, android.R.attr.fastScrollOverlayPosition, Alignment.START));
        assertEquals(Alignment.CENTER, ThemeUtils.getThemeAlignment(c, missing, Alignment.CENTER));
        // Both CENTER and END come back unchanged, so the default is passed through rather than
        // replaced by a fixed value.
        assertEquals(Alignment.END, ThemeUtils.getThemeAlignment(c, missing, Alignment.END));

        assertNotNull(ThemeUtils.getThemeDrawable(c, R.attr.selectableItemBackground));
        assertNull(ThemeUtils.getThemeDrawable(c, missing));
        assertEquals(56, ThemeUtils.getThemeDimensionPixelSize(c, R.attr.actionBarSize));
        assertEquals(-1, ThemeUtils.getThemeDimensionPixelSize(c, missing));
        assertTrue(ThemeUtils.getThemeBoolean(c, R.attr.windowNoTitle));
        assertFalse(ThemeUtils.getThemeBoolean(c, missing));
        assertTrue(ThemeUtils.getThemeBooleanOrDefault(c, missing, true));
    }

    @Test
    public void keyboardFollowsTheInputView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        MessageDialog plain = new MessageDialog(activity, new TextView(activity), null);
        EditText input = new EditText(activity);
        MessageDialog withInput = new MessageDialog(activity, input, input);
        plain.show();
        withInput.show();
        shadowOf(Looper.getMainLooper()).idle();

        // A dialog built without an input view gives the keyboard nothing to focus, so it stays
        // hidden even after the looper runs.
        ThemeUtils.focusAndShowKeyboard(plain, builder);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        ThemeUtils.focusAndShowKeyboard(withInput, builder);
        assertFalse(shadowOf(imm).isSoftInputVisible()); // posted
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        ThemeUtils.hideKeyboard(plain, builder);
        // Hiding through the dialog that has no input view leaves the keyboard open; only the
        // dialog that owns the EditText closes it.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ThemeUtils.hideKeyboard(withInput, builder);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
