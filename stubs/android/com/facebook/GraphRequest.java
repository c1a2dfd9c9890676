/*
 * Stand-in for the Facebook SDK's GraphRequest. The "me" request answers, on the main looper, with the
 * profile its AccessToken holds: id, name, picture.data.url, and email when the "fields" parameter asks for it.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "me" request locally from the AccessToken's own fields. The Facebook SDK instead
 * queries the Graph API over the network, and its executeAsync returns a GraphRequestAsyncTask,
 * where this one returns nothing.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken.getUserId());
                    if (accessToken.name != null) {
                        me.put("name", accessToken.name);
                    }
                    String fields = parameters.getString("fields", "");
                    if (accessToken.email != null && fields.contains("email")) {
                        me.put("email", accessToken.email);
                    }
                    if (accessToken.photoUrl != null) {
                        me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.photoUrl)));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
