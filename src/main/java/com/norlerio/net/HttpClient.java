/*
 * Builds Volley StringRequests from shared static builders and runs them on one queue created on
 * first use. A caller fills a builder with method, action, params and handler, then calls handle.
 * handle forms the URL, puts the params in the query string for GET or in the form body otherwise,
 * and clears the one-shot parts. The handler serves as both the success and the error listener.
 * baseUrl and the queue are static, so setBaseUrl affects every later request and closeAll cancels
 * all of them.
 */
package com.norlerio.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the server calls through one Volley queue. The URL is the base address, the builder's
 * group and the action; answers reach the builder's handler on the main thread.
 */
public class HttpClient {

    /**
     * Can come from a system property when the class loads, or be replaced later with setBaseUrl.
     */
    private static String baseUrl = System.getProperty("norlerio.net.baseUrl", "https://app.example/api.php/");

    public static final Builder BUILDER_DEFAULT = new Builder("user/");
    public static final Builder BUILDER_OTHER = new Builder("other/");
    public static final Builder BUILDER_SUGGEST = new Builder("suggest");
    public static final Builder BUILDER_PAY = new Builder("pay/");

    private static RequestQueue queue;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static class Builder {
        private final String group;
        /**
         * POST unless set. Method and action persist on a shared builder across handle calls, so a
         * later call inherits them unless it sets them again.
         */
        private int method = Request.Method.POST;
        private String action = "";
        private RequestParams params;
        private ResponseHandler handler;

        Builder(String group) {
            this.group = group;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setParams(RequestParams params) {
            this.params = params;
            return this;
        }

        public Builder setHandler(ResponseHandler handler) {
            this.handler = handler;
            return this;
        }
    }

    /**
     * Queues the builder's request, then clears its params and handler, so the next call on the
     * same shared builder starts without them.
     */
    public static synchronized void handle(Builder builder) {
        final RequestParams params = builder.params == null ? new RequestParams() : builder.params;
        // Plain concatenation with no separator added: group user/ and action login give the base
        // address followed by user/login.
        String url = baseUrl + builder.group + builder.action;
        // Volley sends getParams as a body only for methods that carry one, so GET puts the params
        // in the query string, for example ?a=1&b=x+y.
        if (builder.method == Request.Method.GET && !params.map.isEmpty()) {
            url += "?" + params.encode();
        }
        StringRequest request = new StringRequest(builder.method, url, builder.handler, builder.handler) {
            @Override
            protected Map<String, String> getParams() {
                // For POST, Volley form-encodes this map into the body.
                return params.map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes with the charset from Content-Type and falls back to UTF-8 rather
                    // than Volley's own default, so non-ASCII answers survive.
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return super.parseNetworkResponse(response);
                }
            }
        };
        // Cleared only after the request has captured them, so the queued request keeps its own
        // params and handler.
        builder.params = null;
        builder.handler = null;
        // Created on first use with no cache and the HttpURLConnection stack. start launches the
        // dispatcher threads; without it nothing is sent.
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        queue.add(request);
    }

    /**
     * Cancels every pending request; a cancelled request reports to no handler.
     */
    public static synchronized void closeAll() {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches every request.
                    return true;
                }
            });
        }
    }
}
