/*
 * onCreate reads the arguments, onCreateView wires the four spinners to one shared listener, and
 * onViewCreated loads the menu. Until the menu arrives the add button stays disabled and no price
 * is shown. preencher fills the spinners from the loaded menu; every selection rebuilds the pizza
 * from the spinner positions and shows its price. Adding passes through login, open-place,
 * other-order and order-type checks, and only the last callback writes the row into the global
 * cart and calls saveDelivery with the order type.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.pizza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The place's pizza menu (WebServiceInterface.getListOfPizzas): size, flavour, dough and crust
 * to choose, with the price of that pizza. "Adicionar" puts it into the cart as a pizza row, after
 * the same login, open-place, other-order and order-type steps as a product. Arguments:
 * place_model, menu_model (Serializable) and CASE.
 */
public class FragmentPizzaMenu extends FragmentBaseEscolherTipoDoPedido {

    private PlaceModel placeModel;
    /**
     * Null until getListOfPizzas succeeds; meanwhile montarPizza returns null and the price stays
     * blank.
     */
    private MenuPizzaModel menuPizza;

    private Spinner spTamanho;
    private Spinner spRecheio;
    private Spinner spMassa;
    private Spinner spBorda;
    private TextView tvPreco;
    private Button btnAdicionar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            placeModel = (PlaceModel) arguments.getSerializable("place_model");
            // menuModel and currentCase are not declared here, so they are inherited fields shared
            // with the base class's order-type choice.
            menuModel = (MenuModel) arguments.getSerializable("menu_model");
            currentCase = arguments.getInt("CASE");
        }
        // Without a place nothing can be loaded or ordered, so the fragment asks to be closed;
        // onViewCreated also returns early in this case.
        if (placeModel == null) {
            fragmentCallback.requestSuicide();
        }
    }

    @Override
    protected void setUpActionBar() {
        // The title is the menu section's type when known, else the generic pizza title.
        setUpActionBarComVoltar(menuModel != null && menuModel.getType() != null ? menuModel.getType() : getString(R.string.pizza_titulo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pizza_menu, container, false);
        spTamanho = (Spinner) view.findViewById(R.id.sp_pizza_tamanho);
        spRecheio = (Spinner) view.findViewById(R.id.sp_pizza_recheio);
        spMassa = (Spinner) view.findViewById(R.id.sp_pizza_massa);
        spBorda = (Spinner) view.findViewById(R.id.sp_pizza_borda);
        tvPreco = (TextView) view.findViewById(R.id.tv_pizza_preco);
        btnAdicionar = (Button) view.findViewById(R.id.btn_pizza_adicionar);
        // Enabled only by preencher, once the menu has at least one size and one flavour.
        btnAdicionar.setEnabled(false);
        btnAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdicionarPizza();
            }
        });
        // One listener for all four spinners: any change recomputes the price from the current
        // choice.
        AdapterView.OnItemSelectedListener atualizarPreco = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                atualizarPreco();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spTamanho.setOnItemSelectedListener(atualizarPreco);
        spRecheio.setOnItemSelectedListener(atualizarPreco);
        spMassa.setOnItemSelectedListener(atualizarPreco);
        spBorda.setOnItemSelectedListener(atualizarPreco);
        setUpActionBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called before the place check, so it runs even when the fragment is about to close.
        showCarrinhoIfNeed();
        if (placeModel == null) {
            return;
        }
        WebServiceInterface.getListOfPizzas(myGetActivity(), placeModel.get_id(), new WebServiceInterface.OnGetListOfPizzas() {
            @Override
            public void onSuccess(MenuPizzaModel pizzas) {
                // The progress dialog is closed on both outcomes, even if the fragment was
                // detached in the meantime.
                dismissProgress();
                // An answer that arrives after the fragment was detached is dropped without
                // filling the spinners.
                if (!isAdded()) {
                    return;
                }
                menuPizza = pizzas;
                preencher();
            }

            @Override
            public void onError(String message) {
                dismissProgress();
                showDialogErro(message);
                // On error the screen closes, but only while the fragment is still attached.
                if (isAdded()) {
                    fragmentCallback.requestSuicide();
                }
            }
        });
    }

    /**
     * The menu screen shows a progress dialog before opening this one.
     */
    private void dismissProgress() {
        if (myGetActivity() instanceof ActivityBase) {
            ((ActivityBase) myGetActivity()).dismissProgressDialog();
        }
    }

    private void preencher() {
        List<String> tamanhos = new ArrayList<>();
        // naoNula turns a missing list into an empty one, so a menu without sizes leaves the
        // spinner empty and the button disabled instead of failing.
        for (MenuPizzaModel.Tamanho tamanho : naoNula(menuPizza.getTamanhos())) {
            tamanhos.add(tamanho.getNome());
        }
        List<String> recheios = new ArrayList<>();
        for (MenuPizzaModel.Recheio recheio : naoNula(menuPizza.getRecheios())) {
            recheios.add(recheio.getNome());
        }
        spTamanho.setAdapter(criarAdapter(tamanhos));
        spRecheio.setAdapter(criarAdapter(recheios));
        // Dough and crust may be empty; montarPizza treats both as optional.
        spMassa.setAdapter(criarAdapter(nomes(menuPizza.getMassas())));
        spBorda.setAdapter(criarAdapter(nomes(menuPizza.getBordas())));
        // A pizza needs at least one size and one flavour: e.g. 3 sizes and 0 flavours keep the
        // button disabled.
        btnAdicionar.setEnabled(!tamanhos.isEmpty() && !recheios.isEmpty());
        atualizarPreco();
    }

    /**
     * Returns the list itself when present, else a new empty list that is not stored anywhere.
     */
    private static <T> List<T> naoNula(List<T> lista) {
        return lista != null ? lista : new ArrayList<T>();
    }

    /**
     * A dough or crust that costs extra shows its price.
     */
    private List<String> nomes(List<MenuPizzaModel.Opcao> opcoes) {
        List<String> nomes = new ArrayList<>();
        for (MenuPizzaModel.Opcao opcao : naoNula(opcoes)) {
            // Only a price above zero is added to the label; free options show just their name.
            nomes.add(opcao.getPreco() > 0 ? opcao.getNome() + " (+ " + HelpfullTools.getFormatedStringToCurrencyStandard(opcao.getPreco()) + ")" : opcao.getNome());
        }
        return nomes;
    }

    private ArrayAdapter<String> criarAdapter(List<String> itens) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(myGetActivity(), android.R.layout.simple_spinner_item, itens);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Maps the spinner position to the same index in the model list, which matches because each
     * adapter was built from that list in order. An empty spinner reports INVALID_POSITION (-1);
     * that, a missing list or an out-of-range index all give null.
     */
    private static <T> T escolhido(List<T> lista, Spinner spinner) {
        int posicao = spinner.getSelectedItemPosition();
        return lista != null && posicao >= 0 && posicao < lista.size() ? lista.get(posicao) : null;
    }

    /**
     * The pizza as chosen now, with quantity 1, or null while the menu is not loaded.
     */
    private PizzaModel.PizzaModel_ montarPizza() {
        if (menuPizza == null) {
            return null;
        }
        MenuPizzaModel.Tamanho tamanho = escolhido(menuPizza.getTamanhos(), spTamanho);
        MenuPizzaModel.Recheio recheio = escolhido(menuPizza.getRecheios(), spRecheio);
        // Size and flavour are required; if either is missing there is no pizza.
        if (tamanho == null || recheio == null) {
            return null;
        }
        PizzaModel.PizzaModel_ pizza = new PizzaModel.PizzaModel_();
        pizza.setQuantity(1);
        pizza.setTamanho(tamanho.getNome());
        pizza.setRecheio(recheio.getNome());
        // The flavour's price is asked for with the chosen size, so a different size can give a
        // different price.
        pizza.setRecheioPrice(recheio.getPreco(tamanho));
        MenuPizzaModel.Opcao massa = escolhido(menuPizza.getMassas(), spMassa);
        // Dough and crust are optional; when nothing is chosen their fields are left unset.
        if (massa != null) {
            pizza.setMassa(massa.getNome());
            pizza.setMassaPrice(massa.getPreco());
        }
        MenuPizzaModel.Opcao borda = escolhido(menuPizza.getBordas(), spBorda);
        if (borda != null) {
            pizza.setBorda(borda.getNome());
            pizza.setBordaPrice(borda.getPreco());
        }
        return pizza;
    }

    private void atualizarPreco() {
        PizzaModel.PizzaModel_ pizza = montarPizza();
        // Price is flavour + dough + crust, e.g. 30.0 + 0.0 + 5.0 = 35.0; with no pizza the text
        // is blank.
        tvPreco.setText(pizza == null ? "" : HelpfullTools.getFormatedStringToCurrencyStandard(
                pizza.getRecheioPrice() + pizza.getMassaPrice() + pizza.getBordaPrice()));
    }

    private void onAdicionarPizza() {
        // A user who is not logged in is sent to the login screen and nothing is added.
        if (!SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
            return;
        }
        if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
            showDialogErro(getString(R.string.estabelecimento_indisponivel_momento, getString(R.string.app_name)));
            return;
        }
        // A fixed position 0 is passed; the callback either goes on to the order-type choice or,
        // through onAbrirTemporizador, opens the running order's status screen.
        verificarOutrosPedidos(0, placeModel, new CallbackVerificarOutrosPedidos() {
            @Override
            public void onNovoItemPodeSerAdicionado(int position) {
                // The pizza is added only after the order type has been chosen.
                chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                    @Override
                    public void onCaseChoosed() {
                        adicionarAoCarrinho();
                    }
                });
            }

            @Override
            public void onAbrirTemporizador() {
                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
            }
        });
    }

    /**
     * A pizza row of the cart: no product id, the pizza keeps its own quantity and prices.
     */
    private void adicionarAoCarrinho() {
        // Rebuilt from the spinners at the moment of adding, not taken from the shown price; if no
        // pizza can be built, nothing is added.
        PizzaModel.PizzaModel_ pizza = montarPizza();
        if (pizza == null) {
            return;
        }
        // A new row on every tap; no order id is set here, and DeliveryModel matches an entry
        // without order id only as the same object.
        TableOrderedModel table = new TableOrderedModel();
        table.setName(getString(R.string.pizza_titulo) + " " + pizza.getTamanho());
        // Same sum that atualizarPreco shows, so the row price matches the screen.
        table.setPrice(pizza.getRecheioPrice() + pizza.getMassaPrice() + pizza.getBordaPrice());
        table.setPizzaModel_(pizza);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
        // The place is stored with the item, then saveDelivery is called with the current order
        // type.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(placeModel);
        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
        Toast.makeText(myGetActivity(), R.string.pizza_adicionada, Toast.LENGTH_SHORT).show();
        showCarrinhoIfNeed();
    }
}
