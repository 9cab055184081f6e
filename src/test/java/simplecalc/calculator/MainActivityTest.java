/*
 * Robolectric tests drive MainActivity only through its on-screen buttons and then read back the
 * expression display and the result view. Before every test the app is launched from its launcher
 * intent. calc and press find each key by its visible label with a recursive search of the view
 * tree and click it. Further tests cover the toolbar title, the ad slot, the tracking log, copying
 * to the clipboard with a toast, text shrinking, the rating prompt and the memory keys.
 */
package simplecalc.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced before every test by start(); extra launches in the rating test do not change it.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = startFromLauncher();
    }

    /**
     * Asserting the launcher intent's class also checks that the manifest's launcher entry points
     * at MainActivity; the rating test counts each call as one more start.
     */
    private MainActivity startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Presses AC, then the keys given, and returns the result view's text. */
    private String calc(String keys) {
        // AC comes first, so each call begins from a cleared state whatever earlier presses in the
        // same test left behind.
        press("AC " + keys);
        return text(R.id.resultTextView);
    }

    private void press(String keys) {
        // Keys are split on single spaces, so labels such as "00", "DEL" and "M-" count as one
        // key; a label that is not on screen makes key return null and performClick then throws.
        for (String key : keys.split(" ")) {
            key(activity.findViewById(android.R.id.content), key).performClick();
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals the label exactly, or
     * null if none matches.
     */
    private static Button key(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        // The instanceof test in the loop condition skips the loop for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithToolbarAdZerosAndTracking() {
        assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
        assertEquals(1, ((AdView) activity.findViewById(R.id.adView)).getChildCount());
        assertEquals("0", text(R.id.displayTextView));
        assertEquals("0", text(R.id.resultTextView));
        assertFalse(ShadowLog.getLogsForTag("Tracking").isEmpty());
    }

    @Test
    public void digitsDelAndAc() {
        // The result view groups thousands with a comma, while the display keeps the raw digits.
        assertEquals("1,234", calc("1 2 3 4"));
        assertEquals("1234", text(R.id.displayTextView));
        assertEquals("0", calc("0 00"));
        assertEquals("0", text(R.id.displayTextView));
        assertEquals("1", calc("1 2 DEL"));
        assertEquals("1", text(R.id.displayTextView));
    }

    @Test
    public void operatorsAndEquals() {
        assertEquals("15", calc("1 2 + 3 ="));
        // A second operator replaces the first, so this computes 5×2=10.
        assertEquals("10", calc("5 + × 2 ="));
        // A leading minus makes the first operand negative: -5+2=-3.
        assertEquals("-3", calc("- 5 + 2 ="));
        assertEquals("1,024", calc("2 ^ 1 0 ="));
    }

    @Test
    public void resultCarriesOnUnderCommaLocale() {
        Locale locale = Locale.getDefault();
        // In the German locale the result shows "3,5", but the carried-over 2.5 enters the display
        // with a dot; finally restores the default locale so it cannot leak into other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            calc("5 ÷ 2 = + 1");
            assertEquals("2.5+1", text(R.id.displayTextView));
            assertEquals("3,5", text(R.id.resultTextView));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void percent() {
        // After +, the percent is taken of the left operand (200+20=220); after × it is a plain
        // fraction (50×0.1=5); a second % gives 2.2, one hundredth of 220.
        assertEquals("220", calc("2 0 0 + 1 0 %"));
        assertEquals("5", calc("5 0 × 1 0 %"));
        assertEquals("0.5", calc("5 0 %"));
        assertEquals("2.2", calc("2 0 0 + 1 0 % %"));
        // ± negates the whole expression, giving -8, and % turns that into -0.08.
        assertEquals("-0.08", calc("5 + 3 ± %"));
        assertEquals("-0.05", calc("- 5 %"));
    }

    @Test
    public void percentAfterDivideOrSquareRoot() {
        // After ÷, the % leaves 100÷4 at 25; after √ it applies to the root alone: 3% is 0.03, so
        // 5 plus that gives 5.03.
        assertEquals("25", calc("1 0 0 ÷ 4 %"));
        assertEquals("0.03", calc("√ 9 %"));
        assertEquals("5.03", calc("5 + √ 9 %"));
    }

    @Test
    public void squareRoot() {
        // √96 appears rounded to 12 decimals; one DEL removes the 6 and leaves √9=3, and two DELs
        // remove both the 9 and the √.
        assertEquals("9.797958971133", calc("√ 9 6"));
        assertEquals("3", calc("√ 9 6 DEL"));
        assertEquals("√9", text(R.id.displayTextView));
        assertEquals("5", calc("1 + √ 1 6 ="));
        assertEquals("3", calc("√ 9 . DEL ="));
        assertEquals("5", calc("√ 9 DEL DEL 5"));
    }

    @Test
    public void signChange() {
        assertEquals("-12", calc("1 2 ±"));
        press("±");
        assertEquals("12", text(R.id.displayTextView));
    }

    @Test
    public void dot() {
        // A repeated dot within one number is ignored; a leading dot stays in the display as ".5",
        // while the result reads 0.5.
        assertEquals("4", calc("1 . 5 + 2 . 5 ="));
        calc("1 . . 5");
        assertEquals("1.5", text(R.id.displayTextView));
        assertEquals("0.5", calc(". . 5"));
        assertEquals(".5", text(R.id.displayTextView));
        assertEquals("1.5", calc("1 + . . 5 ="));
    }

    @Test
    public void delKeepsLastOperator() {
        // DEL removes only the 0 and keeps the +, so the expression becomes 200+15%, which is
        // 200+30=230.
        assertEquals("230", calc("2 0 0 + 1 0 DEL 5 %"));
        assertEquals("4", calc("1 . 5 + 2 DEL 2 . 5 ="));
    }

    @Test
    public void invalidResultStartsAfresh() {
        // Division by zero shows NaN; the next digit starts a fresh expression instead of being
        // appended.
        assertEquals("NaN", calc("1 ÷ 0 ="));
        press("5");
        assertEquals("5", text(R.id.displayTextView));
    }

    @Test
    public void longPressCopiesResult() {
        calc("1 2 3 4");
        activity.findViewById(R.id.resultTextView).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1,234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Results copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longTextShrinks() {
        TextView display = activity.findViewById(R.id.displayTextView);
        // The 13-character expression drops the display to 32; one DEL leaves 12 characters and
        // restores 48.
        calc("1 2 3 4 5 6 + 1 2 3 4 5 6");
        assertEquals(32f, display.getTextSize(), 0.01f);
        press("DEL");
        assertEquals(48f, display.getTextSize(), 0.01f);
    }

    @Test
    public void ratePromptAfterThreeStartsAndThreeDays() {
        // The launch in start() is the first start; once first_start is backdated by three days,
        // the second launch still shows nothing and the third shows the prompt. commit() writes
        // the value before the next launch reads it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("first_start", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).commit();
        startFromLauncher();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        startFromLauncher();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void memoryStoreAndMinus() {
        // With nothing stored, M- leaves "12" unchanged; MS then stores 15 and M- appends "-15",
        // and 12+3×2-15 evaluates to 3.
        calc("1 2 M-");
        assertEquals("12", text(R.id.displayTextView));
        assertEquals("3", calc("1 2 + 3 MS × 2 M-"));
        assertEquals("12+3×2-15", text(R.id.displayTextView));
        calc("1 2 MS AC M-");
        assertEquals("0", text(R.id.displayTextView));
    }
}
