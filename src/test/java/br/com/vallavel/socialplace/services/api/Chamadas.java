package br.com.vallavel.socialplace.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the service calls hand their callbacks, and users logged in the way the app does it. */
final class Chamadas {
    private final List<Object> sucessos = new ArrayList<>();
    private final List<String> erros = new ArrayList<>();

    /** A callback of the interface: onError(msg) is kept as an error, any other method's arguments as a success. */
    <T> T cb(Class<T> tipo) {
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, (p, m, a) -> {
            if (m.getName().equals("onError")) erros.add((String) a[0]);
            else sucessos.add(a == null ? "ok" : a.length == 1 ? a[0] : Arrays.asList(a));
            return null;
        }));
    }

    /** What the next reply handed onSuccess; fails when onError came instead. */
    @SuppressWarnings("unchecked")
    <T> T sucesso() {
        TestServer.waitFor(() -> !sucessos.isEmpty() || !erros.isEmpty());
        assertEquals("onError", new ArrayList<String>(), erros);
        return (T) sucessos.remove(0);
    }

    /** The message of the next reply, which must reach onError once and onSuccess never. */
    String erro() {
        TestServer.waitFor(() -> !sucessos.isEmpty() || !erros.isEmpty());
        assertTrue("onSuccess: " + sucessos, sucessos.isEmpty());
        assertEquals("onError: " + erros, 1, erros.size());
        return erros.remove(0);
    }

    /** Logs in by phone as ActivityLogin does: postLogin, then the user in "data" is stored. */
    User login(String telefone, String senha) {
        WebServiceInterface.postLogin(SocialPlaceApp.getGlobalContext(), telefone, null, senha, 2, null, null,
                cb(WebServiceInterface.OnPostLogin.class));
        JsonObject resposta = sucesso();
        User user = SocialUtils.jsonToObject(resposta.get("data").toString(), User.class);
        SocialPlaceApp.getGlobalContext().updateUser(user);
        return user;
    }

    /** Ana Souza of the seed. */
    User loginAna() {
        return login("(31)99999-8888", "senha123");
    }

    /** Signs a new user up as ActivityPreLogin does (password hashed first); postCreateUser stores the user. */
    User cadastrar(String nome, String email) throws Exception {
        CadastroModel model = new CadastroModel();
        model.setUsername(nome);
        model.setEmail(email);
        model.setPassword(HelpfullTools.computeSha256("senha123"));
        WebServiceInterface.postCreateUser(SocialPlaceApp.getGlobalContext(), model, cb(WebServiceInterface.OnPostCreateUser.class));
        sucesso();
        return SocialPlaceApp.getGlobalContext().getUser_2();
    }
}
