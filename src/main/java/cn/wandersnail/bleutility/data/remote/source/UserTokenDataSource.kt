/*
 * Keeps the signed-in user's token with the same flow as the client token source, but the login
 * posts an access token read from the default MMKV under "qq_access_token" instead of fixed
 * credentials. initToken reuses an unexpired token stored as JSON under "user_token_info" or else
 * logs in. checkToken logs in again on response codes 301 to 304, and clearToken drops both the
 * memory and stored copies.
 */
package cn.wandersnail.bleutility.data.remote.source

import cn.wandersnail.bleutility.data.remote.entity.LoginResp
import cn.wandersnail.bleutility.data.remote.entity.Resp
import cn.wandersnail.bleutility.data.remote.entity.TokenInfo
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.http.EasyHttp
import cn.wandersnail.http.callback.RequestCallback
import cn.wandersnail.http.converter.JsonResponseConverter
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import java.util.HashMap
import okhttp3.Response

class UserTokenDataSource {
    /**
     * Empty until a login or initToken succeeds, and again after clearToken.
     */
    private var token = ""

    /**
     * Posts asynchronously. The callback gets the token only on code 200 with a token in data, and
     * null on any other outcome.
     */
    private fun requestNewToken(callback: (token: String?) -> Unit = {}) {
        // With no access token stored, the callback gets null at once and no request is sent.
        val token = MMKV.defaultMMKV().decodeString("qq_access_token") ?: kotlin.run {
            callback.invoke(null)
            return
        }
        Logger.d("UserTokenDataSource", "获取新的token")
        val params = HashMap<String, Any?>()
        params["accessToken"] = token
        params["appName"] = "BLE调试宝"
        EasyHttp.enqueuePostForm("https://www.app-server.example/web/login/app/qq", params,
                JsonResponseConverter(LoginResp::class.java), object : RequestCallback<LoginResp> {
            override fun onSuccess(response: Response, resp: LoginResp?) {
                if (resp == null) throw NullPointerException()
                if (resp.code == 200) {
                    //获取到token
                    val token = resp.data?.token ?: kotlin.run { callback.invoke(null); return }
                    this@UserTokenDataSource.token = token
                    //保存token信息
                    MMKV.defaultMMKV().encode("user_token_info", JSON.toJSONString(resp.data ?: throw NullPointerException()))
                    Logger.d("UserTokenDataSource", "用户登录成功")
                    callback.invoke(token)
                } else {
                    Logger.d("UserTokenDataSource", "用户登录失败：" + resp.msg)
                    callback(null)
                }
            }

            override fun onConvertError(e: Throwable) {
                super.onConvertError(e)
            }

            override fun onError(t: Throwable) {
                Logger.e("UserTokenDataSource", t.message ?: "")
                callback.invoke(null)
            }
        })
    }

    fun checkToken(resp: Resp, callback: (token: String?) -> Unit = {}) {
        when (resp.code) {
            // Only these codes cause a new login; other codes leave the token unchanged and the
            // callback uncalled.
            301,
            302,
            303,
            304 -> {
                requestNewToken(callback)
            }
            else -> {}
        }
    }

    fun getToken(): String {
        return token
    }

    /** Forgets the token, in memory and stored (sign-out). */
    fun clearToken() {
        token = ""
        // The stored access token under "qq_access_token" is kept, so the next initToken finds no
        // token info and logs in again with it.
        MMKV.defaultMMKV().remove("user_token_info")
    }

    fun initToken(callback: (token: String?) -> Unit = {}) {
        MMKV.defaultMMKV().decodeString("user_token_info")?.let {
            val info = JSON.parseObject(it, TokenInfo::class.java)
            //token还没过期
            if (info.expiration - System.currentTimeMillis() > 0) {
                Logger.d("UserTokenDataSource", "使用已有token")
                token = info.token
                callback.invoke(token)
                return
            }
        }
        // Reached with no stored info or with expired info.
        requestNewToken(callback)
    }
}
