package com.norlerio.net;

import com.android.volley.Response;

/**
 * Receives the raw answer body, or the Volley error when the request fails.
 */
public abstract class ResponseHandler implements Response.Listener<String>, Response.ErrorListener {
}
