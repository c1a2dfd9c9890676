package br.com.vallavel.socialplace.services.api.callback;

import br.com.vallavel.socialplace.interfaces.OnErrorCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of every service call, with the checks of the server reply envelope
 * {"ok":true,"status":200,"message":"","data":...}. An error reply is a non-2xx HTTP code, a body
 * with "ok" false, or a "status" other than 200. The helpers return true on error; the reporting
 * ones then call onError with the server's message, or the connection text when there is none.
 * They never throw.
 */
public abstract class SocialPlaceCallback implements Callback<JsonObject> {

    public static final String MSG_ERRO_CONEXAO = "Ocorreu um problema na conexão. Tente mais tarde.";

    protected boolean hasErrorAndCallOnErrorIfHas(Response<JsonObject> response, OnErrorCallback callback) {
        if (!hasError(response)) {
            return false;
        }
        if (callback != null) {
            callback.onError(getMensagemErro(response));
        }
        return true;
    }

    /**
     * As hasErrorAndCallOnErrorIfHas, but a reply with status 206 (a social account not yet
     * registered) goes to the caller.
     */
    protected boolean hasErrorAndCallOnErrorIfHasLogin(Response<JsonObject> response, OnErrorCallback callback) {
        if (response != null && response.isSuccessful() && getStatus(response.body()) == 206) {
            return false;
        }
        return hasErrorAndCallOnErrorIfHas(response, callback);
    }

    protected boolean hasError(Response<JsonObject> response) {
        try {
            if (response == null || !response.isSuccessful() || response.body() == null) {
                return true;
            }
            JsonObject body = response.body();
            if (body.has("ok") && !body.get("ok").isJsonNull() && !body.get("ok").getAsBoolean()) {
                return true;
            }
            int status = getStatus(body);
            return status != -1 && status != 200;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The reply as JSON: the body, or else the error body. Reads the error body, so call it once.
     */
    protected static JsonObject getJsonResposta(Response<JsonObject> response) {
        try {
            if (response == null) {
                return null;
            }
            if (response.body() != null) {
                return response.body();
            }
            if (response.errorBody() != null) {
                JsonElement json = new JsonParser().parse(response.errorBody().string());
                if (json.isJsonObject()) {
                    return json.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            // not JSON: no message
        }
        return null;
    }

    /**
     * The "message" of the reply, or the connection text when the reply has none.
     */
    protected static String getMensagem(JsonObject json) {
        try {
            if (json != null && json.has("message") && json.get("message").isJsonPrimitive()) {
                String message = json.get("message").getAsString();
                if (message != null && !message.trim().isEmpty()) {
                    return message;
                }
            }
        } catch (Exception e) {
            // no message
        }
        return MSG_ERRO_CONEXAO;
    }

    private static String getMensagemErro(Response<JsonObject> response) {
        return getMensagem(getJsonResposta(response));
    }

    /**
     * The "status" of the body, or -1 when it has none.
     */
    private static int getStatus(JsonObject body) {
        try {
            if (body != null && body.has("status") && body.get("status").isJsonPrimitive()) {
                return body.get("status").getAsInt();
            }
        } catch (Exception e) {
            // not a number
        }
        return -1;
    }
}
