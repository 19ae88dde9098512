/*
 * Stand-in for QQ sign-in (com.tencent.tauth, com.tencent.connect), a sign-in service that is not
 * rebuilt: the answer of a sign-in call (an org.json.JSONObject on completion).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
