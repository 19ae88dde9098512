/*
 * Keeps an app-level login token for requests. initToken reuses a stored token that has not
 * expired, or logs in with the two values from NativeLib.getClientInfo(). checkToken logs in again
 * when a server response carries code 301 to 304. A successful login keeps the token in memory for
 * getToken and saves the whole token info as JSON under "client_token_info" in the default MMKV,
 * which initToken reads back later. Each path reports the resulting token, or null, through the
 * caller's callback.
 */
package cn.wandersnail.bleutility.data.remote.source

import cn.wandersnail.bleutility.data.remote.entity.LoginResp
import cn.wandersnail.bleutility.data.remote.entity.Resp
import cn.wandersnail.bleutility.data.remote.entity.TokenInfo
import cn.wandersnail.bleutility.native_.NativeLib
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.http.EasyHttp
import cn.wandersnail.http.callback.RequestCallback
import cn.wandersnail.http.converter.JsonResponseConverter
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import java.util.HashMap
import okhttp3.Response

class ClientTokenDataSource {
    /**
     * Only elements 0 and 1 are used, as the username and password of the login form.
     */
    private val clientCredentials = NativeLib.getClientInfo()
    /**
     * Empty until initToken or a login succeeds; getToken returns it as is.
     */
    private var token = ""

    /**
     * Posts the form asynchronously. The callback gets the new token only on code 200 with a token
     * in data, and null on another code, a missing token or a request error.
     */
    private fun requestNewToken(callback: (token: String?) -> Unit = {}) {
        Logger.d("ClientTokenDataSource", "获取新的token")
        val params = HashMap<String, Any?>()
        params["username"] = clientCredentials[0]
        params["password"] = clientCredentials[1]
        EasyHttp.enqueuePostForm("https://www.app-server.example/web/login", params, 
            JsonResponseConverter(LoginResp::class.java), object : RequestCallback<LoginResp> {
            override fun onSuccess(response: Response, resp: LoginResp?) {
                if (resp == null) throw NullPointerException()
                if (resp.code == 200) {
                    //获取到token
                    val token = resp.data?.token ?: kotlin.run { callback.invoke(null); return }
                    this@ClientTokenDataSource.token = token
                    //保存token信息
                    MMKV.defaultMMKV().encode("client_token_info", JSON.toJSONString(resp.data ?: throw NullPointerException()))
                    Logger.d("ClientTokenDataSource", "客户端登录成功")
                    callback.invoke(token)
                } else {
                    Logger.d("ClientTokenDataSource", "客户端登录失败：" + resp.msg)
                    callback(null)
                }
            }

            override fun onConvertError(e: Throwable) {
                super.onConvertError(e)
            }

            override fun onError(t: Throwable) {
                Logger.e("ClientTokenDataSource", t.message ?: "")
                callback.invoke(null)
            }
        })
    }
    
    fun checkToken(resp: Resp, callback: (token: String?) -> Unit = {}) {
        when (resp.code) {
            // Only these codes start a new login; any other code leaves the token unchanged and
            // never calls the callback.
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

    fun initToken(callback: (token: String?) -> Unit = {}) {
        MMKV.defaultMMKV().decodeString("client_token_info")?.let {
            val info = JSON.parseObject(it, TokenInfo::class.java)
            //token还没过期
            if (info.expiration - System.currentTimeMillis() > 0) {
                Logger.d("ClientTokenDataSource", "使用已有token")
                token = info.token
                callback.invoke(token)
                return
            }
        }
        // Reached when nothing is stored or the stored token has expired.
        requestNewToken(callback)
    }
}
