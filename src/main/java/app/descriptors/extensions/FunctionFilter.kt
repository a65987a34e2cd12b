/*
 * Decides per class whether a function descriptor is kept. AcceptAllFilter keeps every function,
 * and AnnotationExcludingFilter drops one when its annotations' D call with
 * FunctionAnnotations.excludedAnnotation() returns true.
 */
package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.q0_2

interface FunctionFilter {
    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: q0_2): Boolean

    object AcceptAllFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: q0_2): Boolean = true
    }

    object AnnotationExcludingFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: q0_2): Boolean {
            return !functionDescriptor.annotations.D(FunctionAnnotations.excludedAnnotation())
        }
    }
}
