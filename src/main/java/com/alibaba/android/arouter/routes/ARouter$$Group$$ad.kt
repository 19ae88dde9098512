/*
 * Registers the only route of group "ad": the path "/ad/provider" maps to AdProviderImpl as a
 * provider.
 */
package com.alibaba.android.arouter.routes

import cn.wandersnail.adprovider.AdProviderImpl
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup

/**
 * Routes of group "ad", as arouter-compiler generates them from @Route(path = "/ad/provider").
 */
class `ARouter$$Group$$ad` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The map key and the path given to RouteMeta are the same string.
        atlas["/ad/provider"] = RouteMeta.build(
            RouteType.PROVIDER, AdProviderImpl::class.java, "/ad/provider", "ad", null, -1, Int.MIN_VALUE
        )
    }
}
