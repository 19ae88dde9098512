/*
 * Stand-in for QQ sign-in (com.tencent.tauth, com.tencent.connect), a sign-in service that is not
 * rebuilt: the session lives in the instance. login() signs in at once with a token made for this
 * run: its result (ret 0, access_token, expires_in, openid) goes to the activity's
 * onActivityResult, as a finished sign-in screen's would, and onActivityResultData hands it to the
 * listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_API = 10102;
    private static final String KEY_RESPONSE = "key_response";
    /** 90 days, in seconds. */
    private static final String EXPIRES_IN = "7776000";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Answers ret 0 while the session is valid, else ret 100030. */
    public void checkLogin(IUiListener listener) {
        handler.post(() -> listener.onComplete(json("ret", isSessionValid() ? 0 : 100030, "msg",
                isSessionValid() ? "" : "session not valid")));
    }

    /** The session as the app stores it (empty when there is none). */
    public JSONObject loadSession(String appId) {
        if (!isSessionValid()) {
            return new JSONObject();
        }
        long left = (token.getExpireTimeMillis() - System.currentTimeMillis()) / 1000;
        return json("access_token", token.getAccessToken(), "openid", token.getOpenId(),
                "expires_in", String.valueOf(left));
    }

    public void initSessionCache(JSONObject session) {
        if (session.has("access_token") && session.has("openid") && session.has("expires_in")) {
            setAccessToken(session.optString("access_token"), session.optString("expires_in"));
            setOpenId(session.optString("openid"));
        }
    }

    /** Signs out: the instance's session is dropped. */
    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = json("ret", 0, "msg", "", "openid", hex(), "access_token", hex(),
                "expires_in", EXPIRES_IN);
        Intent data = new Intent().putExtra(KEY_RESPONSE, response.toString());
        handler.post(() -> {
            if (!activity.isDestroyed()) {
                deliverResult(activity, REQUEST_LOGIN, Activity.RESULT_OK, data);
            }
        });
        return 0;
    }

    /** Hands a sign-in result to the listener; false when the request code is not a sign-in one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    /** Activity.onActivityResult is protected, so it is called by reflection. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                    Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
