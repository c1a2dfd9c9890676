/*
 * Works out which saved or searched address a delivery should use and asks the server, through
 * UserService, whether a place serves that address's neighbourhood, turning the answer into
 * callbacks or dialogs. Shared state lives in SocialPlaceApp's global context: the delivery model,
 * the search address and the user, which the methods read, update and save. The main check reads
 * the address id from the delivery model first, then from the search address. When no id is found
 * it copies the saved default into the delivery model and runs again.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.content.Intent;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class AddressUtil {

    public static final int REQUEST_CHANGE_ADDRESS = 748;

    /**
     * Result codes passed to OnVerificaAtendimentoBairro.onResult and compared in the listeners
     * below; verificaAtendimentoBairro also reports NAO_VERIFICADO itself when no address id can
     * be found.
     */
    public static final int ATENDE_BAIRRO_NAO_VERIFICADO = 0;
    public static final int ATENDE_BAIRRO_ATENDE = 1;
    public static final int ATENDE_BAIRRO_NAO_ATENDE = 2;

    /**
     * Copies the user's address_list_bd into address_list, saves the user through the global
     * context and returns the list's last entry. A null user, or a null or empty list, returns
     * null and saves nothing.
     */
    public static UserAddress updateUserAddressListBdAndReturnLastAddressAdded(User user){
        UserAddress userAddressChoose = null;
        if (user != null && user.getAddress_list_bd() != null && !user.getAddress_list_bd().isEmpty()) {

            List<UserAddress> userAddresseList = user.getAddress_list_bd();

            user.setAddress_list(userAddresseList);

            SocialPlaceApp.getGlobalContext().updateUser(user);

            userAddressChoose = userAddresseList.get(userAddresseList.size()-1);

        }
        return userAddressChoose;
    }

    /**
     * Same copy and save as above, but returns the address flagged as default. The first entry is
     * the fallback and the loop lets the last flagged entry win: for [A, B default, C default] the
     * result is C, and for [A, B] with no flag it is A. Returns null when there is nothing to
     * copy.
     */
    public static UserAddress updateUserAddressListBdAndReturnAddressDefault(User user){
        UserAddress userAddressDefault = null;
        if (user != null && user.getAddress_list_bd() != null && !user.getAddress_list_bd().isEmpty()) {

            List<UserAddress> userAddresseList = user.getAddress_list_bd();

            user.setAddress_list(userAddresseList);

            SocialPlaceApp.getGlobalContext().updateUser(user);

            userAddressDefault = userAddresseList.get(0);

            for (UserAddress userAddress : userAddresseList)
            {
                if(userAddress.isAddress_default())
                    userAddressDefault = userAddress;
            }
        }
        return userAddressDefault;
    }

    /**
     * Decides whether an order at this place can go on with the current address and reports
     * through the callback, in some cases only after a server round trip or a dialog the user must
     * answer.
     */
    public static void verificaAtendimentoComOpcoesDeEndereco(final Context context, final PlaceModel model,final CallbackVerificarEndereco callbackVerificarEndereco)
    {
        // The comanda case skips the neighbourhood check entirely and reports success
        // straight away.
        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA)
        {
            callbackVerificarEndereco.onSucess();
        }
        else {
            DeliveryModel deliveryUser = SocialPlaceApp.getGlobalContext().getDeliveryUser();
            UserAddress userAddressSearch = SocialPlaceApp.getGlobalContext().getUserAddressSearch();

            // Priority chain: the delivery address if it exists and is not flagged removed, else
            // the search address if it has an id and is not removed, else null. E.g. a removed
            // delivery address and a search address with id "s1" give "s1".
            final String addressId = deliveryUser != null && deliveryUser.getUserAddress() != null && !deliveryUser.getUserAddress().isRemove() ?
                    deliveryUser.getUserAddress().getAddress_id() : userAddressSearch != null && userAddressSearch.getAddress_id() != null && !userAddressSearch.isRemove() ?
                    userAddressSearch.getAddress_id() : null;

            // An address id with no place id skips both branches below and ends in onError(null)
            // in the final else.
            if(addressId != null && model.get_id() != null)
            {
                UserService.verificaAtendimentoBairro(addressId, model.get_id(), new UserService.OnVerificaAtendimentoBairro() {
                    @Override
                    public void onResult(int result) {

                        // The service answers later, so context must still be able to show a
                        // dialog; the three codes lead to success, the change-address dialog and a
                        // retry-later dialog.
                        if (result == ATENDE_BAIRRO_ATENDE) {
                            callbackVerificarEndereco.onSucess();
                        } else if (result == ATENDE_BAIRRO_NAO_ATENDE) {
                            trocarEndereco(model,context,callbackVerificarEndereco);
                        } else if (result == ATENDE_BAIRRO_NAO_VERIFICADO) {

                            // With autoDismiss off the button does not close the dialog, so the
                            // handler dismisses it before reporting the error.
                            new MaterialDialog.Builder(context)
                                    .title("Ops...")
                                    .content("Ocorreu um problema na conexão. Tente mais tarde.")
                                    .positiveText("OK")
                                    .autoDismiss(false)
                                    .canceledOnTouchOutside(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            callbackVerificarEndereco.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                                        }
                                    }).show();

                        }

                    }
                });
            }
            else if(addressId == null)
            {

                // No id was found anywhere, so the user's saved address list is the last source.
                List<UserAddress> userAddresseList = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();

                if(userAddresseList != null && !userAddresseList.isEmpty())
                {
                    UserAddress userAddressCurrent = null;

                    // Unlike the default lookup above, nothing falls back to the first entry: if
                    // no entry is flagged, userAddressCurrent stays null and the new-address
                    // screen opens.
                    for (UserAddress userAddress : userAddresseList)
                    {
                        if(userAddress.isAddress_default())
                            userAddressCurrent = userAddress;
                    }

                    // A default without an id would give no id on the next pass either, so it
                    // counts as no default. (getAddress_list already drops removed entries.)
                    if(userAddressCurrent != null && userAddressCurrent.getAddress_id() != null){
                        // Storing and saving the default in the delivery model lets the recursive
                        // call find its id in the first branch of the chain, so it recurses one
                        // level: a default with id "d1" makes the second pass ask the service
                        // about "d1".
                        deliveryUser.setUserAddress(userAddressCurrent);
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        verificaAtendimentoComOpcoesDeEndereco(context,model,callbackVerificarEndereco);
                    }
                    else{
                        // No saved address is a usable default: this opens the new-address
                        // screen, and the callback gets no result on this path.
                        context.startActivity(new Intent(context, ActivityNovoEndereco.class));
                    }

                }
                else
                {
                    // The user has no saved addresses at all.
                    callbackVerificarEndereco.onChangeAddressFirstTime();
                }

            }
            else
            {
                callbackVerificarEndereco.onError(null);
            }
        }
    }

    /**
     * Same lookup as above, but the raw result code goes straight to the caller, with no dialogs.
     * Here a delivery address counts even when flagged removed, and once it exists its id is used
     * even if null, with no fallback to the search address.
     */
    public static void verificaAtendimentoBairro(final Context context, final String placedID, final UserService.OnVerificaAtendimentoBairro callback)
    {

        final DeliveryModel deliveryUser = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        final UserAddress userAddressSearch = SocialPlaceApp.getGlobalContext().getUserAddressSearch();

        String addressId = deliveryUser != null
                && deliveryUser.getUserAddress() != null ? deliveryUser.getUserAddress().getAddress_id()
                : userAddressSearch != null && userAddressSearch.getAddress_id() != null ? userAddressSearch.getAddress_id()
                : null;

        if(addressId != null && placedID != null) {
            UserService.verificaAtendimentoBairro(addressId, placedID, new UserService.OnVerificaAtendimentoBairro() {
                @Override
                public void onResult(int result) {
                    callback.onResult(result);
                }
            });
        }
        else if(addressId == null)
        {
            // A missing address gets the same code as a failed check, so callers see both cases as
            // not verified.
            callback.onResult(ATENDE_BAIRRO_NAO_VERIFICADO);
        }
    }

    /**
     * Asks the user to register a first delivery address: the positive button leads to
     * onChangeAddressFirstTime, the negative one to onCanceled. The context must be an
     * ActivityBase, or the cast throws ClassCastException.
     */
    private static void cadastrarPrimeiroEndereco(final Context context,PlaceModel model,final CallbackVerificarEndereco callbackVerificarEndereco)
    {
        final ActivityBase activityBase = (ActivityBase) context;
        activityBase.showProgressDialog(false,null);

        new MaterialDialog.Builder(context)
                .title("Endereço de entrega")
                .content("Por favor, cadastre seu endereço para entrega.")
                .positiveText("Cadastrar Endereço")
                .negativeText("Cancelar")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        callbackVerificarEndereco.onChangeAddressFirstTime();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        callbackVerificarEndereco.onCanceled();
                    }
                }).show();
    }

    /**
     * Tells the user the place does not serve the chosen address, naming the place from model, and
     * offers onChangeAddress or onCanceled. The context must be an ActivityBase, as in the method
     * above.
     */
    private static void trocarEndereco(PlaceModel model, final Context context,final CallbackVerificarEndereco callbackVerificarEndereco)
    {
        final ActivityBase activityBase = (ActivityBase) context;
        activityBase.showProgressDialog(false,null);

        new MaterialDialog.Builder(context)
                .title("Confirme o endereço")
                .titleColor(activityBase.getResources().getColor(R.color.blue_default))
                .content(model.getRestaurantname() + " ainda não atende no endereço informado. Confirme o endereço ou entre em contato pelo Fale Conosco.")
                .positiveText("Trocar ou cadastrar endereço")
                .negativeText("Cancelar")
                .backgroundColor(activityBase.getResources().getColor(android.R.color.white))
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // autoDismiss is off, so each button handler closes the dialog itself
                        // before calling back.
                        dialog.dismiss();

                        callbackVerificarEndereco.onChangeAddress();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        callbackVerificarEndereco.onCanceled();
                    }
                }).show();
    }

}
