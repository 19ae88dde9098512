/*
 * Stand-in for the maker's HTTP library (cn.wandersnail.http), which cannot be had: the result of
 * an EasyHttp request, called on the main thread.
 */
package cn.wandersnail.http.callback;

import okhttp3.Response;

public interface RequestCallback<T> {
    /** The response arrived and its body was converted; data is the converter's result. */
    void onSuccess(Response response, T data);

    /** The request failed (network, timeout, cancellation). */
    void onError(Throwable t);

    /** The converter threw; by default this counts as a failed request. */
    default void onConvertError(Throwable e) {
        onError(e);
    }
}
