package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.util.List;

/**
 * Base of the menu and product screens: keeps the order type (currentCase) and shows the cart bar
 * at the bottom of the screen while the cart has items. A tap on the bar opens the cart.
 */
public class FragmentBaseCarrinho extends FragmentBase {

    /** Order type: 0/1 not chosen, 2 delivery, 3 scheduled, 4 comanda. */
    protected int currentCase;
    /** The bar slides in when it appears. */
    protected boolean usarAnimacaoCarrinho;
    protected MenuModel menuModel;

    private View carrinhoBar;

    /**
     * The bar is the layout's R.id.carrinho_bar, or else R.layout.view_carrinho_bar added to the
     * screen's root (to a drawer's content). It shows at once if the cart has items.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        carrinhoBar = view.findViewById(R.id.carrinho_bar);
        if (carrinhoBar == null && view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            if (parent instanceof DrawerLayout && parent.getChildAt(0) instanceof ViewGroup) {
                parent = (ViewGroup) parent.getChildAt(0);
            }
            carrinhoBar = LayoutInflater.from(view.getContext()).inflate(R.layout.view_carrinho_bar, parent, false);
            parent.addView(carrinhoBar);
        }
        if (carrinhoBar != null) {
            carrinhoBar.setVisibility(View.GONE);
            carrinhoBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
                    if (fragmentCallback != null && delivery != null) {
                        fragmentCallback.requestFragment(FragmentMeuPedidoCarrinho.newInstance(delivery.getPlaceModel()), null);
                    }
                }
            });
            // A screen shown again (e.g. back from the combo screen) shows the cart as it is now.
            showCarrinhoIfNeed();
        }
    }

    @Override
    public void onDestroyView() {
        carrinhoBar = null;
        super.onDestroyView();
    }

    /**
     * Shows the bar with the number of items while the stored cart (of its place, not yet ordered)
     * has items; hides it otherwise.
     */
    public void showCarrinhoIfNeed() {
        if (carrinhoBar == null) {
            return;
        }
        int quantidade = 0;
        DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        if (delivery != null && delivery.getPlaceModel() != null && !delivery.isRequested()) {
            List<TableOrderedModel> listOrder = delivery.getListOrder();
            if (listOrder != null) {
                for (TableOrderedModel item : listOrder) {
                    // A row holds at least one item (a pizza row keeps its count in its pizza).
                    quantidade += Math.max(1, item.getQuantity());
                }
            }
        }
        if (quantidade == 0) {
            carrinhoBar.setVisibility(View.GONE);
            return;
        }
        TextView tvQuantidade = (TextView) carrinhoBar.findViewById(R.id.tv_carrinho_bar_quantidade);
        if (tvQuantidade != null) {
            tvQuantidade.setText(quantidade == 1 ? "1 item" : quantidade + " itens");
        }
        if (carrinhoBar.getVisibility() != View.VISIBLE) {
            carrinhoBar.setVisibility(View.VISIBLE);
            if (usarAnimacaoCarrinho) {
                carrinhoBar.setTranslationY(getResources().getDisplayMetrics().density * 64);
                carrinhoBar.animate().translationY(0).setDuration(300).start();
            }
        }
    }
}
