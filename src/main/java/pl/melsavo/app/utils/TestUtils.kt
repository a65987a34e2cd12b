package pl.melsavo.app.utils

object TestUtils {
    @JvmStatic
    val isRunningTest: Boolean by lazy {
        // Computed once: tests are detected by Espresso being on the classpath.
        return@lazy try {
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            //Espresso isn't present since we are not running a test.
            false
        }
    }

    val isNotRunningTest: Boolean by lazy {
        return@lazy !isRunningTest
    }

    /**
     * Under tests this always yields false, whatever predicate is.
     */
    @JvmStatic
    fun unlessTesting(predicate: Boolean) = if(isRunningTest) false else predicate
}
