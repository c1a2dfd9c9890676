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

    /** The card at position, freshly bound. */
    @SuppressWarnings("unchecked")
    private static View cartao(FragmentCarrosselProdutos carrossel, int position) {
        RecyclerView picker = (RecyclerView) carrossel.getView().findViewById(R.id.picker);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) picker.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(picker, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void carrosselAbertoNoProdutoTocadoAdicionaAoCarrinho() {
        StubServer server = TestServer.start();
        System.err.println("T " + System.currentTimeMillis() + " after: StubServer server = TestServer.start();");
        ActivityMain main = abrirComAna(server);
        System.err.println("T " + System.currentTimeMillis() + " after: ActivityMain main = abrirComAna(server);");
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        System.err.println("T " + System.currentTimeMillis() + " after: FragmentListOfProducts tela = abrirCateg");
        linha(lista(tela), "Guaraná Lata").findViewById(R.id.adapter_container_recycler_view_click).performClick();
        System.err.println("T " + System.currentTimeMillis() + " after: linha(lista(tela), Guaraná Lata).findV");

        FragmentCarrosselProdutos carrossel = esperarTela(main, FragmentCarrosselProdutos.class);
        System.err.println("T " + System.currentTimeMillis() + " after: FragmentCarrosselProdutos carrossel = es");
        assertEquals("Bebidas", texto(carrossel.getView(), R.id.tv_actionbar_cadastro));
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(Bebidas, texto(carrossel.");
        assertEquals(3, ((RecyclerView) carrossel.getView().findViewById(R.id.picker)).getAdapter().getItemCount());
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(3, ((RecyclerView) carrosse");
        View guarana = cartao(carrossel, 1);
        System.err.println("T " + System.currentTimeMillis() + " after: View guarana = cartao(carrossel, 1);");
        assertEquals("Guaraná Lata", texto(guarana, R.id.tv_cell_specific_product_title));
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(Guaraná Lata, texto(guara");
        assertEquals("R$5,50", texto(guarana, R.id.tv_cell_specific_product_price));
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(R$5,50, texto(guarana, R.");

        guarana.findViewById(R.id.btn_mais).performClick();
        System.err.println("T " + System.currentTimeMillis() + " after: guarana.findViewById(R.id.btn_mais).perf");
        escolherDelivery();
        System.err.println("T " + System.currentTimeMillis() + " after: escolherDelivery();");
        TestServer.waitFor(() -> noCarrinho("p_guarana") != null);
        System.err.println("T " + System.currentTimeMillis() + " after: TestServer.waitFor(() -> noCarrinho(p_g");
        assertEquals("1", texto(cartao(carrossel, 1), R.id.tv_item_produto_contador));
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(1, texto(cartao(carrossel");
        assertEquals("1 item", barra(carrossel));
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(1 item, barra(carrossel))");

        // Back on the list, the row shows the product in the cart.
        carrossel.getView().findViewById(R.id.ib_voltar).performClick();
        System.err.println("T " + System.currentTimeMillis() + " after: carrossel.getView().findViewById(R.id.ib");
        tela = esperarTela(main, FragmentListOfProducts.class);
        System.err.println("T " + System.currentTimeMillis() + " after: tela = esperarTela(main, FragmentListOfP");
        assertEquals("1", quantidadeNaLinha(lista(tela), "Guaraná Lata"));
        System.err.println("T " + System.currentTimeMillis() + " after: assertEquals(1, quantidadeNaLinha(list");
    }
}
