/*
 * Holds the state for VIP card activation and talks to the VIP web service. When the lifecycle
 * owner is created it fetches the goods list once, and activate() posts the entered card number
 * and password. Both requests carry the user token header and report progress through loading or
 * activating, which are cleared on every outcome. Results reach the screen through vipGoods and
 * through activationResult, which wraps each success in a fresh Event.
 */
package cn.wandersnail.bleutility.ui.standard.vip

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.bleutility.callback.UserTokenCallback
import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.remote.entity.Resp
import cn.wandersnail.bleutility.data.remote.entity.VipGoods
import cn.wandersnail.bleutility.data.remote.entity.VipGoodsResp
import cn.wandersnail.bleutility.data.remote.source.UserTokenDataSource
import cn.wandersnail.bleutility.ui.standard.BaseViewModel
import cn.wandersnail.bleutility.ui.standard.Event
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.http.Configuration
import cn.wandersnail.http.EasyHttp
import cn.wandersnail.http.converter.JsonResponseConverter
import navovo.blehelper.R
import okhttp3.Response

class VipActiveViewModel : BaseViewModel() {
    val cardNum = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    private val userTokenDataSource: UserTokenDataSource = DataSourceProvider.userTokenDataSource
    val loading = MutableLiveData<Boolean>()
    val activating = MutableLiveData<Boolean>()
    val vipGoods = MutableLiveData<List<VipGoods>>()
    val activationResult = MutableLiveData<Event<Unit>>()
    
    private fun loadVipGoods() {
        loading.value = true
        val config = Configuration()
        config.headers = HashMap()
        // Each request gets a new Configuration with its own header map carrying the token current
        // at call time.
        config.headers["token"] = userTokenDataSource.getToken()
        config.callTimeout = 5
        EasyHttp.enqueueGet(config, "https://vip.example/web/vip/goods/list", JsonResponseConverter(VipGoodsResp::class.java), object : UserTokenCallback<VipGoodsResp>() {
            override fun handleResult(response: Response, t: VipGoodsResp?) {
                loading.value = false
                // A response counts as usable only with code 200 and a non-null data list;
                // anything else is reported as a connection failure.
                if (t != null && t.code == 200 && t.data != null) {
                    // Only goods that have a purchase link are listed
                    vipGoods.value = t.data!!.filter { !it.goodsUrl.isNullOrEmpty() }
                } else {
                    ToastUtils.showShort(R.string.server_connect_failed)
                }
            }

            override fun onError(t: Throwable) {
                loading.value = false
                ToastUtils.showShort(R.string.server_connect_failed)
            }
        })
    }
    
    fun activate() {
        activating.value = true
        val config = Configuration()
        config.headers = HashMap()
        config.headers["token"] = userTokenDataSource.getToken()
        config.callTimeout = 5
        EasyHttp.enqueuePostForm(
            config,
            "https://vip.example/web/vip/cdkey/recharge",
            mapOf("cardId" to cardNum.value!!, "cardPassword" to password.value!!),
            JsonResponseConverter(Resp::class.java), object : UserTokenCallback<Resp>() {
            override fun handleResult(response: Response, t: Resp?) {
                activating.value = false
                // Only code 200 counts as success; any other response shows a toast with the
                // server's msg after a fixed failure prefix.
                if (t != null && t.code == 200) {
                    activationResult.value = Event(Unit)
                } else {
                    ToastUtils.showShort("激活失败：" + t?.msg)
                }
            }

            override fun onError(t: Throwable) {
                activating.value = false
                ToastUtils.showShort("激活失败，请稍后重试")
            }
        })
    }
    
    /**
     * The goods list is requested once, when the owner is created.
     */
    override fun onCreate(owner: LifecycleOwner) {
        loadVipGoods()
    }
}
