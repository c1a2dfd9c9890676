package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.util.List;

/**
 * A combo already in the cart, opened from its row: the same choice as FragmentComboMenuItem,
 * with the current options ticked; the new choice replaces the entry's in the cart. Arguments:
 * table_order_bundle (the cart entry) and table_order_position_bundle (its index in the cart).
 */
public class FragmentUpdateComboMenuItem extends FragmentComboMenuItem {

    public static final String TABLE_ORDER_BUNDLE = "table_order_bundle";
    public static final String TABLE_ORDER_POSITION_BUNDLE = "table_order_position_bundle";

    private TableOrderedModel item;
    private int posicao;

    @Override
    protected void lerArgumentos(Bundle arguments) {
        item = (TableOrderedModel) arguments.getSerializable(TABLE_ORDER_BUNDLE);
        posicao = arguments.getInt(TABLE_ORDER_POSITION_BUNDLE, -1);
        product = item.getProduct_id();
        comboInicial = item.getCombo();
        placeModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel();
        currentCase = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose();
    }

    @Override
    protected int getTextoConfirmar() {
        return R.string.combo_alterar;
    }

    /**
     * The entry is found at its index (the argument may be a copy of it); the cart keeps it with
     * the new choices.
     */
    @Override
    protected void onComboEscolhido(List<ComboModel> combo) {
        List<TableOrderedModel> carrinho = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        TableOrderedModel entrada = item;
        if (posicao >= 0 && posicao < carrinho.size() && carrinho.get(posicao).getOrder_id() != null
                && carrinho.get(posicao).getOrder_id().equals(item.getOrder_id())) {
            entrada = carrinho.get(posicao);
        }
        entrada.setCombo(combo);
        SocialPlaceApp.getGlobalContext().saveDelivery();
        Toast.makeText(myGetActivity(), R.string.combo_alterado, Toast.LENGTH_SHORT).show();
        fragmentCallback.requestSuicide();
    }
}
