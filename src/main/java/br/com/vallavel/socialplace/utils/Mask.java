/*
 * Reduces text to its digits and, through a TextWatcher, rewrites a field as the user types by
 * filling each '#' slot of a pattern with the next digit.
 */
package br.com.vallavel.socialplace.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text masks where '#' takes one digit, e.g. "(##)#####-####" or "#####-###".
 */
public class Mask {

    /**
     * Digits only, e.g. "(31)99999-8888" -> "31999998888".
     */
    public static String unmask(String text) {
        // A null input gives "".
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * A watcher (to add to the field) that rewrites the typed digits into the mask. Digits beyond
     * the mask are dropped.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            // setText below fires afterTextChanged again; this flag makes that nested call return
            // without doing anything.
            boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String digits = unmask(s.toString());
                StringBuilder masked = new StringBuilder();
                int i = 0;
                // The loop stops as soon as the digits run out, so literals appear only between
                // digits. With "#####-###", "3013010" becomes "30130-10", while "30130" stays
                // "30130" without a trailing '-'.
                for (char m : mask.toCharArray()) {
                    if (i >= digits.length()) {
                        break;
                    }
                    if (m == '#') {
                        masked.append(digits.charAt(i));
                        i++;
                    } else {
                        masked.append(m);
                    }
                }
                // Rewrites only when the text changed, which also ends the nested call.
                if (!masked.toString().equals(s.toString())) {
                    atualizando = true;
                    editText.setText(masked.toString());
                    // The cursor always moves to the end, including after an edit in the middle.
                    editText.setSelection(masked.length());
                    atualizando = false;
                }
            }
        };
    }
}
