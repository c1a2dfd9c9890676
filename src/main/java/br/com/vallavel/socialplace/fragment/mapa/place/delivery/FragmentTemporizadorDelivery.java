/*
 * Each screen copies the current order's id, number and place name once in onCreate, so it keeps
 * following that order even if the global cart later changes. onResume starts a Runnable that
 * reads the server status and posts itself again, and onPause removes it, so reads happen only
 * while the screen is in front. Every server answer is compared with the global DeliveryModel's
 * current order id before the cart is cleared or moved to type 5, so an answer about an older
 * order never touches a newer cart. Cancelling goes through a confirmation dialog and ends with
 * one more status read.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.services.api.UserService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

/**
 * The status of the current delivery order, read from the server now and every 30 seconds while
 * the screen is shown, with a button to cancel it while the server allows. An active order keeps
 * the cart in order type 5 (new items open this screen); a delivered or cancelled one frees the
 * cart.
 */
public class FragmentTemporizadorDelivery extends FragmentBase {

    /**
     * Set false by the cart right after an order is placed: this screen then shows once the
     * "order sent" popup.
     */
    public static boolean abriuPopupPrimeiravez = true;

    /** Order type while an order runs. */
    public static final int CASE_PEDIDO_EM_ANDAMENTO = 5;
    /**
     * Delay in milliseconds between status reads: 30000 ms is 30 seconds.
     */
    private static final long INTERVALO_VERIFICACAO = 30000;
    /**
     * First status that counts as finished; any status at or above it stops the reads, e.g. 3 or 4
     * both do.
     */
    private static final int STATUS_ENTREGUE = 3;

    /**
     * Copied once in onCreate and never refreshed, so later changes to the global delivery don't
     * change which order this screen asks about.
     */
    private String orderId;
    private int pedidoId;
    private String restaurante;

    private TextView tvStatus;
    private Button btnCancelar;

    /**
     * Bound to the looper of the thread that creates the fragment; the Runnable below runs on that
     * thread, so it may update the views.
     */
    private final Handler handler = new Handler();
    /**
     * Each run reads the status and schedules the next run 30 s later, so one post starts a chain
     * that only removeCallbacks breaks (onPause, or a finished status).
     */
    private final Runnable verificacao = new Runnable() {
        @Override
        public void run() {
            verificarStatus();
            handler.postDelayed(this, INTERVALO_VERIFICACAO);
        }
    };

    public static FragmentTemporizadorDelivery newInstance() {
        return new FragmentTemporizadorDelivery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, not in onCreateView, so a recreated view keeps showing the same order.
        DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        orderId = delivery.getOrderId();
        pedidoId = delivery.getPedidoId();
        // The place may be missing; the restaurant line is then left empty.
        restaurante = delivery.getPlaceModel() != null ? delivery.getPlaceModel().getRestaurantname() : null;
    }

    @Override
    protected void setUpActionBar() {
        setUpActionBarComVoltar(getString(R.string.temporizador_titulo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temporizador_delivery, container, false);
        setUpActionBar();
        TextView tvRestaurante = (TextView) view.findViewById(R.id.tv_temporizador_restaurante);
        TextView tvPedido = (TextView) view.findViewById(R.id.tv_temporizador_pedido);
        tvStatus = (TextView) view.findViewById(R.id.tv_temporizador_status);
        btnCancelar = (Button) view.findViewById(R.id.btn_temporizador_cancelar);
        // Stays hidden until a server answer says the order can still be cancelled.
        btnCancelar.setVisibility(View.GONE);
        tvRestaurante.setText(restaurante != null ? restaurante : "");
        // With no order id there is nothing to ask the server: onResume posts nothing and the
        // no-order text stays.
        if (orderId == null) {
            tvPedido.setText("");
            tvStatus.setText(R.string.temporizador_sem_pedido);
        } else {
            tvPedido.setText(getString(R.string.temporizador_pedido, String.valueOf(pedidoId)));
            tvStatus.setText(R.string.temporizador_carregando);
        }
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarCancelamento();
            }
        });
        // The flag is set back to true before the dialog is built, so the popup shows on the first
        // view after an order is placed and not again when the view is rebuilt.
        if (!abriuPopupPrimeiravez && orderId != null) {
            abriuPopupPrimeiravez = true;
            new MaterialDialog.Builder(myGetActivity())
                    .title(R.string.temporizador_popup_titulo)
                    .content(R.string.temporizador_popup_texto)
                    .positiveText("OK")
                    .theme(Theme.LIGHT)
                    .show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orderId != null) {
            // post runs the first read at once; the Runnable then keeps posting itself.
            handler.post(verificacao);
        }
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(verificacao);
        super.onPause();
    }

    private void verificarStatus() {
        UserService.verificarStatusDelivery(orderId, new UserService.OnVerificarStatusDelivery() {
            @Override
            public void onSucess(int status, String status_text, boolean can_cancel) {
                DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
                // True only while the global cart still belongs to the order this screen follows;
                // otherwise the answer only changes the text and button.
                boolean pedidoAtual = orderId.equals(delivery.getOrderId());
                // A finished status stops the reads for good on this screen, even when the cart
                // already belongs to another order.
                if (status >= STATUS_ENTREGUE) {
                    handler.removeCallbacks(verificacao);
                    if (pedidoAtual) {
                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                    }
                } else if (pedidoAtual && delivery.getCurrentChoose() != CASE_PEDIDO_EM_ANDAMENTO) {
                    SocialPlaceApp.getGlobalContext().saveDelivery(CASE_PEDIDO_EM_ANDAMENTO);
                }
                if (tvStatus != null) {
                    // Text and button visibility come straight from the server's answer, so the
                    // button hides as soon as the server stops allowing a cancel.
                    tvStatus.setText(status_text);
                    btnCancelar.setVisibility(can_cancel ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                // An error only shows its message; the schedule goes on, so the next read tries
                // again 30 s later.
                if (tvStatus != null) {
                    tvStatus.setText(message);
                }
            }
        });
    }

    private void confirmarCancelamento() {
        // Only the positive button calls cancelarPedido; "Não" or dismissing the dialog leaves the
        // order as it is.
        new MaterialDialog.Builder(myGetActivity())
                .content(R.string.temporizador_confirmar_cancelamento)
                .positiveText("Sim")
                .negativeText("Não")
                .theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cancelarPedido();
                    }
                })
                .show();
    }

    private void cancelarPedido() {
        showProgressDialog(true, getString(R.string.temporizador_cancelando));
        UserService.cancelarDelivery(orderId, new UserService.OnCancelarDelivery() {
            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                // The global cart is cleared only if it still holds this order, so a newer cart is
                // left alone.
                if (orderId.equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId())) {
                    SocialPlaceApp.getGlobalContext().cleanDelivery();
                }
                Toast.makeText(myGetActivity(), "Pedido cancelado.", Toast.LENGTH_LONG).show();
                // Both outcomes read the status once more, so the text and button show what the
                // server says now, whether or not the cancel went through.
                verificarStatus();
            }

            @Override
            public void onError(String message) {
                showProgressDialog(false, null);
                showDialogErro(message);
                verificarStatus();
            }
        });
    }
}
