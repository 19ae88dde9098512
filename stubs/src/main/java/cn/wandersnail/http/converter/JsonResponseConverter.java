/*
 * Stand-in for the maker's HTTP library (cn.wandersnail.http), which cannot be had: parses the
 * response body as JSON into the given class with fastjson (an empty body gives null).
 */
package cn.wandersnail.http.converter;

import com.alibaba.fastjson.JSON;
import okhttp3.ResponseBody;

public class JsonResponseConverter<T> implements ResponseConverter<T> {
    private final Class<T> cls;

    public JsonResponseConverter(Class<T> cls) {
        this.cls = cls;
    }

    @Override
    public T convert(ResponseBody body) throws Exception {
        return JSON.parseObject(body.string(), cls);
    }
}
