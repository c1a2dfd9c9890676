/*
 * Tests SocialPlaceCallback's reply checks directly on retrofit Responses built in memory, with no
 * server. c is an anonymous subclass with empty onResponse and onFailure, so the inherited helpers
 * can be called on their own. cb appends each onError message to erros, so comparing erros checks
 * both which calls reported and in what order. A body with status 206 counts as an error for
 * hasErrorAndCallOnErrorIfHas but passes hasErrorAndCallOnErrorIfHasLogin.
 */
package br.com.vallavel.socialplace.services.api.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.vallavel.socialplace.interfaces.OnErrorCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Call;
import retrofit2.Response;

/** The reply checks every service call makes: true = error, and onError gets the server's message or the connection text. */
public class SocialPlaceCallbackTest {
    /**
     * The text onError gets when a reply carries no usable message of its own.
     */
    private static final String CONEXAO = "Ocorreu um problema na conexão. Tente mais tarde.";
    private final List<String> erros = new ArrayList<>();
    private final OnErrorCallback cb = erros::add;
    private final SocialPlaceCallback c = new SocialPlaceCallback() {
        @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {}
        @Override public void onFailure(Call<JsonObject> call, Throwable t) {}
    };

    /**
     * Builds a 2xx Response whose body is the parsed JSON.
     */
    private static Response<JsonObject> corpo(String json) {
        return Response.success(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Builds a non-2xx Response with the raw text as its error body, which need not be JSON.
     */
    private static Response<JsonObject> http(int codigo, String corpo) {
        return Response.error(codigo, ResponseBody.create(MediaType.parse("application/json"), corpo));
    }

    @Test
    public void respostasCertasPassam() {
        assertFalse(c.hasErrorAndCallOnErrorIfHas(corpo("{\"ok\":true,\"status\":200,\"message\":\"\",\"data\":{}}"), cb));
        assertFalse(c.hasErrorAndCallOnErrorIfHasLogin(corpo("{\"ok\":true,\"status\":200,\"data\":{}}"), cb));
        // A social account not registered yet: only the login helper lets it through.
        assertFalse(c.hasErrorAndCallOnErrorIfHasLogin(corpo("{\"ok\":true,\"status\":206,\"message\":\"Novo\",\"data\":null}"), cb));
        // None of the three passing replies called onError.
        assertEquals(new ArrayList<String>(), erros);
        // The general helper rejects the same 206 body and forwards its message.
        assertTrue(c.hasErrorAndCallOnErrorIfHas(corpo("{\"ok\":true,\"status\":206,\"message\":\"Novo\",\"data\":null}"), cb));
        assertEquals(Arrays.asList("Novo"), erros);
    }

    @Test
    public void errosChamamOnErrorSemLancar() {
        // The HTTP 401 error body's message is passed on.
        assertTrue(c.hasErrorAndCallOnErrorIfHas(http(401, "{\"ok\":false,\"status\":401,\"message\":\"Senha incorreta.\"}"), cb));
        assertTrue(c.hasErrorAndCallOnErrorIfHasLogin(http(404, "{\"ok\":false,\"status\":404,\"message\":\"Não achado.\"}"), cb));
        // An ok:false body is an error even inside a successful HTTP response.
        assertTrue(c.hasErrorAndCallOnErrorIfHas(corpo("{\"ok\":false,\"status\":400,\"message\":\"Informe o e-mail.\"}"), cb));
        // These four calls give CONEXAO: an HTML body, a null body, an empty message and a null
        // response. Together with the three messages above, that makes 7 entries.
        assertTrue(c.hasErrorAndCallOnErrorIfHas(http(502, "<html>Bad Gateway</html>"), cb));
        assertTrue(c.hasErrorAndCallOnErrorIfHas(Response.<JsonObject>success(null), cb));
        assertTrue(c.hasErrorAndCallOnErrorIfHas(http(500, "{\"ok\":false,\"message\":\"\"}"), cb));
        assertTrue(c.hasErrorAndCallOnErrorIfHas(null, cb));
        assertEquals(Arrays.asList("Senha incorreta.", "Não achado.", "Informe o e-mail.", CONEXAO, CONEXAO, CONEXAO, CONEXAO), erros);

        // hasError only answers. The count staying at 7 shows it adds nothing to erros.
        assertTrue(c.hasError(http(400, "{}")));
        assertFalse(c.hasError(corpo("{\"ok\":true,\"status\":200}")));
        assertEquals(7, erros.size());
    }
}
