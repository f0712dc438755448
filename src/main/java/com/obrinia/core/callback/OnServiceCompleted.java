package com.obrinia.core.callback;

/**
 * End of an upload: {server reply (null on failure), server id, path of the uploaded file}.
 */
public interface OnServiceCompleted {
    void OnServiceCompleted(String[] responses);
}
