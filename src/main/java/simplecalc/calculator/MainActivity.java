/*
 * Runs a calculator screen in which button handlers grow two parallel strings: mDisplay as the
 * user sees it, and mFormattedExpression in the syntax the mXparser Expression evaluates, where
 * "√" becomes "sqrt(" and the digits after it sit inside a closing ")". After most inputs the
 * expression is evaluated twice. calculateResults produces a plain Locale.US string that can be
 * fed back as a new expression, and formattedResult produces a grouped string for the result view.
 * mLastOperator is shared by all handlers, records the last operator entered, and steers
 * square-root, dot and percent handling; both evaluation methods may rewrite it. clearAllValues
 * resets the shared state and must run only after the text views are found, since it writes to
 * them.
 */
package simplecalc.calculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kobakei.ratethisapp.RateThisApp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.mariuszgromada.math.mxparser.Expression;

/**
 * Activity that keeps the whole calculator state in string fields; each click handler reads the
 * clicked Button's label and updates the strings, the expression view and the result view
 * together.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Input as shown, using ×, ÷ and √; "" means nothing has been entered yet, even while the view
     * reads "0".
     */
    private String mDisplay;
    /**
     * Last result formatted with Locale.US symbols and no grouping, so it can replace
     * mFormattedExpression and be evaluated again.
     */
    private String mResult;
    /**
     * Same value as the one shown in the result view, grouped in threes by the default locale,
     * e.g. 1234567.5 as "1,234,567.5" under US symbols.
     */
    private String mFormattedResult;
    private TextView mResultTextView;
    /**
     * Parallel to mDisplay in evaluator syntax: each "√" there is "sqrt(" here, five characters,
     * which onClickOperators and onClickDel rely on when removing it.
     */
    private String mFormattedExpression;
    /**
     * Symbol of the last operator entered, or "" when there is none; a leading minus sign is
     * recorded as "".
     */
    private String mLastOperator;
    private TextView mDisplayTextView;
    /**
     * Value stored by MS and subtracted by M-; clearAllValues sets it to "", which makes M- do
     * nothing until MS is pressed.
     */
    private String mMemoryValue;
    private HorizontalScrollView horizontalScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MyApplication application = (MyApplication) getApplication();
        application.startTracking();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RateThisApp.Config config = new RateThisApp.Config(3, 3);

        RateThisApp.init(config);

        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        horizontalScrollView = findViewById(R.id.displayContainer);
        // With smooth scrolling off, the jump to the end in updateDisplay is immediate.
        horizontalScrollView.setSmoothScrollingEnabled(false);

        mDisplayTextView = findViewById(R.id.displayTextView);
        mResultTextView = findViewById(R.id.resultTextView);
        // Must come after both text views are found, since it writes "0" into them; it also sets
        // every state string to "", so later handlers never read null.
        clearAllValues("", "0");

        mResultTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // The text is copied as shown, grouping separators included; returning true
                // consumes the long click.
                String results = mResultTextView.getText().toString().trim();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Results", results);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(MainActivity.this, "Results copied to clipboard", Toast.LENGTH_SHORT).show();

                return true;
            }
        });


        mDisplayTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // More than 12 characters drops the text to 32sp, otherwise it is 48sp; the two
                // checks cover every length, so the size follows deletion as well as growth.
                if (mDisplayTextView.getText().length() > 12) {
                    mDisplayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                }
                if (mDisplayTextView.getText().length() <= 12) {
                    mDisplayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mResultTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Same 12-character rule as the expression view, applied to the result view.
                if (mResultTextView.getText().length() > 12) {
                    mResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                }

                if (mResultTextView.getText().length() <= 12) {
                    mResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        RateThisApp.onStart(this);
        // If the dialog needs to be shown, the dialog would automatically appear based on the config value
        // defined in the init method.
        RateThisApp.showRateDialogIfNeeded(this);
    }

    public void onClickNumbers(View view) {

        // A NaN left by a failed evaluation is cleared first, so the digit starts a new
        // expression.
        if (mDisplay.equals("NaN")) {
            clearAllValues("", "0");
        }


        Button button = (Button) view;
        String value = button.getText().toString().trim();

        // The view reads "0" both after a reset and after a zero result, so a zero typed then is
        // dropped instead of building "00".
        if (value.equals("0") || value.equals("00")) {

            Log.v("Display", mDisplayTextView.getText().toString());

            if (mDisplayTextView.getText().toString().equals("0")) {
                Log.v("Return", value);
                return;
            }

        }

        mDisplay = mDisplay + button.getText().toString().trim();
        updateDisplay(mDisplay);

        // While a square root is open, digits go inside its parentheses: "sqrt(" plus 9 gives
        // "sqrt(9)", then 6 turns it into "sqrt(96)" by inserting before the ")". mLastOperator
        // stays "√", so each further digit lands there until another operator is pressed.
        if (mLastOperator.equals("√")) {

            if (mFormattedExpression.charAt(mFormattedExpression.length() - 1) == ')') {

                mFormattedExpression = mFormattedExpression.substring(0, (mFormattedExpression.length() - 1)) + button.getText().toString().trim() + ")";

            } else {

                mFormattedExpression = mFormattedExpression + button.getText().toString().trim() + ")";

            }

        } else {

            mFormattedExpression = mFormattedExpression + button.getText().toString().trim();
        }

        // Both evaluations run on every digit as a live preview; calculateResults runs first and
        // may rewrite mLastOperator before formattedResult reads it.
        mResult = calculateResults(mFormattedExpression);
        mFormattedResult = formattedResult(mFormattedExpression);

        mResultTextView.setText(mFormattedResult);
    }

    public void onClickOperators(View view) {

        if (mDisplay.equals("NaN")) {
            clearAllValues("", "0");
        }

        Button button = (Button) view;
        String value = button.getText().toString().trim();


        if (mDisplay != null && mDisplay.length() > 0) {

            String lastChar = mDisplay.substring((mDisplay.length() - 1), mDisplay.length());

            // When the display already ends in a character of this class, the new operator
            // replaces it instead of following it, so "5+" then "×" gives "5×".
            if (lastChar.matches("[+-/*√%^÷×]")) {

                Log.v("Last Char", lastChar);

                // A trailing √ has no digits yet, so the display loses one character and the
                // expression loses the five of "sqrt(": "5√" with "5sqrt(" goes back to "5" before
                // the new operator is added.
                if (lastChar.equals("√")) {

                    if (mDisplay != null && mDisplay.length() > 0) {

                        mDisplay = mDisplay.substring(0, (mDisplay.length() - 1));
                        mFormattedExpression = mFormattedExpression.substring(0, (mFormattedExpression.length() - 5));

                        mDisplay = mDisplay + value;
                        mFormattedExpression = mFormattedExpression + value;
                        mLastOperator = button.getText().toString().trim();
                        updateDisplay(mDisplay);
                    }

                } else {

                    // Both strings end in the same one-character symbol here, so one character
                    // comes off each.
                    mDisplay = deleteLastChar(mDisplay);
                    mFormattedExpression = deleteLastChar(mFormattedExpression);

                    mDisplay = mDisplay + value;
                    mFormattedExpression = mFormattedExpression + value;
                    mLastOperator = button.getText().toString().trim();
                    updateDisplay(mDisplay);
                }

            } else {

                // After a digit, dot or closed root, the operator is appended to both strings;
                // nothing is evaluated until the next digit.
                mDisplay = mDisplay + value;
                mFormattedExpression = mFormattedExpression + value;
                mLastOperator = button.getText().toString().trim();
                updateDisplay(mDisplay);

            }

        } else {

            // On an empty display, only "-" is accepted, so a negative first number can be
            // entered; as in findLastOperator, that sign does not count as an operator.
            if (value.equals("-")) {

                mDisplay = mDisplay + value;
                mFormattedExpression = mFormattedExpression + value;
                mLastOperator = "";
                updateDisplay(mDisplay);
            }
        }
    }

    public void onClickAC(View view) {
        // Clears the memory value as well as the expression.
        clearAllValues("", "0");

    }

    /**
     * Appends "%", evaluates at once, then replaces display and expression with the result, so
     * "200+10%" becomes "220" and the next input continues from it.
     */
    public void onClickPercent(View view) {

        Button button = (Button) view;

        mDisplay = mDisplay + button.getText().toString().trim();
        mFormattedExpression = mFormattedExpression + button.getText().toString().trim();

        updateDisplay(mDisplay);

        mResult = calculateResults(mFormattedExpression);

        mDisplay = mResult;
        mFormattedExpression = mResult;

        mFormattedResult = formattedResult(mFormattedExpression);

        updateDisplay(mResult);
        mResultTextView.setText(mFormattedResult);
        // Cleared after calculateResults, which may have set it to "*".
        mLastOperator = "";

    }

    public void percentageResult(String expression) {

    }

    public void onClickSquareRoot(View view) {

        // A √ is added unless the display already ends in one, so a second press right after the
        // first is ignored; on an empty display the √ starts the expression.
        if (mDisplay.length() > 0) {

            String lastChar = mDisplay.substring((mDisplay.length() - 1), mDisplay.length());

            if (!lastChar.equals("√")) {

                mDisplay = mDisplay + "√";
                updateDisplay(mDisplay);
                mFormattedExpression = mFormattedExpression + "sqrt(";
                mLastOperator = "√";
            }

        } else {

            mDisplay = mDisplay + "√";
            updateDisplay(mDisplay);
            mFormattedExpression = mFormattedExpression + "sqrt(";
            mLastOperator = "√";
        }

    }

    public void onClickPlusOrMinus(View view) {

        // Runs only with a nonzero result on a nonempty display, which also keeps changeSign from
        // receiving an empty string. The result, not the typed expression, becomes the new display
        // and expression, so "2+3" then ± shows "-5".
        if (!mDisplay.equals("") && !mDisplay.equals("0") && !mResult.equals("0") && !mResult.equals("")) {

            mResult = calculateResults(mFormattedExpression);

            mResult = changeSign(mResult);
            mResultTextView.setText(mResult);

            mDisplay = mResult;
            mFormattedExpression = mResult;
            updateDisplay(mResult);
            mLastOperator = "";
        }

    }

    public void onClickEqualsButton(View view) {
        // The unformatted result becomes both display and expression, so the next key continues
        // from it; a "NaN" here is cleared by the next digit, operator or delete.
        mDisplay = calculateResults(mFormattedExpression);
        mResult = mDisplay;
        // Computed from the typed expression, before that expression is replaced below.
        mFormattedResult = formattedResult(mFormattedExpression);
        updateDisplay(mDisplay);
        mResultTextView.setText(mFormattedResult);
        mFormattedExpression = mDisplay;
        mLastOperator = "";

    }

    public void onClickDot(View view) {


        Button button = (Button) view;

        // If the expression ends inside a closed square root, the dot goes before the ")".
        if (mFormattedExpression.length() > 0 && mFormattedExpression.substring(mFormattedExpression.length() - 1, mFormattedExpression.length()).equals(")")) {
            if (mDisplay.length() > 0 && mLastOperator.length() > 0) {
                // Only the number after the last operator is checked for an existing dot, so
                // "1.5+2" can still take a dot in "2".
                if (mDisplay.substring(mDisplay.lastIndexOf(mLastOperator) + 1, mDisplay.length()).indexOf(".") >= 0) {
                    return;
                }
            } else if (mDisplay.length() > 0 && mDisplay.indexOf(".") >= 0) {

                Log.v("Dot", mDisplay);

                return;
            }

            // The ")" is dropped and put back after the dot, so "sqrt(9)" becomes "sqrt(9.)".
            mFormattedExpression = mFormattedExpression.substring(0, mFormattedExpression.length() - 1);
            mFormattedExpression = mFormattedExpression + ".)";

            mDisplay = mDisplay + button.getText().toString().trim();
            updateDisplay(mDisplay);

        } else {

            // The same one-dot-per-number check; with no operator recorded, the whole display is
            // searched.
            if (mDisplay.length() > 0 && mLastOperator.length() > 0) {
                if (mDisplay.substring(mDisplay.lastIndexOf(mLastOperator) + 1, mDisplay.length()).indexOf(".") >= 0) {
                    return;
                }
            } else if (mDisplay.length() > 0 && mDisplay.indexOf(".") >= 0) {

                Log.v("Dot", mDisplay);

                return;
            }

            mDisplay = mDisplay + button.getText().toString().trim();
            mFormattedExpression = mFormattedExpression + button.getText().toString().trim();
            updateDisplay(mDisplay);

        }

    }

    public void onClickMMinus(View view) {

        // Appends "-" and the stored value to both strings and evaluates, so "10" with memory "3"
        // shows "10-3" and a result of 7.
        if (mMemoryValue != null && mMemoryValue.length() > 0) {

            mDisplay = mDisplay + "-" + mMemoryValue;
            mFormattedExpression = mFormattedExpression + "-" + mMemoryValue;
            updateDisplay(mDisplay);

            mResult = calculateResults(mFormattedExpression);
            mFormattedResult = formattedResult(mFormattedExpression);
            mResultTextView.setText(mFormattedResult);

        }

    }

    public void onClickMS(View view) {

        // The current result is stored as the memory value that M- subtracts.
        mMemoryValue = mResult;
    }

    public void onClickDel(View view) {

        if (mDisplay.equals("NaN")) {
            clearAllValues("", "0");
        }

        // Three cases follow, chosen by how the two strings end; if either string is empty,
        // everything is reset instead.
        if (mDisplay.length() > 0 && mFormattedExpression.length() > 0) {

            String lastChar = mDisplay.substring((mDisplay.length() - 1), mDisplay.length());

            String formattedLastChar = mFormattedExpression.substring((mFormattedExpression.length() - 1), mFormattedExpression.length());

            // A trailing √ maps to "sqrt(", so five characters come off the expression against one
            // off the display, and mLastOperator is looked up again from what remains.
            if (lastChar.equals("√")) {

                mDisplay = mDisplay.substring(0, (mDisplay.length() - 1));
                mFormattedExpression = mFormattedExpression.substring(0, (mFormattedExpression.length() - 5));
                mLastOperator = findLastOperator(mDisplay);

                updateDisplay(mDisplay);

                mResult = calculateResults(mFormattedExpression);
                mFormattedResult = formattedResult(mFormattedExpression);

                // A NaN result leaves the previous result in view.
                if (!mFormattedResult.equals("NaN")) {

                    mResultTextView.setText(mFormattedResult);
                }
                return;

            } else if (formattedLastChar.equals(")")) {

                mDisplay = mDisplay.substring(0, (mDisplay.length() - 1));
                // The last digit inside a closed square root sits just before ")": both are
                // dropped and ")" is put back, so "sqrt(96)" becomes "sqrt(9)", while "sqrt(9)"
                // goes back to "sqrt(" as it stood before the digit.
                mFormattedExpression = mFormattedExpression.substring(0, (mFormattedExpression.length() - 2));

                if (!mFormattedExpression.endsWith("(")) {
                    mFormattedExpression = mFormattedExpression + ")";
                }

                updateDisplay(mDisplay);

                mResult = calculateResults(mFormattedExpression);
                mFormattedResult = formattedResult(mFormattedExpression);

                if (!mFormattedResult.equals("NaN")) {
                    mResultTextView.setText(mFormattedResult);

                }
                return;

            } else {

                // Plain case: digits, dots and one-character operators are the same in both
                // strings, so one character comes off each.
                mDisplay = mDisplay.substring(0, (mDisplay.length() - 1));
                mFormattedExpression = mFormattedExpression.substring(0, (mFormattedExpression.length() - 1));

                updateDisplay(mDisplay);

                mResult = calculateResults(mFormattedExpression);
                mFormattedResult = formattedResult(mFormattedExpression);


                // An emptied display shows "0" unless the evaluation just made gives something
                // other than NaN.
                if (mDisplay.length() == 0) {
                    mResultTextView.setText("0");
                }

                if (!mFormattedResult.equals("NaN")) {
                    mResultTextView.setText(mFormattedResult);
                }
            }
        } else {
            // Nothing left to delete, so everything is reset, memory included.
            clearAllValues("", "0");

        }

        // Identify the last operator in the remaining expression.

        mLastOperator = findLastOperator(mDisplay);
        Log.v("LASTOperator", mLastOperator);
    }

    /**
     * Finds the rightmost of seven operator symbols: lastIndexOf gives -1 for those absent, so the
     * loop's maximum is the rightmost one present, e.g. "12+3-4" gives "-" at index 4.
     */
    private String findLastOperator(String display) {

        String operator = "";

        if (display.length() == 0 || display.equals("0")) {

            operator = "";
            return operator;

        } else {

            if (display.matches(".*[+\\-×÷/^√%].*") && display.length() > 0 && !display.equals("0")) {

                int indexPlus;
                int indexMinus;
                int indexDivide;
                int indexMultiply;
                int indexSqrt;
                int indexPower;
                int indexPercent;

                indexPlus = display.lastIndexOf("+");
                indexMinus = display.lastIndexOf("-");
                indexDivide = display.lastIndexOf("÷");
                indexMultiply = display.lastIndexOf("×");
                indexSqrt = display.lastIndexOf("√");
                indexPower = display.lastIndexOf("^");
                indexPercent = display.lastIndexOf("%");

                int[] arrayOfOperators = {indexPlus, indexMinus, indexDivide, indexMultiply, indexSqrt, indexPower, indexPercent};

                int highestIndex = arrayOfOperators[0];

                for (int i = 0; i < arrayOfOperators.length; i++) {
                    if (highestIndex < arrayOfOperators[i]) {
                        highestIndex = arrayOfOperators[i];
                    }
                }

                // Index 0 is excluded, so "-5" gives "" while "5-" gives "-".
                if (highestIndex > 0) {

                    operator = String.valueOf(display.charAt(highestIndex));
                    return operator;
                }

            }

        }

        return operator;

    }

    /**
     * Sets every state string, memory included, to initialValue and shows defaultDisplayValue in
     * both views; callers pass "" and "0", so the screen reads "0" while mDisplay is empty.
     */
    private void clearAllValues(String initialValue, String defaultDisplayValue) {
        mMemoryValue = initialValue;
        mDisplay = initialValue;
        mResult = initialValue;
        mFormattedExpression = initialValue;
        mLastOperator = initialValue;
        updateDisplay(defaultDisplayValue);
        mResultTextView.setText(defaultDisplayValue);
    }

    /**
     * Flips a leading minus, so "5" gives "-5" and "-5" gives "5"; result must be nonempty, as
     * charAt(0) is read first.
     */
    private String changeSign(String result) {

        String sign = "";

        if (result.charAt(0) != '-') {

            sign = "-" + result;

        } else {

            Log.v("Result", result.substring(1, result.length()));
            sign = result.substring(1, result.length());
        }

        return sign;
    }

    /**
     * Drops one character; null or empty input is returned as it is.
     */
    private String deleteLastChar(String display) {

        if (display != null && display.length() > 0) {

            display = display.substring(0, (display.length() - 1));
            return display;
        }

        return display;
    }

    /**
     * Maps the display symbols to evaluator syntax, evaluates with mXparser and formats with "."
     * and no grouping, so the string can be put back into mFormattedExpression.
     */
    private String calculateResults(String expression) {

        String result = "";

        String formattedExpression = expression.replaceAll("÷", "/").replaceAll("×", "*");

        if (formattedExpression.length() > 0 && formattedExpression.substring(formattedExpression.length() - 1, formattedExpression.length()).equals("%") && formattedExpression.substring(formattedExpression.length() - 1, formattedExpression.length()).length() > 0) {

            // With multiplication, with no operator, or after "√", "%" simply means divide by
            // 100, so "50×10%" becomes "50*10/100", which is 5.
            if (mLastOperator.equals("×")) {

                // This rewrite stays in the shared field after the call returns, so
                // formattedResult and later handlers see "*".
                mLastOperator = "*";
                formattedExpression = formattedExpression.replaceAll("%", "/100");

                Expression e = new Expression(formattedExpression);
                double d = e.calculate();

                // Up to twelve fractional digits, with no trailing zeros and a "." in every locale,
                // as the result is parsed again; a value that fails to evaluate is formatted by
                // DecimalFormat as its NaN symbol.
                DecimalFormat resultFormat = new DecimalFormat("0.############", new DecimalFormatSymbols(Locale.US));
                result = resultFormat.format(d);

                return result;

            } else if (mLastOperator.equals("") || mLastOperator.equals("√")) {

                formattedExpression = formattedExpression.replaceAll("%", "/100");

                Expression e = new Expression(formattedExpression);
                double d = e.calculate();
                DecimalFormat resultFormat = new DecimalFormat("0.############", new DecimalFormatSymbols(Locale.US));
                result = resultFormat.format(d);

                return result;


            } else {

                // Otherwise % is taken relative to the left side: "200+10%" splits at the last "+"
                // into 200 and 10 and becomes "200.0+(200.0*10/100)", which is 220. ÷ is mapped to
                // "/" to match the rewritten expression.
                String operator = mLastOperator.replaceAll("÷", "/");
                String expression1 = formattedExpression.substring(0, formattedExpression.lastIndexOf(operator));
                String expression2 = formattedExpression.substring(formattedExpression.lastIndexOf(operator) + 1, formattedExpression.length() - 1);

                // The left side is evaluated once, and its double text, such as "200.0", is used
                // in both places.
                Expression e = new Expression(expression1);

                expression1 = String.valueOf(e.calculate());

                formattedExpression = expression1 + operator + "(" + expression1 + "*" + expression2 + "/100)";

            }

        }

        Log.v("FORMAT EXPRESSION", formattedExpression);
        // Reached when there is no trailing %, or after the relative rewrite above.
        Expression e = new Expression(formattedExpression);
        double d = e.calculate();

        DecimalFormat resultFormat = new DecimalFormat("0.############", new DecimalFormatSymbols(Locale.US));

        result = resultFormat.format(d);

        return result;

    }

    /**
     * Evaluates as calculateResults does, but formats for display with grouping in threes and the
     * default locale's symbols; its output is only shown and never evaluated again.
     */
    private String formattedResult(String expression) {

        String result = "";

        String formattedExpression = expression.replaceAll("÷", "/").replaceAll("×", "*");

        if (formattedExpression.length() > 0 && formattedExpression.substring(formattedExpression.length() - 1, formattedExpression.length()).equals("%")) {

            // Unlike calculateResults, this branch sets mLastOperator to "*" for a bare or √-led %
            // as well as for ×.
            if (mLastOperator.equals("×") || mLastOperator.equals("") || mLastOperator.equals("√")) {

                mLastOperator = "*";
                formattedExpression = formattedExpression.replaceAll("%", "/100");

                Expression e = new Expression(formattedExpression);
                double d = e.calculate();

                DecimalFormat resultFormat = new DecimalFormat("0.############");

                resultFormat.setGroupingUsed(true);
                resultFormat.setGroupingSize(3);
                result = resultFormat.format(d);

                return result;


            } else {

                // Same relative-percent rewrite as in calculateResults.
                String operator = mLastOperator.replaceAll("÷", "/");
                String expression1 = formattedExpression.substring(0, formattedExpression.lastIndexOf(operator));
                String expression2 = formattedExpression.substring(formattedExpression.lastIndexOf(operator) + 1, formattedExpression.length() - 1);

                Expression e = new Expression(expression1);

                expression1 = String.valueOf(e.calculate());

                formattedExpression = expression1 + operator + "(" + expression1 + "*" + expression2 + "/100)";

            }

        }

        Expression e = new Expression(formattedExpression);
        double d = e.calculate();

        DecimalFormat resultFormat = new DecimalFormat("0.############");
        resultFormat.setGroupingUsed(true);
        resultFormat.setGroupingSize(3);

        result = resultFormat.format(d);

        return result;

    }


    /**
     * Shows value in the expression view, then scrolls the container fully right so the latest
     * input stays visible; the scroll is posted, so it runs on a later turn of the UI thread after
     * setText returns.
     */
    public void updateDisplay(String value) {
        mDisplayTextView.setText(value);
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }
}
