/*
 * Restores state once: the first event must be ON_CREATE, then the observer unregisters itself
 * before asking the provider to restore state.
 */
package androidx.lifecycle

class RestoreStateObserver(private val provider: RestoreProvider) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            throw IllegalStateException("Next event must be ON_CREATE, it was $event".toString())
        }
        source.getLifecycle().removeObserver(this)
        provider.restoreState()
    }
}
