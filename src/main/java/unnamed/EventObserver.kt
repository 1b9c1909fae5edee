/*
 * Callback contract through which EventDispatcher hands each dispatched Event to a listener.
 */
package unnamed

interface EventObserver {
    fun onEvent(event: Event)
}
