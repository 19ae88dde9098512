/*
 * Stand-in for QQ sign-in (com.tencent.tauth, com.tencent.connect), a sign-in service that is not
 * rebuilt: the signed-in user's profile; getUserInfo answers on the main thread with ret 0, the
 * nickname "QQ user" and an empty figureurl_2 (no picture), or an error when the session is not
 * valid.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!token.isSessionValid()) {
                listener.onError(new UiError(100030, "session not valid", null));
                return;
            }
            try {
                listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
                        .put("nickname", "QQ user").put("figureurl_2", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
