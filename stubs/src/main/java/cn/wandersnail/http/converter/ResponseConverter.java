/*
 * Stand-in for the maker's HTTP library (cn.wandersnail.http), which cannot be had: turns a
 * response body into the value handed to RequestCallback.onSuccess.
 */
package cn.wandersnail.http.converter;

import okhttp3.ResponseBody;

public interface ResponseConverter<T> {
    T convert(ResponseBody body) throws Exception;
}
