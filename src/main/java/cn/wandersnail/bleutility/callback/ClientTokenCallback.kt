/*
 * Base request callback that, when a successful response has a non-null body, passes it to the
 * client token data source's checkToken before calling handleResult.
 */
package cn.wandersnail.bleutility.callback

import cn.wandersnail.bleutility.data.local.DataSourceProvider
import cn.wandersnail.bleutility.data.remote.entity.Resp
import cn.wandersnail.http.callback.RequestCallback
import okhttp3.Response

abstract class ClientTokenCallback<T : Resp> : RequestCallback<T> {

    final override fun onSuccess(response: Response, resp: T?) {
        if (resp != null) {
            DataSourceProvider.clientTokenDataSource.checkToken(resp)
        }
        // This runs even when resp is null, so subclasses must handle a missing body.
        handleResult(response, resp)
    }

    abstract fun handleResult(response: Response, resp: T?)
}
