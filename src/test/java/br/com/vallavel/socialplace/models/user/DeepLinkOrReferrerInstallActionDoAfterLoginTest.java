/*
 * Checks how the link parser reads a restaurant link: the name segment becomes the data and the
 * query string is dropped. A link that ends right after its prefix yields no action.
 */
package br.com.vallavel.socialplace.models.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkOrReferrerInstallActionDoAfterLoginTest {

    @Test
    public void restaurantLinkGivesItsNameAndTheOpenAction() {
        DeepLinkOrReferrerInstallActionDoAfterLogin link =
                new DeepLinkOrReferrerInstallActionDoAfterLogin("app/restaurant/pizza?ref=1");
        assertEquals(DeepLinkOrReferrerInstallActionDoAfterLogin.ACTION_OPEN_RESTAURANT, link.getAction());
        assertEquals("pizza", link.getDataProcessada());
    }

    @Test
    public void linkEndingInThePrefixLeavesNoAction() {
        DeepLinkOrReferrerInstallActionDoAfterLogin link =
                new DeepLinkOrReferrerInstallActionDoAfterLogin("app/promoguide/");
        assertEquals(DeepLinkOrReferrerInstallActionDoAfterLogin.ACTION_NO_ACTION, link.getAction());
    }
}
