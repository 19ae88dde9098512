/*
 * Wraps a CompletionCallback as an RxJava error Consumer that forwards any failure to onError; a
 * null callback drops the error.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.callback.CompletionCallback
import io.reactivex.functions.Consumer

/**
 * 写入失败
 */
internal class WriteErrorConsumer<T : Throwable>(private val callback: CompletionCallback?) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback?.onError(t)
    }
}
