/*
 * Builds one radio group per combo section from the product in the arguments and can pre-tick
 * choices held in comboInicial. On confirm, the ticked options become one ComboModel per section
 * for the cart. onCreate reads the arguments and closes the screen when there are no sections.
 * onCreateView fills grupos in section order, and foiEscolhida and confirmar index by that order.
 * lerArgumentos, getTextoConfirmar and onComboEscolhido are protected, so they can be overridden
 * to change the input, the button label and what is done with the choices.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.models.place.ComboProduct;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * A combo product: one option to pick in each of its sections (combosession_list), then the combo
 * goes into the cart. Arguments: place_model, menu_model, product_model (Serializable) and
 * current_case.
 */
public class FragmentComboMenuItem extends FragmentBase {

    protected PlaceModel placeModel;
    protected SpecificProduct product;
    protected int currentCase;
    /**
     * The choices to show ticked when the screen opens (a combo already in the cart), or null.
     */
    protected List<ComboModel> comboInicial;

    private List<RadioGroup> grupos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or wrong argument bundle throws here; the exception is only logged and leaves
        // product null, which the next check turns into closing the screen.
        try {
            lerArgumentos(getArguments());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // With nothing to choose the screen asks the host to close it; onAttach has already run,
        // so fragmentCallback is set when the host implements FragmentCallback.
        if (product == null || product.getCombosession_list() == null || product.getCombosession_list().isEmpty()) {
            fragmentCallback.requestSuicide();
        }
    }

    protected void lerArgumentos(Bundle arguments) {
        placeModel = (PlaceModel) arguments.getSerializable(FragmentListOfProducts.PLACE_MODEL);
        product = (SpecificProduct) arguments.getSerializable(FragmentListOfProducts.PRODUCT_MODEL);
        currentCase = arguments.getInt(FragmentListOfProducts.BUNDLE_CURRENT_CASE);
    }

    @Override
    protected void setUpActionBar() {
        setUpActionBarComVoltar(getString(R.string.combo_monte_seu_combo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_combo_menu_item, container, false);
        if (product == null || product.getCombosession_list() == null) {
            return view;
        }
        setUpActionBar();
        ((TextView) view.findViewById(R.id.tv_combo_nome)).setText(product.getProductname());
        ((TextView) view.findViewById(R.id.tv_combo_preco)).setText(HelpfullTools.getFormatedStringToCurrencyStandard(product.getPrice()));

        LinearLayout llSecoes = (LinearLayout) view.findViewById(R.id.ll_combo_secoes);
        // The field outlives the view, so a view rebuilt from the back stack would keep the old
        // groups; clearing keeps index i of grupos matched to section i.
        grupos.clear();
        for (int i = 0; i < product.getCombosession_list().size(); i++) {
            ComboProduct secao = product.getCombosession_list().get(i);
            TextView tvTitulo = (TextView) inflater.inflate(R.layout.cell_combo_secao_titulo, llSecoes, false);
            tvTitulo.setText(secao.getTitle());
            llSecoes.addView(tvTitulo);

            RadioGroup grupo = new RadioGroup(getContext());
            // A section whose product_list is null gets an empty group, which confirmar can never
            // accept.
            List<ProductSingleCombo> opcoes = secao.getProduct_list() != null ? secao.getProduct_list() : new ArrayList<ProductSingleCombo>();
            for (int j = 0; j < opcoes.size(); j++) {
                ProductSingleCombo opcao = opcoes.get(j);
                RadioButton rb = new RadioButton(getContext());
                // RadioGroup.check works by view id and buttons made in code have none, so each
                // gets a generated one; the tag carries the option back to confirmar.
                rb.setId(View.generateViewId());
                rb.setTag(opcao);
                String texto = opcao.getProductname();
                // An option priced above zero shows the price as an extra: a price of 5 adds " (+
                // ", the formatted 5 and ")". Free options show the name alone.
                if (opcao.getPrice() > 0) {
                    texto += " (+ " + HelpfullTools.getFormatedStringToCurrencyStandard(opcao.getPrice()) + ")";
                }
                rb.setText(texto);
                grupo.addView(rb);
                if (foiEscolhida(i, opcao)) {
                    grupo.check(rb.getId());
                }
            }
            llSecoes.addView(grupo);
            grupos.add(grupo);
        }

        Button btnConfirmar = (Button) view.findViewById(R.id.btn_combo_adicionar);
        btnConfirmar.setText(getTextoConfirmar());
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar();
            }
        });
        return view;
    }

    protected int getTextoConfirmar() {
        return R.string.combo_adicionar;
    }

    /**
     * True when the option is the one of the section in comboInicial (by id, else by name).
     */
    private boolean foiEscolhida(int secao, ProductSingleCombo opcao) {
        // No initial combo, a section index beyond its size, or a stored section without products
        // means nothing is pre-ticked.
        if (comboInicial == null || secao >= comboInicial.size() || comboInicial.get(secao).getProduct_list() == null) {
            return false;
        }
        for (ProductSingleCombo escolhida : comboInicial.get(secao).getProduct_list()) {
            // When the stored choice has an id, only ids are compared; without one, names are
            // compared, and a null name matches nothing.
            if (escolhida.get_id() != null ? escolhida.get_id().equals(opcao.get_id())
                    : escolhida.getProductname() != null && escolhida.getProductname().equals(opcao.getProductname())) {
                return true;
            }
        }
        return false;
    }

    private void confirmar() {
        List<ComboModel> combo = new ArrayList<>();
        for (int i = 0; i < grupos.size(); i++) {
            RadioGroup grupo = grupos.get(i);
            // getCheckedRadioButtonId gives -1 when nothing is ticked and findViewById finds no
            // view for it, so null marks an unanswered section.
            View escolhida = grupo.findViewById(grupo.getCheckedRadioButtonId());
            if (escolhida == null) {
                // Stops at the first unanswered section, named in the message, so no partial combo
                // is produced.
                showDialogErro(getString(R.string.combo_escolha_opcao, product.getCombosession_list().get(i).getTitle()));
                return;
            }
            ProductSingleCombo opcao = (ProductSingleCombo) escolhida.getTag();
            // The cart gets a new object holding only the id, name, price and a quantity of 1;
            // each section becomes a ComboModel with a one-item list, in section order.
            ProductSingleCombo item = new ProductSingleCombo();
            item.set_id(opcao.get_id());
            item.setProductname(opcao.getProductname());
            item.setPrice(opcao.getPrice());
            item.setQtd(1);
            List<ProductSingleCombo> lista = new ArrayList<>();
            lista.add(item);
            ComboModel comboModel = new ComboModel();
            comboModel.setProduct_list(lista);
            combo.add(comboModel);
        }
        onComboEscolhido(combo);
    }

    /**
     * Puts the new combo into the cart and goes back.
     */
    protected void onComboEscolhido(List<ComboModel> combo) {
        // The place, product, choices and order type go to SearchLocalUtils; the toast and the
        // closing of the screen wait for its callback.
        SearchLocalUtils.addOrIncreaseItemTableCombo(myGetActivity(), placeModel, product, combo, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                Toast.makeText(myGetActivity(), R.string.combo_adicionado, Toast.LENGTH_SHORT).show();
                fragmentCallback.requestSuicide();
            }
        });
    }
}
