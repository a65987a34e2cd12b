package fragments

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Places fragments in an activity's container: setFragment shows the first screen, pushFragment
 * opens the next one on the back stack.
 */
object FragmentNavigation {

    fun setFragment(activity: AppCompatActivity, fragment: Fragment, containerId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }

    fun pushFragment(activity: AppCompatActivity, fragment: Fragment, containerId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }
}
