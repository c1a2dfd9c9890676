/*
 * Lets the user choose how an order is handled at a place: delivery, a local comanda, or a
 * scheduled booking. The result goes into the inherited currentCase and the app-wide delivery
 * state. chooseCase first checks whether the global delivery user already holds an order for
 * another place and, only after the user agrees to clear it, hands over to
 * chooseCaseDeliveryComandaBooking. That method restores a saved choice, picks the single mode a
 * place offers, or opens a chooser dialog. Automatic picks pass through an info popup whose
 * don't-show-again tick is stored per case and promo flag, and comanda picks go through prompts
 * that record a comanda number. Dialog text comes from getCaseTitle and getCaseDescription,
 * possibly replaced by server text fetched with UserService.prelogin, and verificarOutrosPedidos
 * runs a similar other-place check before an item is added.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Builds on FragmentBaseCarrinho, using its currentCase, fragmentCallback, myGetActivity and
 * showCarrinhoIfNeed. The fields below carry state from a method to the dialog and network
 * callbacks it schedules, so they always reflect the most recent call.
 */
public class FragmentBaseEscolherTipoDoPedido extends FragmentBaseCarrinho {

    protected int atendeBairro;
    /**
     * Selects promo wording ("Promoção" and the voucher texts) over order wording, and is part of
     * the key under which the don't-show-again choice is saved and looked up.
     */
    protected boolean isPromoGuide;
    private View llDelivery;
    private View llComanda;
    private View llBooking;
    /**
     * Chooser layout, inflated again on each opening; the prelogin callbacks look up each row's
     * title and description views in it after the request returns.
     */
    private View mDialogChooseCase;
    /**
     * Place being handled, written by chooseCase and verificarOutrosPedidos and read by
     * haveOrderInOtherPlace and by every chooser callback, so it must be stored before those run.
     */
    private PlaceModel place;
    /**
     * Layout of the first-time info popup, inflated per call to
     * verificaPopupPrimeiraVezSelecaoAutomatica and handed to whichever prelogin branch builds the
     * dialog.
     */
    private View dialogCustomView;

    /**
     * Anchor for showSnack; it stays null until chooseCase stores one, and until then messages
     * fall back to a Toast.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Mirrors the popup's checkbox; reset to false whenever a popup is built and read by the
     * dismiss listener to decide whether to save the preference.
     */
    boolean checkBoxDontShowAgainPopupFirstTime = false;

    /**
     * Shared by the chooser heading and the first-time popup title; each assigns it when inflating
     * its own layout, so it points at whichever was built last.
     */
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivIcone;
    /**
     * These popup views are looked up before the prelogin request and only filled in by its
     * callback.
     */
    private View btnOk;


    /**
     * True only when the delivery user has a place, a non-empty order list, and that place's id
     * differs from the place field's id. For example, two stored items for place A while opening
     * place B gives true, the same items on A gives false, and an empty list gives false for any
     * place. It reads the field, not an argument, so the place must be stored first.
     */
    private boolean haveOrderInOtherPlace() {
        return !(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() == null ||
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() == null ||
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() <= 0 ||
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(place.get_id()));
    }

