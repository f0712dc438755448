package com.obrinia.core.callback;

/**
 * Answer of the web service to one request: the reply's text, or null when there was none.
 */
public interface OnSocketCompleted {
    void OnSocketCompleted(String response);
}
