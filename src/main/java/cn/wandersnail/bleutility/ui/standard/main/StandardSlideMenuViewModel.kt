/*
 * Drives the slide menu's account section: it restores a saved QQ login, runs the QQ login flow,
 * and turns the result into a server token, profile texts and VIP state held in LiveData for the
 * view. init must run first because it creates the Tencent instance that checkLogin, login and
 * clearLoginState use. It reapplies the token, openid and expiry stored in MMKV, then checks the
 * session. A passing check or a new login reaches getQQUserInfo, which marks the user logged in,
 * fills name and avatar, and calls getUserInfo once a server token exists. QQ authorization
 * results arrive as EventBus events, so the model must be registered in onCreate.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.bleutility.callback.UserTokenCallback
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.remote.entity.UserInfo
import cn.wandersnail.bleutility.data.remote.entity.UserInfoResp
import cn.wandersnail.bleutility.entity.ActivityResultEvent
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import cn.wandersnail.bleutility.ui.standard.Event
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.http.Configuration
import cn.wandersnail.http.EasyHttp
import cn.wandersnail.http.converter.JsonResponseConverter
import com.tencent.mmkv.MMKV
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import navovo.blehelper.R
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class StandardSlideMenuViewModel : BaseViewModel() {
    /**
     * Assigned only in init; calling checkLogin, login or clearLoginState before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tencent: Tencent
    /**
     * Last profile returned by getUserInfo; null when logged out or when the server returned no
     * data.
     */
    private var userInfo: UserInfo? = null
    val loggedIn = MutableLiveData<Boolean>().apply { value = false }
    val userName = MutableLiveData<String>().apply { value = application().getString(R.string.not_logged_in) }
    val vipText = MutableLiveData<String>().apply { 
        value = application().getString(R.string.open_vip_remove_ads)
    }
    val avatarEvent = MutableLiveData<Event<String>>()
    val loginFailEvent = MutableLiveData<Event<Unit>>()
    private val userTokenSource = DataSourceProvider.userTokenDataSource
    /**
     * getUserInfo clears this on both success and error.
     */
    val userInfoLoading = MutableLiveData<Boolean>()
    /**
     * Stays true from the start of a restore or login until one of its paths ends; login uses it
     * to refuse a second start.
     */
    val qqLoginLoading = MutableLiveData<Boolean>()
    val vipLoading = MutableLiveData<Boolean>().apply { value = false }
    /** 是否显示账号栏（标准版始终显示，登录入口在其上） */
    val show = MutableLiveData<Boolean>().apply { value = true }
    /**
     * Reads "ret" with -1 as the default, so a missing field counts as failure like a non-zero
     * one. On success, clearing qqLoginLoading is left to getQQUserInfo and what it calls.
     */
    private fun checkLogin(callback: (failed: Boolean) -> Unit = {}) {
        tencent.checkLogin(object : IUiListener{
            override fun onComplete(response: Any?) {
                if (response is JSONObject && response.optInt("ret", -1) == 0) {
                    // Loads the stored session into the SDK's cache before the profile request
                    // relies on it.
                    tencent.initSessionCache(tencent.loadSession("YOUR_QQ_APP_ID"))
                    getQQUserInfo()
                    callback(false)
                } else {
                    callback(true)
                    qqLoginLoading.value = false
                }
            }

            override fun onCancel() {
                callback(true)
                qqLoginLoading.value = false
            }

            override fun onError(error: UiError?) {
                callback(true)
                qqLoginLoading.value = false
            }
        })
    }

    /**
     * If the session is not valid, there is no user to fetch and qqLoginLoading is cleared.
     */
    private fun getQQUserInfo() {
        // With no valid session there is no profile to request, so the flow ends here.
        if (tencent.isSessionValid) {
            val userInfo = com.tencent.connect.UserInfo(application(), tencent.qqToken)
            userInfo.getUserInfo(object : IUiListener {
                override fun onComplete(response: Any?) {
                    // The SDK callback thread is not assumed to be the main thread, and
                    // LiveData.value may only be set on the main thread.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        loggedIn.value = true
                        // A null token ends the flow here. With a token, getUserInfo clears the
                        // loading flag when the request finishes.
                        userTokenSource.initToken { token ->
                            if (token != null) {
                                getUserInfo()
                            } else {
                                qqLoginLoading.value = false
                            }
                        }
                        // Each has() check comes first because JSONObject.getString throws when
                        // the key is absent.
                        if (response is JSONObject && response.has("nickname")) {
                            userName.value = response.getString("nickname")
                        }
                        if (response is JSONObject && response.has("figureurl_2")) {
                            avatarEvent.value = Event(response.getString("figureurl_2"))
                        }
                    }
                }

                override fun onCancel() {
                    AndroidSchedulers.mainThread().scheduleDirect {
                        qqLoginLoading.value = false
                    }
                }

                override fun onError(error: UiError?) {
                    AndroidSchedulers.mainThread().scheduleDirect {
                        qqLoginLoading.value = false
                    }
                }
            })
        } else {
            qqLoginLoading.value = false
        }
    }

    /**
     * Resets the UI to the logged-out texts and drops the cached VIP flag, the QQ credentials and
     * the server token (stored and in memory).
     * The next init will then find nothing to restore.
     */
    fun clearLoginState() {
        loggedIn.value = false
        userName.value = application().getString(R.string.not_logged_in)
        vipText.value = application().getString(R.string.open_vip_remove_ads)
        userInfo = null
        MMKV.defaultMMKV().remove("is_vip")
        MMKV.defaultMMKV().remove("qq_access_token")
        MMKV.defaultMMKV().remove("qq_open_id")
        MMKV.defaultMMKV().remove("qq_expires")
        // The MMKV keys are removed before the SDK logout, so init will not restore them
        // afterwards.
        tencent.logout(application())
        // The server token belongs to this QQ account, so it goes too.
        userTokenSource.clearToken()
    }

    /**
     * Handles the result of a fresh QQ authorization. An empty JSON object counts as failure, and
     * getString throws if any of the three keys is missing.
     */
    private val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            if (response is JSONObject && response.length() != 0) {
                val accessToken = response.getString("access_token")
                val expires = response.getString("expires_in")
                val openId = response.getString("openid")
                // The credentials are applied and persisted only when all three are non-empty.
                // Otherwise getQQUserInfo still runs, and an invalid session ends it there.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)
                ) {
                    tencent.setAccessToken(accessToken, expires)
                    tencent.openId = openId
                    MMKV.defaultMMKV().encode("qq_expires", expires)
                    MMKV.defaultMMKV().encode("qq_access_token", accessToken)
                    MMKV.defaultMMKV().encode("qq_open_id", openId)
                }
                getQQUserInfo()
            } else {
                loginFailEvent.value = Event(Unit)
                qqLoginLoading.value = false
            }
        }

        override fun onCancel() {
            qqLoginLoading.value = false
            loginFailEvent.value = Event(Unit)
        }

        override fun onError(error: UiError?) {
            qqLoginLoading.value = false
            loginFailEvent.value = Event(Unit)
        }
    }

    /**
     * Runs on the main thread, so qqListener can write LiveData directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        //用于接收qq登录授权后的回调
        Tencent.onActivityResultData(event.requestCode, event.resultCode, event.intent, qqListener)
    }

    /**
     * With the default thread mode this runs on the posting thread and receives every String
     * posted. That includes the close-ads action that getUserInfo posts, which the check below
     * ignores.
     */
    @Subscribe
    fun onVipActivated(action: String) {
        if ("cn.wandersnail.bleutility.ACTION_ON_VIP_CARD_ACTIVATION_SUCCESS" == action) {
            getUserInfo()
        }
    }

    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
    }

    /**
     * Reports true only when initToken yields a non-null token.
     */
    fun checkUserToken(callback: (loggedIn: Boolean) -> Unit) {
        userTokenSource.initToken { callback(it != null) }
    }
    
    override fun onCreate(owner: LifecycleOwner) {
        // EventBus throws if the same subscriber registers twice, so a repeated onCreate is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }
    
    /**
     * Returns the cached profile without a network call.
     */
    fun getUserInfo2() = userInfo
    
    /**
     * Sends the stored server token in the "token" header. A response without data counts as
     * failure, while the loading flags are cleared either way. The callback gets true only when a
     * profile was stored.
     */
    fun getUserInfo(callback: (suc: Boolean) -> Unit = {}) {
        val config = Configuration()
        config.headers = HashMap()
        config.headers["token"] = userTokenSource.getToken()
        config.callTimeout = 5
        EasyHttp.enqueueGet(
            config,
            "https://www.bleapp.example/web/user/info",
            JsonResponseConverter(UserInfoResp::class.java), object : UserTokenCallback<UserInfoResp>() {
                override fun handleResult(response: Response, resp: UserInfoResp?) {
                    userInfoLoading.value = false
                    qqLoginLoading.value = false
                    setUserInfo(resp?.data)
                    if (getUserInfo2() != null) {
                        // A vipLevel of 0 or below means not VIP, and 1 or more shows the expiry.
                        // For a VIP, is_vip is cached, the close-ads action is posted, and the
                        // expiry is formatted as year/month/day with slashes into
                        // vip_expires_pattern.
                        vipText.value = if (getUserInfo2()!!.vipLevel <= 0) {
                            MMKV.defaultMMKV().remove("is_vip")
                            application().getString(R.string.open_vip_remove_ads)
                        } else {
                            //展示vip到期时间
                            MMKV.defaultMMKV().encode("is_vip", true)
                            EventBus.getDefault().post("cn.wandersnail.router.ACTION_CLOSE_ALL_AD")
                            val time = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
                                .format(getUserInfo2()!!.vipExpiresTime)
                            application().getString(R.string.vip_expires_pattern, time)
                        }
                        callback(true)
                    } else {
                        Logger.e("StandardSlideMenuViewModel", "用户信息获取失败：${resp?.msg}")
                        callback(false)
                    }
                }

                override fun onError(t: Throwable) {
                    Logger.e("StandardSlideMenuViewModel", "用户信息获取失败：${t.message}")
                    userInfoLoading.value = false
                    qqLoginLoading.value = false
                    callback(false)
                }
            })
    }
    
    fun init(activity: Activity) {
        // Repeated init calls keep the first instance and its activity instead of creating a new
        // one.
        if (!this::tencent.isInitialized) {
            tencent = Tencent.createInstance(
                "YOUR_QQ_APP_ID",
                activity,
                "${activity.packageName}.fileprovider"
            )
        }
        //配置登录
        val qqToken = MMKV.defaultMMKV().decodeString("qq_access_token")
        val qqOpenId = MMKV.defaultMMKV().decodeString("qq_open_id")
        val qqExpires = MMKV.defaultMMKV().decodeString("qq_expires")
        // The openid is applied even without a token. The token and expiry are set only as a pair.
        qqOpenId?.apply { tencent.openId = qqOpenId }
        if (qqToken != null && qqExpires != null) {
            tencent.setAccessToken(qqToken, qqExpires)
        }
        // Set before checkLogin, whose failure branches each reset it to false.
        qqLoginLoading.value = true
        checkLogin()
    }
    
    fun login(activity: Activity) {
        // Ignores taps while a restore or login is still running, for example while init's session
        // check is pending.
        if (qqLoginLoading.value == true) {
            return
        }
        qqLoginLoading.value = true
        tencent.login(activity, "get_simple_userinfo", qqListener)
    }
}
