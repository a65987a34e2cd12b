/*
 * Declares four lookups keyed by a class descriptor: supertype names, nested class names,
 * constructors and functions for an e_2 name, each returned as an untyped collection.
 * EmptyMemberProvider answers every lookup with an empty list, so it adds no members.
 */
package app.descriptors.extensions

import a8.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

interface ClassMemberProvider {
    fun getSupertypeNames(classDescriptor: ClassDescriptor): Collection<*>
    fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<*>
    fun getConstructors(classDescriptor: ClassDescriptor): Collection<*>
    fun getFunctionsByName(name: e_2, classDescriptor: ClassDescriptor): Collection<*>

    object EmptyMemberProvider : ClassMemberProvider {
        override fun getSupertypeNames(classDescriptor: ClassDescriptor): Collection<*> = emptyList<Any>()
        override fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<*> = emptyList<Any>()
        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<*> = emptyList<Any>()
        override fun getFunctionsByName(name: e_2, classDescriptor: ClassDescriptor): Collection<*> = emptyList<Any>()
    }
}
