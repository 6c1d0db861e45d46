/*
 * Ordered string map that HttpClient sends either as the POST form body or, through encode, as a
 * GET query.
 */
package com.norlerio.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of one request, in the order they were put.
 */
public class RequestParams {

    /**
     * Putting a key again replaces its value but keeps the key's first position.
     */
    final Map<String, String> map = new LinkedHashMap<>();

    public RequestParams put(String key, String value) {
        map.put(key, value);
        return this;
    }

    public RequestParams put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /** UTF-8 form encoding, as used in a query string. */
    String encode() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (builder.length() > 0) builder.append('&');
                // put(a, x y) followed by put(b, 2) encodes as a=x+y&b=2, with spaces turned into
                // plus signs.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Does not happen in practice, since every Java platform supports UTF-8.
            throw new RuntimeException(e);
        }
        return builder.toString();
    }
}
