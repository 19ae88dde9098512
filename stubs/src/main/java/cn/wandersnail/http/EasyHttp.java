/*
 * Stand-in for the maker's HTTP library (cn.wandersnail.http), which cannot be had: asynchronous
 * GET and form POST over OkHttp 3. The body is converted on OkHttp's thread; the callback runs on
 * the main thread (onSuccess; onConvertError when the converter throws; onError when the call or
 * the reading of the body fails).
 *
 * Setting: when the system property "bleutility.server" (or else the environment variable
 * "BLEUTILITY_SERVER") holds a base URL such as http://127.0.0.1:8080, every request goes to that
 * scheme, host and port, keeping its own path and query. Unset, the URLs stand as given.
 */
package cn.wandersnail.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.wandersnail.http.callback.RequestCallback;
import cn.wandersnail.http.converter.ResponseConverter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EasyHttp {
    public static final String SERVER_PROPERTY = "bleutility.server";
    public static final String SERVER_ENV = "BLEUTILITY_SERVER";

    private static final OkHttpClient client = new OkHttpClient();

    public static <T> void enqueueGet(Configuration config, String url, ResponseConverter<? extends T> converter,
                                      RequestCallback<T> callback) {
        enqueue(config, new Request.Builder().url(target(url)).get(), converter, callback);
    }

    public static <T> void enqueuePostForm(String url, Map<String, Object> params,
                                           ResponseConverter<? extends T> converter, RequestCallback<T> callback) {
        enqueuePostForm(new Configuration(), url, params, converter, callback);
    }

    public static <T> void enqueuePostForm(Configuration config, String url, Map<String, Object> params,
                                           ResponseConverter<? extends T> converter, RequestCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        enqueue(config, new Request.Builder().url(target(url)).post(form.build()), converter, callback);
    }

    /** The URL with scheme, host and port replaced by the server setting, when it is set. */
    private static HttpUrl target(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            server = System.getenv(SERVER_ENV);
        }
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private static <T> void enqueue(Configuration config, Request.Builder builder,
                                    ResponseConverter<? extends T> converter, RequestCallback<T> callback) {
        if (config.headers != null) {
            for (Map.Entry<String, String> e : config.headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        OkHttpClient c = client;
        if (config.callTimeout > 0) {
            c = client.newBuilder().callTimeout(config.callTimeout, TimeUnit.SECONDS).build();
        }
        c.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    T data = converter.convert(response.body());
                    onMain(() -> callback.onSuccess(response, data));
                } catch (IOException e) {
                    onMain(() -> callback.onError(e));
                } catch (Throwable t) {
                    onMain(() -> callback.onConvertError(t));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
