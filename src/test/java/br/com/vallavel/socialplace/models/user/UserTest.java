/*
 * Checks User equality where lists rely on it: ArrayList.indexOf calls equals on the id-less user
 * against Ana, and equals gives false for null and for a bare id string.
 */
package br.com.vallavel.socialplace.models.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Users compare by _id, also before the server has given one. */
public class UserTest {

    @Test
    public void usuarioSemIdNaoQuebraAComparacao() {
        User novo = new User();
        User ana = new User();
        ana.set_id("u_ana");
        List<User> lista = new ArrayList<>();
        lista.add(ana);
        assertEquals(-1, lista.indexOf(novo));
        assertFalse(ana.equals(null));
        assertFalse(ana.equals("u_ana"));
    }
}
