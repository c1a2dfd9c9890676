/*
 * Drives a debounced product search box and the cart edits made from product lists. An instance
 * binds an EditText and its clear button. Each edit restarts an 800 ms timer, and when the timer
 * fires the current text goes to CallbackSearch; emptying the field hides the button and reports
 * onClearText. The static methods add, raise, set, lower and remove cart entries held by the
 * delivery user on the SocialPlaceApp global context. They match an entry by order id (ignoring
 * case) together with its promotion flag, and call CallbackCarrinho.onAction so the view redraws.
 * Raising an existing entry, or setting a quantity on a new entry that has no additionals, marks
 * the entry as loading and asks PagamentoService to validate stock, then clamps the entry when the
 * reply arrives.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterAdicionais;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.interfaces.CallbackAdicional;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class SearchLocalUtils {
    /**
     * Idle time in milliseconds between the last edit and the search. It is stored as a double and
     * turned into the int 800 when posted.
     */
    private static final double MS_SEM_ALTERAR_BUSCA_PARA_EXECUTAR = 800;

    /**
     * Field and button given to the constructor; both must be non-null for any listener to be
     * attached.
     */
    EditText edtSearch;
    ImageButton ibClear;
    /**
     * The add methods assign this shared field while they run. Their stock-validation callbacks
     * read a local copy taken when the request is sent, so each acts on its own entry even when
     * another add call has assigned the field since.
     */
    private static TableOrderedModel table;
    /**
     * onItemFavorite sets it false before calling the service, and each of its success and error
     * callbacks sets it back to true.
     */
    private static boolean favoriteSemaphore = true;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object, and the search runnable runs on that thread.
     */
    Handler digitouHandler = new Handler();
    Context context;
    CallbackSearch callbackSearch;

    /**
     * Posted with a delay by the watcher and removed on every new edit, on clear and in
     * onPauseStopSearch, so it fires only after the field has stayed unchanged for the full delay.
     */
    Runnable digitouRunnable = new Runnable() {
        @Override
        public void run() {
            usuarioParouDeDigitar();
        }
    };

    /**
     * The listeners below use the constructor parameters directly, except the handler and
     * runnable, which are fields.
     */
    public SearchLocalUtils(final Context context, final EditText edtSearch, final ImageButton ibClear, final CallbackSearch callbackSearch) {
        this.context = context;
        this.edtSearch = edtSearch;
        this.ibClear = ibClear;
        this.callbackSearch = callbackSearch;

        // With a null field or button nothing is wired, and the instance then only serves
        // onPauseStopSearch.
        if (edtSearch != null && ibClear != null) {
            //seta um listerner pra quando for clicado no botao de limpar
            ibClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText("") runs the TextWatcher at once. Its empty-text branch hides the
                    // button and reports onClearText, and the removeCallbacks after it drops any
                    // search still pending. If the field was already empty, before and count are
                    // both 0, so nothing is reported.
                    edtSearch.setText("");
                    digitouHandler.removeCallbacks(digitouRunnable);
                }
            });

            // Shows the button only for pre-filled text; for an empty field the visibility is left
            // as the layout sets it.
            if (!this.edtSearch.getText().toString().isEmpty()) {
                this.ibClear.setVisibility(View.VISIBLE);
            }

            //seta listener pra quando digitar ir buscando
            this.edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The search key only hides the keyboard and consumes the action, so pressing
                    // it does not run the search early; the query still comes from the timer.
                    // Returning false for other actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        SocialUtils.hideKeyboard(context, edtSearch);
                        return true;
                    }

                    return false;
                }
            });

            this.edtSearch.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    digitouHandler.removeCallbacks(digitouRunnable);
                    // Schedules a search for the text left after any edit: typing, deleting or
                    // replacing characters, e.g. a backspace from "abc" to "ab" searches "ab".
                    // Only an edit that leaves the field empty hides the clear button and reports
                    // onClearText("").
                    if (s.length() > 0) {
                        ibClear.setVisibility(View.VISIBLE);

                        digitouHandler.postDelayed(digitouRunnable, new Double(MS_SEM_ALTERAR_BUSCA_PARA_EXECUTAR).intValue());
                    } else if (before != count) {
                        ibClear.setVisibility(View.GONE);
                        if (callbackSearch != null) {
                            callbackSearch.onClearText("");
                        }
                    }
                }
            });
        }
    }

    /**
     * Folds lowercase accented vowels and ç into plain ASCII. Each character of the first string
     * is replaced by the character at the same index in the second; both strings hold 23
     * characters, so the indexes line up. Uppercase accented letters are left unchanged: "Açaí"
     * becomes "Acai", but "É" stays. A null argument fails on the first replace call.
     */
    public static String removeAccent(String string) {
        String original = "äáâàãéêëèíîïìöóôòõüúûùç";
        String ascii = "aaaaaeeeeiiiiooooouuuuc";
        String output = string;
        for (int i = 0; i < original.length(); i++) {
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }//for i

        return output;
    }

    /**
     * Receives the whole number typed in either quantity popup after CONFIRMAR. It is not called
     * when the field is empty or its text does not parse.
     */
    public interface PopupQuantCallback {
        void OnQuantidadeEscolhida(int quantidade);
    }

    /**
     * Adds a combo as a new cart entry of quantity 1, built from the product and the chosen combo
     * list. It does not look for an existing entry or check stock. It uses a local entry rather
     * than the shared static one, so it never changes what the other add methods hold.
     */
    public static void addOrIncreaseItemTableCombo(Context context, PlaceModel placeModel, SpecificProduct product, List<ComboModel> list, int currentCase, CallbackCarrinho callbackCarrinho) {
        TableOrderedModel table = new TableOrderedModel();
        table.setOrder_id(product.get_id());
        table.setProduct_id(product);
        table.setName(product.getProductname());
        table.setPromotion_item(product.isPromotion_item());
        table.setPrice(product.getPrice());
        table.setPrice_original(product.getPrice_original());
        table.setAdditionals(product.getAdditionals());
        table.setQuantity(1);
        table.setMax_promoguide_qnt(product.getMax_promoguide_qnt());
        table.setCombo(list);

        // Stores the entry, then records the currently searched address and the place on the
        // delivery user before saving under currentCase.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(placeModel);
        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
        callbackCarrinho.onAction();

        // The add-to-cart analytics event carries the product id and name and is logged after the
        // save and the view callback.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.get_id());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getProductname());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * Adds one unit of a product. If the cart already holds an entry with the same order id and
     * promotion flag, that entry's quantity goes up by one and stock is re-checked. Otherwise a
     * new entry of quantity 1 is built from the product, after the additionals dialog when the
     * product has any. listOfProducts.get(position) supplies the photo, so position must index
     * that list.
     */
    public static void addOrIncreaseItemTable(Context context, final PlaceModel placeModel, final SpecificProduct finalSpecificProductEscolhido, final List<SpecificProduct> listOfProducts, final int position, final int currentCase, final String promoguideId, final CallbackCarrinho callbackCarrinho) {
        // Starts as a fresh entry. The loop swaps in the matching cart entry, so afterwards the
        // field holds either the existing entry or a blank one to fill.
        table = new TableOrderedModel();
        boolean itemInList = false;

        //atualiza a quantidade assim que eh clicado
        List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (listOrder != null && !listOrder.isEmpty()) {
            for (TableOrderedModel listItem : listOrder) {
                // The first entry matching on order id (case ignored) and promotion flag is used.
                // The same product as a promotion and as a regular item therefore gives two
                // separate entries.
                if (listItem.getOrder_id() != null && listItem.getOrder_id().equalsIgnoreCase(finalSpecificProductEscolhido.get_id())
                        && listItem.isPromotion_item() == finalSpecificProductEscolhido.isPromotion_item()) {
                    table = listItem;

                    // The cap applies only to promotion items with a positive limit. With a limit
                    // of 3 and quantity 3, the next tap computes 4, shows the limit toast and
                    // leaves the quantity at 3. Any other entry simply gains one.
                    if (table.getMax_promoguide_qnt() > 0 && table.isPromotion_item()) {

                        int qntItem = listItem.getQuantity() + 1;

                        if (qntItem > table.getMax_promoguide_qnt()) {
                            FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context, table.getMax_promoguide_qnt());

                            table.setQuantity(table.getMax_promoguide_qnt());
                        } else {
                            table.setQuantity(table.getQuantity() + 1);
                        }
                    } else {
                        table.setQuantity(table.getQuantity() + 1);
                    }

                    itemInList = true;
                    break;
                }
            }
        }

        if (!itemInList) {

            //ABRE POPUP DE ADICIONAIS SE TIVER ADICIONAIS
            if (finalSpecificProductEscolhido.getAdditionals() != null && !finalSpecificProductEscolhido.getAdditionals().isEmpty()) {
                // The dialog returns at once, so the rest of the method, including the analytics
                // event, runs before the user presses OK. The entry is filled and saved only
                // inside onAdicional, and only if the dialog's case check lets it through.
                final TableOrderedModel finalTable = table;
                showDialogAdicionais(context, listOfProducts, position, true, currentCase, new CallbackAdicional() {
                    @Override
                    public void onAdicional(int position) {
                        finalTable.setOrder_id(finalSpecificProductEscolhido.get_id());
                        finalTable.setProduct_id(finalSpecificProductEscolhido);
                        finalTable.setName(finalSpecificProductEscolhido.getProductname());
                        finalTable.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                        finalTable.setPrice(finalSpecificProductEscolhido.getPrice());
                        finalTable.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                        finalTable.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                        finalTable.setQuantity(1);
                        finalTable.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());
                        // The photo comes from the list item: its own photo if non-empty,
                        // otherwise its category photo. With neither, no photo is set.
                        if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto())) {
                            finalTable.setPhoto((listOfProducts.get(position).getPhoto()));
                        } else if (listOfProducts.get(position).getCategoria_photo() != null && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo())) {
                            finalTable.setPhoto((listOfProducts.get(position).getCategoria_photo()));
                        }

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(finalTable);
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(placeModel);
                        // The promoguide id is written only when a non-empty one is given, so an
                        // empty value keeps any id already on the delivery user.
                        if (!TextUtils.isEmpty(promoguideId)) {
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(promoguideId);
                        }
                        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                        callbackCarrinho.onAction();
                    }
                });
            } else {
                // A new entry without additionals is filled and saved straight away with quantity
                // 1, and no stock request is made for it. This branch sets the place and
                // promoguide id but leaves the user address as it is.
                table.setOrder_id(finalSpecificProductEscolhido.get_id());
                table.setProduct_id(finalSpecificProductEscolhido);
                table.setName(finalSpecificProductEscolhido.getProductname());
                table.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                table.setPrice(finalSpecificProductEscolhido.getPrice());
                table.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                table.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                table.setQuantity(1);
                table.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());
                if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto())) {
                    table.setPhoto((listOfProducts.get(position).getPhoto()));
                } else if (listOfProducts.get(position).getCategoria_photo() != null && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo())) {
                    table.setPhoto((listOfProducts.get(position).getCategoria_photo()));
                }

                SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(placeModel);
                if (!TextUtils.isEmpty(promoguideId)) {
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(promoguideId);
                }
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                callbackCarrinho.onAction();
            }
        } else {
            // Usable stock is stock minus safety margin, floored at 0. Stock 10 with margin 3
            // gives 7; stock 2 with margin 5 gives 0.
            int stock = 0;
            if (finalSpecificProductEscolhido.getStock() > finalSpecificProductEscolhido.getSafety_margin() || finalSpecificProductEscolhido.getStock() == finalSpecificProductEscolhido.getSafety_margin()) {
                stock = finalSpecificProductEscolhido.getStock() - finalSpecificProductEscolhido.getSafety_margin();
            }

            // The entry is marked as loading before the save, so the view shows a loader until a
            // validation callback clears it.
            table.setStatusLoader(true);
            //ativa botao de +
            if (!finalSpecificProductEscolhido.isSale_without_stock()) {
                // With selling without stock off, plus is disabled once the new quantity equals
                // usable stock: with usable stock 7, reaching 7 disables it. The test is equality,
                // not at-least. With selling without stock on, the stored plus state is left
                // unchanged.
                if (table.getQuantity() == stock) {
                    table.setStatusPlusApp(false);
                } else {
                    table.setStatusPlusApp(true);
                }
            }

            // Saved and redrawn right away, before the server answers, so the tap shows at once.
            SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
            callbackCarrinho.onAction();

            //verifica se tem o stock correto do produto
            final TableOrderedModel table = SearchLocalUtils.table;
            // Sends the cart for this place for validation. The reply lists products, and only the
            // lines matching this entry are applied below.
            PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(placeModel, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                @Override
                public void onSucess(List<ProductValidate> listProduct) {
                    for (ProductValidate product : listProduct) {
                        if (table.getOrder_id() != null && table.getOrder_id().equalsIgnoreCase(product.get_id())) {
                            // Both the entry's order id and the id of its product must match the
                            // reply line. The entry's product_id must be set, since its get_id is
                            // called here.
                            if (table.getProduct_id().get_id().equalsIgnoreCase(product.getProduct_id())) {
                                table.setStatusLoader(false);

                                //ativa botao de +
                                table.setStatusPlusApp(true);

                                int stock;
                                // The same usable stock as above, written another way. A margin
                                // strictly above stock gives 0; otherwise the result is stock
                                // minus margin, so stock 4 with margin 4 gives 0 through the
                                // second branch.
                                if (finalSpecificProductEscolhido.getSafety_margin() >= finalSpecificProductEscolhido.getStock() && (finalSpecificProductEscolhido.getSafety_margin() != finalSpecificProductEscolhido.getStock())) {
                                    stock = 0;
                                } else {
                                    stock = finalSpecificProductEscolhido.getStock() - finalSpecificProductEscolhido.getSafety_margin();
                                }

                                // The server quantity rules. A local 5 against a reply of 3 sets
                                // the entry to 3 and disables plus, and a reply equal to usable
                                // stock also disables plus. With selling without stock on, plus
                                // stays enabled after the reset above.
                                if (!finalSpecificProductEscolhido.isSale_without_stock()) {
                                    //se a quantidade de produto for menor que o stock_real corrente, joga a quantidade maxima e desabilita o botao do mais
                                    if (product.getQuantity() < table.getQuantity()) {
                                        table.setQuantity(product.getQuantity());

                                        //atualiza o botao do +
                                        table.setStatusPlusApp(false);
                                    }

                                    if (product.getQuantity() == stock) {
                                        //atualiza o botao do +
                                        table.setStatusPlusApp(false);
                                    }
                                }

                                // Each matching reply line is saved and redrawn with the loader
                                // off.
                                SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                                callbackCarrinho.onAction();
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Log.e("FAIL_SOCIAL", error);
                    // On failure, the loader clears and plus is re-enabled regardless of stock.
                    // The cart is saved and the view told, so it drops the loader.
                    table.setStatusLoader(false);

                    //ativa botao de +
                    table.setStatusPlusApp(true);

                    SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    callbackCarrinho.onAction();
                }
            });
        }

        // Logged on every call, whichever branch ran, and before any dialog is confirmed.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, finalSpecificProductEscolhido.get_id());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, finalSpecificProductEscolhido.getProductname());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * Shows the additionals picker for productList at position. When needArrangeAdditional is
     * true, it first unchecks every additional on that product, mutating the product's models. The
     * selection lives in the AdditionalModel objects themselves, and each click toggles one in
     * place. The dialog cannot be cancelled, so OK is the only way out. The item is added only
     * when currentCase is CASE_DELIVERY, CASE_BOOKING or CASE_COMANDA; any other case closes the
     * dialog with nothing added.
     */
    private static void showDialogAdicionais(Context context, List<SpecificProduct> productList, final int position, boolean needArrangeAdditional, final int currentCase, final CallbackAdicional callbackAdicional) {
        // The list shown may be swapped below for the additionals of a matching cart entry.
        List<AdditionalModel> additionalModelList = productList.get(position).getAdditionals();

        SpecificProduct product = productList.get(position);

        // The reset runs before the cart lookup, so it clears only the product's own models, not
        // those of a cart entry used instead.
        if (needArrangeAdditional) {
            if (additionalModelList != null && !additionalModelList.isEmpty()) {
                for (AdditionalModel additionalModel : additionalModelList) {
                    additionalModel.setCheck(false);
                }
            }
        }

        // If the cart holds an entry with the same id and promotion flag, its additionals list
        // replaces the product's, so the dialog shows and toggles the choices already in the cart.
        // product.get_id() must be non-null; a null entry id simply fails equalsIgnoreCase.
        List<TableOrderedModel> deliveryUserModelList = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (deliveryUserModelList != null && !deliveryUserModelList.isEmpty()) {
            boolean itemInList = false;
            List<AdditionalModel> additionalModels = null;

            for (TableOrderedModel deliveryUserM : deliveryUserModelList) {
                if (product != null) {
                    if (product.get_id().equalsIgnoreCase(deliveryUserM.getOrder_id()) && product.isPromotion_item() == deliveryUserM.isPromotion_item()) {
                        itemInList = true;
                        additionalModels = deliveryUserM.getAdditionals();
                        break;
                    }
                }
            }

            if (itemInList && additionalModels != null) {
                additionalModelList = additionalModels;
            }

        }

        RecyclerAdapterAdicionais adapterAdicionais = new RecyclerAdapterAdicionais(additionalModelList);
        adapterAdicionais.setCallback(new RecyclerAdapterAdicionais.Callback() {
            @Override
            public void onItemClicked(int position, AdditionalModel additionalModel) {
                if (!additionalModel.isCheck()) {
                    additionalModel.setCheck(true);
                } else {
                    additionalModel.setCheck(false);
                }
            }
        });

        new MaterialDialog.Builder(context).title("Adicionais")
                .titleColorRes(R.color.blue_default)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .adapter(adapterAdicionais, null)
                .positiveText("OK")
                .theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The position handed to onAdicional is the one the dialog was opened for.
                        if (currentCase == FragmentPlaceCardapioBase.CASE_DELIVERY || currentCase == FragmentPlaceCardapioBase.CASE_BOOKING || currentCase == FragmentPlaceCardapioBase.CASE_COMANDA) {
                            callbackAdicional.onAdicional(position);
                        }
                    }
                }).show();
    }

    /**
     * Lowers the first matching entry whose quantity is above 0 by one. For a product with combo
     * sessions, the entry at the last index whose order id equals the match's (case counted) is
     * lowered, and removed by index when it reaches 0. Otherwise the matched entry is lowered and
     * passed to removeOrUpdateItem. A null or empty cart does nothing, not even the callback.
     */
    public static void removeItemTable(SpecificProduct finalSpecificProductEscolhido, int currentCase, CallbackCarrinho callbackCarrinho) {
        List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (listOrder != null && !listOrder.isEmpty()) {
            for (TableOrderedModel model : listOrder) {
                if (model.getOrder_id() != null && model.getOrder_id().equalsIgnoreCase(finalSpecificProductEscolhido.get_id()) && model.isPromotion_item() == finalSpecificProductEscolhido.isPromotion_item()) {
                    // An entry already at 0 is skipped, and the search goes on to later entries.
                    if (model.getQuantity() > 0) {
                        model.setStatusPlusApp(true);

                        if (finalSpecificProductEscolhido.getCombosession_list() != null && !finalSpecificProductEscolhido.getCombosession_list().isEmpty()) {
                            int idPosition = -1;

                            // Walks the whole list with no break, so when several entries share
                            // the id the last one wins: matches at indexes 1 and 4 lower the entry
                            // at 4.
                            for (int index = 0; index < listOrder.size(); index++) {
                                if (model.getOrder_id().equals(listOrder.get(index).getOrder_id())) {
                                    model = listOrder.get(index);
                                    idPosition = index;
                                }
                            }

                            model.setQuantity(model.getQuantity() - 1);

                            // The matched entry is itself in the list, so the walk always finds an
                            // index; the entry is removed only when its quantity is now 0.
                            if (idPosition > -1) {
                                if (model.getQuantity() == 0) {
                                    SocialPlaceApp.getGlobalContext().getDeliveryUser().removeItemAt(idPosition);
                                }
                            }
                        } else {
                            model.setQuantity(model.getQuantity() - 1);
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().removeOrUpdateItem(model);
                        }
                        // Stops after one entry is changed, so a call removes at most one unit,
                        // and the for-each does not step again over a list the calls above may
                        // have changed.
                        break;
                    }
                }
            }

            //so atualiza a view quando atualizar o banco
            List<TableOrderedModel> updatedListOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
            // When the last entry is gone, the list is nulled, saved through the no-case overload
            // and the delivery cleared. Otherwise no save is made here. The view callback runs
            // after this, so it sees the cleared state.
            if (updatedListOrder == null || updatedListOrder.isEmpty()) {
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setListOrder(null);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                SocialPlaceApp.getGlobalContext().cleanDelivery();
            }

            callbackCarrinho.onAction();
        }
    }

    /**
     * Drops the whole quantity of the first matching entry whose quantity is above 0. The entry is
     * set to 0, passed to removeOrUpdateItem and saved under currentCase. Combo sessions get no
     * special handling here, unlike in removeItemTable, and a null or empty cart skips the
     * callback.
     */
    public static void removeAllItemTable(SpecificProduct finalSpecificProductEscolhido, int currentCase, CallbackCarrinho callbackCarrinho) {
        List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (listOrder != null && !listOrder.isEmpty()) {
            for (TableOrderedModel model : listOrder) {
                if (model.getOrder_id() != null && model.getOrder_id().equalsIgnoreCase(finalSpecificProductEscolhido.get_id()) && model.isPromotion_item() == finalSpecificProductEscolhido.isPromotion_item()) {
                    if (model.getQuantity() > 0) {
                        model.setQuantity(0);
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().removeOrUpdateItem(model);
                        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                        break;
                    }
                }
            }

            //so atualiza a view quando atualizar o banco
            List<TableOrderedModel> updatedListOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
            if (updatedListOrder == null || updatedListOrder.isEmpty()) {
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setListOrder(null);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                SocialPlaceApp.getGlobalContext().cleanDelivery();
            }

            callbackCarrinho.onAction();
        }
    }

    /**
     * Toggles the product's favorite state on the server, choosing add or remove from its current
     * flag. The local flag changes and the view is told only on success; on error the product
     * keeps its state and no callback runs.
     */
    public static void onItemFavorite(final SpecificProduct finalSpecificProductEscolhido, final CallbackCarrinho callbackCarrinho) {
        favoriteSemaphore = false;

        if (finalSpecificProductEscolhido.isFavorite()) {//desfavoritar
            FavoriteService.removeProductFavorite(finalSpecificProductEscolhido.get_id(), new FavoriteService.OnFavoritar() {
                @Override
                public void onSucess() {
                    finalSpecificProductEscolhido.setFavorite(false);
                    favoriteSemaphore = true;
                    callbackCarrinho.onAction();
                }

                @Override
                public void onError(String error) {
                    favoriteSemaphore = true;
                }
            });
        } else {//favoritar
            FavoriteService.addProductFavorite(finalSpecificProductEscolhido.get_id(), new FavoriteService.OnFavoritar() {
                @Override
                public void onSucess() {
                    finalSpecificProductEscolhido.setFavorite(true);
                    favoriteSemaphore = true;
                    callbackCarrinho.onAction();
                }

                @Override
                public void onError(String error) {
                    favoriteSemaphore = true;
                }
            });
        }
    }

    /**
     * Sets a product's quantity to the exact value quant instead of adding one. An existing
     * matching entry gets quant, capped at max_promoguide_qnt for promotion items with a positive
     * limit, so a limit of 5 with quant 8 shows the toast and stores 5. New entries get quant
     * uncapped, and quant is not range-checked here.
     */
    public static void addOrIncreaseItemTableQuant(Context context, final PlaceModel placeModel, final SpecificProduct finalSpecificProductEscolhido, final int quant, final List<SpecificProduct> listOfProducts, final int position, final int currentCase, final String promoguideId, final CallbackCarrinho callbackCarrinho) {
        table = new TableOrderedModel();
        boolean itemInList = false;

        //atualiza a quantidade assim que eh clicado
        List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (listOrder != null && !listOrder.isEmpty()) {
            for (TableOrderedModel listItem : listOrder) {
                if (listItem.getOrder_id() != null && listItem.getOrder_id().equalsIgnoreCase(finalSpecificProductEscolhido.get_id())
                        && listItem.isPromotion_item() == finalSpecificProductEscolhido.isPromotion_item()) {
                    table = listItem;

                    if (table.getMax_promoguide_qnt() > 0 && table.isPromotion_item()) {

                        if (quant > table.getMax_promoguide_qnt()) {
                            FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context, table.getMax_promoguide_qnt());

                            table.setQuantity(table.getMax_promoguide_qnt());
                        } else {
                            table.setQuantity(quant);
                        }
                    } else {
                        table.setQuantity(quant);
                    }
                    itemInList = true;
                    break;
                }
            }
        }

        if (!itemInList) {

            //ABRE POPUP DE ADICIONAIS SE TIVER ADICIONAIS
            if (finalSpecificProductEscolhido.getAdditionals() != null && !finalSpecificProductEscolhido.getAdditionals().isEmpty()) {
                // As in addOrIncreaseItemTable, the entry is filled only when OK is pressed in an
                // accepted case, and this path makes no stock request.
                final TableOrderedModel finalTable = table;
                showDialogAdicionais(context, listOfProducts, position, true, currentCase, new CallbackAdicional() {
                    @Override
                    public void onAdicional(int position) {
                        finalTable.setOrder_id(finalSpecificProductEscolhido.get_id());
                        finalTable.setProduct_id(finalSpecificProductEscolhido);
                        finalTable.setName(finalSpecificProductEscolhido.getProductname());
                        finalTable.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                        finalTable.setPrice(finalSpecificProductEscolhido.getPrice());
                        finalTable.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                        finalTable.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                        finalTable.setQuantity(quant);
                        finalTable.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());
                        if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto())) {
                            finalTable.setPhoto((listOfProducts.get(position).getPhoto()));
                        } else if (listOfProducts.get(position).getCategoria_photo() != null && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo())) {
                            finalTable.setPhoto((listOfProducts.get(position).getCategoria_photo()));
                        }

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(finalTable);
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(placeModel);
                        if (!TextUtils.isEmpty(promoguideId)) {
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(promoguideId);
                        }
                        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                        callbackCarrinho.onAction();
                    }
                });
            } else {
                table.setOrder_id(finalSpecificProductEscolhido.get_id());
                table.setProduct_id(finalSpecificProductEscolhido);
                table.setName(finalSpecificProductEscolhido.getProductname());
                table.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                table.setPrice(finalSpecificProductEscolhido.getPrice());
                table.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                table.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                table.setQuantity(quant);
                table.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());

                if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto())) {
                    table.setPhoto((listOfProducts.get(position).getPhoto()));
                } else if (listOfProducts.get(position).getCategoria_photo() != null && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo())) {
                    table.setPhoto((listOfProducts.get(position).getCategoria_photo()));
                }

                // Unlike the one-unit method, a new entry without additionals here also goes
                // through the loading state and stock validation. For example, quant 7 against
                // usable stock 7 disables plus.
                int stock = 0;
                if (finalSpecificProductEscolhido.getStock() > finalSpecificProductEscolhido.getSafety_margin() || finalSpecificProductEscolhido.getStock() == finalSpecificProductEscolhido.getSafety_margin()) {
                    stock = finalSpecificProductEscolhido.getStock() - finalSpecificProductEscolhido.getSafety_margin();
                }

                table.setStatusLoader(true);
                //ativa botao de +
                if (!finalSpecificProductEscolhido.isSale_without_stock()) {
                    if (table.getQuantity() == stock) {
                        table.setStatusPlusApp(false);
                    } else {
                        table.setStatusPlusApp(true);
                    }
                }

                SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(placeModel);
                if (!TextUtils.isEmpty(promoguideId)) {
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(promoguideId);
                }
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                callbackCarrinho.onAction();

                //verifica se tem o stock correto do produto
                final TableOrderedModel table = SearchLocalUtils.table;
                PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(placeModel, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                    @Override
                    public void onSucess(List<ProductValidate> listProduct) {
                        for (ProductValidate product : listProduct) {
                            // Only the order id is matched here, not the product id as in
                            // addOrIncreaseItemTable.
                            if (table.getOrder_id() != null && table.getOrder_id().equalsIgnoreCase(product.get_id())) {
                                table.setStatusLoader(false);

                                //ativa botao de +
                                table.setStatusPlusApp(true);

                                int stock;
                                if (finalSpecificProductEscolhido.getSafety_margin() >= finalSpecificProductEscolhido.getStock() && (finalSpecificProductEscolhido.getSafety_margin() != finalSpecificProductEscolhido.getStock())) {
                                    stock = 0;
                                } else {
                                    stock = finalSpecificProductEscolhido.getStock() - finalSpecificProductEscolhido.getSafety_margin();
                                }

                                if (!finalSpecificProductEscolhido.isSale_without_stock()) {
                                    //se a quantidade de produto for menor que o stock_real corrente, joga a quantidade maxima e desabilita o botao do mais
                                    if (product.getQuantity() < table.getQuantity()) {
                                        table.setQuantity(product.getQuantity());

                                        //atualiza o botao do +
                                        table.setStatusPlusApp(false);
                                    }

                                    if (product.getQuantity() == stock) {
                                        //atualiza o botao do +
                                        table.setStatusPlusApp(false);
                                    }
                                }

                                SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                                callbackCarrinho.onAction();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        table.setStatusLoader(false);

                        //ativa botao de +
                        table.setStatusPlusApp(true);

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                        callbackCarrinho.onAction();
                    }
                });
            }
        } else {
            int stock = 0;
            if (finalSpecificProductEscolhido.getStock() > finalSpecificProductEscolhido.getSafety_margin() || finalSpecificProductEscolhido.getStock() == finalSpecificProductEscolhido.getSafety_margin()) {
                stock = finalSpecificProductEscolhido.getStock() - finalSpecificProductEscolhido.getSafety_margin();
            }

            // For an existing entry, the plus state is set from the stock comparison whether or
            // not selling without stock is on; the validation reply below still checks that flag.
            table.setStatusLoader(true);
            //ativa botao de +
            if (table.getQuantity() == stock) {
                table.setStatusPlusApp(false);
            } else {
                table.setStatusPlusApp(true);
            }

            SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
            callbackCarrinho.onAction();

            //verifica se tem o stock correto do produto
            final TableOrderedModel table = SearchLocalUtils.table;
            // Same validation as in the new-entry branch above; reply lines are matched on order
            // id only.
            PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(placeModel, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                @Override
                public void onSucess(List<ProductValidate> listProduct) {
                    for (ProductValidate product : listProduct) {
                        if (table.getOrder_id() != null && table.getOrder_id().equalsIgnoreCase(product.get_id())) {
                            table.setStatusLoader(false);

                            //ativa botao de +
                            table.setStatusPlusApp(true);

                            int stock;
                            if (finalSpecificProductEscolhido.getSafety_margin() >= finalSpecificProductEscolhido.getStock() && (finalSpecificProductEscolhido.getSafety_margin() != finalSpecificProductEscolhido.getStock())) {
                                stock = 0;
                            } else {
                                stock = finalSpecificProductEscolhido.getStock() - finalSpecificProductEscolhido.getSafety_margin();
                            }

                            if (!finalSpecificProductEscolhido.isSale_without_stock()) {
                                //se a quantidade de produto for menor que o stock_real corrente, joga a quantidade maxima e desabilita o botao do mais
                                if (product.getQuantity() < table.getQuantity()) {
                                    table.setQuantity(product.getQuantity());

                                    //atualiza o botao do +
                                    table.setStatusPlusApp(false);
                                }

                                if (product.getQuantity() == stock) {
                                    //atualiza o botao do +
                                    table.setStatusPlusApp(false);
                                }
                            }

                            SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            callbackCarrinho.onAction();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    table.setStatusLoader(false);

                    //ativa botao de +
                    table.setStatusPlusApp(true);

                    SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(table);
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    callbackCarrinho.onAction();
                }
            });
        }

        // Logged on every call, before any dialog is confirmed.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, finalSpecificProductEscolhido.get_id());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, finalSpecificProductEscolhido.getProductname());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * Opens a quantity dialog for a product from a menu list and hands the typed number to
     * popupQuantCallback. categoria is read only when the product has no photo, so it may be null
     * only for products that have one.
     */
    public static void longClickPopup(SpecificProduct finalSpecificProductEscolhido, MenuModel categoria, final Context context, LayoutInflater layoutInflater, final PopupQuantCallback popupQuantCallback) {
        View view = layoutInflater.inflate(R.layout.dialog_choise_quantity, null);

        final EditText edtQuant = view.findViewById(R.id.edt_quantity);

        ImageView iv_produto = view.findViewById(R.id.iv_produto);
        TextView tv_produto = view.findViewById(R.id.tv_produto);
        tv_produto.setText(finalSpecificProductEscolhido.getProductname());

        // The product photo wins, and the category photo is used only when the product has none. A
        // value containing "http" is loaded as is; anything else, such as "img/a.png", gets the
        // API base prefixed. With neither photo, no image is loaded and the view keeps its layout
        // default.
        String foto = "";
        if (TextUtils.isEmpty(finalSpecificProductEscolhido.getPhoto()) && !TextUtils.isEmpty(categoria.getCategoria_photo())) {
            if (categoria.getCategoria_photo().contains("http")) {
                foto = categoria.getCategoria_photo();
            } else {
                foto = "https://api.delivery-app.example:443/" + categoria.getCategoria_photo();
            }
        } else if (!TextUtils.isEmpty(finalSpecificProductEscolhido.getPhoto())) {
            if (finalSpecificProductEscolhido.getPhoto().contains("http")) {
                foto = finalSpecificProductEscolhido.getPhoto();
            } else {
                foto = "https://api.delivery-app.example:443/" + finalSpecificProductEscolhido.getPhoto();
            }
        }

        // Glide loads at high priority with no animation and caches both source and transformed
        // images on disk (DiskCacheStrategy.ALL).
        if (!TextUtils.isEmpty(foto)) {
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .load(foto)
                    .apply(requestOptions)
                    .into(iv_produto);
        }

        // Back, outside taps and VOLTAR close the dialog without a callback, and autoDismiss
        // closes it after CONFIRMAR too.
        new MaterialDialog.Builder(context)
                .title("Informe a quantidade")
                .customView(view, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .autoDismiss(true)
                .positiveText("CONFIRMAR")
                .negativeText("VOLTAR")
                .theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (edtQuant != null && !TextUtils.isEmpty(edtQuant.getText().toString())) {
                            try {
                                // Empty text is skipped. Text that parseInt rejects, such as
                                // letters or a number past int range like 3000000000, is caught
                                // and logged to Crashlytics, and the callback is not called. A
                                // leading sign is accepted by parseInt.
                                int quant = Integer.parseInt(edtQuant.getText().toString());
                                popupQuantCallback.OnQuantidadeEscolhida(quant);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // The keyboard is requested 200 ms after the dialog is shown, through a
                        // Handler on the current thread, and any failure is only logged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SocialUtils.showSoftKeyboard(context, edtQuant);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }, 200);
                    }
                }).show();
    }

    /**
     * The same dialog for an entry already in the cart, using its stored name and photo. There is
     * no category fallback, so an entry without a photo shows no image.
     */
    public static void longClickPopupCarrinho(TableOrderedModel order, final Context context, LayoutInflater layoutInflater, final PopupQuantCallback popupQuantCallback) {
        View view = layoutInflater.inflate(R.layout.dialog_choise_quantity, null);

        final EditText edtQuant = view.findViewById(R.id.edt_quantity);

        ImageView iv_produto = view.findViewById(R.id.iv_produto);
        TextView tv_produto = view.findViewById(R.id.tv_produto);
        tv_produto.setText(order.getName());

        // A photo containing "http" is used as is; a relative one gets the same API base prefixed
        // as in longClickPopup.
        String foto = "";
        if (!TextUtils.isEmpty(order.getPhoto())) {
            if (order.getPhoto().contains("http")) {
                foto = order.getPhoto();
            } else {
                foto = "https://api.delivery-app.example:443/" + order.getPhoto();
            }
        }

        if (!TextUtils.isEmpty(foto)) {
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .load(foto)
                    .apply(requestOptions)
                    .into(iv_produto);
        }

        // Same dialog setup as in longClickPopup: cancelable, closed by VOLTAR or an outside tap,
        // and dismissed after CONFIRMAR.
        new MaterialDialog.Builder(context)
                .title("Informe a quantidade")
                .customView(view, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .autoDismiss(true)
                .positiveText("CONFIRMAR")
                .negativeText("VOLTAR")
                .theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Same parsing as in longClickPopup: empty text is skipped, and unparsable
                        // text is logged without calling the callback.
                        if (edtQuant != null && !TextUtils.isEmpty(edtQuant.getText().toString())) {
                            try {
                                int quant = Integer.parseInt(edtQuant.getText().toString());
                                popupQuantCallback.OnQuantidadeEscolhida(quant);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SocialUtils.showSoftKeyboard(context, edtQuant);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }, 200);
                    }
                }).show();
    }

    /**
     * Reads the field when the timer fires, not when the search was scheduled, so the query is the
     * latest text; callbackSearch must be set by then.
     */
    private void usuarioParouDeDigitar() {
        callbackSearch.onSearchText(edtSearch.getText().toString());
    }

    /**
     * Drops a pending search so it cannot fire after the screen pauses; a later edit schedules a
     * new one.
     */
    public void onPauseStopSearch() {
        if (digitouHandler != null) {
            digitouHandler.removeCallbacks(digitouRunnable);
        }
    }
}
