package cn.wandersnail.bleutility.ui.standard

import androidx.lifecycle.Observer

/**
 * Observes LiveData of one-time events: the handler gets each event's value once, so a new
 * observer (e.g. after a configuration change) does not handle it again.
 */
class EventObserver<T>(private val handler: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        if (!value.isConsumed) {
            handler(value.take() as T)
        }
    }
}