    /**
     * Stores the place, promo flag and snackbar anchor in fields before anything else, because
     * haveOrderInOtherPlace and all later dialog callbacks read the fields rather than the
     * arguments.
     */
    protected void chooseCase(PlaceModel place, boolean isPromo, CoordinatorLayout coordinatorLayout, final OnCaseChoosedListener mListener) {
        this.isPromoGuide = isPromo;
        this.place = place;

        this.coordinatorLayout = coordinatorLayout;

        // Items already ordered at another place must be discarded before a mode is chosen here.
        // Only onPositive is overridden, so answering "Não" leaves currentCase unchanged and the
        // listener uncalled.
        if (haveOrderInOtherPlace()) {
            new MaterialDialog.Builder(myGetActivity())
                    .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                    .backgroundColor(getResources().getColor(R.color.white))
                    .titleColor(getResources().getColor(R.color.blue_default))
                    .positiveText("Sim")
                    .negativeText("Não")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The stored delivery state is cleared before choosing, so the new
                            // place starts without the other place's order.
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                            // CASE_CHOOSE_YOUR_CASE falls into the same branch as case 0 in the
                            // switch, so the mode is chosen again for the new place after
                            // clearing.
                            currentCase = FragmentPlaceCardapioBase.CASE_CHOOSE_YOUR_CASE;
                            // Runs after currentCase is reset, so the inherited cart handling sees
                            // the new case value before selection continues.
                            showCarrinhoIfNeed();
                            chooseCaseDeliveryComandaBooking(mListener);
                        }
                    })
                    .show();
        } else {
            chooseCaseDeliveryComandaBooking(mListener);
        }


    }

    /**
     * Decides the mode for the place field: it restores a saved choice when allowed, falls back to
     * 0 when there are no order items, then dispatches on currentCase. The listener is called at
     * once for a known mode, later from a dialog or network callback otherwise, and not at all
     * when the user backs out of a dialog.
     */
    private void chooseCaseDeliveryComandaBooking(final OnCaseChoosedListener mListener) {
        // With no place there is nothing to choose for, so the fragment asks its callback to
        // remove it and stops before any field is read.
        if (place == null) {
            fragmentCallback.requestSuicide();
            return;
        }
        // A saved choice is reused only when it is nonzero, the order has not been requested yet,
        // and it belongs to this place. For example, a saved CASE_BOOKING for place A is restored
        // when A is reopened but ignored on place B.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() != 0 &&
                !SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested() &&
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null &&
                place.get_id().equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {
            currentCase = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose();
        }
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser() != null) {
            // A missing or empty order list forces case 0, so a restored choice survives only
            // while items remain; a saved CASE_DELIVERY with an empty list still leads to the mode
            // question.
            List<TableOrderedModel> listOrder = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
            if (listOrder == null || listOrder.size() == 0) {
                currentCase = 0;
            }
        }
        // Case 0 and CASE_CHOOSE_YOUR_CASE decide the mode again. CASE_DELIVERY and CASE_BOOKING
        // continue immediately, and CASE_COMANDA needs a stored comanda. Any other value, 5
        // included, leaves the switch without calling the listener.
        switch (currentCase) {
            case FragmentPlaceCardapioBase.CASE_CHOOSE_YOUR_CASE:
            case 0:
                // Exactly one of the three flags set means only one mode fits, so it is taken
                // automatically after the first-time popup. Any other mix, two or three flags or
                // none, reaches the chooser.
                if (place.isDelivery() && !place.isComanda_facil() && !place.isDelivery_agenda()) {
                    verificaPopupPrimeiraVezSelecaoAutomatica(FragmentPlaceCardapioBase.CASE_DELIVERY, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            currentCase = FragmentPlaceCardapioBase.CASE_DELIVERY;
                            // The automatic path persists the case with saveDelivery(currentCase)
                            // before notifying the listener.
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });
                } else if (place.isComanda_facil() && !place.isDelivery() && !place.isDelivery_agenda()) {
                    verificaPopupPrimeiraVezSelecaoAutomatica(FragmentPlaceCardapioBase.CASE_COMANDA, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            // Comanda only completes at once when a non-empty comanda number is
                            // already stored; otherwise the number prompt opens and finishes the
                            // selection itself.
                            if (SocialPlaceApp.getGlobalContext().getComanda() != null && !SocialPlaceApp.getGlobalContext().getComanda().isEmpty()) {
                                currentCase = FragmentPlaceCardapioBase.CASE_COMANDA;
                                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                                mListener.onCaseChoosed();
                            } else {
                                showDialogComandaFacil(mListener);
                            }
                        }
                    });
                } else if (place.isDelivery_agenda() && !place.isDelivery() && !place.isComanda_facil()) {
                    verificaPopupPrimeiraVezSelecaoAutomatica(FragmentPlaceCardapioBase.CASE_BOOKING, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            currentCase = FragmentPlaceCardapioBase.CASE_BOOKING;
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });
                } else {

                    // A new chooser view is inflated on each opening, so rows revealed for an
                    // earlier place cannot leak into this one.
                    mDialogChooseCase = myGetActivity().getLayoutInflater().inflate(R.layout.dialog_choose_case_delivery_comanda, null);
                    llDelivery = mDialogChooseCase.findViewById(R.id.llChoseCaseDelivery);
                    llComanda = mDialogChooseCase.findViewById(R.id.llChoseCaseComanda);
                    llBooking = mDialogChooseCase.findViewById(R.id.llChoseCaseBooking);
                    tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_choose_case_title_popup);
                    if (isPromoGuide) {
                        tvTitle.setText("Qual é o tipo da promoção?");
                    } else {
                        tvTitle.setText("Qual é o tipo do pedido?");
                    }

                    // Every row starts hidden and only the modes revealed in the prelogin callback
                    // can be picked. If the place has none of the three flags, no row becomes
                    // visible.
                    llDelivery.setVisibility(View.GONE);
                    llComanda.setVisibility(View.GONE);
                    llBooking.setVisibility(View.GONE);

                    // Built now but shown only at the end of either prelogin callback, so the
                    // chooser appears once the request returns, whether it succeeded or failed.
                    final Dialog dialogChooseCase = new MaterialDialog.Builder(myGetActivity())
                            .backgroundColor(getResources().getColor(R.color.white))
                            .titleColor(getResources().getColor(R.color.blue_default))
                            .customView(mDialogChooseCase, false).build();

                    // Both branches configure the same rows. onError passes null texts, so
                    // getCaseDescription uses its defaults, while onSucess may pass server text.
                    UserService.prelogin(new UserService.OnPreLogin() {
                        @Override
                        public void onError(String message) {
                            // Rows are set up in booking, delivery, comanda order here; their
                            // order on screen comes from the layout.
                            if (place.isDelivery_agenda()) {
                                TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_title);
                                TextView tvDescription = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_desc);
                                tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_BOOKING, isPromoGuide)));
                                tvDescription.setText(Html.fromHtml(getCaseDescription(FragmentPlaceCardapioBase.CASE_BOOKING, isPromoGuide, null)));
                                llBooking.setVisibility(View.VISIBLE);
                                llBooking.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Chooser picks for booking and delivery set currentCase
                                        // and notify without calling saveDelivery here, unlike the
                                        // automatic path.
                                        currentCase = FragmentPlaceCardapioBase.CASE_BOOKING;
                                        mListener.onCaseChoosed();
                                        dialogChooseCase.dismiss();
                                    }
                                });
                            }

                            // Delivery is offered directly only when the place is open or has no
                            // scheduling; otherwise the closed-place question below decides.
                            if (place.isDelivery()) {
                                TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_title);
                                TextView tvDescription = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_description);
                                tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_DELIVERY, isPromoGuide)));
                                tvDescription.setText(Html.fromHtml(getCaseDescription(FragmentPlaceCardapioBase.CASE_DELIVERY, isPromoGuide, null)));
                                llDelivery.setVisibility(View.VISIBLE);
                                llDelivery.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // A delivery pick while the place is closed offers
                                        // scheduling (CASE_BOOKING) instead. "Não" closes the chooser
                                        // without calling the listener.
                                        if (!place.isAberto() && place.isDelivery_agenda()) {
                                            new MaterialDialog.Builder(myGetActivity())
                                                    .title("Delivery Indisponível Agora")
                                                    .content("O local encontra-se indisponível para pedidos delivery no momento. Você quer agendar a entrega do seu pedido?")
                                                    .backgroundColor(getResources().getColor(R.color.white))
                                                    .titleColor(getResources().getColor(R.color.blue_default))
                                                    .positiveText("Sim")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            currentCase = FragmentPlaceCardapioBase.CASE_BOOKING;
                                                            mListener.onCaseChoosed();
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .negativeText("Não")
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            currentCase = FragmentPlaceCardapioBase.CASE_DELIVERY;
                                            mListener.onCaseChoosed();
                                            dismissChooseCase(dialogChooseCase);
                                        }


                                    }
                                });
                            }

                            // The comanda row does not set currentCase itself;
                            // perguntarSeTemComanda sets it once the user answers.
                            if (place.isComanda_facil()) {
                                TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_title);
                                TextView tvDescription = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_desc);
                                tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_COMANDA, isPromoGuide)));
                                tvDescription.setText(Html.fromHtml(getCaseDescription(FragmentPlaceCardapioBase.CASE_COMANDA, isPromoGuide, null)));
                                llComanda.setVisibility(View.VISIBLE);
                                llComanda.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The yes/no question is shown first and the chooser is
                                        // dismissed right after, so the question stays on screen
                                        // alone.
                                        perguntarSeTemComanda(mListener);
                                        dismissChooseCase(dialogChooseCase);
                                    }
                                });

                            }
                            // Shown after every row has its text and click handler, so no row can
                            // be tapped half-configured.
                            dialogChooseCase.show();
                        }

                        @Override
                        public void onSucess(PreLogin preLogin) {
                            if (place.isDelivery_agenda()) {
                                String textoDeliveryAgenda3 = null;
                                // Server text replaces the default only when prime_text_android
                                // exists and the value is not "#". For example, a popup_delivery_3
                                // of "#" leaves null and the booking default is used. Because
                                // getCaseDescription ignores passed text for promos, this text
                                // only appears for regular orders.
                                if (preLogin.getRestaurant_data().getPrime_text_android() != null &&
                                        !preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_3().equals("#")) {
                                    textoDeliveryAgenda3 = preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_3();
                                }

                                TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_title);
                                TextView tvDescription = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_desc);
                                tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_BOOKING, isPromoGuide)));
                                tvDescription.setText(Html.fromHtml(getCaseDescription(FragmentPlaceCardapioBase.CASE_BOOKING, isPromoGuide, textoDeliveryAgenda3)));
                                llBooking.setVisibility(View.VISIBLE);
                                llBooking.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        currentCase = FragmentPlaceCardapioBase.CASE_BOOKING;
                                        mListener.onCaseChoosed();
                                        dialogChooseCase.dismiss();
                                    }
                                });
                            }

                            if (place.isDelivery()) {
                                // The same override rule, using popup_delivery_1 for the delivery
                                // row.
                                String textoDelivery1 = null;
                                if (preLogin.getRestaurant_data().getPrime_text_android() != null &&
                                        !preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_1().equals("#")) {
                                    textoDelivery1 = preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_1();
                                }

                                TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_title);
                                TextView tvDescription = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_description);
                                tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_DELIVERY, isPromoGuide)));
                                tvDescription.setText(Html.fromHtml(getCaseDescription(FragmentPlaceCardapioBase.CASE_DELIVERY, isPromoGuide, textoDelivery1)));
                                llDelivery.setVisibility(View.VISIBLE);
                                llDelivery.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The same closed-place check as in the error branch, so
                                        // both outcomes of the request behave alike when delivery
                                        // is picked.
                                        if (!place.isAberto() && place.isDelivery_agenda()) {
                                            new MaterialDialog.Builder(myGetActivity())
                                                    .title("Delivery Indisponível Agora")
                                                    .content("O local encontra-se indisponível para pedidos delivery no momento. Você quer agendar a entrega do seu pedido?")
                                                    .backgroundColor(getResources().getColor(R.color.white))
                                                    .titleColor(getResources().getColor(R.color.blue_default))
                                                    .positiveText("Sim")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            currentCase = FragmentPlaceCardapioBase.CASE_BOOKING;
                                                            mListener.onCaseChoosed();
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .negativeText("Não")
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            currentCase = FragmentPlaceCardapioBase.CASE_DELIVERY;
                                            mListener.onCaseChoosed();
                                            dismissChooseCase(dialogChooseCase);
                                        }


                                    }
                                });
                            }


                            if (place.isComanda_facil()) {
                                // popup_delivery_2 feeds the comanda row under the same "#" rule.
                                String textoDelivery2 = null;
                                if (preLogin.getRestaurant_data().getPrime_text_android() != null &&
                                        !preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_2().equals("#")) {
                                    textoDelivery2 = preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_2();
                                }

                                TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_title);
                                TextView tvDescription = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_desc);
                                tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_COMANDA, isPromoGuide)));
                                tvDescription.setText(Html.fromHtml(getCaseDescription(FragmentPlaceCardapioBase.CASE_COMANDA, isPromoGuide, textoDelivery2)));
                                llComanda.setVisibility(View.VISIBLE);
                                llComanda.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        perguntarSeTemComanda(mListener);
                                        dismissChooseCase(dialogChooseCase);
                                    }
                                });

                            }
                            // As in the error branch, the dialog appears only after every visible
                            // row is configured.
                            dialogChooseCase.show();
                        }
                    });


                }
                // Without this break the restored-case branches below would also run and call the
                // listener while the chooser is still pending.
                break;
            // A restored delivery or booking choice needs no further input and notifies at once.
            case FragmentPlaceCardapioBase.CASE_DELIVERY:
                mListener.onCaseChoosed();
                break;
            case FragmentPlaceCardapioBase.CASE_COMANDA:
                // A restored comanda choice still needs a stored, non-empty number; without one
                // the number prompt opens and calls the listener itself.
                if (SocialPlaceApp.getGlobalContext().getComanda() != null && !SocialPlaceApp.getGlobalContext().getComanda().isEmpty()) {
                    mListener.onCaseChoosed();
                } else {
                    showDialogComandaFacil(mListener);
                }
                break;
            case FragmentPlaceCardapioBase.CASE_BOOKING:
                mListener.onCaseChoosed();
                break;
        }
    }

    /**
     * Dismisses only a dialog that is still showing, and logs any exception from dismiss to
     * Crashlytics so it does not escape the click handler.
     */
    private void dismissChooseCase(Dialog dialogChooseCase) {
        if (dialogChooseCase != null && dialogChooseCase.isShowing()) {
            try {
                dialogChooseCase.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Shows an info popup for an automatically chosen mode and calls mPopupCallback when the
     * continue button is pressed. If don't-show-again was saved for this case and promo flag, the
     * callback runs at once, with no dialog and no network request.
     */
    protected void verificaPopupPrimeiraVezSelecaoAutomatica(final int mCurrentCase, final OnPopupFirstTimeDone mPopupCallback) {
        if (SocialPlaceApp.getGlobalContext().isChooseCaseAutoSelectionDontShowAgain(mCurrentCase, isPromoGuide)) {
            mPopupCallback.onPopupFirstTimeDone();
            return;
        }
        // Cleared before each popup, so a tick from an earlier popup cannot be saved under this
        // case.
        checkBoxDontShowAgainPopupFirstTime = false;
        dialogCustomView = myGetActivity().getLayoutInflater().inflate(R.layout.dialog_info_promoguide_dont_show_again, null);

        ivIcone = (ImageView) dialogCustomView.findViewById(R.id.iv_popup_promoguide);
        tvDesc = (TextView) dialogCustomView.findViewById(R.id.tv_popup_promoguide);
        tvTitle = (TextView) dialogCustomView.findViewById(R.id.tv_popup_promoguide_title);
        // The checkbox only updates the field; the preference is written later by the dismiss
        // listener.
        AppCompatCheckBox cb = (AppCompatCheckBox) dialogCustomView.findViewById(R.id.cb_dsa);
        btnOk = dialogCustomView.findViewById(R.id.btn_continuar);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkBoxDontShowAgainPopupFirstTime = b;
            }
        });

        // Text is filled in only after prelogin answers, so the popup never appears before the
        // request completes. The two branches differ only in the server description override.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(PreLogin preLogin) {
                // desc starts null, so getCaseDescription returns its built-in text; the server
                // values below may then replace it.
                String desc = null;
                String title = getCaseTitle(mCurrentCase, isPromoGuide);
                desc = getCaseDescription(mCurrentCase, isPromoGuide, desc);
                if (preLogin.getRestaurant_data().getPrime_text_android() != null) {
                    // Server overrides apply for promos too. CASE_DELIVERY reads
                    // agenda_delivery_1, CASE_COMANDA reads _2 and CASE_BOOKING reads _3; a value
                    // of "#" keeps the default.
                    if (mCurrentCase == FragmentPlaceCardapioBase.CASE_DELIVERY && !preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_1().equals("#")) {
                        desc = preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_1();
                    }
                    if (mCurrentCase == FragmentPlaceCardapioBase.CASE_COMANDA && !preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_2().equals("#")) {
                        desc = preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_2();
                    }
                    if (mCurrentCase == FragmentPlaceCardapioBase.CASE_BOOKING && !preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_3().equals("#")) {
                        desc = preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_3();
                    }
                }
                // Both strings are HTML, e.g. "Pedido <b>Delivery</b>" renders with the mode in
                // bold.
                tvTitle.setText(Html.fromHtml(title));
                tvDesc.setText(Html.fromHtml(desc));
                // Icons are set only for the known modes; any other case keeps the layout's
                // default image.
                if (mCurrentCase == FragmentPlaceCardapioBase.CASE_DELIVERY) {
                    ivIcone.setImageResource(R.drawable.ic_new_delivery);
                }
                // CASE_PROMOGUIDE_BALCAO shares the comanda icon and the "Local" title.
                if (mCurrentCase == FragmentPlaceCardapioBase.CASE_COMANDA || mCurrentCase == FragmentPlaceCardapioBase.CASE_PROMOGUIDE_BALCAO) {
                    ivIcone.setImageResource(R.drawable.ic_new_comanda_facil);
                }
                if (mCurrentCase == FragmentPlaceCardapioBase.CASE_BOOKING) {
                    ivIcone.setImageResource(R.drawable.baseline_access_time_black_48);
                }

                // Any dismissal, whether by the continue button, the back key or an outside touch,
                // runs the dismiss listener. Only the continue button calls mPopupCallback, so
                // cancelling leaves the mode unchosen.
                final Dialog mDialog = new MaterialDialog.Builder(myGetActivity())
                        .customView(dialogCustomView, false)
                        .backgroundColor(getResources().getColor(R.color.white))
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .autoDismiss(true)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Saves only a ticked box, so the preference is never cleared
                                // here. For example, ticking and then pressing back stores it, and
                                // the next automatic pick for this case skips the popup and
                                // continues.
                                if (checkBoxDontShowAgainPopupFirstTime) {
                                    SocialPlaceApp.getGlobalContext().saveChooseCaseAutoSelectionDontShowAgain(checkBoxDontShowAgainPopupFirstTime,
                                            mCurrentCase, isPromoGuide);
                                }
                            }
                        })
                        .show();
                // Attached after show so the handler can reference mDialog; dismiss errors are
                // swallowed so the callback still runs.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        mPopupCallback.onPopupFirstTimeDone();
                    }
                });
            }

            @Override
            public void onError(String message) {
                // Without server data the built-in title and description are used unchanged.
                String desc = null;
                String title = getCaseTitle(mCurrentCase, isPromoGuide);
                desc = getCaseDescription(mCurrentCase, isPromoGuide, desc);
                tvTitle.setText(Html.fromHtml(title));
                tvDesc.setText(Html.fromHtml(desc));
                if (mCurrentCase == FragmentPlaceCardapioBase.CASE_DELIVERY) {
                    ivIcone.setImageResource(R.drawable.ic_new_delivery);
                }
                if (mCurrentCase == FragmentPlaceCardapioBase.CASE_COMANDA || mCurrentCase == FragmentPlaceCardapioBase.CASE_PROMOGUIDE_BALCAO) {
                    ivIcone.setImageResource(R.drawable.ic_new_comanda_facil);
                }
                if (mCurrentCase == FragmentPlaceCardapioBase.CASE_BOOKING) {
                    ivIcone.setImageResource(R.drawable.baseline_access_time_black_48);
                }

                // Same dialog setup as the success branch, so the dismiss and continue behavior
                // does not depend on the request result.
                final Dialog mDialog = new MaterialDialog.Builder(myGetActivity())
                        .customView(dialogCustomView, false)
                        .backgroundColor(getResources().getColor(R.color.white))
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .autoDismiss(true)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (checkBoxDontShowAgainPopupFirstTime) {
                                    SocialPlaceApp.getGlobalContext().saveChooseCaseAutoSelectionDontShowAgain(checkBoxDontShowAgainPopupFirstTime,
                                            mCurrentCase, isPromoGuide);
                                }
                            }
                        })
                        .show();
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        mPopupCallback.onPopupFirstTimeDone();
                    }
                });
            }
        });
    }

    /**
     * Asks whether the user is at a table or holds a comanda. "Sim" asks for the number. "Não"
     * stores "0" as the comanda and selects CASE_COMANDA without a number.
     */
    private void perguntarSeTemComanda(final OnCaseChoosedListener mListener) {
        new MaterialDialog.Builder(myGetActivity())
                .content("Você está em alguma mesa ou tem alguma comanda?")
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.blue_default))
                .positiveText("Sim")
                .negativeText("Não")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The question is dismissed explicitly before the number prompt opens, so
                        // the two dialogs are never stacked.
                        dialog.dismiss();
                        showDialogComandaFacil(mListener);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        currentCase = FragmentPlaceCardapioBase.CASE_COMANDA;
                        SocialPlaceApp.getGlobalContext().setComanda("0");
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        mListener.onCaseChoosed();
                    }
                })
                .show();
    }

    /**
     * Prompts for the comanda number. Cancel stores "0" and confirm stores the typed text; both
     * select CASE_COMANDA and call the listener.
     */
    private void showDialogComandaFacil(final OnCaseChoosedListener mListener) {

        // show() both builds and displays the dialog, so its custom view exists when getCustomView
        // is called next.
        final MaterialDialog mDialogComandaFacil = new MaterialDialog.Builder(myGetActivity())
                .customView(R.layout.custom_comanda_facil, false)
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColorRes(R.color.blue_default).show();
        View view = mDialogComandaFacil.getCustomView();
        final EditText comanda = (EditText) view.findViewById(R.id.ed_comanda_facil);
        // Attached before requestFocus, so the focus gained just below already asks the dialog
        // window to keep the soft keyboard visible.
        comanda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mDialogComandaFacil.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        comanda.setFocusable(true);
        comanda.requestFocus();
        Button bt_cancel = (Button) view.findViewById(R.id.bt_sem_informde_comanda_facil);
        Button bt_confirm = (Button) view.findViewById(R.id.bt_confirme_comanda_facil);
        ImageView iv_info = (ImageView) view.findViewById(R.id.iv_comanda_facil_info);
        TextView tvTitle = (TextView) view.findViewById(R.id.nome_comanda);

        // The title follows the promo flag stored by chooseCase, e.g. "Promoção <b>Local</b>" for
        // promos.
        tvTitle.setText(Html.fromHtml(getCaseTitle(FragmentPlaceCardapioBase.CASE_COMANDA, isPromoGuide)));

        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(myGetActivity(), getString(R.string.qual_eh_minha_comanda), Toast.LENGTH_SHORT).show();
            }
        });

        // Cancel persists with the no-argument saveDelivery, while confirm passes currentCase.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogComandaFacil.dismiss();
                currentCase = FragmentPlaceCardapioBase.CASE_COMANDA;
                SocialPlaceApp.getGlobalContext().setComanda("0");
                SocialPlaceApp.getGlobalContext().saveDelivery();
                mListener.onCaseChoosed();
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty text is rejected. Whitespace such as " " passes, and "12" is stored
                // as comanda "12". On empty input the prompt stays open and a message is shown.
                if (!TextUtils.isEmpty(comanda.getText().toString())) {

                    mDialogComandaFacil.dismiss();
                    currentCase = FragmentPlaceCardapioBase.CASE_COMANDA;
                    SocialPlaceApp.getGlobalContext().setComanda(comanda.getText().toString());
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    mListener.onCaseChoosed();

                } else {
                    showSnack("Informe o número da Comanda");
                }
            }
        });

    }

    /**
     * Prefers a Snackbar on the stored coordinatorLayout. If the layout is null or building the
     * Snackbar throws, a long Toast shows the message instead.
     */
    private void showSnack(String message) {
        boolean showSnack = false;
        if (coordinatorLayout != null) {
            try {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundResource(R.color.blue_default_dark);
                snackbar.show();
                showSnack = true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        if (!showSnack) {
            Toast.makeText(myGetActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gate before adding the item at position: a free or same-place order lets the item in, and an
     * order for another place asks to discard it first. Unlike haveOrderInOtherPlace, the item
     * list is not checked, so a stored place with an empty list still prompts. It also overwrites
     * the place field that chooseCase reads.
     */
    public void verificarOutrosPedidos(final int position, final PlaceModel place, final CallbackVerificarOutrosPedidos callbackVerificarOutrosPedidos) {
        this.place = place;
        // A current choice of CASE_PEDIDO_EM_ANDAMENTO opens the timer instead of adding the
        // item, whatever place is involved.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentTemporizadorDelivery.CASE_PEDIDO_EM_ANDAMENTO) {
            callbackVerificarOutrosPedidos.onAbrirTemporizador();
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() == null ||
                this.place.get_id().equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {
            callbackVerificarOutrosPedidos.onNovoItemPodeSerAdicionado(position);
        } else {
            // Only onPositive is overridden, so "Não" leaves the item out and the callback
            // uncalled.
            new MaterialDialog.Builder(myGetActivity())
                    .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                    .backgroundColor(getResources().getColor(R.color.white))
                    .titleColor(getResources().getColor(R.color.blue_default))
                    .positiveText("Sim")
                    .negativeText("Não")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                            // Clearing resets the case to CASE_CHOOSE_YOUR_CASE, so the mode is
                            // chosen again before the item is added.
                            currentCase = FragmentPlaceCardapioBase.CASE_CHOOSE_YOUR_CASE;
                            // The item is allowed only after the old order is cleared and the cart
                            // handling has seen the reset case.
                            showCarrinhoIfNeed();
                            callbackVerificarOutrosPedidos.onNovoItemPodeSerAdicionado(position);
                        }
                    })
                    .show();
        }
    }

    /**
     * Receives the end of mode selection; the code here calls it after currentCase holds the
     * picked mode, and not when the user backs out of a dialog.
     */
    public interface OnCaseChoosedListener {
        public void onCaseChoosed();
    }

    /**
     * Continuation for verificaPopupPrimeiraVezSelecaoAutomatica, run at once when the popup is
     * suppressed and from the continue button otherwise.
     */
    public interface OnPopupFirstTimeDone {
        public void onPopupFirstTimeDone();
    }

    /**
     * Uses the singular for any qnt_limit of 1 or less: 3 gives "Quantidade máxima 3 unidades",
     * while 1 or 0 gives "... unidade". A failure to show the Toast is logged rather than thrown.
     */
    public static void makeToastQntLimit(Context context, int qnt_limit) {
        String und = qnt_limit > 1 ? " unidades" : " unidade";
        try {
            Toast.makeText(context, "Quantidade máxima " + String.valueOf(qnt_limit) + und, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns an HTML title for Html.fromHtml. (CASE_DELIVERY, true) gives "Promoção
     * <b>Delivery</b>" and (CASE_COMANDA, false) gives "Pedido <b>Local</b>". CASE_BOOKING drops
     * the prefix, and unknown cases return "".
     */
    private String getCaseTitle(int mCurrentCase, boolean isPromoGuide) {
        // The prefix only survives for the delivery and local titles; booking and unknown cases
        // overwrite it.
        String title = isPromoGuide ? "Promoção " : "Pedido ";
        if (mCurrentCase == FragmentPlaceCardapioBase.CASE_DELIVERY) {
            title += "<b>Delivery</b>";
        } else if (mCurrentCase == FragmentPlaceCardapioBase.CASE_COMANDA || mCurrentCase == FragmentPlaceCardapioBase.CASE_PROMOGUIDE_BALCAO) {
            title += "<b>Local</b>";
        } else if (mCurrentCase == FragmentPlaceCardapioBase.CASE_BOOKING) {
            title = "<b>Agendamento</b>";
        } else {
            title = "";
        }
        return title;
    }

    /**
     * Promo wording ignores desc entirely. For regular orders a non-null desc wins, e.g.
     * (CASE_BOOKING, false, "Texto") gives "Texto" and (CASE_BOOKING, false, null) the built-in
     * text. Cases outside the three branches return desc as passed, which can be null.
     */
    private String getCaseDescription(int mCurrentCase, boolean isPromoGuide, String desc) {
        String description = desc;
        if (mCurrentCase == FragmentPlaceCardapioBase.CASE_DELIVERY) {
            description = isPromoGuide ? "Voucher para consumir a promoção delivery nos dias e horários informados. <b>Receba em casa</b>." :
                    (description != null ? description : "Receba em casa.");
        }
        // CASE_PROMOGUIDE_BALCAO gets the same local text as CASE_COMANDA.
        if (mCurrentCase == FragmentPlaceCardapioBase.CASE_COMANDA || mCurrentCase == FragmentPlaceCardapioBase.CASE_PROMOGUIDE_BALCAO) {
            description = isPromoGuide ? "Voucher para consumir a promoção no estabelecimento físico nos dias e horários informados. <b>Não é delivery</b>." :
                    (description != null ? description : "Consumir no estabelecimento físico. <b>Não é delivery</b>.");
        }
        if (mCurrentCase == FragmentPlaceCardapioBase.CASE_BOOKING) {
            description = isPromoGuide ? "Voucher para agendar a promoção para entrega ou retirada nos dias e horários informados. <b>Receba em casa</b>." :
                    (description != null ? description : "Agendamento de entrega. <b>Receba em casa ou retire</b> no dia e horário informados.");
        }

        return description;
    }

}
