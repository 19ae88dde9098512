/*
 * Stand-in for the maker's HTTP library (cn.wandersnail.http), which cannot be had: gives the
 * response body as text.
 */
package cn.wandersnail.http.converter;

import okhttp3.ResponseBody;

public class StringResponseConverter implements ResponseConverter<String> {
    @Override
    public String convert(ResponseBody body) throws Exception {
        return body.string();
    }
}
