/*
 * Follows one product from its category list into the product carousel and back. Tapping the row's
 * click container opens a carousel titled with the category and holding three cards. Adding the
 * product there with "+" and choosing delivery puts it in the cart. The count then shows on the
 * card, on the cart bar and, after going back, on the list row.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarTela;
import static br.com.vallavel.socialplace.fragment.mapa.place.Loja.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentCarrosselProdutosTest {

    @Test
    public void carrosselAbertoNoProdutoTocadoAdicionaAoCarrinho() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        linha(lista(tela), "Guaraná Lata").findViewById(R.id.adapter_container_recycler_view_click).performClick();

        FragmentCarrosselProdutos carrossel = esperarTela(main, FragmentCarrosselProdutos.class);
        assertEquals("Bebidas", texto(carrossel.getView(), R.id.tv_actionbar_cadastro));
        RecyclerView cartoes = (RecyclerView) carrossel.getView().findViewById(R.id.picker);
        // Three cards are expected, one for each product in Bebidas, not just the tapped product.
        assertEquals(3, cartoes.getAdapter().getItemCount());
        View guarana = linha(cartoes, "Guaraná Lata");
        assertEquals("R$5,50", texto(guarana, R.id.tv_cell_specific_product_price));

        guarana.findViewById(R.id.btn_mais).performClick();
        escolherDelivery();
        // The cart entry appears asynchronously, so counts are read only after it exists.
        TestServer.waitFor(() -> noCarrinho("p_guarana") != null);
        assertEquals("1", quantidadeNaLinha(cartoes, "Guaraná Lata"));
        assertEquals("1 item", barra(carrossel));

        // Back on the list, the row shows the product in the cart.
        carrossel.getView().findViewById(R.id.ib_voltar).performClick();
        // The list fragment found after going back is waited on again for its products before its
        // rows are read.
        tela = esperarProdutos(esperarTela(main, FragmentListOfProducts.class));
        assertEquals("1", quantidadeNaLinha(lista(tela), "Guaraná Lata"));
    }
}
