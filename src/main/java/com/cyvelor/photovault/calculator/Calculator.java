/*
 * Runs a keypad calculator. onClick routes each key to clear, delete, onEquals or type, and type
 * edits the formula so it stays a run of numbers joined by single operators. onEquals first
 * compares the formula with the stored number password; on a match it clears the display, starts
 * MainActivity and finishes. Otherwise evaluate splits the formula on its operators and computes
 * it with BigDecimal. All state lives in the display binding's text views.
 */
package com.cyvelor.photovault.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.MainActivity;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.dialogs.DialogFactory;
import com.cyvelor.photovault.lock.PasswordStore;

import app.databinding.CalculatorDisplayBinding;
import crypto.PrefsCrypto;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * The calculator the disguised launcher icon opens. It works as a plain calculator; typing the
 * number password and pressing "=" opens the app instead of showing a result.
 */
public class Calculator extends AppCompatActivity implements View.OnClickListener {
    private static final char ADD = '+';
    private static final char SUBTRACT = '-';
    /**
     * Operator keys must carry exactly these characters as labels, since type reads a key's first
     * character and evaluate splits the formula on them.
     */
    private static final char MULTIPLY = '\u00d7';
    private static final char DIVIDE = '\u00f7';
    /**
     * Keys that type their own label into the formula.
     */
    private static final int[] INPUT_KEYS = {
            R.id.calc_key_0, R.id.calc_key_1, R.id.calc_key_2, R.id.calc_key_3, R.id.calc_key_4,
            R.id.calc_key_5, R.id.calc_key_6, R.id.calc_key_7, R.id.calc_key_8, R.id.calc_key_9,
            R.id.calc_key_dot, R.id.calc_key_add, R.id.calc_key_subtract, R.id.calc_key_multiply,
            R.id.calc_key_divide
    };

    /**
     * Set in onCreate, and every other method reads and writes the formula and result through it.
     */
    CalculatorDisplayBinding display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        display = CalculatorDisplayBinding.bind(findViewById(R.id.container));

        for (int id : INPUT_KEYS)
            findViewById(id).setOnClickListener(this);
        findViewById(R.id.calc_key_clear).setOnClickListener(this);
        findViewById(R.id.calc_key_delete).setOnClickListener(this);
        findViewById(R.id.calc_key_equals).setOnClickListener(this);
        display.imgInfo.setOnClickListener(v -> DialogFactory.showCalculatorHint(this));

