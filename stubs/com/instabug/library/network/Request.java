// Stand-in for the Instabug SDK's network Request: only its result callback type is used.
package com.instabug.library.network;

public class Request {
    public interface Callbacks<T, K> {
        void onSucceeded(T response);

        void onFailed(K error);
    }
}
