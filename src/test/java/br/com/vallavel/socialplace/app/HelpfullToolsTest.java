package br.com.vallavel.socialplace.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The password hash sent by login, sign-up and password change. */
public class HelpfullToolsTest {

    @Test
    public void sha256EmHexMinusculo() throws Exception {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HelpfullTools.computeSha256("abc"));
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", HelpfullTools.computeSha256(""));
        // UTF-8 bytes: "é" is two bytes.
        assertEquals("4a99557e4033c3539de2eb65472017cad5f9557f7a0625a09f1c3f6e2ba69c4c", HelpfullTools.computeSha256("\u00e9"));
    }
}
