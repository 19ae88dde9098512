package com.alibaba.android.arouter.routes

import cn.wandersnail.adprovider.AdProviderImpl
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup

/**
 * Provider index of the app module, as arouter-compiler generates it: AdProvider is served by
 * AdProviderImpl.
 */
class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        providers["cn.wandersnail.router.AdProvider"] = RouteMeta.build(
            RouteType.PROVIDER, AdProviderImpl::class.java, "/ad/provider", "ad", null, -1, Int.MIN_VALUE
        )
    }
}
