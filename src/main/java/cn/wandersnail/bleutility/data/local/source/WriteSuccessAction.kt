/*
 * Wraps a CompletionCallback as an RxJava Action that calls onSuccess on completion when a
 * callback is given.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.callback.CompletionCallback
import io.reactivex.functions.Action

/**
 * 写入成功
 */
internal class WriteSuccessAction(private val callback: CompletionCallback?) : Action {
    override fun run() {
        callback?.onSuccess()
    }
}
