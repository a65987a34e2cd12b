/*
 * Casts the result of d() to z7.e_2, falling back to z7.e_2.i.
 */
package app.kotlin.helpers

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.i_2

fun i_2.getClassOrDefault(): z7.e_2 {
    val parent = d()
    return parent as? z7.e_2 ?: z7.e_2.i
}
