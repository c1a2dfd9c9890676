package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The app started as the launcher starts it, near the Savassi places, and the lists of its screens read and tapped. */
public final class TelaPrincipal {
    private TelaPrincipal() {}

    /** ActivityMain started with the device's last position near the seed's Savassi; intent may be null. */
    public static ActivityMain iniciar(Intent intent) {
        Location perto = new Location("");
        perto.setLatitude(-19.9375);
        perto.setLongitude(-43.934);
        SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(perto);
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    /** As iniciar, with the first start's tutorial closed. */
    public static ActivityMain abrir(Intent intent) {
        ActivityMain main = iniciar(intent);
        if (main.findViewById(R.id.container_tutorial).isShown()) main.findViewById(R.id.btn_tutorial_fechar).performClick();
        return main;
    }

    /** The screen fragment on top. */
    public static Fragment atual(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    /** Waits for a screen of the class on top. */
    public static <T extends Fragment> T esperarTela(ActivityMain main, Class<T> classe) {
        TestServer.waitFor(() -> classe.isInstance(atual(main)) && atual(main).getView() != null);
        return classe.cast(atual(main));
    }

    /** The first text of each row of the list, as its adapter binds it. */
    public static List<String> linhas(RecyclerView rv) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            textos.add(primeiroTexto(linha(rv, i)));
        }
        return textos;
    }

    /** Taps the row whose first text is texto. */
    public static void tocar(RecyclerView rv, String texto) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = linha(rv, i);
            if (texto.equals(primeiroTexto(row))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("sem linha " + texto + " em " + linhas(rv));
    }

    @SuppressWarnings("unchecked")
    private static View linha(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String primeiroTexto(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String texto = primeiroTexto(((ViewGroup) view).getChildAt(i));
                if (texto != null) return texto;
            }
        }
        return null;
    }

    /** Opens the place from the first screen's list and waits for its categories. */
    public static FragmentPlaceCardapio abrirCardapio(ActivityMain main, String nome) {
        FragmentListOfPlaces lista = esperarTela(main, FragmentListOfPlaces.class);
        tocar(esperarLinhas(lista.getView(), R.id.rv_places), nome);
        FragmentPlaceCardapio cardapio = esperarTela(main, FragmentPlaceCardapio.class);
        esperarLinhas(cardapio.getView(), R.id.lv_fragment_chats);
        return cardapio;
    }

    /** Waits until the list shows rows. */
    public static RecyclerView esperarLinhas(View root, int id) {
        RecyclerView rv = (RecyclerView) root.findViewById(id);
        TestServer.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        assertTrue(rv.isShown());
        return rv;
    }
}
