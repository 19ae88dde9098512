/*
 * Stand-in for QQ sign-in (com.tencent.tauth, com.tencent.connect), a sign-in service that is not
 * rebuilt: the session: access token, open id and expiry time.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public long getExpireTimeMillis() {
        return expireTimeMillis;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expireTimeMillis;
    }
}
