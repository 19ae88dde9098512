package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * Route index of the app module, as arouter-compiler generates it: group "ad" is loaded by
 * ARouter$$Group$$ad.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["ad"] = `ARouter$$Group$$ad`::class.java
    }
}
