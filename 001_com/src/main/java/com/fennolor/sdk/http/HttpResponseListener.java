package com.fennolor.sdk.http;

/**
 * Result of one request: the reply body, or a string resource name for a network failure
 * ("info_msg_network_exception", "info_msg_network_timeout").
 */
public interface HttpResponseListener {
    void onResponse(String response);

    void onError(String error);
}
