package br.com.vallavel.socialplace.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer;

/** Test set-up for the address screens: a logged-in seed user, the seed's states and cities, list taps. */
public final class ContaDeTeste {
    private ContaDeTeste() {}

    /** Opens a session on the server for the seed user and stores that user in the app, as a login does. */
    public static User entrar(StubServer server, String userId) {
        String token = "token_" + userId;
        JsonObject u = null;
        synchronized (server) {
            JsonObject store = server.store();
            if (!store.has("tokens")) store.add("tokens", new JsonObject());
            store.getAsJsonObject("tokens").addProperty(token, userId);
            for (JsonElement e : store.getAsJsonArray("users"))
                if (userId.equals(e.getAsJsonObject().get("_id").getAsString())) u = e.getAsJsonObject().deepCopy();
        }
        u.remove("password");
        u.addProperty("token", token);
        User user = SocialUtils.jsonToObject(u.toString(), User.class);
        SocialPlaceApp.getGlobalContext().updateUser(user);
        return user;
    }

    public static UfLocal uf(String id, String nome, String sigla) {
        UfLocal uf = new UfLocal();
        uf.set_id(id);
        uf.setNome(nome);
        uf.setSigla(sigla);
        return uf;
    }

    public static CidadeLocal cidade(String id, String nome) {
        CidadeLocal cidade = new CidadeLocal();
        cidade.set_id(id);
        cidade.setNome(nome);
        return cidade;
    }

    /** Lays the list out and taps the row showing text; false when no row shows it. */
    public static boolean tocarItem(RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (text.equals(((TextView) row).getText().toString())) return row.performClick();
        }
        return false;
    }
}
