/*
 * Walks a throwable's class chain, matching ProcessCanceledException by canonical name;
 * rethrowUnchecked always throws its argument.
 */
package app.kotlin.helpers

fun Throwable.isProcessCanceled(): Boolean {
    var cls: Class<*>? = javaClass
    while (cls != null) {
        if (cls.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") return true
        cls = cls.superclass
    }
    return false
}

fun rethrowUnchecked(throwable: Throwable): RuntimeException = throw throwable
