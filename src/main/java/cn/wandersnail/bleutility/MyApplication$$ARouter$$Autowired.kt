/*
 * Injects into a MyApplication through ARouter: inject looks up the SerializationService, then
 * looks up an AdProvider and assigns it to the target's adProvider field.
 */
package cn.wandersnail.bleutility

import cn.wandersnail.router.AdProvider
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MyApplication$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target that is not a MyApplication fails this cast with ClassCastException.
        val substitute = target as MyApplication?
        substitute!!.adProvider = ARouter.getInstance().navigation(AdProvider::class.java)
    }
}
