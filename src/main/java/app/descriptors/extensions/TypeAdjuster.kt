/*
 * Lets a caller replace the type computed for a class ID; IdentityTypeAdjuster returns it
 * unchanged.
 */
package app.descriptors.extensions

import a8.b_2
import kotlin.reflect.jvm.internal.impl.types.h0_2

interface TypeAdjuster {
    fun adjustType(classId: b_2, computedType: h0_2): h0_2

    object IdentityTypeAdjuster : TypeAdjuster {
        override fun adjustType(classId: b_2, computedType: h0_2): h0_2 = computedType
    }
}
