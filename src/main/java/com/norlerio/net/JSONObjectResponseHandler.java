/*
 * Gson mapping of the answer's data object to the given class.
 */
package com.norlerio.net;

import com.google.gson.JsonElement;

/**
 * Maps the answer's data object to T.
 */
public abstract class JSONObjectResponseHandler<T> extends JSONResponseHandler<T> {

    private final Class<T> clazz;

    public JSONObjectResponseHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    T parse(JsonElement data) {
        // A null result makes the base class report an error, even for code 200.
        return data == null || data.isJsonNull() ? null : gson.fromJson(data, clazz);
    }
}
