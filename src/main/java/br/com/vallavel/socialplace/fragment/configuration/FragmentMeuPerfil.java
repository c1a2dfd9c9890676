/*
 * Shows the app-wide user's name, e-mail and phone, and logs out from the exit button. The view is
 * filled once when built, the action bar is rebuilt on every resume, and logout is a server call.
 * Only when that call succeeds does it clear the local user and the Facebook login, then close
 * this screen through the host callback.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMapaPlaces;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

/**
 * The logged-in user's profile: name, e-mail and phone, and the logout.
 */
public class FragmentMeuPerfil extends FragmentBase {

    public static Fragment newInstance() {
        return new FragmentMeuPerfil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meu_perfil, container, false);
        // The user comes from the application-wide context, not from arguments, so the screen
        // shows whoever is logged in when the view is built.
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        ((TextView) view.findViewById(R.id.tv_perfil_nome)).setText(user.getUsername());
        ((TextView) view.findViewById(R.id.tv_perfil_email)).setText(user.getEmail());
        ((TextView) view.findViewById(R.id.tv_perfil_telefone)).setText(user.getPhone());
        view.findViewById(R.id.btn_sair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the action bar belongs to the host, and a screen shown on
        // top replaces its custom view.
        setUpActionBar();
    }

    @Override
    protected void setUpActionBar() {
        setUpActionBarComVoltar(getString(R.string.meu_perfil));
    }

    /**
     * The server forgets the session (and this device's push id), then the app forgets the user
     * and goes back to the screen below.
     */
    private void logout() {
        showProgressDialog(true, getString(R.string.saindo));
        WebServiceInterface.deleteLogout(myGetActivity(), new WebServiceInterface.OnDeleteLogout() {
            @Override
            public void onSuccess(JsonObject jsonObj) {
                showProgressDialog(false, null);
                // These steps run only after the server confirmed the logout: the app's user is
                // dropped, the Facebook session ends, and the static isFirstZoom flag of
                // FragmentMapaPlaces is set back to true, all before this screen closes.
                SocialPlaceApp.getGlobalContext().doLogout();
                LoginManager.getInstance().logOut();
                FragmentMapaPlaces.isFirstZoom = true;
                fragmentCallback.requestSuicide();
            }

            @Override
            public void onError(String msg) {
                // Nothing local is cleared on failure, so the user stays logged in and sees the
                // server's message.
                showProgressDialog(false, null);
                showDialogErro(msg);
            }
        });
    }
}
