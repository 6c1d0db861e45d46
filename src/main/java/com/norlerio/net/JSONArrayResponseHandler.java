/*
 * JSONResponseHandler subclass that reads the data array with Gson into a typed list.
 */
package com.norlerio.net;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the answer's data array to a List of T; a missing or null array gives an empty list.
 */
public abstract class JSONArrayResponseHandler<T> extends JSONResponseHandler<List<T>> {

    private final Class<T> clazz;

    public JSONArrayResponseHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    List<T> parse(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return new ArrayList<>();
        }
        // Builds the List-of-clazz type at run time because T itself is erased. An empty list is
        // not null, so it still counts as success.
        return gson.fromJson(data, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