        // Shown on each start until the user unticks "always show" in the hint itself.
        if (savedInstanceState == null && AppPreferences.isShowCalculatorHint(this))
            DialogFactory.showCalculatorHint(this);
    }

    /**
     * Puts focus back on the formula line; CalculatorEditText keeps the soft keyboard from showing
     * for it.
     */
    public void onCalculatorHintClosed() {
        display.formula.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calc_key_clear) {
            setFormula("");
            display.result.setText("");
        } else if (id == R.id.calc_key_delete) {
            String formula = getFormula();
            if (formula.length() > 0)
                setFormula(formula.substring(0, formula.length() - 1));
        } else if (id == R.id.calc_key_equals) {
            onEquals();
        } else {
            // Only the INPUT_KEYS reach this branch, so each one must be a Button whose label
            // starts with the character it types.
            type(((Button) v).getText().toString());
        }
    }

    private String getFormula() {
        return display.formula.getText() == null ? "" : display.formula.getText().toString();
    }

    private void setFormula(String formula) {
        display.formula.setText(formula);
        // Keeps the cursor after the last character, where typing appends.
        display.formula.setSelection(formula.length());
    }

    /**
     * Appends a key. An operator replaces an operator just typed, and only "-" may start the
     * formula. A second dot in one number is ignored.
     */
    private void type(String key) {
        String formula = getFormula();
        char c = key.charAt(0);
        if (isOperator(c)) {
            if (formula.isEmpty()) {
                if (c == SUBTRACT)
                    setFormula(key);
                // Any operator other than "-" on an empty formula is dropped.
                return;
            }
            char last = formula.charAt(formula.length() - 1);
            if (isOperator(last)) {
                // A lone leading "-" is kept, so typing "+" right after it does nothing. Example:
                // "5+" followed by "×" gives "5×".
                if (formula.length() > 1)
                    setFormula(formula.substring(0, formula.length() - 1) + key);
                return;
            }
        } else if (c == '.') {
            // The number being typed is the text after the last operator. Example: "12+3" gives
            // "3", while "12+" gives "", which turns the dot into "0.".
            String number = formula.substring(lastOperatorIndex(formula) + 1);
            if (number.contains("."))
                return;
            if (number.isEmpty())
                key = "0.";
        }
        setFormula(formula + key);
    }

    /**
     * The stored number password opens the app. Anything else is computed.
     */
    private void onEquals() {
        String formula = getFormula();
        // The stored number password is decrypted and then compared with the formula as an exact
        // string.
        String savedPassword = PrefsCrypto.decrypt(PasswordStore.PATTERN_LOCK_KEY, PasswordStore.getNumberPassword(this));
        // An empty or missing password never matches, so with none set "=" always computes.
        if (!TextUtils.isEmpty(savedPassword) && savedPassword.equals(formula)) {
            setFormula("");
            display.result.setText("");
            startActivity(new Intent(this, MainActivity.class));
            // finish closes the calculator, so going back from MainActivity does not land on it.
            finish();
            return;
        }
        if (formula.isEmpty())
            return;
        try {
            // Example: "2.50" shows as "2.5". For 100, stripping gives 1E+2, and toPlainString
            // still prints "100".
            display.result.setText(evaluate(formula).stripTrailingZeros().toPlainString());
        } catch (ArithmeticException ex) {
            // BigDecimal.divide throws ArithmeticException for a zero divisor.
            display.result.setText(R.string.calculator_divide_by_zero);
        } catch (NumberFormatException ex) {
            // An empty number, as at the end of "5+", fails in the BigDecimal constructor.
            display.result.setText(R.string.calculator_error);
        }
    }

    private static boolean isOperator(char c) {
        return c == ADD || c == SUBTRACT || c == MULTIPLY || c == DIVIDE;
    }

    private static int lastOperatorIndex(String formula) {
        for (int i = formula.length() - 1; i >= 0; i--) {
            if (isOperator(formula.charAt(i)))
                return i;
        }
        return -1;
    }

    /**
     * Multiplication and division bind before addition and subtraction; "2+3×4" gives 14. Throws
     * NumberFormatException for an incomplete formula such as "5+" and ArithmeticException for a
     * division by zero.
     */
    static BigDecimal evaluate(String formula) {
        // A leading minus belongs to the first number.
        if (formula.charAt(0) == SUBTRACT)
            formula = "0" + formula;
        // Splitting gives one more number than operators: "2+3×4" gives numbers [2, 3, 4] and
        // operators [+, ×].
        List<BigDecimal> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            if (isOperator(c)) {
                numbers.add(new BigDecimal(formula.substring(start, i)));
                operators.add(c);
                start = i + 1;
            }
        }
        // The text after the last operator is the final number; it is empty, and throws, when the
        // formula ends in an operator.
        numbers.add(new BigDecimal(formula.substring(start)));

        // term collects a run of products and quotients; it is added to total at each + or -.
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal term = numbers.get(0);
        char sign = ADD;
        // For "2+3×4": at "+", total becomes 2 and term becomes 3; at "×", term becomes 12; the
        // return adds it, giving 14.
        for (int i = 0; i < operators.size(); i++) {
            char op = operators.get(i);
            BigDecimal next = numbers.get(i + 1);
            if (op == MULTIPLY) {
                term = term.multiply(next);
            } else if (op == DIVIDE) {
                // DECIMAL64 rounds to 16 significant digits, so 1÷3 gives 0.3333333333333333
                // instead of throwing for a non-terminating result.
                term = term.divide(next, MathContext.DECIMAL64);
            } else {
                // sign is the operator that came before term, and it is applied only when the term
                // closes.
                total = sign == ADD ? total.add(term) : total.subtract(term);
                term = next;
                sign = op;
            }
        }
        // The last term has no operator after it, so it is closed here.
        return sign == ADD ? total.add(term) : total.subtract(term);
    }
}
