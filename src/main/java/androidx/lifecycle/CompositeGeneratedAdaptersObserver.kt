/*
 * Any lifecycle event throws NullPointerException when the adapter array holds at least one
 * adapter. With an empty array, onStateChanged does nothing.
 */
package androidx.lifecycle

class CompositeGeneratedAdaptersObserver(private val generatedAdapters: Array<GeneratedAdapter>) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val methodCallsLogger = ReflectiveHelper()

        // Any registered adapter ends in a NullPointerException
        if (generatedAdapters.isNotEmpty()) {
            throw NullPointerException()
        }
        if (generatedAdapters.isNotEmpty()) {
            throw NullPointerException()
        }
    }
}
