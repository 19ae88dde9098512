/*
 * Handles the remote config response: a non-null body that parses as a JSON object is passed
 * unchanged to netInfo.saveConfig; any other body is dropped.
 */
package cn.wandersnail.bleutility.model

import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.http.callback.RequestCallback
import com.alibaba.fastjson.JSON
import okhttp3.Response

class ConfigCallback internal constructor() : RequestCallback<String?> {
    override fun onSuccess(response: Response, data: String?) {
        data?.let {
            try {
                if (JSON.parseObject(it) != null) {
                    MyApplication.getInstance().netInfo.saveConfig(it)
                } else {
                    // Sends a null parse result into the empty catch, so it is dropped the same
                    // way as malformed JSON.
                    throw Exception()
                }
            } catch (ignore: Exception) {
            }
        } ?: Logger.d("NetInfoHandler", "gitee配置获取失败")
    }

    override fun onError(t: Throwable) {
        Logger.d("NetInfoHandler", "gitee配置获取失败：${t.message}")
    }
}
