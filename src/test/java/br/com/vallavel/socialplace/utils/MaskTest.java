/*
 * Checks Mask.insert as a text watcher that fits typed digits into a pattern, and Mask.unmask,
 * which removes the mask again.
 */
package br.com.vallavel.socialplace.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone mask the login screens put on their fields, and its reverse. */
@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    @Test
    public void mascaraDeTelefone() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        // Each # takes one digit, and the literal characters are inserted around them.
        campo.addTextChangedListener(Mask.insert("(##)#####-####", campo));

        campo.setText("319");
        assertEquals("(31)9", campo.getText().toString());
        campo.setText("31999998888");
        assertEquals("(31)99999-8888", campo.getText().toString());
        // Digits beyond the pattern's 11 slots are dropped.
        campo.setText("(31)99999-888877");
        assertEquals("(31)99999-8888", campo.getText().toString());
        // The letter is skipped, so "31a9999" becomes "(31)9999".
        campo.setText("31a9999");
        assertEquals("(31)9999", campo.getText().toString());

        assertEquals("31999998888", Mask.unmask("(31)99999-8888"));
        // A null input gives an empty string, not an exception.
        assertEquals("", Mask.unmask(null));
    }
}
