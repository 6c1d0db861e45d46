/*
 * Volley hands the raw body to onResponse(String), which parses the envelope, asks the subclass's
 * parse for the data and then picks one of the typed callbacks. onErrorResponse(VolleyError) maps
 * transport errors onto the same typed error callback.
 */
package com.norlerio.net;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Unwraps the answer {code, message, data}: codes 200 and 201 are success and hand on data as D
 * (never null); any other code, an unreadable answer or a network error goes to
 * onErrorResponse.
 */
abstract class JSONResponseHandler<D> extends ResponseHandler {

    final Gson gson = new Gson();

    /** Maps data, which may be null or JsonNull; returns null when it cannot give a value. */
    abstract D parse(JsonElement data);

    public abstract void onResponse(int code, String message, D data);

    public abstract void onErrorResponse(int code, String message, Throwable error);

    @Override
    public void onResponse(String body) {
        // Stays -1 when the body fails before its code is read.
        int code = -1;
        String message = "";
        D data = null;
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            code = root.get("code").getAsInt();
            JsonElement text = root.get("message");
            message = text == null || text.isJsonNull() ? "" : text.getAsString();
            if (code == 200 || code == 201) {
                data = parse(root.get("data"));
            }
        } catch (RuntimeException e) {
            onErrorResponse(code, e.toString(), e);
            return;
        }
        if (data != null) {
            onResponse(code, message, data);
        } else {
            // Reached for any code other than 200 or 201, and whenever parse gives null. For
            // example, {code: 500, message: x} yields onErrorResponse(500, x, an Exception
            // carrying x).
            onErrorResponse(code, message, new Exception(message));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // -1 when no HTTP answer came at all, such as after a timeout or with no connection.
        int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
        onErrorResponse(code, error.getMessage() == null ? error.toString() : error.getMessage(), error);
    }
}
