package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.UserAddress;

import java.util.List;

/**
 * The user's saved addresses. A tap makes the address the delivery address and returns RESULT_OK;
 * "add" opens ActivityNovoEndereco (at once when started with "ir_para_cadastro"), whose saved
 * address is already the delivery address, so its RESULT_OK is passed on.
 */
public class ActivityMeusEnderecos extends ActivityBase {

    public static final String EXTRA_IR_PARA_CADASTRO = "ir_para_cadastro";

    private static final int REQUEST_NOVO_ENDERECO = 159;

    LinearLayout llEnderecos;
    TextView tvSemEnderecos;
    Button btnAdicionar;
    ImageButton btnVoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meus_enderecos);

        llEnderecos = (LinearLayout) findViewById(R.id.ll_enderecos);
        tvSemEnderecos = (TextView) findViewById(R.id.tv_sem_enderecos);
        btnAdicionar = (Button) findViewById(R.id.btn_adicionar_endereco);
        btnVoltar = (ImageButton) findViewById(R.id.btn_voltar);

        btnAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirNovoEndereco();
            }
        });
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_IR_PARA_CADASTRO, false)) {
            abrirNovoEndereco();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mostrarEnderecos();
    }

    private void abrirNovoEndereco() {
        startActivityForResult(new Intent(this, ActivityNovoEndereco.class), REQUEST_NOVO_ENDERECO);
    }

    private void mostrarEnderecos() {
        llEnderecos.removeAllViews();
        List<UserAddress> enderecos = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
        if (enderecos != null) {
            for (final UserAddress endereco : enderecos) {
                if (endereco.isRemove()) {
                    continue;
                }
                TextView tvEndereco = (TextView) LayoutInflater.from(this).inflate(R.layout.cell_endereco, llEnderecos, false);
                tvEndereco.setText(endereco.getEnderecoCompletoSemCEP());
                tvEndereco.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        escolherEndereco(endereco);
                    }
                });
                llEnderecos.addView(tvEndereco);
            }
        }
        tvSemEnderecos.setVisibility(llEnderecos.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Same rule as the form's save: an order already sent keeps its address.
     */
    private void escolherEndereco(UserAddress endereco) {
        SocialPlaceApp.getGlobalContext().saveUserAddressSearch(endereco);
        DeliveryModel deliveryUser = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        if (!deliveryUser.isRequested()) {
            deliveryUser.setUserAddress(endereco);
        }
        SocialPlaceApp.getGlobalContext().saveDelivery();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOVO_ENDERECO && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
