package br.com.vallavel.socialplace.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The CPF check digits. */
public class ValidadorCPFTest {

    @Test
    public void cpfValidoEInvalidos() {
        assertTrue(ValidadorCPF.isCPF("52998224725"));
        assertTrue(ValidadorCPF.isCPF("11144477735"));
        assertFalse(ValidadorCPF.isCPF("52998224724")); // second digit wrong
        assertFalse(ValidadorCPF.isCPF("52998224715")); // first digit wrong
        assertFalse(ValidadorCPF.isCPF("11111111111")); // passes the sums, but a repeated digit
        assertFalse(ValidadorCPF.isCPF("5299822472"));
        assertFalse(ValidadorCPF.isCPF(null));
    }
}
