/*
 * Builds a store of saved values from a Bundle. The saved bundle is used first, then the fallback,
 * and when both are null the store starts empty. The wrapped store supplies the provider that the
 * registry calls to save state.
 */
package androidx.lifecycle

import android.os.Bundle
import savedstate.StateReader
import savedstate.StateRegistry
import statehandle.SavedStateStore

class SavedStateHandles {
    private val stateProvider: SavedStateStore
    private val values = mutableMapOf<String, Any?>()

    val savedStateProvider: StateRegistry.StateProvider
        get() = stateProvider.savedStateProvider()

    companion object {
        fun restore(savedState: Bundle?, fallback: Bundle?): SavedStateHandles {
            val state = savedState ?: fallback ?: return SavedStateHandles()
            val defaultClassLoader = SavedStateHandles::class.java.classLoader
            // The class loader must be set before reading so Parcelable values can be unpacked;
            // the !! throws if the class has no loader.
            state.classLoader = defaultClassLoader!!
            return SavedStateHandles(StateReader.toMap(StateReader.from(state)))
        }
    }

    constructor(initialState: Map<String, Any?>) {
        stateProvider = SavedStateStore(initialState)
    }

    constructor() {
        stateProvider = SavedStateStore()
    }
}
