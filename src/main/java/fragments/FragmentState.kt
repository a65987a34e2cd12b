package fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Tells whether a fragment may still update its screen: it is added and its owner is started.
 */
object FragmentState {

    fun isActive(fragment: Fragment, owner: LifecycleOwner): Boolean {
        return fragment.isAdded && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
}
