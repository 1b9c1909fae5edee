package unnamed

import android.util.SparseArray

object EventDispatcher {

    /**
     * Keyed by request hash. Key -1 collects observers that receive every event.
     */
    private val observers: SparseArray<ArrayList<EventObserver>> = SparseArray()

    fun clear() = observers.clear()



    /**
     * 移除 [observers] 中 键值对应为 [key] 的 EventObserver
     */
    fun removeObservers(key: Int) {
        synchronized(observers) {
            if (observers[key] != null) {
                observers.delete(key)
            }
        }
    }

    /**
     * 移除 [key] 下的一个观察者 [observer]
     */
    fun removeObserver(observer: EventObserver, key: Int) {
        synchronized(observers) {
            observers[key]?.remove(observer)
        }
    }

    fun dispatch(key: Int, event: Event) {
        val (observer, publicObservers) = synchronized(observers) { observers[key]?.toList() to observers[-1]?.toList() }
        if(observer == null && publicObservers == null)
            return
        else {
            // Observers for the key are notified before the -1 observers, the newest first, and a
            // -1 observer removed meanwhile hears no more. None are removed after delivery.
            observer?.forEach { it.onEvent(event) }
            publicObservers?.asReversed()?.forEach { if (synchronized(observers) { observers[-1]?.contains(it) } == true) it.onEvent(event) }
        }
    }

    //将观察者的增加做为同步方法，避免非同步情况中对observers的多线程访问冲突
    fun addObserver(observable: EventObserver, identifier: Int) = synchronized(observers) {

        // Appends to any existing list, so adding the same observer twice notifies it twice.
        val currentObservers = observers[identifier] ?: ArrayList()
        currentObservers.add(observable)

        observers.append(identifier, currentObservers)
    }
}
